/*
 * Shows RSS items as rows of a RecyclerView. Each row shows the title, the date with a fixed
 * source label, the description as plain text and an optional enclosure image loaded with Picasso.
 * Tapping a row opens WebActivity with that item's title and link. The adapter keeps its own copy
 * of the item list, so clearData empties only that copy, and the caller must then call
 * notifyDataSetChanged, as ArticleFragment does.
 */
package com.meldaren.wc.fragments;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldaren.wc.R;
import com.meldaren.wc.activities.WebActivity;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.mcsoxford.rss.RSSItem;

public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ViewHolder> {

    /**
     * Owned copy of the caller's items; its indices are the adapter positions.
     */
    private ArrayList<RSSItem> articles;
    /**
     * Layout resource inflated once for each row the RecyclerView creates.
     */
    private int rowLayout;
    private Context mContext;
    WebView articleView;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView pubDate;
        TextView description;
        ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            pubDate = itemView.findViewById(R.id.pubDate);
            image = itemView.findViewById(R.id.image);
            description = itemView.findViewById(R.id.description);
        }
    }

    public ArticleAdapter(List<RSSItem> articles, int rowLayout, Context context) {
        // Copying means later changes to the caller's list never reach the adapter, and clearData
        // never empties the caller's list.
        this.articles = new ArrayList<>(articles);
        this.rowLayout = rowLayout;
        this.mContext = context;
    }

    public void clearData() {
        if(articles != null)
            articles.clear();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final RSSItem article = articles.get(position);

        Date date = article.getPubDate();
        // Gives a two-digit day, the full month name in the default locale and a four-digit year.
        SimpleDateFormat dt = new SimpleDateFormat("dd MMMM yyyy");
        String pubDate = dt.format(date);

        holder.title.setText(article.getTitle());

        if (article.getEnclosure() != null && article.getEnclosure().getUrl() != null) {
            String url = article.getEnclosure().getUrl().toString();
            if (!url.contains("http")) {
                url = "http:" + url;
            }
            // Holders are recycled, so visibility must be set on both branches; otherwise a row
            // hidden earlier would stay hidden.
            holder.image.setVisibility(View.VISIBLE);
            // The placeholder shows while loading; fit and centerCrop scale the image to fill the
            // view's bounds.
            Picasso.with(mContext).load(url).placeholder(R.drawable.gameon_menu).fit().centerCrop().into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        // Produces "<date> - <source label>".
        holder.pubDate.setText(String.format("%s - %s", pubDate, mContext.getString(R.string.news_from_fifa)));
        // Strips HTML tags and entities and trims surrounding whitespace, so the row shows only
        // text.
        holder.description.setText(Html.fromHtml(article.getDescription()).toString().trim());

        // The listener is replaced on every bind, so a recycled row opens its current item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("title", articles.get(position).getTitle());
                intent.putExtra("link", articles.get(position).getLink().toString());
                mContext.startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        // Reports an empty list when there are no items.
        return articles == null ? 0 : articles.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids shift whenever items are added or removed.
        return position;
    }
}
