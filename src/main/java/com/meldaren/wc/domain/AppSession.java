package com.meldaren.wc.domain;

import android.content.Context;

import com.meldaren.wc.api.API;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The signed-in user and this device's installation, for the whole process.
 */
public class AppSession {
    private static final AppSession instance = new AppSession();
    private static User loggedUser;
    private Context context;
    public Installation installation;

    public static AppSession getInstance() {
        return instance;
    }

    public static User getLoggedUser() {
        return loggedUser;
    }

    public static void setLoggedUser(User user) {
        loggedUser = user;
    }

    /**
     * Starts the session for the signed-in user and reads this device's installation.
     */
    public void start(Context context) {
        this.context = context.getApplicationContext();
        installation = new Installation(this.context);
        installation.user_id = String.valueOf(loggedUser.getId());
    }

    /**
     * Stores the installation on the device, then on the server, keeping the id it gives.
     */
    public void saveInstallation() {
        installation.writeToDisk(context);
        API.call().saveInstallation(installation, new Callback<Installation>() {
            @Override
            public void success(Installation saved, Response response) {
                installation.setId(saved.getId());
                installation.writeToDisk(context);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }
}
