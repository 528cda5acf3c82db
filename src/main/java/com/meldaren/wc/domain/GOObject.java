/*
 * Base for server-backed domain objects: it holds an optional server id, converts an instance to
 * and from JSON with Gson (logging the JSON it produces under the tag JSON), and bases equality on
 * runtime class and id.
 */
package com.meldaren.wc.domain;

import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public abstract class GOObject {
    private Integer id;

    public String toJSON() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        Log.d("JSON", json);
        return json;
    }

    public static <T> T fromJSON(String json, Type type) {
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (!o.getClass().equals(getClass())) return false;
        GOObject g = (GOObject) o;
        // An object whose id is null equals nothing, itself included.
        if (g.id == null) return false;
        if (this.id == null) return false;
        return g.id.equals(this.id);
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
