package com.meldaren.wc.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.meldaren.wc.R;
import com.meldaren.wc.api.API;
import com.meldaren.wc.domain.GOObject;
import com.meldaren.wc.domain.Party;
import com.meldaren.wc.domain.User;
import com.meldaren.wc.helpers.FacebookFriendsAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Picks friends (in the social network's list format, {"data":[...]}) and invites them to the party
 * given as party_json.
 */
public class FacebookFriendsActivity extends AppCompatActivity {
    private final SparseBooleanArray isChecked = new SparseBooleanArray();
    private JSONArray friends;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_friends);
        final Party party = GOObject.fromJSON(getIntent().getStringExtra("party_json"), Party.class);
        final ListView list = (ListView) findViewById(R.id.friends_list);

        API.call().friends(new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                try (InputStream in = result.getBody().in()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    friends = new JSONObject(out.toString("UTF-8")).getJSONArray("data");
                    list.setAdapter(new FacebookFriendsAdapter(FacebookFriendsActivity.this, friends, isChecked));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(FacebookFriendsActivity.this, R.string.error_found, Toast.LENGTH_LONG).show();
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isChecked.put(position, !isChecked.get(position));
                ((FacebookFriendsAdapter) list.getAdapter()).notifyDataSetChanged();
            }
        });

        findViewById(R.id.friends_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<User> users = new ArrayList<>();
                for (int i = 0; friends != null && i < friends.length(); i++) {
                    if (isChecked.get(i)) {
                        User user = new User();
                        user.setId(friends.optJSONObject(i).optInt("id"));
                        users.add(user);
                    }
                }
                party.addUsers(users, new Callback<Party>() {
                    @Override
                    public void success(Party result, Response response) {
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(FacebookFriendsActivity.this, R.string.error_found, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }
}
