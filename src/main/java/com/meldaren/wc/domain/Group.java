package com.meldaren.wc.domain;

public class Group extends GOObject {
    private String letter;

    public String getLetter() {
        return letter;
    }
}
