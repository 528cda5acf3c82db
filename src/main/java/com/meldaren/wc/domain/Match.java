/*
 * A match record from the server with teams, venue, stage, forecasts and a status string, plus
 * calls that load one match or all matches through the API. getState reduces status, goals and
 * kick-off time to one of the four constants that LiveMatch also uses. It returns NOT_READY first
 * when a team is missing or the match is cancelled, and otherwise FINISHED, STARTED or
 * NOT_STARTED. getPlayedTime reads the minute from the same status string.
 */
package com.meldaren.wc.domain;

import com.meldaren.wc.api.API;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Match extends GOObject {
    public static final int STARTED = 0;
    public static final int FINISHED = 1;
    public static final int NOT_STARTED = -1;
    public static final int NOT_READY = -2;

    private String date;
    private int local_goals;
    private int visitor_goals;
    private int number;
    private String local_label;
    private String visitor_label;
    private List<Forecast> forecasts;
    private Team local;
    private Team visitor;
    private Stadium stadium;
    private Phase phase;
    private Group group;
    private String stats;
    private String status;
    private String api_id;
    private int live_local_goals;
    private int live_visitor_goals;
    private String live_info;

    /**
     * Unwraps the paginated reply and passes on only its items. With a null callback the request
     * still runs and its result is dropped.
     */
    public static void all(final Callback<List<Match>> listCallback){
        API.call().getMatches(new Callback<PaginatedResponse<Match>>() {
            @Override
            public void success(PaginatedResponse<Match> matchPage, Response response) {
                if (listCallback != null) {
                    listCallback.success(matchPage.items, response);
                }
            }

            @Override
            public void failure(RetrofitError e) {
                if (listCallback != null) {
                    listCallback.failure(e);
                }
            }
        });
    }

    public Match() {
        super();
    }

    public Date getDate() {
        // date is parsed as UTC with the pattern year-month-day T hour:minute:second Z, and a
        // value that fails to parse is printed and yields null.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return df.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getLocalGoals() {
        return local_goals;
    }

    public void setLocalGoals(int local_goals) {
        this.local_goals = local_goals;
    }

    public int getVisitorGoals() {
        return visitor_goals;
    }

    public void setVisitorGoals(int visitor_goals) {
        this.visitor_goals = visitor_goals;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getLocalLabel() {
        return local_label;
    }

    public void setLocalLabel(String local_label) {
        this.local_label = local_label;
    }

    public String getVisitorLabel() {
        return visitor_label;
    }

    public void setVisitorLabel(String visitor_label) {
        this.visitor_label = visitor_label;
    }

    public Team getLocal() {
        return local;
    }

    public void setLocal(Team local) {
        this.local = local;
    }

    public Team getVisitor() {
        return visitor;
    }

    public void setVisitor(Team visitor) {
        this.visitor = visitor;
    }

    public Stadium getStadium() {
        return stadium;
    }

    public void setStadium(Stadium stadium) {
        this.stadium = stadium;
    }

    public Phase getPhase() {
        return phase;
    }

    public void setPhase(Phase phase) {
        this.phase = phase;
    }

    public Group getGroup() {
        return group;
    }

    public Forecast getForecast() {
        // Only the first forecast counts, and an absent or empty list gives null.
        if (forecasts != null && forecasts.size() > 0)
            return forecasts.get(0);
        return null;
    }

    public String getStats() {
        return stats;
    }

    public void setStats(String stats) {
        this.stats = stats;
    }

    public void get(final Callback<Match> mainCallback) {
        // Fetches a fresh copy by this id, which arrives as a new object while this one is left
        // unchanged.
        API.call().getMatch(getId(), new Callback<Match>() {
            @Override
            public void success(Match match, Response response) {
                if (mainCallback != null)
                    mainCallback.success(match, response);
            }

            @Override
            public void failure(RetrofitError e) {
                if (mainCallback != null)
                    mainCallback.failure(e);
            }
        });
    }

    public String getHashtag() {
        if (getLocal() != null && getVisitor() != null) {
             // Team iso codes are upper-cased, so iso values ab and cd give #ABvsCD.
             return "#" + getLocal().getIso().toUpperCase() + "vs" + getVisitor().getIso().toUpperCase();
        } else {
            return null;
        }
    }

    public int getState() {
        // Cancellation is matched case-insensitively against CANC., and a missing team takes
        // precedence over every other check.
        if (getLocal() == null || getVisitor() == null || status.toUpperCase().equals("CANC.")) {
            return NOT_READY;
        } else if (finished()) {
            return FINISHED;
        } else if (playing()){
            return STARTED;
        } else if(notStarted()) {
            return NOT_STARTED;
        }
        return NOT_READY;
    }

	public boolean notStarted(){
		// A match counts as not started only while kick-off is more than five minutes away. With
		// kick-off at 15:00, at 14:56 now plus five minutes is 15:01, which is not before 15:00,
		// so the match is already treated as playing.
		long bufferTime = 1000 * 60 * 5;
		long now = Calendar.getInstance().getTimeInMillis();
		Date date = new Date(now + bufferTime);
		return date.before(getDate());
	}

	public boolean playing(){
        // Anything neither upcoming nor finished counts as playing, including the last five
        // minutes before kick-off.
        return !notStarted() && !finished();
	}
	
	public boolean finished() {
        // Finished needs the FT status in any letter case, and the goal checks only exclude
        // negative scores.
        return local_goals >= 0 && visitor_goals >= 0 && status.toUpperCase().equals("FT");
	}

    public String getLiveMatchId() {
        return api_id;
    }

    public int getLiveLocalGoals() {
        return live_local_goals;
    }

    public int getLiveVisitorGoals() {
        return live_visitor_goals;
    }

    /**
     * Uses the same parsing as LiveMatch.getPlayedTime but on this record's status: 78' gives 78,
     * 90+3' gives 90, HT gives 45 and a finished match gives 90.
     */
    public int getPlayedTime() {
        if(getLiveStatus() == null || getLiveStatus().isEmpty())
            return 0;

        if (getLiveStatus().contains("'")) {
            String time = getLiveStatus().replace("'", "");
            try {
                if (time.contains("+")) {
                    String[] split = time.split("\\+");
                    return Integer.valueOf(split[0]);
                }
                return Integer.valueOf(time);
            } catch (Exception e) {
                return 0;
            }
        }
        if(getLiveStatus().contains("HT"))
            return 45;
        // Statuses without a minute or HT, such as FT, reach this point, and only a finished state
        // gives 90 while everything else gives 0.
        if(getState() == Match.FINISHED)
            return 90;
        return 0;
    }

    public String getLiveStatus() {
        return status;
    }
}
