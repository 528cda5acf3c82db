/*
 * Shows a list of matches with the user's forecasts, sorted either by date or by group letter and
 * then phase number, and passes a tapped row's match to the host activity through
 * OnForecastInteractionListener. The owner sets the public matches list, orderByDate and
 * forecastsFragment, then calls updateList, which sorts the list in place, builds the adapter on
 * the first call and on later calls only swaps its array. A pull to refresh and the match-finished
 * broadcast both ask forecastsFragment to update, while the saved and live-score broadcasts only
 * redraw the current adapter. updateList does nothing until both the view and matches exist, which
 * is why onViewCreated calls it again.
 */
package com.meldaren.wc.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meldaren.wc.R;
import com.meldaren.wc.domain.AppSession;
import com.meldaren.wc.domain.Match;
import com.meldaren.wc.helpers.ForecastArrayAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForecastsListFragment extends ListFragment {

    /**
     * Taken from the host activity in onAttach; the row click handler checks it for null before
     * use.
     */
    private OnForecastInteractionListener mListener;
    /**
     * Set by the owner after creation; while it is null, a pull to refresh and the match-finished
     * broadcast request no update.
     */
    public ForecastsFragment forecastsFragment;

    /**
     * Sorted in place by updateList, so the list object the owner assigned is reordered too.
     */
    public List<Match> matches;
    /**
     * True sorts by date and, when the adapter is first built, scrolls to the first match not yet
     * started; false sorts by group letter, then phase number, with no scroll.
     */
    public boolean orderByDate = true;
    /**
     * Kept so that onDestroyView unregisters the same receiver instances it registered.
     */
    private BroadcastReceiver savedReceiver, liveReceiver, finishedReceiver;

    /**
     * The argument bundle stays empty; every input arrives through the public fields after
     * creation.
     */
    public static ForecastsListFragment newInstance() {
        ForecastsListFragment fragment = new ForecastsListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ForecastsListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws at attach time with a readable message if the host does not implement the
        // listener, rather than failing later on a click.
        try {
            mListener = (OnForecastInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnForecastInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_forecasts_list, container, false);

        final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipe_container);
        // Both callbacks stop the spinner, so the indicator clears whether the update succeeds or
        // fails.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (forecastsFragment != null) {
                    forecastsFragment.update(new Callback<List<Match>>() {
                        @Override
                        public void failure(RetrofitError error) {
                            swipeContainer.setRefreshing(false);
                        }

                        @Override
                        public void success(List<Match> result, Response response) {
                            swipeContainer.setRefreshing(false);
                        }
                    });
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateList();
    }

    public void updateList() {
        // getListView would throw without a view, so data assigned early is shown later from
        // onViewCreated instead.
        if (getView() == null) {
            return;
        }

        if (matches == null) {
            return;
        }

        // Null on the first call, which builds a new adapter; later calls reuse it and only
        // replace its array.
        ForecastArrayAdapter listAdapter = (ForecastArrayAdapter) getListAdapter();

        // order matches
        if (orderByDate) {
            // Ascending by getDate's natural order, so the earliest match comes first.
            Collections.sort(matches, new Comparator<Match>() {
                @Override
                public int compare(final Match match, final Match match1) {
                    return match.getDate().compareTo(match1.getDate());
                }
            });

            // A new array of the sorted matches is handed to the adapter; later changes to the
            // list are not shown until updateList runs again.
            Match[] matchesArray = matches.toArray(new Match[matches.size()]);

            if (listAdapter == null) {
                setListAdapter(new ForecastArrayAdapter(getActivity(), R.layout.list_item_forecast, matchesArray, true, true, AppSession.getLoggedUser()));

                // Runs only when the adapter is first built. Example: if matches 0 and 1 have
                // started and match 2 has not, the selection is set to row 2; if every match has
                // started, nothing is selected and the list stays at the top.
                for(int i = 0; i < matches.size(); i++) {
                    Match m = matches.get(i);
                    if (m.notStarted()) {
                        getListView().setSelection(i);
                        break;
                    }
                }
            } else {
                // Reusing the adapter replaces the data without running the scroll-to-match step
                // above.
                listAdapter.setMatches(matchesArray);
                listAdapter.notifyDataSetChanged();
            }
        } else {
            Collections.sort(matches, new Comparator<Match>() {
                @Override
                public int compare(final Match match, final Match match1) {
                    // Two matches that both have group letters are ordered alphabetically by
                    // letter, so group A sorts before group B. Otherwise, if both have phases,
                    // they are ordered by phase number, so phase 1 sorts before phase 2. Any other
                    // pair compares equal, and because Collections.sort is stable such pairs keep
                    // their existing order.
                    if (match.getGroup() != null && match1.getGroup() != null && match.getGroup().getLetter() != null && match1.getGroup().getLetter() != null) {
                        return match.getGroup().getLetter().compareTo(match1.getGroup().getLetter());
                    } else if (match.getPhase() != null && match1.getPhase() != null) {
                        Integer p1 = Integer.valueOf(match.getPhase().getNumber());
                        Integer p2 = Integer.valueOf(match1.getPhase().getNumber());
                        return p1.compareTo(p2);
                    }
                    return 0;
                }
            });

            Match[] matchesArray = matches.toArray(new Match[matches.size()]);

            if (listAdapter == null) {
                // This ordering has no step that scrolls to a match.
                setListAdapter(new ForecastArrayAdapter(getActivity(), R.layout.list_item_forecast, matchesArray, true, false, AppSession.getLoggedUser()));
            } else {
                listAdapter.setMatches(matchesArray);
                listAdapter.notifyDataSetChanged();
            }
        }

        // The listener is set again on every call; the list has no header, so the position maps
        // directly to the adapter item.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onForecastInteraction((Match) getListAdapter().getItem(position));
                }
            }
        });
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Reload adapter on forecast saved
        IntentFilter filter = new IntentFilter();
        filter.addAction("forecast_saved");
        getActivity().registerReceiver(savedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // getListView throws when there is no content view, so getView is checked first.
                ListView listView = getView() == null ? null : getListView();
                if (listView == null) {
                    return;
                }
                ForecastArrayAdapter adapter =(ForecastArrayAdapter) listView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }, filter);

        //Reload adapter on live score update
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("live_score_update");
        getActivity().registerReceiver(liveReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ListView listView = getView() == null ? null : getListView();
                if (listView == null) {
                    return;
                }
                ForecastArrayAdapter adapter =(ForecastArrayAdapter) listView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }, filter2);

        //Reload matches on match finished
        IntentFilter filter3 = new IntentFilter();
        filter3.addAction("live_match_finished_update");
        // Requests a full update from forecastsFragment; the result is not used in this fragment.
        getActivity().registerReceiver(finishedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (forecastsFragment != null) {
                    forecastsFragment.update(new Callback<List<Match>>() {
                        @Override
                        public void failure(RetrofitError error) {

                        }

                        @Override
                        public void success(List<Match> result, Response response) {

                        }
                    });
                }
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
     * Implemented by the host activity, which receives the match of the tapped row.
     */
    public interface OnForecastInteractionListener {
        void onForecastInteraction(Match match);
    }

}
