/*
 * Walks an XML pull parser from its current event to the end of the document and turns the text of
 * every description element into an RssItem whose title is that text, trimmed. Any exception stops
 * parsing and returns null instead of a partial list.
 */
package app.bus;

import java.util.ArrayList;

import app.model.RssItem;

import org.xmlpull.v1.XmlPullParser;

public final class DescriptionFeedParser implements FeedParser {
    @Override
    public ArrayList<RssItem> parse(XmlPullParser parser) {
        try {
            ArrayList<RssItem> showedList = new ArrayList<RssItem>();

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("description")) {
                        RssItem item = new RssItem();
                        // nextText reads the element's text and leaves the parser on the matching
                        // end tag, so the next() below moves past it.
                        String title = parser.nextText().trim();
                        if (title.indexOf("\n") == 0) {
                            title = title.substring(1).trim();
                        }
                        if (!title.isEmpty() && title.indexOf("\n") == title.length() - 1) {
                            title = title.substring(0, title.length() - 1).trim();
                        }
                        // Only the literal "&nbsp;" entity is turned into a space.
                        title = title.replaceAll("&nbsp;", " ");
                        item.title = title;
                        showedList.add(item);
                    }
                }
                // Events other than a description start tag are stepped over one by one.
                eventType = parser.next();
            }

            return showedList;
        } catch (Exception e) {
            return null;
        }
    }
}
