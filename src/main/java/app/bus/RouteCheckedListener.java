/*
 * Each time the selection changes, stores the checked radio button's id in the activity's
 * directionFilter and then has the activity re-apply its filters.
 */
package app.bus;

import android.widget.RadioGroup;

import com.pelmenex.ttcbustracker.ShowBusStopsActivity;

public class RouteCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final ShowBusStopsActivity activity;

    public RouteCheckedListener(ShowBusStopsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        this.activity.directionFilter = i;
        ShowBusStopsActivity.applyFilters(this.activity);
    }
}
