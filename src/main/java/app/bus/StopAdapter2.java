/*
 * An adapter that shows each BusStop as one text line in the row_rss layout and reuses recycled
 * rows through a StopViewHolder kept in the view's tag. The line is the direction name if there is
 * one, then the stop title, then the stop number if the stop has an id.
 */
package app.bus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.BusStop;

import com.pelmenex.ttcbustracker.R;

import java.util.ArrayList;

public class StopAdapter2 extends ArrayAdapter<BusStop> {

    public Context context;
    public ArrayList<BusStop> stops;

    public StopAdapter2(Context context, ArrayList<BusStop> stops) {
        super(context, -1, stops);
        this.context = context;
        this.stops = stops;
    }

    @Override
    public int getCount() {
        return stops.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final StopViewHolder holder;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // This uses the same row layout and text id as RssAdapter, so only the text differs.
            rowView = inflater.inflate(R.layout.row_rss, parent, false);
            holder = new StopViewHolder();
            holder.titleView = (TextView) rowView.findViewById(R.id.rss);
            rowView.setTag(holder);
        } else {
            holder = (StopViewHolder) rowView.getTag();
        }

        BusStop stop = stops.get(position);
        // Empty stop id string
        String stopNoString = "";
        // A stop with a null stopId shows no number suffix.
        if (stop.stopId != null) {
            stopNoString = " (" + context.getString(R.string.stopNo) + " " + stop.stopId + ")";
        }

        // Example: a stop with a direction, title "Main St" and stopId 1234 gives "<direction
        // name> : Main St (<stopNo> 1234)", and one with a null direction and a null stopId gives
        // just "Main St".
        String shownString = stop.direction == null ? "" : BusStop.directionName(context, stop.direction) + " : ";
        shownString += stop.title + stopNoString;
        holder.titleView.setText(shownString);
        return rowView;
    }

    public static class StopViewHolder {
        public TextView titleView;
    }
}
