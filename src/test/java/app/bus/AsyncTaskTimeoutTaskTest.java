/*
 * Checks AsyncTaskTimeoutTask both ways. A load whose server accepts the connection but never
 * answers is cancelled after the timeout, with the no-response alert and the progress bar hidden.
 * A task that has already finished is neither cancelled nor alerted about.
 */
package app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import app.util.AppUtils;

import com.pelmenex.ttcbustracker.MainActivity;
import com.pelmenex.ttcbustracker.R;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskTimeoutTaskTest {
    @Test
    public void stalledLoadIsCancelledWithTheAlert() throws Exception {
        // The previous proxy port is kept so the finally block can restore it for later tests.
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket silent = new ServerSocket(0)) {
            // Points HTTP proxying at a socket that accepts but never replies, so the load stalls
            // instead of failing.
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            Intent intent = new Intent().putExtra("INTENT_STOP_TAG_KEY", "1202").putExtra("INTENT_ROUTE_TAG_KEY", "12");
            MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            // Accepting blocks until the screen's request arrives, so the timeout is counted from
            // a load that has really started.
            try (Socket request = silent.accept()) {
                // Advances the main looper's clock by exactly TIMEOUT_MILLIS, which runs anything
                // posted with that delay.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppUtils.TIMEOUT_MILLIS));
                assertEquals(main.getString(R.string.serverNotRespond), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
                assertEquals(View.INVISIBLE, main.findViewById(R.id.progressBar).getVisibility());
            }
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void finishedLoadIsLeftAlone() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        };
        // get() blocks until the task is done, and idle() runs its completion, so the timeout task
        // sees a finished task.
        task.execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        new AsyncTaskTimeoutTask(task, main).run();
        assertFalse(task.isCancelled());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
