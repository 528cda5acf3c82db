/*
 * Server version info with type, force and suggest values, fetched by find through the API.
 */
package com.meldaren.wc.domain;

import com.meldaren.wc.api.API;

import retrofit.Callback;

public class Version extends GOObject {
    public int type;
    public float force;
    public float suggest;

    public static void find(Callback<Version> callback) {
        API.call().version(callback);
    }
}
