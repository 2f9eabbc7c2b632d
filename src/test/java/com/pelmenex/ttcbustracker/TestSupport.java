package com.pelmenex.ttcbustracker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: clicking a view by its text, waiting for a load, the network and messages. */
final class TestSupport {
    private TestSupport() {}

    /** Clicks the one view of the activity that shows the string resource's text. */
    static void click(Activity activity, int text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // No matching view fails here with an IndexOutOfBoundsException; with several, only the
        // first is clicked. performClick is true only if a click listener ran.
        assertTrue(views.get(0).performClick());
    }

    /** Runs the main looper until the condition holds, while loads go on in the background. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The wait is capped at 1000 rounds of 10 ms, about ten seconds. Sleeping lets background
        // loads progress, and idling then runs what they posted to the main thread.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Takes the device off the network. */
    static void offline(Activity activity) {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Whether a message with the string resource's text is on the screen. */
    static boolean shows(Activity activity, int text) {
        // Idling first lets messages already posted to the main thread appear before the search.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return !views.isEmpty();
    }
}
