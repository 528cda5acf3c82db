/*
 * Builds the home dashboard: the user's points and ranks, upcoming matches, the user's parties,
 * and up to three friends in ranking order. onCreateView adds headers to both lists, hides the
 * root view and calls updateView. updateView fetches the home data through API.call().home and, in
 * the success callback, copies the user's points, rankings and forecasts into the logged-in
 * session user before filling every section. A pull to refresh and the match-finished broadcast
 * call updateView again without a progress dialog; the saved and live-score broadcasts only redraw
 * the matches adapter through updateAdapter. The host must be a HomeActivity, which handles
 * navigation, party creation and ads.
 */
package com.meldaren.wc.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldaren.wc.R;
import com.meldaren.wc.activities.HomeActivity;
import com.meldaren.wc.activities.PartyActivity;
import com.meldaren.wc.api.API;
import com.meldaren.wc.domain.AppSession;
import com.meldaren.wc.domain.Home;
import com.meldaren.wc.domain.Match;
import com.meldaren.wc.domain.Party;
import com.meldaren.wc.domain.User;
import com.meldaren.wc.helpers.ExpandListView;
import com.meldaren.wc.helpers.ForecastArrayAdapter;
import com.meldaren.wc.helpers.PartyAdapter;
import com.meldaren.wc.helpers.Util;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeFragment extends Fragment {

    /**
     * Kept so that onDestroyView unregisters the same receiver instances it registered.
     */
    private BroadcastReceiver savedReceiver, liveReceiver, finishedReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // upcoming matches
        ExpandListView upcomingList = (ExpandListView) rootView.findViewById(R.id.list_matches);
        // Both headers are added here, before updateView sets any adapter, which older ListView
        // versions require.
        upcomingList.setExpanded(true);
        ViewGroup upcomingHeader = (ViewGroup)inflater.inflate(R.layout.list_header, upcomingList, false);
        TextView upcomingHeaderText = (TextView) upcomingHeader.findViewById(R.id.list_header_title);
        upcomingHeaderText.setText(R.string.upcoming_matches);
        upcomingHeader.findViewById(R.id.list_header_action).setVisibility(View.VISIBLE);
        // Tapping the header and tapping its action button both open the forecasts screen.
        upcomingHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).goToForecasts();
            }
        });
        upcomingHeader.findViewById(R.id.list_header_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).goToForecasts();

            }
        });
        // The header is added as not selectable, so it does not count as an item click. Adding it
        // also makes the list wrap its adapter in a HeaderViewListAdapter, which updateAdapter
        // relies on.
        upcomingList.addHeaderView(upcomingHeader, null, false);

        // my groups
        ExpandListView myGroupsList = (ExpandListView) rootView.findViewById(R.id.list_parties);
        myGroupsList.setExpanded(true);
        final ViewGroup myGroupsHeader = (ViewGroup)inflater.inflate(R.layout.list_header, myGroupsList, false);
        TextView myGroupsHeaderText = (TextView) myGroupsHeader.findViewById(R.id.list_header_title);
        myGroupsHeaderText.setText(R.string.your_groups);
        myGroupsHeader.findViewById(R.id.list_header_action).setVisibility(View.VISIBLE);
        // The same action view becomes the plus button: the button starts a new party, while a tap
        // elsewhere on the header opens the parties screen.
        ImageButton plusButton = (ImageButton)myGroupsHeader.findViewById(R.id.list_header_action);

        plusButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.header_icon_plus));

        myGroupsHeader.findViewById(R.id.list_header_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).newParty(myGroupsHeader);
            }
        });

        myGroupsHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).goToParties();
            }
        });
        myGroupsList.addHeaderView(myGroupsHeader, null, false);

        // Stays hidden until the first home response, or its failure, makes it visible.
        rootView.setVisibility(View.INVISIBLE);

        // The first load shows a progress dialog; later loads do not.
        updateView(rootView, true);

        final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped again in both the success and failure callbacks of
                // updateView.
                updateView(rootView, false);
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void updateView(final View rootView, final boolean showProgress) {
        // With no session user nothing is fetched, so on the first load the root view stays
        // invisible.
        if (rootView == null || AppSession.getLoggedUser() == null) {
            return;
        }

        final TextView points = (TextView) rootView
                .findViewById(R.id.points);
        final TextView friendsRank = (TextView) rootView
                .findViewById(R.id.friends_rank);
        final TextView globalRank = (TextView) rootView
                .findViewById(R.id.global_rank);

        final ListView upcomingList = (ListView) rootView.findViewById(R.id.list_matches);
        final ListView myGroupsList = (ListView) rootView.findViewById(R.id.list_parties);

        upcomingList.setDivider(null);
        myGroupsList.setDivider(null);

        // The dialog exists only when showProgress is true, and hideProgress is called only under
        // the same flag, so a null dialog is never hidden.
        final ProgressDialog progress = (showProgress) ? Util.showProgress(getActivity()) : null;

        API.call().home(new Callback<Home>() {
            @Override
            public void failure(RetrofitError error) {
                ((SwipeRefreshLayout) rootView
                        .findViewById(R.id.swipe_container)).setRefreshing(false);

                if (showProgress) {
                    Util.hideProgress(progress);
                }

                // The screen is shown, so it can be pulled to retry, and the user is told.
                rootView.setVisibility(View.VISIBLE);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.error_found, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void success(Home home, Response response) {
                // The response can arrive after the fragment has left its activity; in that case
                // nothing is drawn.
                if (getActivity() == null) {
                    return;
                }

                rootView.setVisibility(View.VISIBLE);

                if (showProgress) {
                    Util.hideProgress(progress);
                }

                // The session user is updated first, and the views below read their values back
                // from it.
                AppSession.getLoggedUser().setPoints(home.getUser().getPoints());
                AppSession.getLoggedUser().setFriendsRanking(home.getUser().getFriendsRanking());
                AppSession.getLoggedUser().setForecasts(home.getUser().getForecasts());
                AppSession.getLoggedUser().setGlobalRanking(home.getUser().getGlobalRanking());

                // The points are wrapped in a big tag, so Html.fromHtml renders them larger.
                points.setText(Html.fromHtml("<big>" + AppSession.getLoggedUser().getPoints() + "</big>"));

                // Without a context no ordinal suffix can be added, so a ranking of 2 is shown as
                // the plain text "2".
                if (getContext() != null) {
                    friendsRank.setText(Util.addOrdinal(AppSession.getLoggedUser().getFriendsRanking(), getContext()));
                    globalRank.setText(Util.addOrdinal(AppSession.getLoggedUser().getGlobalRanking(), getContext()));
                } else {
                    friendsRank.setText(String.valueOf(AppSession.getLoggedUser().getFriendsRanking()));
                    globalRank.setText(String.valueOf(AppSession.getLoggedUser().getGlobalRanking()));
                }

                ((SwipeRefreshLayout) rootView
                        .findViewById(R.id.swipe_container)).setRefreshing(false);

                updateMatchesList(home, rootView);

                //Parties list
                final ListView partiesList = (ListView) rootView.findViewById(R.id.list_parties);
                // A new PartyAdapter is built for each response.
                partiesList.setAdapter(new PartyAdapter(HomeFragment.this, home.getParties(), false));
                // Any empty-state footer from an earlier response is removed first, and one is
                // added back only when there are no parties, so repeated refreshes do not stack
                // footers.
                partiesList.removeFooterView(partiesList.findViewById(R.id.list_parties_empty));
                if (home.getParties().size() == 0) {
                    partiesList.addFooterView(getActivity().getLayoutInflater().inflate(R.layout.list_parties_empty, partiesList, false));
                }
                partiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The empty-state footer is recognised by its view id, and tapping it
                        // starts party creation.
                        if (view.getId() == R.id.list_parties_empty) {
                            ((HomeActivity)getActivity()).newParty(view);
                        } else {
                            // The list's adapter is the header wrapper, so getItem maps the
                            // position past the header row to the right party.
                            Party party = (Party) partiesList.getAdapter().getItem(position);
                            Intent intent = new Intent(getActivity(), PartyActivity.class);
                            intent.putExtra("party_json", party.toJSON());
                            // Started on the activity, so the PARTY_CODE result is delivered to
                            // the activity.
                            getActivity().startActivityForResult(intent, HomeActivity.PARTY_CODE);
                        }
                    }
                });

                //Friends Ranking
                View friendsRankingEmpty = rootView.findViewById(R.id.ranking_friends_empty);
                // The empty notice and all three slots are hidden before filling, so no rows from
                // an earlier response remain.
                friendsRankingEmpty.setVisibility(View.GONE);
                for (int i = 0; i < 3; i ++) {
                    View rankingView = Util.findViewWithIdName("ranking_" + (i + 1), getActivity(), rootView);
                    rankingView.setVisibility(View.GONE);
                }
                // Zero or one friend shows the empty notice instead of a ranking.
                if (home.getFriends().size() > 1) {
                    // Fills at most three slots, found by id name. For example, i = 0 uses
                    // ranking_1, ranking_name1, ranking_position1 and ranking_icon1.
                    for (int i = 0; i < home.getFriends().size(); i ++) {
                        if (i >= 3) {
                            break;
                        }

                        // If the activity is gone, the slot is skipped and stays hidden.
                        if (getActivity() == null) {
                            continue;
                        }

                        User friend = home.getFriends().get(i);

                        View rankingView = Util.findViewWithIdName("ranking_" + (i + 1), getActivity(), rootView);
                        rankingView.setVisibility(View.VISIBLE);

                        TextView rankingName = (TextView) Util.findViewWithIdName("ranking_name" + (i + 1), getActivity(), rootView);
                        TextView rankingPosition = (TextView) Util.findViewWithIdName("ranking_position" + (i + 1), getActivity(), rootView);
                        ImageView rankingIcon = (ImageView) Util.findViewWithIdName("ranking_icon" + (i + 1), getActivity(), rootView);

                        rankingName.setText(friend.getFirstName());
                        // The entry equal to the session user is labelled with the "you" string
                        // instead of a first name.
                        if (friend.equals(AppSession.getLoggedUser())) {
                            rankingName.setText(R.string.you);
                        }

                        // The shown position is the list index plus one, so the order of the
                        // response is the ranking order; colorForPosition receives the zero-based
                        // index.
                        rankingPosition.setText(Util.addOrdinal(i + 1, getActivity()));
                        rankingPosition.setTextColor(Util.colorForPosition(i, getActivity()));

                        String friendIconURL = friend.getImageUrl();
                        if (friendIconURL != null) {
                            Picasso.with(getActivity()).load(friendIconURL)
                                    .placeholder(R.drawable.party_placeholder)
                                    .into(rankingIcon);
                        } else {
                            // Cancels any pending load for this view so that an earlier request
                            // does not replace the placeholder.
                            Picasso.with(getActivity()).cancelRequest(rankingIcon);
                            rankingIcon.setImageDrawable(getResources().getDrawable(R.drawable.party_placeholder));
                        }
                    }
                } else {
                    friendsRankingEmpty.setVisibility(View.VISIBLE);
                }

                if (home.getShowAd()) {
                    // The pending-ad flag is set on the session user before the activity is asked
                    // to show the ad.
                    AppSession.getLoggedUser().setIsPendingAd(true);
                    ((HomeActivity)getActivity()).showAd();
                }
            }
        });
    }

    /**
     * Replaces the upcoming-matches adapter with a new one built from an array of the response's
     * matches.
     */
    private void updateMatchesList(Home result, View rootView) {
        ListView upcomingList = (ListView) rootView.findViewById(R.id.list_matches);
        Match[] resultMatches = result.getMatches().toArray(new Match[result.getMatches().size()]);
        upcomingList.setAdapter(new ForecastArrayAdapter(getActivity(), R.layout.list_item_forecast_live, resultMatches, false, false, AppSession.getLoggedUser()));
    }


    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Reload adapter on forecast saved
        IntentFilter filter = new IntentFilter();
        filter.addAction("forecast_saved");
        getActivity().registerReceiver(savedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateAdapter();
            }
        }, filter);

        //Reload adapter on live score update
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("live_score_update");
        getActivity().registerReceiver(liveReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateAdapter();
            }
        }, filter2);

        //Reload matches on match finished
        IntentFilter filter3 = new IntentFilter();
        filter3.addAction("live_match_finished_update");
        getActivity().registerReceiver(finishedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Refetches everything without a dialog; if the view is gone, getView returns null
                // and updateView returns at once.
                updateView(getView(), false);
            }
        }, filter3);

    }

    /**
     * The receivers registered in onActivityCreated go with the view, so a view made again does not
     * add to them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(savedReceiver);
        getActivity().unregisterReceiver(liveReceiver);
        getActivity().unregisterReceiver(finishedReceiver);
    }

    /**
     * The matches list has a header, so its adapter is a HeaderViewListAdapter that must be
     * unwrapped to reach the ForecastArrayAdapter. It stays null until the first successful
     * response.
     */
    public void updateAdapter() {
        if (getView() != null) {
            HeaderViewListAdapter adapterWrapper = (HeaderViewListAdapter)((ListView)getView().findViewById(R.id.list_matches)).getAdapter();
            if (adapterWrapper != null) {
                ((ForecastArrayAdapter) adapterWrapper.getWrappedAdapter()).notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity); 
    }

}
