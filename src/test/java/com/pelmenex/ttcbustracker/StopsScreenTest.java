/*
 * Uses route 12's stops to check how the stops screen narrows its list: the direction buttons, the
 * text filter and its clear button, and the closest-stops action. Closest is exercised with the
 * location permission, a recent last fix, a stale fix that waits for a new one, re-creation while
 * waiting, a one-direction route, and location turned off.
 */
package com.pelmenex.ttcbustracker;

import static com.pelmenex.ttcbustracker.FeedLoadingTest.row;
import static com.pelmenex.ttcbustracker.FeedLoadingTest.searchRoute;
import static com.pelmenex.ttcbustracker.TestSupport.shows;
import static com.pelmenex.ttcbustracker.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

/** Filtering a route's stops and finding the closest ones, on route 12 from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StopsScreenTest {
    /**
     * Reads every row's text through the adapter, giving the list as currently filtered.
     */
    static ArrayList<String> rows(ShowBusStopsActivity activity) {
        ListView list = activity.findViewById(R.id.list_view);
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(row(list, i));
        return rows;
    }

    @Test
    public void directionButtonsAndTextNarrowTheList() throws Exception {
        ShowBusStopsActivity activity = searchRoute("12");
        RadioGroup directions = activity.findViewById(R.id.direction_option);
        int[] buttons = {R.id.e, R.id.w, R.id.n, R.id.s, R.id.o};
        // Route 12 has four East stops, three West, none North or South, and one other. Each check
        // replaces the previous direction.
        int[] counts = {4, 3, 0, 0, 1};
        for (int i = 0; i < buttons.length; i++) {
            directions.check(buttons[i]);
            assertEquals(counts[i], rows(activity).size());
        }
        assertEquals("[Harbour Garage (Stop No. 5105)]", rows(activity).toString());
        // Clearing the group removes the direction filter, and all eight stops return.
        directions.clearCheck();
        assertEquals(8, rows(activity).size());

        directions.check(R.id.e);
        EditText filter = activity.findViewById(R.id.filter);
        // Matching ignores case and the surrounding spaces, and it combines with the East filter,
        // leaving two stops.
        filter.setText(" QUEENS ");
        assertEquals("[East : Queens Quay At Yonge St (Stop No. 5103), East : Queens Quay At Jarvis St]", rows(activity).toString());
        // The text also matches inside stop numbers: 510 gives three East stops.
        filter.setText("510");
        assertEquals(3, rows(activity).size());
        // Clear empties the field, and the East filter alone gives four rows again.
        click(activity, R.string.clear);
        assertEquals("", filter.getText().toString());
        assertEquals(4, rows(activity).size());
    }

    @Test
    public void closestStopsAfterThePermissionFromAFreshOrAWaitedFix() throws Exception {
        ShowBusStopsActivity activity = searchRoute("12");
        click(activity, R.string.closest);
        // Without the permission, the first press requests fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(43.6425, -79.3740, new Date().getTime()));
        // Calls the result callback by hand as if the user had granted. With a fresh last fix, the
        // nearest East and West stops show at once, and no progress bar is left visible.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("[East : Queens Quay At Yonge St (Stop No. 5103), West : Queens Quay At Yonge St West Side (Stop No. 5112)]", rows(activity).toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());

        // A last fix two minutes old makes the press show progress and wait for a new fix, which
        // simulateLocation then delivers.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(43.6415, -79.3820, new Date().getTime() - 120000));
        click(activity, R.string.closest);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        locations.simulateLocation(fix(43.6415, -79.3820, new Date().getTime()));
        // Idling runs the location callback, after which the two stops nearest the new fix are
        // shown.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("[East : Harbour St At York St (Stop No. 5101), West : Harbour St At York St West Side (Stop No. 5113)]", rows(activity).toString());

        // The screen going while a fix is awaited, here as it is re-created, drops its updates.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(43.6415, -79.3820, new Date().getTime() - 120000));
        click(activity, R.string.closest);
        // While it waits, the screen has two update listeners registered.
        assertEquals(2, locations.getLocationUpdateListeners().size());
        // Re-creating ends the waiting instance, and both listeners must be gone afterwards.
        activity.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, locations.getLocationUpdateListeners().size());
    }

    @Test
    public void closestStopOfARouteWithOneDirectionIsShownOnce() throws Exception {
        ShowBusStopsActivity activity = searchRoute("7");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(43.6400, -79.3760, new Date().getTime()));
        click(activity, R.string.closest);
        // Route 7 runs in one direction, so its closest result is a single row.
        assertEquals("[West : Ferry Dock At Bay St (Stop No. 7701)]", rows(activity).toString());
    }

    @Test
    public void locationOffShowsTurnOnLocation() throws Exception {
        ShowBusStopsActivity activity = searchRoute("12");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the permission granted but location disabled, closest shows the turn-on message and
        // keeps all eight rows.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        click(activity, R.string.closest);
        assertTrue(shows(activity, R.string.turn_on_location));
        assertEquals(8, rows(activity).size());
    }

    /**
     * The time argument lets a test make a fix fresh or two minutes old.
     */
    static Location fix(double lat, double lon, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(time);
        return location;
    }
}
