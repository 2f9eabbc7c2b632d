/*
 * A single-method contract that turns an XML pull parser's events into a list of RssItems.
 */
package app.bus;

import java.util.ArrayList;

import app.model.RssItem;

import org.xmlpull.v1.XmlPullParser;

@FunctionalInterface
public interface FeedParser {
    ArrayList<RssItem> parse(XmlPullParser parser);
}
