/*
 * Fetches live arrival predictions for one bus stop off the UI thread and puts them into the main
 * screen's route list. onPreExecute shows the progress bar, and doInBackground requests the
 * predictions XML for the stop's route and stop tags and parses it into a RouteData. onPostExecute
 * hides the bar, then either shows an alert on failure or stores the result and rebuilds the list
 * adapter. The activity is held through a weak reference, and each step returns early once it is
 * gone or finishing.
 */
package app.bus;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import app.util.AppUtils;

import com.pelmenex.ttcbustracker.MainActivity;
import com.pelmenex.ttcbustracker.R;

import app.model.BusStop;
import app.model.RouteData;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PredictionsLoader extends AsyncTask<BusStop, Void, RouteData> {
    public WeakReference<MainActivity> activityRef = null;
    /**
     * When true the result overwrites the entry at position; when false it is inserted at the top
     * and position is not read.
     */
    public boolean replace = false;
    public int position = 0;
    
    public PredictionsLoader(MainActivity activity, boolean replace, int position) {
        activityRef = new WeakReference<MainActivity>(activity);
        this.replace = replace;
        this.position = position;
    }
    
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        MainActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) return;
        ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE); 
    }
    
    @Override
    public RouteData doInBackground(BusStop... params) {
        MainActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) return null;
        
        // Only the first stop is read; a null stop skips the request and returns null, which
        // onPostExecute reports as a server failure.
        BusStop busStop = params[0];
        RouteData routeData = null;
        String urlPath;
        InputStream inputStream = null;
                
        if(busStop!=null){
            routeData = new RouteData();
            routeData.stop = busStop;
            urlPath = "http://webservices.nextbus.com/service/publicXMLFeed?command=predictions&a=ttc&r=" + busStop.routeTag + "&s=" + busStop.stopTag;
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
                
                // index of the current direction, attached to each prediction
                int i=0;
                while (eventType != XmlPullParser.END_DOCUMENT){
                    if(eventType == XmlPullParser.START_TAG) {
                        if(xpp.getName().equals("predictions")){
                            routeData.stop.title = xpp.getAttributeValue(null,"stopTitle");
                        }else if(xpp.getName().equals("direction")){
                            // The first direction keeps index 0 and each later one adds 1, so
                            // routeIds lines up with routeNames: directions A with two predictions
                            // then B with one give routeNames [A, B] and routeIds [0, 0, 1].
                            if(routeData.routeNames.size()!=0) i++;
                            routeData.routeNames.add(xpp.getAttributeValue(null,"title"));
                        }else if(xpp.getName().equals("prediction")){
                            // A missing or non-numeric epochTime or minutes attribute throws here,
                            // and the catch below turns the whole load into null.
                            Long epochTime =  Long.parseLong(xpp.getAttributeValue(null,"epochTime"));
                            Integer minutes =  Integer.parseInt(xpp.getAttributeValue(null,"minutes"));
                            // isDeparture holds the value of the last prediction read.
                            routeData.isDeparture =  Boolean.parseBoolean(xpp.getAttributeValue(null,"isDeparture"));
                            routeData.arrivalTimes.add(epochTime);
                            routeData.arrivalMinutes.add(minutes);
                            routeData.routeIds.add(i);
                        }
                    }
                    eventType = xpp.next();
                }
            } catch (Exception e) {
                // Any network or parse failure discards the partly built RouteData, so the caller
                // gets either a complete result or null.
                return null;
            } finally{
                if(inputStream!=null){
                    try {
                        inputStream.close();
                    } catch (IOException ignore) {}
                }
            }
        }
        
        return routeData;
    }
    
    @Override
    public void onPostExecute(RouteData routeData) {
        super.onPostExecute(routeData);
        
        MainActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) return;
        ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        
        if(routeData == null){
            progressBar.setVisibility(View.INVISIBLE);
            AppUtils.showAlert(activity, activity.getString(R.string.serverNotRespond), null);
        }else{
            // Only the newest result keeps its minutes and every other route has arrivalMinutes
            // cleared; with three routes and position 1, entries 0 and 2 are cleared. position
            // must be a valid index here or set throws.
            if(replace){
                activity.routes.set(position, routeData);
                for(int i=0; i< activity.routes.size(); i++){
                    if(i!=position) activity.routes.get(i).arrivalMinutes=null;
                }
            }else{
                // The new result becomes entry 0, so every older entry, now at index 1 or above,
                // is cleared.
                activity.routes.add(0, routeData);
                for(int i=0; i<activity.routes.size(); i++){
                    if(i>0) activity.routes.get(i).arrivalMinutes=null;
                }
            }
            
            // A new adapter is built rather than notifying the old one, so the list redraws from
            // activity.routes as just changed.
            StopTimesAdapter adapter = new StopTimesAdapter(activity, activity.routes);
            activity.listView.setAdapter(adapter);
        }
    }
}
