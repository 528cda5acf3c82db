/*
 * Robolectric screen tests that sign in against the local server before each test, then build the
 * app's adapters, fragments and activities and check what they show or send. Data comes either
 * from the server through the app's own calls, or from JSON parsed with GOObject.fromJSON to build
 * rows for cases the server does not serve. Results are awaited with JobsTest.waitFor, and
 * one-element arrays carry callback results out of anonymous classes. Some tests reach non-public
 * members by reflection. Two tests change process-wide defaults (time zone, locale) and restore
 * them.
 */
package com.meldaren.wc;

import static com.meldaren.wc.JobsTest.signIn;
import static com.meldaren.wc.JobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.reflect.TypeToken;
import com.meldaren.wc.activities.HomeActivity;
import com.meldaren.wc.activities.PartyActivity;
import com.meldaren.wc.activities.WebActivity;
import com.meldaren.wc.domain.AppSession;
import com.meldaren.wc.domain.GOObject;
import com.meldaren.wc.domain.LiveScore;
import com.meldaren.wc.domain.Match;
import com.meldaren.wc.domain.Party;
import com.meldaren.wc.domain.Post;
import com.meldaren.wc.domain.User;
import com.meldaren.wc.fragments.ArticleAdapter;
import com.meldaren.wc.fragments.ArticleFragment;
import com.meldaren.wc.fragments.PartiesFragment;
import com.meldaren.wc.fragments.PartiesListFragment;
import com.meldaren.wc.helpers.AppRater;
import com.meldaren.wc.helpers.CommentAdapter;
import com.meldaren.wc.helpers.FriendListAdapter;
import com.meldaren.wc.helpers.ForecastArrayAdapter;
import com.meldaren.wc.helpers.PartyAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The home screen opened by signIn for the current test. Its first fragment also serves as the
     * fragment some adapters need.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // A fresh JobsTest is used only to reset the server. The reset must come before signIn so
        // the login runs on reset state.
        new JobsTest().resetServer();
        home = signIn();
    }

    /**
     * Fetches matches through the app's own Match.all call and waits for the callback. The list is
     * copied into an array because ForecastArrayAdapter is given Match[].
     */
    private Match[] matches() throws Exception {
        final List<?>[] out = new List<?>[1];
        Match.all(new Callback<List<Match>>() {
            public void success(List<Match> m, Response r) { out[0] = m; }
            public void failure(RetrofitError e) { throw e; }
        });
        waitFor(() -> out[0] != null);
        return out[0].toArray(new Match[0]);
    }

    @Test
    public void forecastIsSavedAndStartedMatchRefused() throws Exception {
        Match[] all = matches();
        ForecastArrayAdapter adapter = new ForecastArrayAdapter(home, R.layout.list_item_forecast, all, true, true, AppSession.getLoggedUser());
        FrameLayout parent = new FrameLayout(home);
        // The test treats all[2] as a match still open for forecasts and all[1] as one already
        // started, so it depends on the order of the server's match list.
        final Match future = all[2];
        // Each getView call is given a null convertView and builds a fresh row bound to the user's
        // current forecast.
        adapter.getView(2, null, parent).findViewById(R.id.match_guess_add_local).performClick();
        // The first click creates the forecast. Its id appears only once the save answers, so the
        // test waits before clicking again.
        waitFor(() -> AppSession.getLoggedUser().getForecastForMatch(future).getId() != null);
        adapter.getView(2, null, parent).findViewById(R.id.match_guess_add_local).performClick();
        // After both clicks the local goals must read 1, and no save may still be running before
        // the next change.
        waitFor(() -> AppSession.getLoggedUser().getForecastForMatch(future).getLocalGoals() == 1
                && !AppSession.getLoggedUser().getForecastForMatch(future).isSaving());
        // The visitor count is checked right after the click, without waiting, so the adapter must
        // change the forecast locally before the save answers.
        adapter.getView(2, null, parent).findViewById(R.id.match_guess_minus_visitor).performClick();
        assertEquals(0, AppSession.getLoggedUser().getForecastForMatch(future).getVisitorGoals());
        waitFor(() -> !AppSession.getLoggedUser().getForecastForMatch(future).isSaving());

        // A click on the started match must show a dialog and leave the user with no forecast for
        // it.
        adapter.getView(1, null, parent).findViewById(R.id.match_guess_add_local).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, AppSession.getLoggedUser().getForecastForMatch(all[1]));
    }

    @Test
    public void failedFirstForecastIsDropped() throws Exception {
        // Match 77 is parsed from JSON rather than fetched. The test expects saving its first
        // forecast to fail, and the forecast created by the click must then be removed from the
        // user.
        Match[] unknown = GOObject.fromJSON("[{\"id\":77,\"date\":\"2030-06-14T15:00:00Z\",\"status\":\"\",\"local\":{\"name\":\"Spain\"},"
                + "\"visitor\":{\"name\":\"Iran\"}}]", Match[].class);
        new ForecastArrayAdapter(home, R.layout.list_item_forecast, unknown, false, false, AppSession.getLoggedUser())
                .getView(0, null, new FrameLayout(home)).findViewById(R.id.match_guess_add_local).performClick();
        // Checking for the support AlertDialog skips a framework dialog, such as a ProgressDialog,
        // that may be the latest one shown.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertNull(AppSession.getLoggedUser().getForecastForMatch(unknown[0]));
    }

    @Test
    public void forecastListTakesALongerArray() throws Exception {
        Match[] all = matches();
        // The adapter starts with one match and is then given the whole list. getCount must follow
        // the new array, and row 1 (the started match) must show its live view.
        ForecastArrayAdapter adapter = new ForecastArrayAdapter(home, R.layout.list_item_forecast, new Match[]{all[2]}, true, false, AppSession.getLoggedUser());
        adapter.setMatches(all);
        assertEquals(all.length, adapter.getCount());
        View live = adapter.getView(1, null, new FrameLayout(home));
        assertEquals(View.VISIBLE, live.findViewById(R.id.match_live).getVisibility());
    }

    @Test
    public void groupHeadersCompareIdsByValue() throws Exception {
        // Both matches share group id 300. This lies outside the -128 to 127 range that Java
        // caches for boxed Integer and Long, so comparing boxed ids with == would see two objects.
        // Row 1 must still hide its group header.
        Match[] pair = GOObject.fromJSON("[{\"id\":1,\"date\":\"2030-06-14T15:00:00Z\",\"status\":\"\",\"group\":{\"id\":300,\"letter\":\"A\"}},"
                + "{\"id\":2,\"date\":\"2030-06-15T15:00:00Z\",\"status\":\"\",\"group\":{\"id\":300,\"letter\":\"A\"}}]", Match[].class);
        ForecastArrayAdapter adapter = new ForecastArrayAdapter(home, R.layout.list_item_forecast, pair, true, false, AppSession.getLoggedUser());
        View row = adapter.getView(1, null, new FrameLayout(home));
        assertEquals(View.GONE, row.findViewById(R.id.match_header).getVisibility());
    }

    @Test
    public void matchWithoutVisitorShowsItsLabels() {
        // The JSON has no visitor team, so the row must show visitor_label, here 2B.
        Match[] one = GOObject.fromJSON("[{\"id\":5,\"date\":\"2030-06-14T15:00:00Z\",\"status\":\"\",\"local\":{\"name\":\"Spain\"},"
                + "\"local_label\":\"1A\",\"visitor_label\":\"2B\"}]", Match[].class);
        View row = new ForecastArrayAdapter(home, R.layout.list_item_forecast, one, false, false, AppSession.getLoggedUser())
                .getView(0, null, new FrameLayout(home));
        assertEquals("2B", ((TextView) row.findViewById(R.id.match_visitor_label)).getText().toString());
    }

    @Test
    public void forecastPagesCanBeDropped() {
        shadowOf(home).clickMenuItem(R.id.nav_forecasts);
        android.support.v4.view.ViewPager pager = home.findViewById(R.id.pager);
        android.support.v4.view.PagerAdapter adapter = pager.getAdapter();
        // startUpdate and finishUpdate bracket the calls as ViewPager does, since fragment pager
        // adapters commit their transaction in finishUpdate. Destroying page 1 must leave its
        // fragment detached.
        adapter.startUpdate(pager);
        Object page = adapter.instantiateItem(pager, 1);
        adapter.destroyItem(pager, 1, page);
        adapter.finishUpdate(pager);
        assertTrue(((Fragment) page).isDetached());
    }

    @Test
    public void removedSectionsLetGoOfTheirReceivers() {
        shadowOf(home).clickMenuItem(R.id.nav_forecasts);
        // Idling lets the forecasts section's fragments be created and register their receivers.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent finished = new Intent("live_match_finished_update");
        // Three receivers listen for live_match_finished_update while the section is shown. After
        // commitNow removes every fragment, none may remain, so each fragment must unregister when
        // it goes away.
        assertEquals(3, app.getReceiversForIntent(finished).size());
        FragmentManager manager = home.getSupportFragmentManager();
        FragmentTransaction remove = manager.beginTransaction();
        for (Fragment section : manager.getFragments()) remove.remove(section);
        remove.commitNow();
        assertFalse(app.hasReceiverForIntent(finished));
    }

    @Test
    public void failedHomeLoadShowsTheScreenAndAnError() throws Exception {
        // The changed stored password is expected to make the new home screen's load fail. The
        // screen must stay visible and an error_found toast must appear.
        AppSession.getLoggedUser().setPassword("wrong");
        HomeActivity again = Robolectric.setupActivity(HomeActivity.class);
        // The view is taken before waiting, so the same view is checked after the error.
        final View screen = again.getSupportFragmentManager().getFragments().get(0).getView();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(home.getString(R.string.error_found), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.getVisibility());
    }

    @Test
    public void refreshedPartiesReplaceTheList() throws Exception {
        shadowOf(home).clickMenuItem(R.id.nav_parties);
        shadowOf(Looper.getMainLooper()).idle();
        // The list is the first child fragment of PartiesFragment. The loop finds that section
        // among the home's fragments, whatever its place.
        PartiesListFragment own = null;
        for (Fragment shown : home.getSupportFragmentManager().getFragments())
            if (shown instanceof PartiesFragment) own = (PartiesListFragment) shown.getChildFragmentManager().getFragments().get(0);
        final PartiesListFragment list = own;
        waitFor(() -> list.getListAdapter() != null);
        final android.widget.ListAdapter before = list.getListAdapter();
        final int count = before.getCount();
        // mListener is SwipeRefreshLayout's private refresh listener. Calling it runs the
        // fragment's refresh as a pull gesture would, without simulating touch.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getView().findViewById(R.id.swipe_container))).onRefresh();
        // Reports a scroll where the visible rows reach the total, so the load-more path also runs
        // during the refresh.
        list.onScroll(list.getListView(), 0, count, count);
        // A refresh may either replace the adapter or refill the old one, so either change ends
        // the wait. The list must then hold count rows again, not count plus another page.
        waitFor(() -> list.getListAdapter() != before || before.getCount() != count);
        assertEquals(count, list.getListAdapter().getCount());
    }

    @Test
    public void recycledRowsDropThePreviousPicture() throws Exception {
        FrameLayout parent = new FrameLayout(home);
        // Each of the three adapters gets a row 0 with a picture URL on the local server and a row
        // 1 without one. When row 1 reuses row 0's view, its icon must not end up holding the
        // downloaded picture.
        List<Post> posts = GOObject.fromJSON("[{\"text\":\"Hi\",\"created\":\"2030-06-14T19:30:00Z\",\"user\":{\"image_url\":\"http://127.0.0.1:8771/img/user/post.png\"}},"
                + "{\"text\":\"Bye\",\"created\":\"2030-06-14T19:30:00Z\",\"user\":{}}]", new TypeToken<List<Post>>() {}.getType());
        CommentAdapter comments = new CommentAdapter(home, posts);
        View row = comments.getView(0, null, parent);
        final ImageView postIcon = row.findViewById(R.id.comment_user_icon);
        waitFor(() -> loaded(postIcon));
        comments.getView(1, row, parent);
        assertFalse(loaded(postIcon));

        List<User> users = GOObject.fromJSON("[{\"image_url\":\"http://127.0.0.1:8771/img/user/friend.png\"},{}]", new TypeToken<List<User>>() {}.getType());
        FriendListAdapter friends = new FriendListAdapter(home, users, new SparseBooleanArray());
        // Row 0 is built and passed as convertView for row 1. A separate row 0 is then awaited,
        // which gives the reused row's earlier download time to finish, so its empty icon shows
        // that the download did not land there.
        row = friends.getView(1, friends.getView(0, null, parent), parent);
        final ImageView friendIcon = friends.getView(0, null, parent).findViewById(R.id.ranking_icon);
        waitFor(() -> loaded(friendIcon));
        assertFalse(loaded((ImageView) row.findViewById(R.id.ranking_icon)));

        List<Party> parties = GOObject.fromJSON("[{\"name\":\"A\",\"info\":\"\",\"image_url\":\"http://127.0.0.1:8771/img/party/1.png\"},{\"name\":\"B\",\"info\":\"\"}]",
                new TypeToken<List<Party>>() {}.getType());
        // The home's first fragment is passed as the fragment PartyAdapter asks for.
        PartyAdapter partyAdapter = new PartyAdapter(home.getSupportFragmentManager().getFragments().get(0), parties, true);
        row = partyAdapter.getView(1, partyAdapter.getView(0, null, parent), parent);
        final ImageView partyIcon = partyAdapter.getView(0, null, parent).findViewById(R.id.party_icon);
        waitFor(() -> loaded(partyIcon));
        assertFalse(loaded((ImageView) row.findViewById(R.id.party_icon)));
    }

    /**
     * Picasso sets the images it loads as a PicassoDrawable. Checking the class name tells a
     * downloaded picture apart from an empty icon or a placeholder.
     */
    private static boolean loaded(ImageView icon) {
        return icon.getDrawable() != null && icon.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    @Test
    public void publicPartySearchIgnoresCaseAndBadgeComesBack() throws Exception {
        List<Party> parties = GOObject.fromJSON("[{\"id\":1,\"name\":\"Madrid Supporters\",\"is_knockout\":false,\"info\":\"\"},"
                + "{\"id\":2,\"name\":\"World Fans\",\"is_knockout\":true,\"info\":\"\"}]", new TypeToken<List<Party>>() {}.getType());
        Fragment shown = home.getSupportFragmentManager().getFragments().get(0);
        PartyAdapter adapter = new PartyAdapter(shown, parties, true);
        View row = adapter.getView(0, null, new FrameLayout(home));
        // Row 1 reuses row 0's view. Only the second party is knockout, so a badge hidden for row
        // 0 must be shown again.
        row = adapter.getView(1, row, new FrameLayout(home));
        assertEquals(View.VISIBLE, row.findViewById(R.id.party_is_knockout).getVisibility());
        // "MAD" must match "Madrid Supporters" regardless of case. getCount is read at once, so
        // the filter must apply synchronously.
        adapter.setFilterText("MAD");
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void partyCanBeJoinedAndLeft() throws Exception {
        // Only the id is set. Joining and leaving act on the server's party 3, and the returned
        // party carries the new count: 2 after joining and 1 after leaving.
        final Party party = GOObject.fromJSON("{\"id\":3}", Party.class);
        final Object[] done = new Object[2];
        party.addUsers(java.util.Collections.singletonList(AppSession.getLoggedUser()), new Callback<Party>() {
            public void success(Party p, Response r) { done[0] = p; }
            public void failure(RetrofitError e) { throw e; }
        });
        waitFor(() -> done[0] != null);
        assertEquals(Integer.valueOf(2), ((Party) done[0]).getUserCount());
        party.leave(new Callback<Party>() {
            public void success(Party p, Response r) { done[1] = p; }
            public void failure(RetrofitError e) { throw e; }
        });
        waitFor(() -> done[1] != null);
        assertEquals(Integer.valueOf(1), ((Party) done[1]).getUserCount());
    }

    @Test
    public void partyShowsPlayersAndCommentsAndCanBeDeleted() throws Exception {
        // Only id 1 is passed. The name, players and posts come from the server, so the wait
        // includes the name being filled in.
        Intent intent = new Intent(home, PartyActivity.class).putExtra("party_json", "{\"id\":1}");
        final PartyActivity party = Robolectric.buildActivity(PartyActivity.class, intent).setup().get();
        final ListView users = party.findViewById(R.id.party_users);
        final ListView posts = party.findViewById(R.id.party_posts);
        waitFor(() -> users.getAdapter() != null && posts.getAdapter() != null
                && "Office pool".equals(((TextView) party.findViewById(R.id.party_name)).getText().toString()));
        assertEquals(3, users.getAdapter().getCount());
        assertEquals(2, posts.getAdapter().getCount());
        // Deleting from the menu must lead to the activity finishing.
        shadowOf(party).clickMenuItem(R.id.action_delete_party);
        waitFor(party::isFinishing);
    }

    @Test
    public void postTimeIsNotShiftedByTheZone() {
        // In GMT+03:00 the post's 19:30 UTC is 22:30 on the same day. The row must show that date,
        // and finally restores the zone for later tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        try {
            List<Post> posts = GOObject.fromJSON("[{\"text\":\"Late goal\",\"created\":\"2030-06-14T19:30:00Z\",\"user\":{\"first_name\":\"Ana\"}}]",
                    new TypeToken<List<Post>>() {}.getType());
            View row = new CommentAdapter(home, posts).getView(0, null, new FrameLayout(home));
            assertEquals("on 6/14/2030", ((TextView) row.findViewById(R.id.comment_user_time)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void emptyPartyNameIsRefused() throws Exception {
        final RetrofitError[] error = new RetrofitError[1];
        // A new Party has no name. The server must refuse it with HTTP 400, which reaches failure.
        new Party().save(new Callback<Party>() {
            public void success(Party p, Response r) { }
            public void failure(RetrofitError e) { error[0] = e; }
        });
        waitFor(() -> error[0] != null);
        assertEquals(400, error[0].getResponse().getStatus());
    }

    @Test
    public void newsListsTheFeedAndOpensAnArticle() throws Exception {
        Locale locale = Locale.getDefault();
        // The et locale is set only while the news section opens. Because the link must still end
        // in /news/en/1.html, that locale ends up on the English feed.
        Locale.setDefault(new Locale("et"));
        shadowOf(home).clickMenuItem(R.id.nav_news);
        Locale.setDefault(locale);
        final RecyclerView list = home.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        ArticleAdapter adapter = (ArticleAdapter) list.getAdapter();
        assertEquals(3, adapter.getItemCount());
        // A holder is built and bound by hand. Binding item 1 and then item 0 into the same holder
        // checks that an image hidden for one article is shown again when the holder is reused.
        ArticleAdapter.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.image).getVisibility());
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.image).getVisibility());
        assertEquals("Spain and Portugal share six goals", ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
        holder.itemView.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("link").endsWith("/news/en/1.html"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void failedNewsLoadStopsTheSpinners() throws Exception {
        shadowOf(home).clickMenuItem(R.id.nav_news);
        final RecyclerView list = home.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        final View progress = home.findViewById(R.id.progressBar);
        final SwipeRefreshLayout swipe = home.findViewById(R.id.container);
        progress.setVisibility(View.VISIBLE);
        swipe.setRefreshing(true);
        // RSSParse is an inner AsyncTask of ArticleFragment that the test cannot name directly, so
        // it is built by reflection. Its constructor takes the enclosing fragment, which is found
        // among the shown fragments.
        Constructor<?> load = Class.forName(ArticleFragment.class.getName() + "$RSSParse").getDeclaredConstructor(ArticleFragment.class);
        load.setAccessible(true);
        Fragment news = null;
        for (Fragment shown : home.getSupportFragmentManager().getFragments()) if (shown instanceof ArticleFragment) news = shown;
        ((AsyncTask<String, ?, ?>) load.newInstance(news)).execute("http://127.0.0.1:8771/rss/missing.xml");
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void settingsToggleIsSaved() throws Exception {
        shadowOf(home).clickMenuItem(R.id.nav_settings);
        // today_matches starts checked. The click goes to its parent row, which must toggle it.
        CheckBox today = home.findViewById(R.id.today_matches);
        assertTrue(today.isChecked());
        ((View) today.getParent()).performClick();
        // The installation flag changes at once. The save is awaited through the installation
        // getting a non-zero id, and the same value must then be in the package-named shared
        // preferences.
        assertFalse(AppSession.getInstance().installation.match_begins);
        waitFor(() -> AppSession.getInstance().installation.getId() != 0);
        assertFalse(home.getSharedPreferences(home.getPackageName(), 0).getBoolean("match_begins", true));
        shadowOf(home).clickMenuItem(R.id.nav_help);
        assertEquals(View.GONE, home.findViewById(R.id.config_privacy_policy).getVisibility());
    }

    @Test
    public void liveScoreShowsInTheRow() throws Exception {
        // Stops any listening left over from another test, then starts fetching twice so that a
        // repeated start is exercised.
        LiveScore.getInstance().stopListening();
        LiveScore.getInstance().beginFetchingResults(home);
        LiveScore.getInstance().beginFetchingResults(home);
        // Pushes repeatedly until the app holds match 9002, since a push made before the app
        // connects may reach no one.
        waitFor(() -> pushLiveScore() != null && LiveScore.getInstance().getLiveMatch("9002") != null);
        // Gives a duplicate connection time to appear. The server's reply {"clients":1} must then
        // show exactly one connection.
        Thread.sleep(500);
        assertEquals("{\"clients\":1}", pushLiveScore());
        ListView upcoming = home.findViewById(R.id.list_matches);
        waitFor(() -> upcoming.getAdapter() != null);
        // The list has header views, so the row comes from the wrapped adapter. Row 0 must show
        // the pushed home score of 2.
        View row = ((HeaderViewListAdapter) upcoming.getAdapter()).getWrappedAdapter().getView(0, null, upcoming);
        assertEquals("2", ((TextView) row.findViewById(R.id.match_live_local_goals)).getText().toString());
    }

    /**
     * POSTs a live score for match 9002 (home 2, away 1, status 60') and returns the first line of
     * the reply, which the test reads as the number of connected clients.
     */
    private static String pushLiveScore() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8771/live").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("[{\"match_id\":\"9002\",\"match_hometeam_score\":\"2\",\"match_awayteam_score\":\"1\",\"match_status\":\"60'\"}]".getBytes());
        }
        return new java.util.Scanner(c.getInputStream()).nextLine();
    }

    @Test
    public void rateDialogAfterEighthForecast() {
        // Forecast ids 1 to 7 must not log rate_dialog_appear. The 8th must log it to
        // FirebaseAnalytics.events and show a dialog.
        for (int id = 1; id <= 7; id++) AppRater.forecast_added(id, home);
        assertFalse(FirebaseAnalytics.events.contains("rate_dialog_appear"));
        AppRater.forecast_added(8, home);
        assertTrue(FirebaseAnalytics.events.contains("rate_dialog_appear"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
