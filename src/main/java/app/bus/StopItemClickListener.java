package app.bus;

import android.view.View;
import android.widget.AdapterView;

import app.util.AppUtils;

import com.pelmenex.ttcbustracker.ShowBusStopsActivity;

/**
 * Opens the tapped stop through AppUtils.openStop. It looks the stop up by list position in the
 * activity's displayedStops, so that list must stay in the same order as the rows on screen.
 */
public class StopItemClickListener implements AdapterView.OnItemClickListener {
    public final ShowBusStopsActivity activity;

    public StopItemClickListener(ShowBusStopsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppUtils.openStop(this.activity, this.activity.displayedStops.get(position));
    }
}
