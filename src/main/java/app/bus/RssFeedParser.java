/*
 * Walks the pull parser's events once, from its current event to the end of the document, building
 * one RssItem per item element. The item being filled is held between events, so title and link
 * tags count only inside an item, and the channel's own title and link are skipped. Text is
 * trimmed, and any parse error discards the partial list and returns null.
 */
package app.bus;

import java.util.ArrayList;

import app.model.RssItem;

import org.xmlpull.v1.XmlPullParser;

/**
 * Turns each RSS "item" element into an RssItem with its title and link, in document order.
 */
public final class RssFeedParser implements FeedParser {
    @Override
    public ArrayList<RssItem> parse(XmlPullParser parser) {
        try {
            ArrayList<RssItem> items = new ArrayList<RssItem>();
            RssItem item = null;

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("item")) {
                        item = new RssItem();
                        items.add(item);
                    } else if (item != null && parser.getName().equals("title")) {
                        item.title = parser.nextText().trim();
                    } else if (item != null && parser.getName().equals("link")) {
                        item.link = parser.nextText().trim();
                    }
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("item")) {
                    // Cleared at the item's end, so a later title or link outside any item is not
                    // written into it.
                    item = null;
                }
                eventType = parser.next();
            }

            return items;
        } catch (Exception e) {
            return null;
        }
    }
}
