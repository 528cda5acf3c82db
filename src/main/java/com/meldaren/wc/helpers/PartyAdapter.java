/*
 * Lists parties, with an optional name filter that ignores case. While filtering, getCount and
 * getItem read a separate filtered list; otherwise they read the full list. addItems runs the
 * current filter again, so newly added parties show up when they match. Public lists show each
 * party's user count and hide the rank; private lists show the user's rank, coloured by place, and
 * an info text.
 */
package com.meldaren.wc.helpers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldaren.wc.R;
import com.meldaren.wc.domain.Party;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PartyAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private List<Party> parties;
    /**
     * Rebuilt by setFilterText and read only while isFiltering is true.
     */
    private List<Party> partiesFiltered;
    private Context context;
    private boolean isPublic;
    private boolean isFiltering;
    /**
     * Kept so addItems can apply the same filter to the grown list.
     */
    private String filterText;

    public PartyAdapter(Fragment fragment, List<Party> parties, boolean isPublic) {
        this.parties = parties;
        this.partiesFiltered = new ArrayList<>();
        this.context = fragment.getActivity();

        // When the fragment has no activity, the constructor stops here, leaving inflater null and
        // isPublic false.
        if (this.context == null) return;

        this.inflater = LayoutInflater.from(this.context);
        this.isPublic = isPublic;
    }

    // Add more items to the list
    public void addItems(List<Party> furtherParties) {
        // Adds to the list given to the constructor, which this adapter shares with its caller.
        this.parties.addAll(furtherParties);

        if (isFiltering) {
            setFilterText(this.filterText);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (isFiltering) {
            return this.partiesFiltered.size();
        } else {
            return this.parties.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (isFiltering) {
            return this.partiesFiltered.get(position);
        } else {
            return this.parties.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Party party = (Party) getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_party, parent, false);
        }

        final TextView nameView = (TextView) convertView.findViewById(R.id.party_name);
        final TextView textView = (TextView) convertView.findViewById(R.id.party_text);
        final TextView positionView = (TextView) convertView.findViewById(R.id.party_position);
        final ImageView iconImage = (ImageView) convertView.findViewById(R.id.party_icon);
        final ImageView knockoutImage = (ImageView) convertView.findViewById(R.id.party_is_knockout);

        if (isPublic) {
            textView.setText(String.format(context.getString(R.string.users_count), String.valueOf(party.getUserCount())));
        } else {
            // Hyphens become underscores before the check, so "add-friends-to-party" and
            // "add_friends_to_party" both show the string resource.
            if (party.getInfo().replace("-", "_").equals("add_friends_to_party")) {
                textView.setText(R.string.add_friends_to_party);
            } else {
                textView.setText(party.getInfo());
            }
        }

        nameView.setText(party.getName());

        if (!isPublic) {
            positionView.setText(Util.addOrdinal(party.getUserRank(), context));
            // The rank is 1-based and colorForPosition gets it minus one, e.g. rank 1 passes 0.
            positionView.setTextColor(Util.colorForPosition(party.getUserRank() - 1, context));
        } else {
            positionView.setVisibility(View.GONE);
        }

        // Set both ways, because a recycled row keeps its last visibility.
        if (!party.isKnockout()) {
            knockoutImage.setVisibility(View.GONE);
        } else {
            knockoutImage.setVisibility(View.VISIBLE);
        }

        String imageUrl = party.getImageUrl();

        // A null or empty URL cancels any pending load and shows the placeholder.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Picasso.with(context).load(imageUrl).placeholder(R.drawable.party_placeholder).into(iconImage);
        } else {
            Picasso.with(context).cancelRequest(iconImage);
            iconImage.setImageDrawable(context.getResources().getDrawable(R.drawable.party_placeholder));
        }

        return convertView;
    }

    public void clearTextFilter() {
        this.isFiltering = false;
        this.filterText = "";

        notifyDataSetChanged();
    }

    public void setFilterText(String text) {
        // An empty text turns the filter off instead of matching every party.
        if (text.isEmpty()) {
            clearTextFilter();

            return;
        }

        this.filterText = text;
        // A fresh list each time, so parties left over from an earlier filter text are dropped.
        this.partiesFiltered = new ArrayList<>();

        for (int i = 0; i < this.parties.size(); i++) {
            // Name and text are both lowercased, so the match ignores case.
            if (this.parties.get(i).getName().toLowerCase().contains(text.toLowerCase())) {
                this.partiesFiltered.add(this.parties.get(i));
            }
        }

        // Set only after the list is built, then redrawn so the rows show the filtered list.
        this.isFiltering = true;

        notifyDataSetChanged();
    }
}
