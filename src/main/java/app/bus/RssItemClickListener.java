/*
 * Opens the link of the tapped feed item when a network is available and otherwise shows a network
 * message in the container view; the item is looked up by row position in the list shared with the
 * adapter.
 */
package app.bus;

import android.view.View;
import android.widget.AdapterView;

import app.util.AppUtils;

import com.pelmenex.ttcbustracker.R;
import com.pelmenex.ttcbustracker.RSSReaderActivity;

import app.model.RssItem;

import java.util.ArrayList;

public class RssItemClickListener implements AdapterView.OnItemClickListener {
    
    public final RSSReaderActivity activity;
    public final ArrayList items;
    
    public RssItemClickListener(RssFeedLoader rssFeedLoader, RSSReaderActivity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(AppUtils.isNetworkAvailable(activity)){
            // Items must be RssItem objects, or this cast throws.
            AppUtils.openLink(activity, ((RssItem)items.get(position)).link);
        }else {
            AppUtils.showMessage(activity, activity.findViewById(R.id.container), activity.getString(R.string.network_not_available));
        }
        
    }
}
