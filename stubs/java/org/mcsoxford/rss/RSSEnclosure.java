// Stand-in for the org.mcsoxford.rss library (not served): an item's enclosure (its picture).
package org.mcsoxford.rss;

import android.net.Uri;

public class RSSEnclosure {
    private final Uri url;

    RSSEnclosure(Uri url) {
        this.url = url;
    }

    public Uri getUrl() {
        return url;
    }
}
