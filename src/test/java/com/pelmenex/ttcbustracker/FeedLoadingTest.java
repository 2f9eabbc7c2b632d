/*
 * Runs the screens that fetch remote feeds end to end, through the real activity hand-offs: a
 * route search that lists its stops, a route with no stops, an empty or offline search, a tapped
 * stop's predictions and their expiry, a server that refuses connections, and the alerts and
 * closures feeds. Helpers start each screen from MainActivity, take the intent it started, build
 * the next activity from that intent, and poll until data or an alert appears.
 */
package com.pelmenex.ttcbustracker;

import static com.pelmenex.ttcbustracker.TestSupport.click;
import static com.pelmenex.ttcbustracker.TestSupport.offline;
import static com.pelmenex.ttcbustracker.TestSupport.shows;
import static com.pelmenex.ttcbustracker.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.model.RssItem;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The screens that load from the stand-in feed server, through the activities as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class FeedLoadingTest {
    /**
     * The wait ends on either a stop list or an alert, so this also returns for routes that have
     * no stops.
     */
    static ShowBusStopsActivity searchRoute(String route) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.bus_num)).setText(route);
        click(main, R.string.search);
        Intent opened = shadowOf(main).getNextStartedActivity();
        ShowBusStopsActivity stops = Robolectric.buildActivity(ShowBusStopsActivity.class, opened).setup().get();
        waitUntil(() -> stops.stops != null || ShadowAlertDialog.getLatestAlertDialog() != null);
        return stops;
    }

    static String row(ListView list, int position) {
        // Builds a fresh row view from the adapter, so the result does not depend on which rows
        // the ListView has laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.rss)).getText().toString();
    }

    static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void routeNumberListsTheRouteStopsUnderItsTitle() throws Exception {
        ShowBusStopsActivity activity = searchRoute("12");
        assertEquals("12-Harbour Loop", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        ListView list = activity.findViewById(R.id.list_view);
        // Four East stops, three West and one without a direction. A stop lacking a stop number
        // has no bracket part, as in row 3.
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("East : Harbour St At York St (Stop No. 5101)", row(list, 0));
        assertEquals("East : Queens Quay At Jarvis St", row(list, 3));
        assertEquals("West : Queens Quay At Jarvis St West Side (Stop No. 5111)", row(list, 4));
        assertEquals("Harbour Garage (Stop No. 5105)", row(list, 7));
        assertNull(alertMessage());
    }

    @Test
    public void routeWithoutStopsShowsItsAlertAndEmptyFieldOpensNothing() throws Exception {
        // A route with no stops in the feed ends in the not-found alert instead of a list.
        searchRoute("999");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_find_bus_stop), alertMessage());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the field empty, search starts nothing. With text but no network, it still starts
        // nothing and shows the network message instead.
        click(main, R.string.search);
        assertNull(shadowOf(main).getNextStartedActivity());
        ((EditText) main.findViewById(R.id.bus_num)).setText("12");
        offline(main);
        click(main, R.string.search);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(shows(main, R.string.network_not_available));
    }

    @Test
    public void tappedStopOpensTheMainScreenWithItsPredictions() throws Exception {
        ShowBusStopsActivity stops = searchRoute("12");
        ListView list = stops.findViewById(R.id.list_view);
        // Position 1 is the second stop of route 12. MainActivity loads that stop's predictions,
        // so the test waits for one route row.
        shadowOf(list).performItemClick(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(stops).getNextStartedActivity()).setup().get();
        waitUntil(() -> main.routes.size() == 1);
        ListView rows = main.findViewById(R.id.listview);
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("12 - Harbour St At Bay St", ((TextView) row.findViewById(R.id.stop_title)).getText().toString());
        String details = ((TextView) row.findViewById(R.id.details)).getText().toString();
        // Clock times and minutes change from run to run, so only their shape is matched: three of
        // each after the route name.
        assertTrue(details, details.matches("(?s)East - 12 Harbour Loop towards Jarvis St, +Arrival times\\s*\\d\\d:\\d\\d, \\d\\d:\\d\\d, \\d\\d:\\d\\d\\s*\\d+ min, \\d+ min, \\d+ min\\s*"));
        // Thirty simulated seconds later, the row's arrival minutes are null again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(main.routes.get(0).arrivalMinutes);
    }

    @Test
    public void serverDownShowsServerNotRespond() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // The socket is opened only to get a free port and is closed at once, so connections to
        // that port are refused, unlike the silent socket in the timeout test.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            Intent intent = new Intent().putExtra("INTENT_STOP_TAG_KEY", "1202").putExtra("INTENT_ROUTE_TAG_KEY", "12");
            Robolectric.buildActivity(MainActivity.class, intent).setup();
            // Waits until the failed connection has produced an alert.
            waitUntil(() -> alertMessage() != null);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.serverNotRespond), alertMessage());
        } finally {
            // Restored in finally, so a failed assertion does not leave later tests pointed at the
            // closed port.
            System.setProperty("http.proxyPort", port);
        }
    }

    /** Opens a feed from the main screen's options menu and waits for its list. */
    static RSSReaderActivity openFeed(int menuItem) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(menuItem);
        RSSReaderActivity activity = Robolectric.buildActivity(RSSReaderActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Polls until the screen has given its list an adapter, which is taken here as the feed
        // having loaded.
        waitUntil(() -> ((ListView) activity.findViewById(R.id.list_view)).getAdapter() != null);
        return activity;
    }

    @Test
    public void serviceAlertsListEachDescription() throws Exception {
        RSSReaderActivity activity = openFeed(R.id.alerts);
        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("12 Harbour Loop: buses are diverting around Bay St because of construction.", row(list, 0));
        assertEquals("40 Hill Street: expect delays northbound at King St.", row(list, 1));
    }

    @Test
    public void subwayClosuresListTitlesAndOpenTheTappedLink() throws Exception {
        RSSReaderActivity activity = openFeed(R.id.closures);
        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Line 2: early closure on weeknights", row(list, 1));
        // With the network up, tapping a closure row starts a VIEW intent for that item's link.
        shadowOf(list).performItemClick(1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://www.ttc.ca/closures/line2-early"), view.getData());
        // Offline, the same tap starts nothing and shows the network message instead.
        offline(activity);
        shadowOf(list).performItemClick(0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shows(activity, R.string.network_not_available));
    }
}
