package com.meldaren.wc.domain;

import java.util.List;

/**
 * Everything the home screen shows, from one home call.
 */
public class Home {
    private User user;
    private List<Party> parties;
    private List<User> friends;
    private List<Match> matches;
    private boolean show_ad;

    public User getUser() {
        return user;
    }

    public List<Party> getParties() {
        return parties;
    }

    public List<User> getFriends() {
        return friends;
    }

    public List<Match> getMatches() {
        return matches;
    }

    public boolean getShowAd() {
        return show_ad;
    }
}
