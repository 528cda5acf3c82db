/*
 * Page envelope from the API; Gson fills just its items list.
 */
package com.meldaren.wc.domain;

import java.util.List;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class PaginatedResponse<T> {
    public List<T> items;
}
