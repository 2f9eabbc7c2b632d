/*
 * An adapter for stop predictions. Each RouteData row shows the route tag and stop title. For each
 * route name it shows the sorted arrival or departure clock times, plus the minutes-away counts in
 * red while arrivalMinutes is set. When minutes are shown, the details text fades out after 30
 * seconds and fades back in without them. A popup menu on each row can save the stop to the
 * favourites database, reload its predictions under a timeout, or remove the row. Rows are
 * recycled through a StopTimesViewHolder stored as the view's tag.
 */
package app.bus;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.model.BusStop;
import app.model.RouteData;
import app.util.AppUtils;

import com.pelmenex.ttcbustracker.MainActivity;
import com.pelmenex.ttcbustracker.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

public class StopTimesAdapter extends ArrayAdapter<RouteData> {

    public Context context;
    public ArrayList<RouteData> stops;

    public StopTimesAdapter(Context context, ArrayList<RouteData> stops) {
        super(context, -1, stops);
        this.context = context;
        this.stops = stops;
    }

    @Override
    public int getCount() {
        return stops.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final StopTimesViewHolder holder;
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_data, parent, false);
            holder = new StopTimesViewHolder();
            holder.menuButton = (ImageView) rowView.findViewById(R.id.menu);
            holder.titleView = (TextView) rowView.findViewById(R.id.stop_title);
            holder.detailsView = (TextView) rowView.findViewById(R.id.details);
            rowView.setTag(holder);
        } else {
            holder = (StopTimesViewHolder) rowView.getTag();
        }

        final RouteData stop = stops.get(position);
        // A null entry returns the row without rebinding, so a recycled view keeps whatever it
        // showed last.
        if (stop == null) {
            return rowView;
        }

        // A new listener is set on every bind, so a recycled menu button always refers to the
        // position and RouteData bound here.
        holder.menuButton.setOnClickListener(new StopMenuClickListener(this, holder, position, stop));

        holder.titleView.setText(stop.stop.routeTag + " - " + stop.stop.title);

        // Departure entries show the departure time, the others the arrival time
        String departureOrArrival;
        if (stop.isDeparture) {
            departureOrArrival = context.getString(R.string.departureTime);
        } else {
            departureOrArrival = context.getString(R.string.arrivalTime);
        }

        // Use HTML to show two colors in the same TextView.
        if (stop.routeNames.size() == 0) {
            // With no route names there is nothing to group times under, so only a not-available
            // heading is shown.
            String outputString = "<H2><font color=#008577>" + context.getString(R.string.information_not_available) + "</font><H2>";

            holder.detailsView.setText(Html.fromHtml(outputString));
        } else {
            String outputString = "";
            String outputStringFade = "";
            // routeIds maps each prediction i to the index j of its route name, and the inner loop
            // collects, for route j, the times (and minutes, while they exist) at every matching
            // index; e.g. routeIds [0,1,0] with j 0 picks entries 0 and 2.
            for (int j = 0; j < stop.routeNames.size(); j++) {
                ArrayList<Long> times = new ArrayList<Long>();
                ArrayList<Integer> displayMin = new ArrayList<Integer>();
                for (int i = 0; i < stop.routeIds.size(); i++) {
                    if (stop.routeIds.get(i) == j) {
                        times.add(stop.arrivalTimes.get(i));
                        if (stop.arrivalMinutes != null) {
                            displayMin.add(stop.arrivalMinutes.get(i));
                            // Drop the minutes after 30 seconds
                            Handler handler = new Handler();
                            handler.removeCallbacksAndMessages(null);
                            // The callback nulls arrivalMinutes on the shared RouteData, so binds
                            // after 30 seconds show the times without minutes; it runs on the
                            // looper of the thread that bound the row.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    stop.arrivalMinutes = null;
                                }
                            }, 30000);
                        }
                    }
                }

                String line = departureOrArrival;
                // A null route name leaves the line as just the arrival or departure label.
                if (stop.routeNames.get(j) != null) {
                    line = stop.routeNames.get(j) + ",  " + departureOrArrival;
                }
                // outputStringFade has the same headings and times but no red minutes section, and
                // it is the text the fade-in shows.
                outputStringFade += "<H6>" + line + "</H6><H2><font color=#008577>" + formatTimes(times) + "</font><H2>";
                // This opens a red H6 that the minutes loop below fills and the closing tag after
                // it ends, even when no minutes are added.
                outputString += "<H6>" + line + "</H6><H2><font color=#008577>" + formatTimes(times) + "</font><H2>" + "<H6><font color=#b90008>";

                // Sorting puts the soonest first, e.g. minutes [7, 2, 12] print as "2 min, 7 min,
                // 12 min" using the localized min string.
                Collections.sort(displayMin);
                if (displayMin.size() == 0) {
                    outputString += "";
                } else {
                    for (int i = 0; i < displayMin.size(); i++) {
                        outputString += displayMin.get(i).toString() + " " + context.getString(R.string.min);
                        if (i < displayMin.size() - 1) {
                            outputString += ", ";
                        }
                    }
                }
                outputString += "</font></H6>";
            }

            holder.detailsView.setText(Html.fromHtml(outputString));
            // The fade runs only while minutes are still present; once the delayed callback has
            // nulled them, a bind sets the minute-free text directly.
            if (stop.arrivalMinutes != null) {
                // After 30 seconds fade out, then fade in the text without the minutes
                final Animation out = new AlphaAnimation(1.0f, 0.0f);
                out.setDuration(1000);
                // The 30-second start offset matches the delayed callback above, so the visible
                // swap and the data change happen at about the same time.
                out.setStartOffset(30000);

                final Animation in = new AlphaAnimation(0.0f, 1.0f);
                in.setDuration(500);
                in.setStartOffset(0);

                // When the 1-second fade-out ends, the listener sets the minute-free text and
                // starts this 500 ms fade-in.
                out.setAnimationListener(new FadeAnimationListener(this, holder.detailsView, outputStringFade, in));
                holder.detailsView.startAnimation(out);
            }
        }

        return rowView;
    }

    /**
     * Captures the adapter, holder, position and RouteData from one bind, so the popup acts on the
     * row as it was when bound.
     */
    public class StopMenuClickListener implements View.OnClickListener {
        final StopTimesAdapter adapter;
        final StopTimesViewHolder holder;
        final int position;
        final RouteData stop;

        public StopMenuClickListener(StopTimesAdapter adapter, StopTimesViewHolder holder, int position, RouteData stop) {
            this.adapter = adapter;
            this.holder = holder;
            this.position = position;
            this.stop = stop;
        }

        @Override
        public void onClick(View view) {
            // The popup is anchored to the row's menu button.
            final PopupMenu popup = new PopupMenu(adapter.context, holder.menuButton);
            popup.getMenuInflater().inflate(R.menu.submenu, popup.getMenu());
            popup.setOnMenuItemClickListener(new StopMenuItemListener(this));
            popup.show();
        }

        public class StopMenuItemListener implements PopupMenu.OnMenuItemClickListener {
            private final StopMenuClickListener listener;

            public StopMenuItemListener(StopMenuClickListener listener) {
                this.listener = listener;
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.add_favourites:
                        StopDatabaseHelper db = new StopDatabaseHelper(listener.adapter.context);
                        // The stop is read from the list at the captured position, not from the
                        // captured RouteData, so it follows any shift in the list since the bind.
                        BusStop stop = listener.adapter.stops.get(listener.position).stop;
                        boolean stopExisted = false;
                        ArrayList<BusStop> oldStops = db.loadStops();
                        // A stop counts as already saved when both routeTag and stopTag match a
                        // stored one; a null or empty result means nothing is stored yet.
                        if (oldStops != null && oldStops.size() > 0) {
                            for (BusStop oldStop : oldStops) {
                                if (oldStop.routeTag.equals(stop.routeTag)
                                        && oldStop.stopTag.equals(stop.stopTag)) {
                                    stopExisted = true;
                                    break;
                                }
                            }
                        }

                        if (stopExisted) {
                            // This cast requires the adapter's context to be a MainActivity, whose
                            // container view hosts the message.
                            AppUtils.showMessage(listener.adapter.context, ((MainActivity) listener.adapter.context).findViewById(R.id.container),
                                    listener.adapter.context.getString(R.string.busStopHasAdded));
                        } else {
                            try {
                                SQLiteDatabase writableDatabase = db.getWritableDatabase();
                                ContentValues values = new ContentValues();
                                values.put("STOP_TAG", stop.stopTag);
                                values.put("STOP_TITLE", stop.title);
                                // A null direction is stored as 10. Otherwise the enum ordinal is
                                // saved, so reordering the direction enum would change what stored
                                // rows mean.
                                values.put("DIRECTION", stop.direction != null ? stop.direction.ordinal() : 10);
                                values.put("ROUTE_TAG", stop.routeTag);
                                values.put("STOP_ID", stop.stopId);
                                writableDatabase.insert("TABLE_BUS_STOP", null, values);
                            } catch (Exception e) {
                            }
                        }
                        // The helper is closed on both paths, after either the duplicate message
                        // or the insert.
                        db.close();
                        break;
                    case R.id.update:
                        // Without a network, the reload is skipped and a message is shown instead.
                        if (!AppUtils.isNetworkAvailable(listener.adapter.context)) {
                            AppUtils.showMessage(listener.adapter.context,
                                    ((MainActivity) listener.adapter.context).findViewById(R.id.container),
                                    listener.adapter.context.getString(R.string.network_not_available));
                            break;
                        }
                        AsyncTask<BusStop, Void, RouteData> loader = new PredictionsLoader((MainActivity) listener.adapter.context, true, listener.position);
                        loader.execute(listener.stop.stop);
                        // execute marks the task as running before it returns, so the timeout is
                        // handed a task whose status is already RUNNING.
                        AppUtils.scheduleTimeout(loader, (MainActivity) listener.adapter.context);
                        break;
                    case R.id.remove:
                        // This removes the row only from the adapter's list, not from the
                        // database; notifying rebinds the visible rows so their captured positions
                        // line up again.
                        listener.adapter.stops.remove(listener.position);
                        listener.adapter.notifyDataSetChanged();
                        break;
                }
                return true;
            }
        }
    }

    /**
     * Sorts the caller's list in place, then renders each epoch-millisecond value as HH:mm in the
     * default time zone, joined by commas; e.g. times at 14:30 and 9:05 local give "09:05, 14:30".
     * An empty list gives an empty string.
     */
    public final String formatTimes(ArrayList<Long> times) {
        Collections.sort(times);

        if (times.size() == 0) {
            return "";
        }

        String time = "";
        for (int i = 0; i < times.size(); i++) {
            Configuration configuration = context.getResources().getConfiguration();
            // On API 24 and up the first locale comes from getLocales, and on older versions from
            // the legacy locale field; here it only affects how the digits are formatted.
            Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? configuration.getLocales().get(0) : configuration.locale;
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            calendar.setTimeInMillis(times.get(i));
            time += String.format(locale, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            if (i < times.size() - 1) {
                time += ", ";
            }
        }
        return time;
    }

    /**
     * Caches a row's three views so recycled rows skip the lookups.
     */
    public static class StopTimesViewHolder {
        public ImageView menuButton;
        public TextView titleView;
        public TextView detailsView;
    }
}
