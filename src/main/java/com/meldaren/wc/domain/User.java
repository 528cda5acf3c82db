/*
 * A user account as exchanged with the server, with profile, ranking and points fields plus the
 * user's parties, friends and forecasts. Forecasts are also indexed by match id in a lazily built
 * map. getForecastForMatch and addForecastForMatch keep that map in step with the list, and
 * setForecasts resets it. Email and password can be saved to SecurePreferences, loaded from it,
 * and partly cleared from it.
 */
package com.meldaren.wc.domain;

import android.content.Context;
import android.content.SharedPreferences;

import com.securepreferences.SecurePreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class User extends GOObject {
    private String fbid;
    private String email;
    private String password;
    private String first_name;
    private String last_name;
    private String full_name;
    private Date birthday;
    private String timezone;
    private String locale;
    private String image;
    private String image_url;
    private String image_dir;
    private String link;
    private String fbtoken;
    private String created;
    private List<Party> parties;
    private List<Forecast> forecasts;
    private List<User>	friends;
    /**
     * Cache from match id to forecast, built on the first lookup for the logged-in user; null
     * means it must be rebuilt from forecasts.
     */
    private HashMap<Integer, Forecast> forecastHashMap;
    private Integer points;
    private Integer global_ranking;
    private Integer friends_ranking;
    private Integer position;
    private Integer friendsPosition;
    private Integer knockout_points;
    private boolean show_ad;
    private boolean is_pending_ad;
    private String firebaseToken;

    public User() {
        super();
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageDir() {
        return image_dir;
    }

    public void setImageDir(String dir) {
        this.image_dir = dir;
    }

    public String getFullName() {
        return full_name;
    }

    public void setFirstName(String first_name) {
        this.first_name = first_name;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public void setLastName(String last_name) {
        this.last_name = last_name;
    }

    public void setFbid(String fbid) {
        this.fbid = fbid;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    /**
     * Null and empty URLs both read as null.
     */
    public String getImageUrl() {
        if (image_url == null)
            return null;

        if(image_url.isEmpty())
            return null;

        return image_url;
    }

    /**
     * setPhotoUrl and setImageUrl both write the same image_url field.
     */
    public void setPhotoUrl(String url) {
        this.image_url = url;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getFBtoken() {
        return fbtoken;
    }

    public int getPosition() {
        return position;
    }

    public int getFriendsPosition() {
        return friendsPosition;
    }

    public String getFbid() {
        return fbid;
    }

    public String getCreated() {
        return created;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The username is the fbid value, not a separate field.
     */
    public String getUsername() {
        return fbid;
    }

    public List<Party> getParties() {
        return parties;
    }

    public List<Forecast> getForecasts() {
        return forecasts;
    }

    public void setForecasts(List<Forecast> forecasts) {
        this.forecasts = forecasts;
        // Dropping the map forces the next lookup to index the new list.
        forecastHashMap = null;
    }

    public List<User> getFriends() {
        return friends;
    }

    public void setFBToken(String token) {
        this.fbtoken = token;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getPoints() {
        // A missing points value reads as 0.
        return points == null ? 0 : points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getGlobalRanking() {
        return global_ranking;
    }

    public void setGlobalRanking(int global_ranking) {
        this.global_ranking = global_ranking;
    }

    public int getFriendsRanking() {
        return friends_ranking;
    }

    public void setFriendsRanking(int friends_ranking) {
        this.friends_ranking = friends_ranking;
    }

    public Forecast getForecastForMatch(Match match) {
        // Users are compared by class and id, so for any user other than the logged-in one,
        // including a user without an id, the match's own first forecast is returned and the map
        // is neither built nor used.
        if(!equals(AppSession.getLoggedUser()))
            return match.getForecast();

        if (forecastHashMap == null) {
            forecastHashMap = new HashMap<>();
            // With no forecasts yet, an empty list is made so that later additions have somewhere
            // to go.
            if (forecasts != null) {
                for (Forecast forecast : forecasts) {
                    forecastHashMap.put(forecast.getMatchId(), forecast);
                }
            } else {
                forecasts = new ArrayList<>();
            }
        }
        // Lookup is by match id, and a match with no entry gives null.
        return forecastHashMap.get(match.getId());
    }

    public Forecast addForecastForMatch(Forecast forecast, Match match) {
        // The forecast is stamped with this match and user before any lookup, so the new entry is
        // keyed the same way the map is built.
        forecast.setMatchId(match.getId());
        forecast.setUserId(getId());
        // For the logged-in user this call builds the map and list when they are absent, which the
        // put and add below rely on.
        Forecast existingForecast = getForecastForMatch(match);
        if (existingForecast != null) {
            // The previous forecast, if any, leaves the list and is replaced in the map; it is
            // returned, or null when there was none.
            forecasts.remove(existingForecast);
        }
        forecastHashMap.put(match.getId(), forecast);
        forecasts.add(forecast);
        return existingForecast;
    }

    public boolean getShowAd() {
        return show_ad;
    }

    public boolean getIsPendingAd() {
        return is_pending_ad;
    }

    public void setIsPendingAd(boolean is_pending_ad) {
        this.is_pending_ad = is_pending_ad;
    }

    public void storeCredentials(Context context) {
        // Email and password go to SecurePreferences, separate from the package-named preferences
        // used by Installation, and apply commits them in the background.
        SharedPreferences.Editor prefs = new SecurePreferences(context).edit();
        prefs.putString("password", getPassword());
        prefs.putString("email", getEmail());
        prefs.apply();
    }

    public void setCredentials(Context context) {
        SharedPreferences prefs = new SecurePreferences(context);
        // Values that were never stored come back as null, overwriting whatever this object held.
        setPassword(prefs.getString("password", null));
        setEmail(prefs.getString("email", null));
    }

    public void clearCredentials(Context context) {
        SharedPreferences.Editor prefs = new SecurePreferences(context).edit();
        // Only the password is removed; the stored email stays, so setCredentials can still fill
        // it in.
        prefs.remove("password");
        prefs.apply();
    }

    public void setImageUrl(String url) {
        this.image_url = url;
    }

    public void setFullName(String full_name) {
        this.full_name = full_name;
    }

    public String getFirebaseToken() {
        return firebaseToken;
    }

    public void setFirebaseToken(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }

    public Integer getKnockoutPoints() {
        return knockout_points;
    }
}
