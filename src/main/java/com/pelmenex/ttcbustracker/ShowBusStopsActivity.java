/*
 * Lists the stops of one route and narrows them with a direction radio group, a text filter, or
 * the device location. stops holds the whole route. displayedStops is the one list object the
 * adapter shows. applyFilters and showClosestStops refill displayedStops in place and then notify
 * the adapter. The nearest-stop path runs from getClosestBusStops through the permission request
 * to startLocationUpdates. That method uses a recent cached fix, or registers GpsLocationListener
 * and NetworkLocationListener, which call showClosestStops on the first fix. gpsLocation and
 * networkLocation are shared between these steps.
 */
package com.pelmenex.ttcbustracker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;
import app.bus.StopsLoader;
import app.bus.StopItemClickListener;
import app.bus.RouteCheckedListener;
import app.bus.FilterTextWatcher;
import app.bus.StopAdapter2;
import app.model.BusStop;

import java.util.ArrayList;
import java.util.Date;

/**
 * Lists the stops of a route, lets the user filter them and finds the closest ones.
 */
public class ShowBusStopsActivity extends AppCompatActivity {

    /**
     * Stays null until the loader fills it, so each method here that reads it checks for null
     * first.
     */
    public ArrayList<BusStop> stops; // all stops of the route
    public ListView listView;
    public StopAdapter2 adapter;
    public RadioGroup directionGroup;
    /**
     * Holds the id of the checked radio button; R.id.all matches no case in applyFilters, so it
     * keeps every stop.
     */
    public int directionFilter = R.id.all;
    /**
     * Starts empty, so the first applyFilters skips the text filter.
     */
    public String filterText = "";
    // Stops left after the filters, displayed in list view
    public ArrayList<BusStop> displayedStops = new ArrayList<>();
    public EditText filterEdit;
    public ProgressBar progressBar;
    public LocationManager locationManager;
    /**
     * startLocationUpdates clears whichever of the two fixes it does not use, so showClosestStops,
     * which prefers gpsLocation, reads the chosen one.
     */
    public Location gpsLocation;
    public Location networkLocation;
    /**
     * Created once on the first request that needs fresh updates, reused afterwards and
     * unregistered in onDestroy.
     */
    public GpsLocationListener gpsListener;
    public NetworkLocationListener networkListener;

    /**
     * Sets UI properties and starts loading the stops of the route passed in the intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_bus_stops);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        listView = (ListView) findViewById(R.id.list_view);
        // The adapter keeps this list object, which is why every refill clears and adds to it
        // instead of assigning a new list.
        adapter = new StopAdapter2(this,displayedStops);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new StopItemClickListener(this));

        directionGroup = (RadioGroup) findViewById(R.id.direction_option);
        directionGroup.setOnCheckedChangeListener(new RouteCheckedListener(this));

        filterEdit = (EditText)findViewById(R.id.filter);
        filterEdit.addTextChangedListener(new FilterTextWatcher(this));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        StopsLoader stopsLoader = new StopsLoader(this);
        // The route tag is read from the intent extra INTENT_ROUTE_TAG_KEY.
        stopsLoader.execute(getIntent().getStringExtra("INTENT_ROUTE_TAG_KEY"));
        AppUtils.scheduleTimeout(stopsLoader, this);
    }

    public void clearText(View view) {
        filterEdit.setText("");
    }

    /**
     * Takes a View so it can serve as a click handler; without permission the flow resumes in
     * onRequestPermissionsResult, otherwise it goes straight to startLocationUpdates.
     */
    public void getClosestBusStops(View view) {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1 // permission request code
                    );
        } else startLocationUpdates();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the first result is checked since one permission is requested; a denial or an empty
        // result from a cancelled dialog does nothing.
        if (requestCode == 1 // request code
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    /**
     * Uses a last known location younger than a minute if there is one, otherwise asks the
     * enabled providers for a fresh location.
     */
    public final void startLocationUpdates() {
        // Fewer than two stops cannot give a pair of nearest stops, so the progress bar is just
        // hidden.
        if (stops != null && stops.size() >= 2) {
            progressBar.setVisibility(View.VISIBLE);

            if (locationManager == null)
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getLastKnownLocation and requestLocationUpdates need the location permission, and
            // this public method is reached from two paths, so the grant is checked again here.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (!isGPSEnabled && !isNetworkEnabled) {
                    AppUtils.showMessage(this, findViewById(R.id.container), getString(R.string.turn_on_location));
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    long currentTime = new Date().getTime();

                    // Age is in whole seconds by integer division, so a fix 60,999 ms old gives 60
                    // and is used, but one 61,000 ms old gives 61 and is not; GPS is tried before
                    // network.
                    if (gpsLocation != null && (currentTime - gpsLocation.getTime()) / 1000 <= 60) {
                        networkLocation = null;
                        showClosestStops();
                    } else if (networkLocation != null && (currentTime - networkLocation.getTime()) / 1000 <= 60) {
                        gpsLocation = null;
                        showClosestStops();
                    } else {
                        // Both are cleared so the first fix delivered to a listener is the only
                        // location showClosestStops can see.
                        gpsLocation = null;
                        networkLocation = null;
                        if (gpsListener == null) gpsListener = new GpsLocationListener();
                        if (networkListener == null) networkListener = new NetworkLocationListener();
                        // Updates are requested only from providers the device has; the 60,000 ms
                        // interval and zero distance hardly matter because each listener
                        // unregisters both on its first fix.
                        if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
                            locationManager.requestLocationUpdates(
                                    LocationManager.GPS_PROVIDER, 1000 * 60, 0f, gpsListener);
                        if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
                            locationManager.requestLocationUpdates(
                                    LocationManager.NETWORK_PROVIDER, 1000 * 60, 0f, networkListener);
                    }
                }
            }
        } else progressBar.setVisibility(View.INVISIBLE);
    }

    public final void showClosestStops(){

        // At least two stops are needed to show the nearest stop and the nearest stop of another
        // direction.
        if (stops == null || stops.size() < 2) return;

        // Starting at Float.MAX_VALUE lets the first stop with a finite distance become the
        // candidate.
        float distIn = Float.MAX_VALUE;
        float distOut = Float.MAX_VALUE;
        int indexIn = 0;
        // -1 means no stop with another direction has been found yet.
        int indexOut = -1;
        // When both fixes are set, GPS wins.
        Location location = gpsLocation != null ? gpsLocation : networkLocation != null ?
                networkLocation : null;
        if (location == null) {
            AppUtils.showMessage(this, findViewById(R.id.container),
                    getString(R.string.not_detect_location));
            return;
        }

        for (int j = 0; j < stops.size(); j++) {
            //fetching latitude and longitude
            Location stopLocation = new Location("stop");
            // A latitude or longitude that is not a number throws NumberFormatException here.
            stopLocation.setLatitude(Double.valueOf(stops.get(j).latitude));
            stopLocation.setLongitude(Double.valueOf(stops.get(j).longitude));
            float distance = location.distanceTo(stopLocation);
            // The distance in metres is stored on each stop, and the second loop reads it back
            // instead of measuring again.
            stops.get(j).distance = distance;
            //finding nearest stop
            if(distance< distIn) {
                distIn = distance;
                indexIn = j;
            }
        }
        // Example: stops at 50 m and 80 m in one direction and 120 m in another give indexIn 0 and
        // indexOut 2, so the 50 m and 120 m stops are shown.
        for (int i = 0; i < stops.size(); i++) {
            float distance = stops.get(i).distance;
            //finding nearest stop with a direction other than the nearest one
            if (distance < distOut && i != indexIn) {
                if (stops.get(i).direction != stops.get(indexIn).direction) {
                    distOut = distance;
                    indexOut = i;
                }
            }
        }

        // The filter widgets are reset before displayedStops is filled, so whatever their
        // listeners do to the list happens first and the nearest stops are left showing.
        directionGroup.clearCheck();
        filterEdit.setText("");

        displayedStops.clear();
        displayedStops.add(stops.get(indexIn));
        // With no stop of another direction only the nearest stop is shown.
        if (indexOut >= 0) displayedStops.add(stops.get(indexOut));
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        // Updates still asked for when the screen goes would call back into it, so they are
        // removed with it.
        if (locationManager != null && gpsListener != null) {
            locationManager.removeUpdates(gpsListener);
            // networkListener is created together with gpsListener, so it is set whenever
            // gpsListener is.
            locationManager.removeUpdates(networkListener);
        }
        super.onDestroy();
    }

    public class GpsLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // The first fix unregisters both listeners, so a later fix from the other provider
            // does not run the search again.
            gpsLocation = location;
            if (locationManager != null) {
                locationManager.removeUpdates(gpsListener);
                locationManager.removeUpdates(networkListener);
            }
            showClosestStops();
        }

        /**
         * Empty bodies satisfy the LocationListener interface; status and provider changes are
         * ignored.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    public class NetworkLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // This mirrors the GPS listener: store the fix, unregister both listeners, then
            // search.
            networkLocation = location;
            if (locationManager != null) {
                locationManager.removeUpdates(gpsListener);
                locationManager.removeUpdates(networkListener);
            }
            showClosestStops();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    /**
     * Uses the current value of filter text and direction filter stored in this Activity object
     * and applies both filters on stops; this method is to be called after changing the value of
     * filter text or direction filter.
     *
     * @param a ShowBusStopsActivity object
     */
    public static void applyFilters(ShowBusStopsActivity a) {
        // Before the stops are loaded, the filters do nothing.
        if (a.stops == null) return;
        ArrayList<BusStop> firstFiltered = new ArrayList<>();
        // applying first filter (direction)
        switch (a.directionFilter) {
            case R.id.e:
                for (BusStop s : a.stops) {
                    if (BusStop.directionCode(s.direction).equals("E")) {
                        firstFiltered.add(s);
                    }
                }
                break;
            case R.id.n:
                for (BusStop s : a.stops) {
                    if (BusStop.directionCode(s.direction).equals("N")) {
                        firstFiltered.add(s);
                    }
                }
                break;
            case R.id.o:
                for (BusStop s : a.stops) {
                    // The "o" option keeps stops with a null direction, while the other options
                    // compare directionCode with one letter.
                    if (s.direction == null) {
                        firstFiltered.add(s);
                    }
                }
                break;
            case R.id.s:
                for (BusStop s : a.stops) {
                    if (BusStop.directionCode(s.direction).equals("S")) {
                        firstFiltered.add(s);
                    }
                }
                break;
            case R.id.w:
                for (BusStop s : a.stops) {
                    if (BusStop.directionCode(s.direction).equals("W")) {
                        firstFiltered.add(s);
                    }
                }
                break;
            default:
                // The default shares a.stops itself, which is safe because the result is only read
                // and copied.
                firstFiltered = a.stops;
        }

        // apply second filter (title and code)
        ArrayList<BusStop> result;
        // Text is trimmed after the length check and stored back. "  " passes the check, trims to
        // "", and every title contains "", so all stops of the direction filter remain; otherwise
        // a stop matches if its title or stopId contains the text, ignoring case.
        if (a.filterText.length() > 0) {
            a.filterText = a.filterText.trim();
            result = new ArrayList<>();
            for (BusStop s : firstFiltered) {
                if (s.title.toLowerCase().contains(
                        a.filterText.toLowerCase())) {
                    result.add(s);
                } else if (s.stopId != null &&
                        s.stopId.toLowerCase().contains(a.filterText.toLowerCase())) {
                    result.add(s);
                }
            }
        } else {
            result = firstFiltered;
        }
        // The result is copied into the same list object the adapter holds.
        a.displayedStops.clear();
        a.displayedStops.addAll(result);
        a.adapter.notifyDataSetChanged();
    }
}
