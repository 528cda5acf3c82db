/*
 * Holds a team's name, iso and flag_url behind getters; flag_url is read through getFlagURL.
 */
package com.meldaren.wc.domain;

public class Team extends GOObject {
    private String name;
    private String iso;
    private String flag_url;

    public String getName() {
        return name;
    }

    public String getIso() {
        return iso;
    }

    public String getFlagURL() {
        return flag_url;
    }
}
