/*
 * Turns a tap on the favourites list into opening that stop; the row position is used directly as
 * an index into the activity's favourites list, so that list must keep the same order as the rows
 * shown.
 */
package app.bus;

import android.view.View;
import android.widget.AdapterView;

import app.util.AppUtils;

import com.pelmenex.ttcbustracker.FavouritesActivity;

/**
 * Opens the favourite at the clicked position through AppUtils.openStop.
 */
public class FavouritesClickListener implements AdapterView.OnItemClickListener {
    public final FavouritesActivity activity;
    
    public FavouritesClickListener(FavouritesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppUtils.openStop(activity, activity.favourites.get(position));
    }
}
