/*
 * A party as stored on the server: name, description, visibility, knockout flag, admin, member
 * count, a user rank and image fields, read from and sent as JSON under the field names. Instance
 * methods call the API with this party's id to reload it, delete it, page through its members,
 * invite users, leave it or save it, and each forwards the reply to the caller's callback. save
 * creates or updates depending on whether an id is set yet.
 */
package com.meldaren.wc.domain;

import com.meldaren.wc.api.API;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Party extends GOObject {
    private String name;
    private String text;
    private int user_count;
    private boolean is_public;
    private boolean is_knockout;
    private int user_rank;
    private Integer admin_id;
    private String image;
    private String image_dir;
    private String image_url;
    private String info;

    public Party() {
        super();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The description travels in the JSON field named text.
     */
    public String getDescription() {
        return text;
    }

    public void setDescription(String description) {
        this.text = description;
    }

    public int getAdminId() {
        return admin_id;
    }

    public void setAdminId(int adminId) {
        this.admin_id = adminId;
    }

    public boolean isPublic() {
        return is_public;
    }

    public void setIsPublic(boolean isPublic) {
        this.is_public = isPublic;
    }

    public void setIsKnockout(boolean is_knockout) {
        this.is_knockout = is_knockout;
    }

    public boolean isKnockout() {
        return is_knockout;
    }

    public int getUserRank() {
        // An unset rank of 0 is shown as 1, so the ranks returned start at 1.
        return user_rank == 0 ? 1 : user_rank;
    }

    public void setUserRank(int user_rank) {
        this.user_rank = user_rank;
    }

    public void get(final Callback<Party> mainCallback) {
        // Null callbacks are allowed here and in delete and fetchUsers, and the reply is then
        // ignored.
        API.call().getParty(getId(), new Callback<Party>() {
            @Override
            public void success(Party party, Response response) {
                if (mainCallback != null)
                    mainCallback.success(party, response);
            }

            @Override
            public void failure(RetrofitError e) {
                if (mainCallback != null)
                    mainCallback.failure(e);
            }
        });
    }

    public void delete(final Callback<Party> mainCallback) {
        API.call().deleteParty(getId(), new Callback<Party>() {
            @Override
            public void success(Party party, Response response) {
                if (mainCallback != null)
                    mainCallback.success(party, response);
            }

            @Override
            public void failure(RetrofitError e) {
                if (mainCallback != null)
                    mainCallback.failure(e);
            }
        });
    }

    public void fetchUsers(int page, final Callback<PaginatedResponse<User>> mainCallback) {
        // The whole page envelope goes to the callback, not just its items.
        API.call().getPartyUsers(getId(), page, new Callback<PaginatedResponse<User>>() {
            @Override
            public void success(PaginatedResponse<User> userPage, Response response) {
                if (mainCallback != null)
                    mainCallback.success(userPage, response);
            }

            @Override
            public void failure(RetrofitError e) {
                if (mainCallback != null)
                    mainCallback.failure(e);
            }
        });
    }

    public void addUsers(List<User> users, Callback<Party> callback) {
        // Only user ids are sent, as a map with the single key users; users with ids 4 and 9 give
        // {users: [4, 9]}.
        List<Integer> userIds = new ArrayList<>();
        for (User user : users) {
            userIds.add(user.getId());
        }
        HashMap<String, List<Integer>> params = new HashMap<>();
        params.put("users", userIds);
        API.call().invite(getId(), params, callback);
    }

    public void leave(Callback<Party> callback) {
        API.call().leaveParty(getId(), "", callback);
    }

    public void save(Callback<Party> callback) {
        // A party without an id has not been created yet, so it is posted as new, and otherwise it
        // is saved under its id.
        if (getId() == null) {
            API.call().addParty(this, callback);
        } else {
            API.call().saveParty(getId(), this, callback);
        }
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageDir() {
        return image_dir;
    }

    public void setImageDir(String dir) {
        this.image_dir = dir;
    }

    public String getImageUrl() {
        // An empty image URL is returned as null, so callers only need a null check.
        if (image_url != null && image_url.isEmpty()) return null;
        return image_url;
    }

    public void setImageUrl(String url) {
        this.image_url = url;
    }

    public String getInfo() {
        return info;
    }

    public Integer getUserCount() {
        // The primitive count is boxed, so this never returns null, and a missing value reads as
        // 0.
        return user_count;
    }
}
