/*
 * One match entry from the live score feed, filled by Gson from the socket payload, with its
 * scores and status kept as raw strings. The getters turn them into numbers and into the Match
 * status constants.
 */
package com.meldaren.wc.domain;

public class LiveMatch {
    private String match_id;
    private String match_hometeam_score;
    private String match_awayteam_score;
    private String match_status;

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (!o.getClass().equals(LiveMatch.class))
            return false;
        LiveMatch liveMatch = (LiveMatch) o;
        // Equality rests on match_id alone, so two updates for the same match compare equal.
        return liveMatch.match_id.equals(match_id);
    }

    public String getMatchId() {
        return match_id;
    }

    public Integer getLocalGoals() {
        try {
            // A score that is null or not a number, such as an empty string, gives 0.
            return Integer.valueOf(match_hometeam_score);
        } catch (Exception e) {
            return 0;
        }
    }

    public Integer getVisitorGoals() {
        try {
            return Integer.valueOf(match_awayteam_score);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getLiveStatus() {
        return match_status;
    }

    public int getPlayedTime() {
        if(getLiveStatus() == null || getLiveStatus().isEmpty()) {
            return 0;
        }
        // Minute statuses carry an apostrophe: 67' gives 67, and stoppage time 45+2' gives 45
        // because only the part before the plus is kept.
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
        if(getStatus() == Match.FINISHED)
            return 90;
        return 0;
    }

    public int getStatus() {
        if(getLiveStatus() == null || getLiveStatus().isEmpty()) {
            return Match.NOT_STARTED;
        }
        if(getLiveStatus().equals("FT")) return Match.FINISHED;
        return Match.STARTED;
    }
}
