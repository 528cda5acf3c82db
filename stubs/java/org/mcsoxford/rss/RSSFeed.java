// Stand-in for the org.mcsoxford.rss library (not served): the items of a loaded feed.
package org.mcsoxford.rss;

import java.util.ArrayList;
import java.util.List;

public class RSSFeed {
    final List<RSSItem> items = new ArrayList<>();

    public List<RSSItem> getItems() {
        return items;
    }
}
