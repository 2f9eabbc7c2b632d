/*
 * Loads the configuration of one route from a public XML feed in the background and fills the stop
 * list screen with its stops and title. doInBackground makes one pass over the XML. Stop elements
 * carrying a title define stops, and title-less stop elements inside a direction element give
 * those stops a direction. The result is wrapped in a StopGroup, and onPostExecute either copies
 * it into the activity and refreshes the adapter or shows an alert when loading failed. The
 * activity is held weakly, and every step stops once it is gone or finishing.
 */
package app.bus;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.AppUtils;

import com.pelmenex.ttcbustracker.R;
import com.pelmenex.ttcbustracker.ShowBusStopsActivity;

import app.model.BusStop;
import app.model.StopGroup;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class StopsLoader extends AsyncTask<String,Void,StopGroup> {
    public WeakReference<ShowBusStopsActivity> activityRef = null;
    
    public StopsLoader(ShowBusStopsActivity activity) {
        activityRef = new WeakReference<ShowBusStopsActivity>(activity);
    }
    
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        ShowBusStopsActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) return;
        ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE); 
    }
    
    @Override
    public StopGroup doInBackground(String... params) {
        ShowBusStopsActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) return null;
        
        // params[0] is the route tag; it goes into the URL and onto every stop parsed.
        String routeTag = params[0];
        StopGroup stopGroup = null;
        BusStop tmpStop;
        
        ArrayList<BusStop> stops = new ArrayList<BusStop>();
        BusStop.Direction direction = null;
        // insideDirectionTag and direction carry state between parse events. Both are set on a
        // direction start tag, and insideDirectionTag is cleared on the matching end tag.
        boolean insideDirectionTag = false;
        String routeTitle = null;
        String urlPath = "http://webservices.nextbus.com/service/publicXMLFeed?command=routeConfig&a=ttc&r=" + routeTag;
        
        InputStream inputStream = null;
                
        try {
            URL url = new URL(urlPath);
            HttpURLConnection con = (HttpURLConnection)url.openConnection();
            con.connect();
            
            inputStream = con.getInputStream();
            
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();                 
            XmlPullParser xpp = factory.newPullParser();
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            
            xpp.setInput( inputStream , null);
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT){
                if(eventType == XmlPullParser.START_TAG) {
                    // A stop with a title is a full stop definition, with its lat and lon.
                    if(xpp.getName().equals("stop") && xpp.getAttributeValue(null,"title")!=null){
                        // Stops are kept in the order the feed defines them, each with its
                        // direction still null.
                        tmpStop = new BusStop();
                        tmpStop.stopTag = xpp.getAttributeValue(null,"tag");
                        tmpStop.title = xpp.getAttributeValue(null,"title");
                        tmpStop.routeTag = routeTag;
                        tmpStop.stopId = xpp.getAttributeValue(null,"stopId");
                        tmpStop.latitude = xpp.getAttributeValue(null,"lat");
                        tmpStop.longitude = xpp.getAttributeValue(null,"lon");
                        stops.add(tmpStop);
                    }else if(xpp.getName().equals("direction")) {
                        insideDirectionTag = true;
                        String name = xpp.getAttributeValue(null,"name");
                        direction = null;
                        // The name attribute is matched against each constant's toString. No match
                        // leaves direction null, and a missing name attribute throws and ends the
                        // load with null.
                        for(BusStop.Direction tmpDir : BusStop.Direction.values()){
                            if(name.equals(tmpDir.toString())) {
                                direction = tmpDir;
                                break;
                            }
                        }
                    }else if(xpp.getName().equals("stop") && xpp.getAttributeValue(null,"title")==null){
                        for(BusStop stop:stops){
                            // Only the first matching stop whose direction is still null takes the
                            // current direction, so a stop listed under two directions keeps the
                            // first one. A reference that comes before its stop's definition finds
                            // nothing to update.
                            if(insideDirectionTag && stop.stopTag.equals(xpp.getAttributeValue(null,"tag")) && stop.direction==null){
                                stop.direction = direction;
                                break;
                            }
                        }
                    }else if(xpp.getName().equals("route")) {
                        routeTitle = xpp.getAttributeValue(null,"title");
                    }
                }else if(eventType == XmlPullParser.END_TAG) {
                    if(xpp.getName().equals("direction")){
                        insideDirectionTag = false;
                    }
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            // Any network or parse failure returns null, dropping the stops already parsed.
            return null;
        } finally{
            if(inputStream!=null){
                try {
                    inputStream.close();
                } catch (IOException ignore) {}
            }
        }
        
        stopGroup = new StopGroup();
        stopGroup.stops = stops;
        // The route title is shown as the screen title.
        stopGroup.routeTitle = routeTitle;
        
        return stopGroup;
    }

    @Override
    public void onPostExecute(StopGroup stopGroup) {
        super.onPostExecute(stopGroup);
        
        ShowBusStopsActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) return;
        ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        
        if(stopGroup == null){
            progressBar.setVisibility(View.INVISIBLE);
            AppUtils.showAlert(activity, activity.getString(R.string.serverNotRespond), null);
        }else{
            
            // After this alert, an empty stop list still goes on to set the title and clear the
            // displayed list.
            if(stopGroup.stops==null || stopGroup.stops.size()==0){
                AppUtils.showAlert(activity, activity.getString(R.string.not_find_bus_stop), null);
            }
            
            TextView textView = (TextView)activity.findViewById(R.id.title);
            textView.setText(stopGroup.routeTitle);
            
            // displayedStops is cleared and refilled in place rather than replaced, and the
            // adapter is then notified of the change.
            activity.stops = stopGroup.stops;
            activity.displayedStops.clear();
            activity.displayedStops.addAll(stopGroup.stops);
            activity.adapter.notifyDataSetChanged();
        }
    }
}
