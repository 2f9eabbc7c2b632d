/*
 * When run, cancels the given AsyncTask with interruption if it is still running, hides the
 * activity's progress bar and shows a server-not-responding alert; otherwise it does nothing.
 */
package app.bus;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import app.util.AppUtils;

import com.pelmenex.ttcbustracker.R;

public final class AsyncTaskTimeoutTask implements Runnable {
    public final AsyncTask task;
    public final Activity activity;

    public AsyncTaskTimeoutTask(AsyncTask task, Activity activity) {
        this.task = task;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (task == null) {
            return;
        }
        // A task that is still pending, or has already finished or been cancelled, is left alone,
        // so a late run shows no alert.
        if (task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
            ((ProgressBar) activity.findViewById(R.id.progressBar)).setVisibility(View.INVISIBLE);
            AppUtils.showAlert(activity, activity.getString(R.string.serverNotRespond), null);
        }
    }
}
