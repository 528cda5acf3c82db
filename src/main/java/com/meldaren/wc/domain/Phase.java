package com.meldaren.wc.domain;

/**
 * A tournament stage. The name doubles as the string resource name shown for it.
 */
public class Phase extends GOObject {
    private String name;
    private int number;

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }
}
