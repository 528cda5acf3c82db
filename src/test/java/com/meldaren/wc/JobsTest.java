/*
 * Integration tests that drive the login screen and the app's data calls against a local HTTP
 * server, which is reset before each test. waitFor polls a condition and runs the main looper's
 * queued work between checks, so callbacks posted to the main thread get to run. ScreensTest also
 * calls signIn and waitFor statically.
 */
package com.meldaren.wc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldaren.wc.activities.HomeActivity;
import com.meldaren.wc.activities.LoginActivity;
import com.meldaren.wc.domain.AppSession;
import com.meldaren.wc.domain.Version;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Runs the app's jobs against the stubs/ server, which must be running on 127.0.0.1:8771. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Makes up to 200 attempts. Each one idles the looper for 50 ms of virtual time, checks the
     * condition, then sleeps 50 ms of real time, so it gives up after roughly 10 s by throwing
     * AssertionError.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    @Before
    public void resetServer() throws Exception {
        // Any reply other than 200 fails the test before it starts.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8771/reset").openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
    }

    /** Signs in through the launcher as a user would and returns the home screen it opens. */
    static HomeActivity signIn() throws Exception {
        final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_email)).setText("ana@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret");
        login.findViewById(R.id.login_button).performClick();
        // Stops waiting once the login starts another screen or finishes. The assertion that
        // follows requires it to have finished.
        waitFor(() -> shadowOf(login).getNextStartedActivity() != null || login.isFinishing());
        assertTrue(login.isFinishing());
        // Home is built fresh rather than from the intent the login started.
        return Robolectric.setupActivity(HomeActivity.class);
    }

    @Test
    public void signInOpensHomeWithServerData() throws Exception {
        final HomeActivity home = signIn();
        assertEquals("Ana", AppSession.getLoggedUser().getFirstName());
        final TextView rank = home.findViewById(R.id.global_rank);
        // The rank arrives asynchronously, so the test waits for it. Points and party rows are
        // then read directly, on the expectation that they were filled by the same load.
        waitFor(() -> "1st".equals(rank.getText().toString()));
        assertEquals("3", ((TextView) home.findViewById(R.id.points)).getText().toString());
        ListView parties = home.findViewById(R.id.list_parties);
        assertEquals(1 + 2, parties.getAdapter().getCount());
    }

    @Test
    public void wrongPasswordStaysOnLogin() throws Exception {
        final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_email)).setText("ana@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText("wrong");
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> AppSession.getLoggedUser() == null);
        // After a wrong password the login screen must not finish.
        assertTrue(!login.isFinishing());
    }

    @Test
    public void versionFindAsksTheServer() throws Exception {
        signIn();
        final Version[] found = new Version[1];
        // The one-element array carries the callback's result out of the anonymous class. failure
        // rethrows the RetrofitError.
        Version.find(new Callback<Version>() {
            public void success(Version v, Response r) { found[0] = v; }
            public void failure(RetrofitError e) { throw e; }
        });
        waitFor(() -> found[0] != null);
        // suggest is a float, so it is compared with a tolerance of 0.001.
        assertEquals(1.72f, found[0].suggest, 0.001);
    }
}
