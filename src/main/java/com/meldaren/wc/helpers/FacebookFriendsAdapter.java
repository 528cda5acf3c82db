/*
 * Turns a JSON array of friend objects into list rows showing a name, a picture and a checkbox.
 * Whether a row is checked comes from the `isChecked` array, keyed by position. The adapter keeps
 * the caller's `isChecked` object, so the caller can change entries and refresh the list.
 */
package com.meldaren.wc.helpers;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldaren.wc.R;
import com.meldaren.wc.activities.FacebookFriendsActivity;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriendsAdapter extends BaseAdapter {

    private JSONArray users;
    private Context context;
    /**
     * Positions with no entry read as false, meaning unchecked.
     */
    public SparseBooleanArray isChecked;

    public FacebookFriendsAdapter(FacebookFriendsActivity facebookFriendsActivity, JSONArray facebookFriends, SparseBooleanArray isChecked) {
        users = facebookFriends;
        context = facebookFriendsActivity;
        this.isChecked = isChecked;
    }

    @Override
    public int getCount() {
        return users.length();
    }

    @Override
    public Object getItem(int position) {


        try {
            // Returns the raw JSON element, or null when the position is out of range.
            return users.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        View vi = convertView;

        try {
            // A missing key anywhere below throws `JSONException`, which stops filling the row at
            // that point; the row is still returned.
            JSONObject user = users.getJSONObject(position);

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                vi = inflater.inflate(R.layout.list_item_facebook, viewGroup, false);
            }


            TextView title = (TextView) vi.findViewById(R.id.friend_name);
            ImageView thumb = (ImageView) vi.findViewById(R.id.friend_icon);
            CheckBox checkBox = (CheckBox) vi.findViewById(R.id.friend_check);

            title.setText(user.getString("name"));

            // The picture URL is read from the nested path "picture" → "data" → "url" of each
            // friend object.
            String imageUrl = user.getJSONObject("picture").getJSONObject("data").getString("url");

            if (imageUrl != null) {
                Picasso.with(context).load(imageUrl).into(thumb);
            }

            // An unchecked row hides its checkbox with `INVISIBLE`, so the row keeps the same
            // width whether or not the friend is selected.
            if (isChecked.get(position)) {
                checkBox.setChecked(true);
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setChecked(false);
                checkBox.setVisibility(View.INVISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return vi;
    }
}
