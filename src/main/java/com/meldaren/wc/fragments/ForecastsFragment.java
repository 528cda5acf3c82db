/*
 * Shows two tabs in a ViewPager, each a ForecastsListFragment over the same match list: the first
 * ordered by date, the second with orderByDate false and titled by group. update fetches all
 * matches through Match.all, stores them in mMatches, pushes them into both tab fragments through
 * SectionsPagerAdapter.updateList, and passes the result on to an optional caller callback.
 * instantiateItem records the live tab fragments, which may be restored instances rather than ones
 * made by getItem, so updates reach whichever fragments are actually shown.
 */
package com.meldaren.wc.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldaren.wc.R;
import com.meldaren.wc.domain.Match;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForecastsFragment extends Fragment {

    private SectionsPagerAdapter mSectionAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    /**
     * Null until the first successful load, so tabs created before then receive null.
     */
    private List<Match> mMatches;
    /**
     * Live tab fragments recorded in instantiateItem; null until each tab is instantiated.
     */
    private ForecastsListFragment m1stFragment, m2ndFragment;

    public ForecastsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_forecasts, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The child fragment manager ties the tab fragments' lifecycle to this fragment.
        mSectionAdapter = new SectionsPagerAdapter(getChildFragmentManager(), this);

        mViewPager = view.findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionAdapter);

        mTabLayout = view.findViewById(R.id.tab_layout);
        // Tab labels come from getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);

        // First load, with no caller callback.
        update(null);
    }

    /**
     * Reloads the match list. mainCallback may be null, and it is notified only after the tabs
     * have received the new list.
     */
    public void update(final Callback<List<Match>> mainCallback) {

        Callback<List<Match>> callback = new Callback<List<Match>>() {
            @Override
            public void success(List<Match> matches, Response response) {
                mMatches = matches;
                // Copies the new list into both tabs and redraws them.
                mSectionAdapter.updateList();
                if(mainCallback != null)
                    mainCallback.success(matches, response);
            }

            @Override
            public void failure(RetrofitError error) {
                if(mainCallback != null)
                    mainCallback.failure(error);
            }
        };

        // Starts the request; results arrive through callback.
        Match.all(callback);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public ForecastsFragment forecastsFragment;

        public SectionsPagerAdapter(FragmentManager childFragmentManager, ForecastsFragment forecastsFragment) {
            super(childFragmentManager);
            this.forecastsFragment = forecastsFragment;
        }

        /**
         * Called only when the fragment manager has no fragment for the position, so orderByDate
         * is set only on new instances.
         */
        @Override
        public Fragment getItem(int position) {
            if(position == 0) {
                ForecastsListFragment forecastsListFragment = ForecastsListFragment.newInstance();
                forecastsListFragment.orderByDate = true;
                return forecastsListFragment;
            } else {
                ForecastsListFragment forecastsListFragment = ForecastsListFragment.newInstance();
                forecastsListFragment.orderByDate = false;
                return forecastsListFragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // super returns either an existing fragment or a new one from getItem; both cases are
            // captured below.
            Fragment createdFragment = (Fragment) super.instantiateItem(container, position);

            switch (position) {
                case 0:
                    m1stFragment = (ForecastsListFragment) createdFragment;
                    // Hands over the current list, which is still null before the first successful
                    // load.
                    m1stFragment.matches = mMatches;
                    m1stFragment.forecastsFragment = forecastsFragment;
                    break;
                case 1:
                    m2ndFragment = (ForecastsListFragment) createdFragment;
                    m2ndFragment.matches = mMatches;
                    m2ndFragment.forecastsFragment = forecastsFragment;
                    break;
                default:
                    break;
            }

            return createdFragment;
        }

        /**
         * Only tabs already instantiated are updated; a tab made later gets mMatches in
         * instantiateItem.
         */
        public void updateList() {
            if(m1stFragment != null) {
                m1stFragment.matches = mMatches;
                m1stFragment.updateList();
            }
            if(m2ndFragment != null) {
                m2ndFragment.matches = mMatches;
                m2ndFragment.updateList();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions other than 0 and 1 have no title and return null.
            switch (position) {
                case 0:
                    return getString(R.string.order_date);
                case 1:
                    return getString(R.string.order_group);
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // Two tabs, matching the cases handled in getItem and getPageTitle.
            return 2;
        }
    }
}
