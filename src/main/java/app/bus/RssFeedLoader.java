/*
 * Downloads an XML feed from a given URL in the background and shows its parsed items in the
 * reader screen's list. The alertFeed flag, fixed at construction, picks the parser in
 * doInBackground and decides in onPostExecute whether rows get a click listener. The progress bar
 * is shown before the request and hidden after it. A null result, from a failed request or parse,
 * shows a server alert instead of the list.
 */
package app.bus;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import app.util.AppUtils;

import com.pelmenex.ttcbustracker.R;
import com.pelmenex.ttcbustracker.RSSReaderActivity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

@SuppressWarnings("unchecked")
public class RssFeedLoader extends AsyncTask<String,Void,Object>{
    public WeakReference<RSSReaderActivity> activityRef = null;
    public boolean alertFeed = false;
    
    public RssFeedLoader(RSSReaderActivity activity, boolean alertFeed) {
        activityRef = new WeakReference<RSSReaderActivity>(activity);
        this.alertFeed = alertFeed;
    }
    
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        RSSReaderActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) return;
        ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE); 
    }
    
    @Override
    public Object doInBackground(String... params) {
        RSSReaderActivity activity = activityRef.get();
        // The weak reference is checked again here because the activity may have finished between
        // onPreExecute and this background call.
        if (activity == null || activity.isFinishing()) return null;
        
        // params[0] is the feed URL; no other parameter is read.
        String urlPath = params[0];
        InputStream inputStream = null;
        
        Object result = null;
        
        try {
            URL url = new URL(urlPath);
            HttpURLConnection con = (HttpURLConnection)url.openConnection();
            con.connect();
            
            inputStream = con.getInputStream();
            
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();                 
            XmlPullParser xpp = factory.newPullParser();
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            
            xpp.setInput( inputStream , null);
            FeedParser parser = null;
            
            // Both parsers are used through the FeedParser type, and whichever one runs produces
            // the object handed to onPostExecute.
            if(alertFeed){
                parser = new DescriptionFeedParser();
            }else{
                parser = new RssFeedParser();
            }
            result = parser.parse(xpp);
            
        } catch (Exception e) {
            
        } finally{
            if(inputStream!=null){
                try {
                    inputStream.close();
                } catch (IOException ignore) {}
            }
        }
        // Any exception leaves result null, so the user sees the server alert rather than a
        // partial list.
        return result;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        
        RSSReaderActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) return;
        ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        
        if(result == null){
            progressBar.setVisibility(View.INVISIBLE);
            AppUtils.showAlert(activity, activity.getString(R.string.serverNotRespond), null);
        }else{
            ListView listView = (ListView)activity.findViewById(R.id.list_view);
            // The parser's result is treated as a list of rows. The same list goes to both the
            // adapter and the click listener, so row positions match item indexes.
            ArrayList list = (ArrayList)result;
            RssAdapter rssAdapter = new RssAdapter(activity, list);
            listView.setAdapter(rssAdapter);
            // Clicks are only set for the closures feed, whose items are RssItem objects with a link.
            if(!alertFeed) listView.setOnItemClickListener(new RssItemClickListener(this, activity, list));
        }
    }
}
