/*
 * Hosts two pages of PartiesListFragment, the user's parties and public parties, in a ViewPager
 * linked to a TabLayout, and adds the parties options menu. The pager adapter records each page
 * fragment as the pager instantiates it, so updateList can forward the refresh to whichever pages
 * exist.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldaren.wc.R;
import com.meldaren.wc.domain.Party;

public class PartiesFragment extends Fragment {

    public PartiesFragment() {
    }

    private SectionsPagerAdapter mSectionAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    /**
     * Set in instantiateItem; each stays null until the pager creates that page.
     */
    private PartiesListFragment m1stFragment;
    private PartiesListFragment m2ndFragment;

    private OnPartiesInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_parties, container,
                false);

        return rootView;
    }

    /**
     * mSectionAdapter is created in onViewCreated, so this may be called only after the view
     * exists.
     */
    public void updateList() {
        mSectionAdapter.updateList();
    }

    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child fragment manager makes the pages belong to this fragment, so they are saved
        // and restored with it.
        mSectionAdapter = new SectionsPagerAdapter(getChildFragmentManager(), this);
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionAdapter);

        mTabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // The tab titles come from getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.parties, menu);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public interface OnPartiesInteractionListener {
        public void onPartyInteraction(Party party);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public PartiesFragment partiesFragment;

        public SectionsPagerAdapter(FragmentManager fm, PartiesFragment partiesFragment) {
            super(fm);
            this.partiesFragment = partiesFragment;
        }

        /**
         * Called only when the fragment manager has no existing fragment for the position;
         * position 1 is the public list.
         */
        @Override
        public Fragment getItem(int position) {
            PartiesListFragment fragment;
            if (position == 0) {
                fragment = PartiesListFragment.newInstance();
            } else {
                fragment = PartiesListFragment.newInstance();
                fragment.isPublic = true;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Restored fragments do not pass through getItem, so the parent link is set here on
            // every instantiation, and isPublic is set again for position 1.
            Fragment fragment = (Fragment)super.instantiateItem(container, position);

            switch (position) {
                case 0:
                    m1stFragment = (PartiesListFragment) fragment;
                    m1stFragment.partiesFragment = partiesFragment;
                    break;
                case 1:
                    m2ndFragment = (PartiesListFragment) fragment;
                    m2ndFragment.partiesFragment = partiesFragment;
                    m2ndFragment.isPublic = true;
                    break;
            }

            return fragment;
        }

        /**
         * Pages that have not been instantiated yet are skipped.
         */
        public void updateList() {
            if (m1stFragment != null) {
                m1stFragment.updateList();
            }
            if (m2ndFragment != null) {
                m2ndFragment.updateList();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.my_parties);
                case 1:
                    return getString(R.string.public_parties);
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }


        /**
         * Two pages, matching the positions 0 and 1 handled in getPageTitle and instantiateItem.
         */
        @Override
        public int getCount() {
            return 2;
        }
    }
}
