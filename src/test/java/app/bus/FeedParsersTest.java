/*
 * Feeds both RSS parsers small XML strings and checks what they keep: trimmed description text for
 * each item, and item titles and links in document order, ignoring the channel's own. A document
 * cut off mid-element returns null.
 */
package app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.model.RssItem;

import java.io.StringReader;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

@RunWith(RobolectricTestRunner.class)
public class FeedParsersTest {
    /**
     * A fresh parser is built for each parse, because every parse reads its input to the end.
     */
    static XmlPullParser parser(String xml) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        return parser;
    }

    @Test
    public void descriptionsLoseOuterNewlinesAndTurnNbspIntoSpaces() throws Exception {
        ArrayList<RssItem> items = new DescriptionFeedParser().parse(parser(
                "<rss><item><description>\n  Delays&amp;nbsp;on\nline 1 \n</description></item><item><description/></item></rss>"));
        assertEquals(2, items.size());
        // The escaped entity reaches the parser as the literal &nbsp;, which becomes a space; the
        // inner newline stays and the outer whitespace is trimmed.
        assertEquals("Delays on\nline 1", items.get(0).title);
        assertEquals("", items.get(1).title);
        assertNull(new DescriptionFeedParser().parse(parser("<rss><description>open")));
    }

    @Test
    public void rssItemsKeepTheirTitleAndLinkInOrder() throws Exception {
        ArrayList<RssItem> items = new RssFeedParser().parse(parser("<rss><channel><title>Feed</title><link>http://a/</link>"
                + "<item><title> One </title><link>http://a/1</link></item><item><link>http://a/2</link><title>Two</title></item></channel></rss>"));
        assertEquals(2, items.size());
        assertEquals("One", items.get(0).title);
        assertEquals("http://a/1", items.get(0).link);
        assertEquals("Two", items.get(1).title);
        assertEquals("http://a/2", items.get(1).link);
        // The unclosed element makes the parser throw, so null comes back.
        assertNull(new RssFeedParser().parse(parser("<rss><item><title>open")));
    }
}
