/*
 * Opens MainActivity for one stop and drives each prediction row's popup menu. Adding to
 * favourites twice stores one row and reports the repeat, updating refreshes only the chosen row,
 * and removing drops the row from both the data and the list. It also re-creates the screen
 * offline and checks that the same row object survives with its minutes cleared.
 */
package com.pelmenex.ttcbustracker;

import static com.pelmenex.ttcbustracker.TestSupport.offline;
import static com.pelmenex.ttcbustracker.TestSupport.shows;
import static com.pelmenex.ttcbustracker.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupMenu;

import app.bus.StopDatabaseHelper;
import app.model.BusStop;
import app.model.RouteData;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

/** The main screen's rows: their menu, and their keeping across a re-creation. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Polls until the activity holds the expected number of route rows, then returns the
     * controller so that a test can re-create the activity.
     */
    static ActivityController<MainActivity> openStop(String route, String stop, int rows) throws Exception {
        Intent intent = new Intent().putExtra("INTENT_STOP_TAG_KEY", stop).putExtra("INTENT_ROUTE_TAG_KEY", route)
                .putExtra("INTENT_STOP_DIRECTION_KEY", 2);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitUntil(() -> controller.get().routes.size() == rows);
        return controller;
    }

    static void chooseFromRowMenu(MainActivity activity, int position, int item) {
        ListView list = activity.findViewById(R.id.listview);
        // Clicks the menu button on a freshly built row view and fires the item straight through
        // the popup's listener; idling then runs any work the item posted.
        list.getAdapter().getView(position, null, list).findViewById(R.id.menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowMenuAddsToFavouritesOnceUpdatesAndRemoves() throws Exception {
        MainActivity main = openStop("12", "1212", 1).get();
        chooseFromRowMenu(main, 0, R.id.add_favourites);
        ArrayList<BusStop> saved = new StopDatabaseHelper(main).loadStops();
        assertEquals(1, saved.size());
        assertEquals("1212", saved.get(0).stopTag);
        assertEquals("12", saved.get(0).routeTag);
        assertEquals("Queens Quay At Yonge St West Side", saved.get(0).title);
        assertEquals(BusStop.Direction.West, saved.get(0).direction);
        assertFalse(shows(main, R.string.busStopHasAdded));
        // The second add finds the stop already saved: the table stays at one row, and the
        // already-added message is shown.
        chooseFromRowMenu(main, 0, R.id.add_favourites);
        assertEquals(1, new StopDatabaseHelper(main).loadStops().size());
        assertTrue(shows(main, R.string.busStopHasAdded));

        // A second row is added by hand with only a stop set, so Update has to fetch its route
        // names and minutes.
        main.routes.add(new RouteData());
        main.routes.get(1).stop = new BusStop("4001", "Hill St At Front St", BusStop.Direction.North, "40", "4401");
        RouteData first = main.routes.get(0);
        chooseFromRowMenu(main, 1, R.id.update);
        waitUntil(() -> main.routes.get(1).routeNames.size() == 1);
        // Row 0 stays the same object with null minutes, while row 1 gains one route name and
        // three arrival times.
        assertSame(first, main.routes.get(0));
        assertNull(first.arrivalMinutes);
        assertEquals("North - 40 Hill Street towards King St", main.routes.get(1).routeNames.get(0));
        assertEquals(3, main.routes.get(1).arrivalMinutes.size());

        // Removing row 0 leaves only the hand-added stop, in both the data list and the adapter.
        chooseFromRowMenu(main, 0, R.id.remove);
        assertEquals(1, main.routes.size());
        assertEquals("4001", main.routes.get(0).stop.stopTag);
        assertEquals(1, ((ListView) main.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void recreatedMainScreenKeepsItsRowsWithoutMinutes() throws Exception {
        ActivityController<MainActivity> controller = openStop("12", "1212", 1);
        RouteData row = controller.get().routes.get(0);
        assertNotNull(row.arrivalMinutes);
        // The network is cut before re-creation, so the row shown afterwards can only be the kept
        // one.
        offline(controller.get());
        MainActivity old = controller.get();
        controller.recreate();
        MainActivity main = controller.get();
        assertNotSame(old, main);
        assertEquals(1, main.routes.size());
        // The row object itself carried over to the new instance, and its minutes are now null.
        assertSame(row, main.routes.get(0));
        assertNull(row.arrivalMinutes);
        assertEquals(1, ((ListView) main.findViewById(R.id.listview)).getAdapter().getCount());
    }
}
