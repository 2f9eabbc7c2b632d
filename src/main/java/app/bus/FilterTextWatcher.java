/*
 * Keeps the stops screen's text filter in step with its field: after every edit the whole current
 * text is stored on the activity, and then all of that activity's filters are reapplied, so the
 * list narrows on each keystroke.
 */
package app.bus;

import android.text.Editable;
import android.text.TextWatcher;

import com.pelmenex.ttcbustracker.ShowBusStopsActivity;

/**
 * Stores the filter field's text as the text filter, then reapplies all filters.
 */
public class FilterTextWatcher implements TextWatcher {
    public final ShowBusStopsActivity activity;

    public FilterTextWatcher(ShowBusStopsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        this.activity.filterText = s.toString();
        ShowBusStopsActivity.applyFilters(this.activity);
    }
}
