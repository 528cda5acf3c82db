/*
 * Keeps one process-wide socket.io connection to the live_host resource and caches the latest
 * match list it pushes. Callers start it with beginFetchingResults, read matches by id with
 * getLiveMatch, and learn of changes through the live_score_update broadcast. That broadcast goes
 * to whichever context started fetching last. liveMatchFinished sends a second, delayed broadcast,
 * with at most one of them pending at a time.
 */
package com.meldaren.wc.domain;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.meldaren.wc.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import org.json.JSONArray;

public class LiveScore {
    private static LiveScore instance = new LiveScore();
    private Socket socket;
    private WeakReference<Context> weakContext;
    private List<LiveMatch> liveMatchList;
    private Handler finishedHandler = new Handler();
    /**
     * Set while a delayed finished broadcast is queued, so repeated calls within the delay post
     * only once.
     */
    private boolean finishedHandlerPending = false;

    private LiveScore() {}

    /**
     * The context is replaced on every call, even when already connected, so broadcasts go to the
     * latest caller. The weak reference keeps it from being held alive. An earlier socket that is
     * not connected yet is closed before a new one is made. An empty live_host turns live scores
     * off.
     */
    public void beginFetchingResults(final Context context) {
        weakContext = new WeakReference<>(context);
        if(socket != null && socket.connected()) return;
        stopListening();
        // This check runs after stopListening, so switching to an empty host also drops any socket
        // that has not connected yet.
        if(context.getString(R.string.live_host).isEmpty()) return;
        try
        {
            OkHttpClient client = new OkHttpClient.Builder().build();
            // These are global defaults, so this one OkHttp client serves the websocket and HTTP
            // calls of every socket made afterwards.
            IO.setDefaultOkHttpWebSocketFactory(client);
            IO.setDefaultOkHttpCallFactory(client);
            IO.Options options = new IO.Options();
            options.secure = true;
            // forceNew gives each socket its own manager instead of reusing one from an earlier
            // socket, and only the websocket transport is tried.
            options.forceNew = true;
            options.reconnection = true;
            options.transports = new String[]{"websocket"};
            socket = IO
                    .socket(context.getString(R.string.live_host), options);
            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                        }

                    }).on("match_update", new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            // The payload is cast to a JSONArray and re-parsed through its string
                            // form, replacing the whole cached list rather than merging into it.
                            if (args.length > 0 && args[0] != null) {
                                JSONArray array = (JSONArray) args[0];
                                Type type = new TypeToken<ArrayList<LiveMatch>>() {
                                }.getType();
                                liveMatchList = new Gson().fromJson(array.toString(), type);
                                Intent intent = new Intent("live_score_update");
                                // The broadcast carries no data, so receivers call getLiveMatch to
                                // read the new scores.
                                Context contextRef = weakContext.get();
                                if(contextRef != null)
                                    contextRef.sendBroadcast(intent);
                            }
                        }
                    }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {

                        }
                    }).on("error", new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {

                        }
                    });
            socket.connect();
        }
        catch (Exception e)
        {
            // Failures while building the socket are only printed, and live scores stay off until
            // the next call.
            e.printStackTrace();
        }
    }

    /**
     * Closes the socket and lets it go, so the next beginFetchingResults makes a new one even
     * while this one is still closing.
     */
    public void stopListening() {
         if(socket != null) {
             socket.disconnect();
             socket = null;
         }
    }

    public LiveMatch getLiveMatch(String matchId) {
        // Returns null before the first update arrives and for ids not in the latest list.
        if(liveMatchList == null) return null;
        for (LiveMatch liveMatch : liveMatchList) {
            if (liveMatch.getMatchId().equals(matchId))
                return liveMatch;
        }
        return null;
    }

    public void liveMatchFinished() {
        // Calls made while a broadcast is queued are dropped, so a burst of finished matches
        // yields one broadcast ten seconds after the first call.
        if(finishedHandlerPending) return;
        finishedHandlerPending = true;
        finishedHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("live_match_finished_update");
                Context contextRef = weakContext.get();
                if(contextRef != null)
                    contextRef.sendBroadcast(intent);
                // Reset even when the context is gone.
                finishedHandlerPending = false;
            }
        }, 10 * 1000);
    }

    public static LiveScore getInstance() {
        return instance;
    }
}
