/*
 * A list adapter that shows each RssItem's title in a row_rss row. getView inflates a row only
 * when no recycled view is passed in, and it caches the row's TextView in an RssViewHolder set as
 * the view's tag, so recycled rows skip the findViewById lookup.
 */
package app.bus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.RssItem;

import com.pelmenex.ttcbustracker.R;

import java.util.ArrayList;

public class RssAdapter extends ArrayAdapter<RssItem> {

    public Context context;
    public ArrayList<RssItem> items;

    public RssAdapter(Context context, ArrayList<RssItem> items) {
        // The resource id is -1 because getView is overridden and inflates its own layout.
        super(context, -1, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // This is the same list reference that was passed to the superclass, so changes to it show
        // in both.
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final RssViewHolder holder;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_rss, parent, false);
            holder = new RssViewHolder();
            holder.titleView = (TextView) rowView.findViewById(R.id.rss);
            rowView.setTag(holder);
        } else {
            holder = (RssViewHolder) rowView.getTag();
        }

        holder.titleView.setText(items.get(position).title);

        return rowView;
    }

    public static class RssViewHolder {
        public TextView titleView;
    }
}
