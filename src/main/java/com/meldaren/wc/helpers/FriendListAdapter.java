/*
 * Lists users with their full name, a picture and a checkbox. Each checkbox is set from a sparse
 * boolean array that the caller shares, keyed by row position.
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
import com.meldaren.wc.domain.User;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FriendListAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private List<User> users;
    private Context context;
    /**
     * Held by reference, so the caller's changes show on the next bind; a position with no entry
     * reads false and leaves its box unchecked.
     */
    public SparseBooleanArray isChecked;

    public FriendListAdapter(Context context, List<User> users, SparseBooleanArray isChecked) {
        this.users = users;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.isChecked = isChecked;
    }

    @Override
    public int getCount() {
        return this.users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids follow row order rather than the user.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final User user = users.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_friend_list, parent, false);
        }

        TextView view = (TextView) convertView.findViewById(R.id.ranking_name);
        ImageView icon = (ImageView) convertView.findViewById(R.id.ranking_icon);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.ranking_check);

        view.setText(user.getFullName());

        String imageUrl = user.getImageUrl();

        // A user without a picture cancels any load still pending for a recycled view, so an
        // earlier user's picture cannot replace the placeholder.
        if (imageUrl != null) {
            Picasso.with(context).load(imageUrl).placeholder(R.drawable.party_placeholder).into(icon);
        } else {
            Picasso.with(context).cancelRequest(icon);
            icon.setImageDrawable(context.getResources().getDrawable(R.drawable.party_placeholder));
        }

        // Set on every bind, because a recycled checkbox keeps its last state.
        if (isChecked.get(position)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        return convertView;
    }
}
