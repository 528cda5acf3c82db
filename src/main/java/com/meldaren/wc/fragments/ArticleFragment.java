/*
 * Shows an RSS news list in a RecyclerView with pull-to-refresh. loadFeed picks a feed URL by the
 * device language and starts an RSSParse task. That task loads the feed on a background thread,
 * then on the main thread replaces the adapter with a new ArticleAdapter. The task holds the
 * fragment through a weak reference, so a load that finishes after the fragment is gone is
 * dropped. The host activity must implement OnArticleListFragmentInteractionListener or onAttach
 * throws. Back and forward menu items act on a WebView field only when it is set.
 */
package com.meldaren.wc.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.meldaren.wc.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prof.rssparser.Article;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSReader;

public class ArticleFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ArticleAdapter mAdapter;
    private int mColumnCount = 1;
    private OnArticleListFragmentInteractionListener mListener;
    /**
     * Created with the fragment; RSSParse builds its own reader for each load.
     */
    RSSReader reader;
    private String urlString = "http://es.fifa.com/rss/index.xml";
    private WebView webview;

    public ArticleFragment() {
        reader = new RSSReader();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_article_list, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        progressBar = view.findViewById(R.id.progressBar);

        // Setup and the first load happen only if the layout has the list. loadFeed dereferences
        // the progress bar and the swipe layout assigned here.
        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setHasFixedSize(true);

            mSwipeRefreshLayout = view.findViewById(R.id.container);
            // Passing the same color twice gives a single-color spinner.
            mSwipeRefreshLayout.setColorSchemeResources(R.color.dark_blue, R.color.dark_blue);
            mSwipeRefreshLayout.canChildScrollUp();
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Empties the old rows at once so the list is blank while reloading.
                    if (mAdapter != null) {
                        mAdapter.clearData();
                        mAdapter.notifyDataSetChanged();
                    }

                    // Must come before loadFeed so loadFeed sees a refresh in progress and does
                    // not also show the progress bar.
                    mSwipeRefreshLayout.setRefreshing(true);
                    loadFeed();
                }
            });

            loadFeed();

        }
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the back/forward items that onOptionsItemSelected handles.
        inflater.inflate(R.menu.web, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Navigation only runs when a WebView is present; the item is still passed to super either
        // way.
        if (webview != null) {
            if (id == R.id.goBack) {
                webview.goBack();
            }

            if (id == R.id.goForward) {
                webview.goForward();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    public void loadFeed() {
        // Only one loading indicator is shown: the swipe spinner during pull-to-refresh, otherwise
        // the progress bar.
        if(!mSwipeRefreshLayout.isRefreshing())
            progressBar.setVisibility(View.VISIBLE);

        String feedUrl;
        String defaultFeedUrl = getString(R.string.news_feed_url);
        // Only the language code is compared, so every Spanish-language locale gets the Spanish
        // feed and any other language gets the default.
        Locale current = Locale.getDefault();
        // Spanish, by its language code, gets the Spanish feed.
        if(current.getLanguage().equals("es")) {
            feedUrl = getString(R.string.news_feed_url_es);
        } else {
            feedUrl = defaultFeedUrl;
        }
        // A fresh task is built on each call because an AsyncTask instance can run only once.
        new RSSParse(this).execute(feedUrl);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement the listener interface.
        if (context instanceof OnArticleListFragmentInteractionListener) {
            mListener = (OnArticleListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnArticleListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds visible rows on return to the screen.
        if(mAdapter != null)
            mAdapter.notifyDataSetChanged();
        if(webview != null)
            webview.loadUrl(FirebaseRemoteConfig.getInstance().getString("newsurl"));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the adapter's copy when the fragment is destroyed.
        if(mAdapter != null)
            mAdapter.clearData();
    }

    public interface OnArticleListFragmentInteractionListener {
        void onArticleListFragmentInteraction(Article item);
    }

    //To load articles on a background thread
    private static class RSSParse extends AsyncTask<String, Void, RSSFeed> {
        /**
         * Weak so the running task does not keep a destroyed fragment in memory.
         */
        private WeakReference<ArticleFragment> fragmentReference;

        RSSParse(ArticleFragment fragment) {
            fragmentReference = new WeakReference<>(fragment);
        }

        @Override
        protected RSSFeed doInBackground(String... params) {
            RSSFeed feed = null;
            RSSReader reader = new RSSReader();
            try {
                // Any load error is printed and leaves feed null, which onPostExecute treats as
                // nothing to show.
                feed = reader.load(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return feed;
        }

        @Override
        protected void onPostExecute(RSSFeed feed) {
            // Returns without touching views if the fragment has already been collected.
            ArticleFragment fragment = fragmentReference.get();
            if (fragment == null)
                return;
            // Both indicators are stopped before the null check, so a failed load still ends the
            // spinner.
            fragment.progressBar.setVisibility(View.GONE);
            fragment.mSwipeRefreshLayout.setRefreshing(false);
            if (feed == null)
                return;
            Log.i("Unable to load ", "articles");
            // Each successful load installs a new adapter rather than refilling the old one; the
            // activity is its context for images and for starting WebActivity.
            fragment.mAdapter = new ArticleAdapter(feed.getItems(), R.layout.list_item_article, fragment.getActivity());
            fragment.mRecyclerView.setAdapter(fragment.mAdapter);
            if (fragment.mSwipeRefreshLayout.isRefreshing()) {
                fragment.mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

}
