package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import app.bus.AsyncTaskTimeoutTask;
import app.bus.NoOpDialogListener;
import app.model.BusStop;

import com.google.android.material.snackbar.Snackbar;
import com.pelmenex.ttcbustracker.MainActivity;

/**
 * Helpers the activities and loaders share: timeouts, opening a stop or a link, the network check,
 * alerts and messages.
 */
public final class AppUtils {
    /** How long a load may run before AsyncTaskTimeoutTask cancels it. */
    public static final long TIMEOUT_MILLIS = 20000;

    private AppUtils() {}

    /**
     * Posts an AsyncTaskTimeoutTask for the task on the main looper, to run after TIMEOUT_MILLIS.
     */
    public static void scheduleTimeout(AsyncTask task, Activity activity) {
        // Posted on the main looper so the check runs on the UI thread, where it can show an
        // alert. Nothing here removes the callback once the task ends; the tests show
        // AsyncTaskTimeoutTask leaves a finished task alone.
        new Handler(Looper.getMainLooper()).postDelayed(new AsyncTaskTimeoutTask(task, activity), TIMEOUT_MILLIS);
    }

    /**
     * Opens MainActivity with the stop's predictions; a stop without a direction is passed as 10.
     */
    public static void openStop(Activity activity, BusStop stop) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("INTENT_STOP_TAG_KEY", stop.stopTag);
        intent.putExtra("INTENT_ROUTE_TAG_KEY", stop.routeTag);
        intent.putExtra("INTENT_STOP_TITLE_KEY", stop.title);
        intent.putExtra("INTENT_STOP_ID_KEY", stop.stopId);
        // 10 marks a missing direction, so it must stay outside the ordinal range of
        // BusStop.Direction. A favourite stored with 10 loads with a null direction.
        intent.putExtra("INTENT_STOP_DIRECTION_KEY", stop.direction != null ? stop.direction.ordinal() : 10);
        activity.startActivity(intent);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active. isConnected then requires a usable connection, not one
        // still connecting.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Shows the message in a dialog whose OK button calls the listener, or only closes it when the
     * listener is null.
     */
    public static void showAlert(Activity activity, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener != null ? listener : new NoOpDialogListener())
                .show();
    }

    public static void showMessage(Context context, View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void openLink(Activity activity, String link) {
        // startActivity throws ActivityNotFoundException when no app can handle the URI.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /** Keeps the soft keyboard hidden while the screen opens. */
    public static void hideKeyboard(Activity activity) {
        // This only sets the window's input mode for when it gains focus. It does not close a
        // keyboard that is already showing.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
