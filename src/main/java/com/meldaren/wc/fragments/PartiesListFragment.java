/*
 * Shows a paged list of parties in a list fragment and loads each page through `API.call()`.
 * `onViewCreated` sets up the scroll and click listeners and loads page 1. `onScroll` then
 * advances the page number and asks for more rows as the user nears the end, and pull-to-refresh
 * resets the paging state before reloading. The fields `currentPage`, `previousTotal` and
 * `loading` are shared by `onScroll`, the refresh listener and the reply callback in `updateList`.
 * `isPublic` switches the list to the public endpoint, adds a search menu and turns a tap into a
 * join prompt; because `onCreate` reads it, it has to be set before the fragment is created.
 */
package com.meldaren.wc.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.meldaren.wc.R;
import com.meldaren.wc.api.API;
import com.meldaren.wc.domain.AppSession;
import com.meldaren.wc.domain.Match;
import com.meldaren.wc.domain.PaginatedResponse;
import com.meldaren.wc.domain.Party;
import com.meldaren.wc.domain.User;
import com.meldaren.wc.helpers.PartyAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PartiesListFragment extends ListFragment implements AbsListView.OnScrollListener, SearchView.OnQueryTextListener {

    /**
     * Set in `onAttach` from the hosting activity and used to hand a chosen party back to that
     * activity.
     */
    private PartiesFragment.OnPartiesInteractionListener mListener;


    public PartiesFragment partiesFragment;

    public List<Party> parties;
    /**
     * Chooses the public endpoint, the search menu and the join dialog, and is passed on to each
     * new `PartyAdapter`.
     */
    public boolean isPublic = false;

    MenuItem searchMenuItem;
    SearchView searchView;

    // Scroll
    private int visibleThreshold = 5;
    /**
     * Next page number to request. It starts at 1 and `onScroll` raises it once the rows of the
     * requested page have arrived.
     */
    private int currentPage = 1;
    /**
     * Row count seen after the last page landed. A `totalItemCount` above it means a new page has
     * been added.
     */
    private int previousTotal = 0;
    /**
     * True while a page is awaited. It starts true so that the first load from `onViewCreated`
     * finishes before scrolling can ask for more.
     */
    private boolean loading = true;

    /**
     * The arguments bundle is empty, so a new instance is private (`isPublic` false) until the
     * caller changes it.
     */
    public static PartiesListFragment newInstance() {
        PartiesListFragment fragment = new PartiesListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu, and with it the search box, is only registered in public mode.
        if (isPublic) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (isPublic) {
            inflater.inflate(R.menu.public_parties, menu);

            // The search item's action view is the `SearchView`. The fragment listens to its text
            // and recolours its inner text field and icons white.
            searchMenuItem = menu.findItem(R.id.action_search_party);
            searchView = (SearchView) searchMenuItem.getActionView();

            searchView.setIconifiedByDefault(true);
            searchView.setOnQueryTextListener(this);
            EditText searchTextView = (EditText) searchView.findViewById(R.id.search_src_text);
            searchTextView.setTextColor(getResources().getColor(R.color.white));
            searchTextView.setHintTextColor(getResources().getColor(R.color.white));


            ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_button);
            searchIcon.setImageResource(R.drawable.baseline_search_white_24);

            ImageView searchClear = (ImageView) searchView.findViewById(R.id.search_close_btn);
            searchClear.setImageResource(R.drawable.ic_clear_white_24dp);

        }
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // The adapter is null until the first reply arrives, so typing before then is ignored but
        // still reported as handled.
        PartyAdapter listAdapter = (PartyAdapter) getListAdapter();
        if (listAdapter == null) {
            return true;
        }
        // An empty query removes the filter so that every loaded party shows again.
        if (s.isEmpty()) {
            listAdapter.clearTextFilter();
        } else {
            listAdapter.setFilterText(s);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the `SearchView`'s default handling, since filtering
        // already happens as the user types.
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener. Otherwise the cast fails at attach
            // time with a message naming the activity.
            mListener = (PartiesFragment.OnPartiesInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnPartiesInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


    public interface OnForecastInteractionListener {
        void onForecastInteraction(Match match);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_parties_list, container, false);

        SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page, total and `loading` makes the next reply count as page 1, so
                // `updateList` swaps in a new adapter instead of appending.
                PartiesListFragment.this.currentPage = 1;
                PartiesListFragment.this.previousTotal = 0;
                PartiesListFragment.this.loading = true;

                // With no logged-in user no request is made, and the paging state stays reset.
                if (AppSession.getLoggedUser() != null) {
                    updateList();
                }

            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getView() == null) {
            return;
        }

        getListView().setOnScrollListener(this);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {

                // The party is read from the current adapter at tap time, so it matches any
                // filtering that is in effect.
                final Party party = (Party) getListAdapter().getItem(position);

                // In private mode the tap goes straight to the activity. In public mode the user
                // first confirms joining.
                if (!isPublic) {
                    if (null != mListener) {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        mListener.onPartyInteraction(party);
                    }
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(true);

                    String message = String.format(getString(R.string.public_group_join_message), party.getName());
                    builder.setTitle(R.string.public_group_join_title);
                    builder.setMessage(message);
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.setPositiveButton(R.string.public_group_join_action, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The join request adds a one-element list holding just the logged-in
                            // user.
                            List<User> users = new ArrayList<>();
                            users.add(AppSession.getLoggedUser());

                            party.addUsers(users, new Callback<Party>() {
                                @Override
                                public void success(Party party, Response response) {
                                    // Once the join succeeds, the party at the tapped position is
                                    // passed to the activity as in private mode.
                                    mListener.onPartyInteraction(((Party) getListAdapter().getItem(position)));
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // The reply can come after the fragment has left its activity,
                                    // so the toast is only shown while one is attached.
                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity(), R.string.error_found, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();


                }
            }
        });


        // Loads the first page; `loading` is still true from its initial value.
        updateList();
    }

    /**
     * Requests page `currentPage`. A reply for page 1 replaces the adapter and any later page is
     * appended to it. Without a view there is no swipe container and nothing is loaded.
     */
    public void updateList() {

        if (getView() == null) {
            return;
        }
        final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
        // The page asked for, kept for the reply, since a scroll event can move currentPage first.
        final int page = currentPage;


        Callback<PaginatedResponse<Party>> callback = new Callback<PaginatedResponse<Party>>() {
            @Override
            public void success(PaginatedResponse<Party> response, Response r) {

                if (swipeContainer != null) {
                    // Stops the pull-to-refresh spinner if this load was started by a swipe.
                    if (swipeContainer.isRefreshing()) {
                        swipeContainer.setRefreshing(false);
                    }
                }


                // For example, the load after a refresh has `page` 1 and builds a new
                // `PartyAdapter`, while a scroll-triggered load with `page` 2 calls `addItems` on
                // the existing one.
                if (page != 1 && getListAdapter() != null) {
                    PartyAdapter partyAdapter = (PartyAdapter) getListAdapter();
                    partyAdapter.addItems(response.items);
                } else {
                    PartyAdapter partyAdapter = new PartyAdapter(PartiesListFragment.this, response.items, isPublic);
                    setListAdapter(partyAdapter);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (swipeContainer != null) {
                    swipeContainer.setRefreshing(false);
                }
                // The load is over, so the next scroll near the end asks for the page again.
                loading = false;
            }
        };

        if (isPublic) {
            // The public endpoint also takes a text argument, passed here as an empty string.
            API.call().getPublicParties(page, "", callback);
        } else {
            API.call().getParties(page, callback);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


        // When the awaited rows arrive, the wait ends and the page number moves on. For example,
        // page 1 with 20 rows gives `totalItemCount` 20 > 0, so `previousTotal` becomes 20 and
        // `currentPage` becomes 2.
        if (this.loading) {
            if (totalItemCount > previousTotal) {
                this.loading = false;
                this.previousTotal = totalItemCount;
                this.currentPage++;
            }
        }
        // The next load is asked for once the rows hidden below the viewport are within
        // `visibleThreshold` of the first visible row. With 20 rows and 8 visible, that is when
        // `firstVisibleItem` reaches 7, since 20 - 8 = 12 <= 7 + 5.
        if (!this.loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {


            if (AppSession.getLoggedUser() != null) {
                updateList();
            }

            // Marks a page as awaited so that repeated scroll events do not send the same request
            // again.
            this.loading = true;
        }
    }
}
