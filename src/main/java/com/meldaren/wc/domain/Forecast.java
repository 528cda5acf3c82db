package com.meldaren.wc.domain;

import com.meldaren.wc.api.API;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A user's guess for one match. The saving flag and the save time stay on the device.
 */
public class Forecast extends GOObject {
    private static final long RECENT_MILLIS = 3000;

    private Integer match_id;
    private Integer user_id;
    private int local_goals;
    private int visitor_goals;
    private int points;
    private transient boolean saving;
    private transient long savedAt;

    public Forecast(User user, Match match) {
        super();
        this.user_id = user.getId();
        this.match_id = match.getId();
    }

    /**
     * Sends the forecast to the server; the copy it answers with is marked as just saved.
     */
    public void save(final Callback<Forecast> callback) {
        API.call().saveForecast(this, new Callback<Forecast>() {
            @Override
            public void success(Forecast forecast, Response response) {
                forecast.savedAt = System.currentTimeMillis();
                callback.success(forecast, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    public boolean isRecent() {
        return System.currentTimeMillis() - savedAt < RECENT_MILLIS;
    }

    public boolean isSaving() {
        return saving;
    }

    public void setIsSaving(boolean saving) {
        this.saving = saving;
    }

    public Integer getMatchId() {
        return match_id;
    }

    public void setMatchId(Integer matchId) {
        this.match_id = matchId;
    }

    public void setUserId(Integer userId) {
        this.user_id = userId;
    }

    public int getLocalGoals() {
        return local_goals;
    }

    public void setLocalGoals(int localGoals) {
        this.local_goals = localGoals;
    }

    public int getVisitorGoals() {
        return visitor_goals;
    }

    public void setVisitorGoals(int visitorGoals) {
        this.visitor_goals = visitorGoals;
    }

    public int getPoints() {
        return points;
    }
}
