// Stand-in for the org.mcsoxford.rss library (not served): fetches an RSS 2.0 feed over HTTP and
// parses its items.
package org.mcsoxford.rss;

import android.net.Uri;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Downloads the feed, parses it as a DOM and copies each item element's first title, description,
 * link, pubDate and enclosure url into RSSItem objects.
 */
public class RSSReader {

    public RSSFeed load(String uri) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        try (InputStream in = connection.getInputStream()) {
            if (connection.getResponseCode() != 200) {
                // The real library throws RSSReaderException with the status here, not a plain
                // Exception.
                throw new Exception("HTTP " + connection.getResponseCode() + " for " + uri);
            }
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            RSSFeed feed = new RSSFeed();
            NodeList items = document.getElementsByTagName("item");
            SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
            for (int i = 0; i < items.getLength(); i++) {
                Element element = (Element) items.item(i);
                RSSItem item = new RSSItem();
                item.title = text(element, "title");
                item.description = text(element, "description");
                String link = text(element, "link");
                item.link = link == null ? null : Uri.parse(link);
                String date = text(element, "pubDate");
                item.pubDate = date == null ? null : rfc822.parse(date);
                NodeList enclosures = element.getElementsByTagName("enclosure");
                if (enclosures.getLength() > 0) {
                    String url = ((Element) enclosures.item(0)).getAttribute("url");
                    item.enclosure = new RSSEnclosure(url.isEmpty() ? null : Uri.parse(url));
                }
                feed.items.add(item);
            }
            return feed;
        } finally {
            connection.disconnect();
        }
    }

    private static String text(Element element, String tag) {
        NodeList nodes = element.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }
}
