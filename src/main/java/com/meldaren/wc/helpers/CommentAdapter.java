/*
 * Turns a list of `Post` objects into list rows showing the post text, the author's avatar and
 * name, how long ago it was posted, and any attached image. `addItems` appends more posts to that
 * same list and refreshes the view.
 */
package com.meldaren.wc.helpers;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldaren.wc.R;
import com.meldaren.wc.domain.Post;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class CommentAdapter extends BaseAdapter {


    private LayoutInflater inflater = null;
    private Context context;
    /**
     * Kept as the caller's list object, so `addItems` also grows the caller's list.
     */
    private List<Post> posts;

    DateFormat dateFormat;
    DateFormat timeFormat;


    //Constructor
    public CommentAdapter(Context context, List<Post> posts) {
        dateFormat = android.text.format.DateFormat.getDateFormat(context.getApplicationContext());
        timeFormat = android.text.format.DateFormat.getTimeFormat(context.getApplicationContext());

        this.posts = posts;
        this.context = context;


        inflater = LayoutInflater.from(context);


    }

    public int getCount() {
        return posts.size();
    }

    public Object getItem(int i) {
        return posts.get(i);
    }

    /**
     * The row id is just the position, so ids change when posts are inserted ahead of a row.
     */
    public long getItemId(int i) {
        return i;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {

        Post post = posts.get(position);


        View vi = convertView;

        // A recycled row is reused as it is. Every field below is therefore set on each call, so
        // no value from an earlier post is left behind.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.list_item_post, viewGroup, false);
        }

        TextView text = (TextView) vi.findViewById(R.id.comment_text);
        ImageView image = (ImageView) vi.findViewById(R.id.comment_user_icon);
        TextView userName = (TextView) vi.findViewById(R.id.comment_user_name);
        TextView userTime = (TextView) vi.findViewById(R.id.comment_user_time);
        ImageView commentImage = (ImageView) vi.findViewById(R.id.comment_image);

        text.setText(post.getText());

        String imageUrl = post.getUser().getImageUrl();
        if (imageUrl != null) {
            Picasso.with(context).load(imageUrl).into(image);
        } else {
            // With no avatar URL, any Picasso load still pending for this recycled view is
            // cancelled, so an earlier user's picture cannot arrive later, and the placeholder is
            // shown.
            Picasso.with(context).cancelRequest(image);
            image.setImageDrawable(context.getResources().getDrawable(R.drawable.party_placeholder));
        }
        userName.setText(post.getUser().getFullName());

        Date date = post.getCreated();

        // The Date already holds the absolute time, so it is used as it is.
        long postTime = date.getTime();

        // Formats the post time relative to now, so a post made a few minutes earlier shows as a
        // short "minutes ago" phrase rather than a date.
        CharSequence result = DateUtils.getRelativeTimeSpanString(context, postTime, true);

        userTime.setText(result);

        // The attached image is shown only when the post has an image and a URL for it. In every
        // other case the view is hidden with `GONE`, so it takes no space.
        if (post.getImage() != null) {
            String imageURL = post.getImageURL();

            if (imageURL != null) {
                commentImage.setVisibility(View.VISIBLE);
                Picasso.with(context).load(imageURL).into(commentImage);

            } else {
                commentImage.setVisibility(View.GONE);
            }
        } else {
            commentImage.setVisibility(View.GONE);
        }


        return vi;
    }


    /**
     * Appends to the shared list and tells the list view to redraw, as used for loading further
     * pages.
     */
    public void addItems(List<Post> rows) {
        posts.addAll(rows);
        notifyDataSetChanged();
    }


}
