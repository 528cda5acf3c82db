// Stand-in for the org.mcsoxford.rss library (not served): one feed item.
package org.mcsoxford.rss;

import android.net.Uri;

import java.util.Date;

public class RSSItem {
    String title;
    String description;
    Uri link;
    Date pubDate;
    RSSEnclosure enclosure;

    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public Uri getLink() { return link; }
    public Date getPubDate() { return pubDate; }
    public RSSEnclosure getEnclosure() { return enclosure; }
}
