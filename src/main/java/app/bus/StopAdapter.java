/*
 * Fills the stop list rows from a list of BusStop objects. Recycled rows are reused through a
 * ViewHolder stored as each view's tag, and each row's text is built from route, direction, title
 * and stop number.
 */
package app.bus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmenex.ttcbustracker.R;

import app.model.BusStop;

import java.util.ArrayList;

public class StopAdapter extends ArrayAdapter<BusStop> {
    public Context context;
    public ArrayList<BusStop> stops;
        
    public static class ViewHolder {
        public TextView title;
        public ImageView deleteIcon;
    }
    
    public StopAdapter(Context context, ArrayList<BusStop> stops) {
        // The resource id -1 is passed because getView inflates row_stop itself and never uses a
        // default layout.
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
        BusStop stop = stops.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_stop, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.delete_icon);
            viewHolder.title = (TextView) convertView.findViewById(R.id.stop_title);
            convertView.setTag(viewHolder);                     
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        String stopNoString = stop.stopId!=null ? " (" + context.getString(R.string.stopNo) + " " + stop.stopId + ")" : "";
        // When the direction name is empty the direction part is left out: route 29, title Main St
        // and stop id 123 give "29 - Main St (<stopNo text> 123)". With a direction name D the
        // text becomes "29 - D : Main St (<stopNo text> 123)".
        String title = BusStop.directionName(context,stop.direction).length()==0 ? stop.routeTag + " - " + stop.title + stopNoString : stop.routeTag + " - " + BusStop.directionName(context,stop.direction) + " : " + stop.title + stopNoString;

        viewHolder.title.setText(title);
        
        return convertView;
    }
}
