/*
 * Holds one party post's fields behind getters with no setters. The tests build posts from JSON
 * with GOObject.fromJSON, whose keys match the field names, such as image_url.
 */
package com.meldaren.wc.domain;

import java.util.Date;

/**
 * A comment in a party, with an optional picture.
 */
public class Post extends GOObject {
    private String text;
    private User user;
    private Date created;
    private String image;
    private String image_url;

    public String getText() {
        return text;
    }

    public User getUser() {
        return user;
    }

    public Date getCreated() {
        return created;
    }

    public String getImage() {
        return image;
    }

    public String getImageURL() {
        return image_url;
    }
}
