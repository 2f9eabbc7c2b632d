/*
 * Main screen that shows arrival predictions for stops already looked up and takes a route number
 * to browse its stops. The prediction list lives in MyApplication, so it outlasts this activity:
 * onCreate takes it from there and onStop writes it back. When started with stop and route tag
 * extras, it runs a PredictionsLoader for that stop, guarded by a network check and a scheduled
 * timeout. The options menu opens favourites, the alert or closure feed, or tips.
 */
package com.pelmenex.ttcbustracker;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;

import app.bus.PredictionsLoader;
import app.bus.StopTimesAdapter;
import app.model.BusStop;
import app.model.RouteData;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    public ListView listView;
    public ArrayList<RouteData> routes;
    public StopTimesAdapter adapter;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MyApplication app = (MyApplication)getApplication();
        // Drops the stored minutes of every kept route while leaving arrivalTimes in place; null
        // entries are skipped.
        if(app.routes!=null && app.routes.size()>0){
            for(RouteData r : app.routes){
                if(r==null) continue;
                r.arrivalMinutes = null;

            }
        }

        // Uses the application's list object itself, not a copy; when none is stored, a new empty
        // list is used, and onStop later stores it.
        routes = app.routes !=null?app.routes: new ArrayList<>();


        Intent intent = getIntent();
        if(intent!=null && intent.getStringExtra("INTENT_STOP_TAG_KEY")!=null && intent.getStringExtra("INTENT_ROUTE_TAG_KEY")!=null) {
            String stopTag = intent.getStringExtra("INTENT_STOP_TAG_KEY");
            String routeTag = intent.getStringExtra("INTENT_ROUTE_TAG_KEY");
            String title = intent.getStringExtra("INTENT_STOP_TITLE_KEY");
            String stopId = intent.getStringExtra("INTENT_STOP_ID_KEY");
            int direction = intent.getIntExtra("INTENT_STOP_DIRECTION_KEY",10);
            // 10 means no direction was passed
           BusStop.Direction dir = direction!=10?BusStop.Direction.values()[direction]:null;
            if (stopTag != null && routeTag != null) {
                //do load
                if(!AppUtils.isNetworkAvailable(this)){
                    AppUtils.showMessage(this, findViewById(R.id.container),getString(R.string.network_not_available));
                }else {
                    AsyncTask<BusStop, Void, RouteData> loader;
                    loader = new PredictionsLoader(this, false, 0);
                    // The stop is built without an id, from the extras alone.
                    loader.execute(new BusStop(stopTag, title, dir, routeTag, stopId));
                    AppUtils.scheduleTimeout(loader, this);
                }
            }
        }


        // The adapter wraps the same routes list, so it is set up whether or not a load was
        // started.
        listView = (ListView) findViewById(R.id.listview);
        adapter = new StopTimesAdapter(this, routes);
        listView.setAdapter(adapter);
        AppUtils.hideKeyboard(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        MyApplication app = (MyApplication)getApplication();
        // Stores the current list back on the application so the next onCreate restores it.
        app.routes = routes;

    }

    /**
     * Takes a View so it can serve as a click handler; it empties the route number field.
     */
    public void clearText(View view){
        TextView tv = (TextView)findViewById(R.id.bus_num);
        tv.setText("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each known item builds an intent and reaches the single startActivity below; alerts and
        // closures share RSSReaderActivity and are told apart by the boolean extra.
        Intent intent;
        switch(item.getItemId()){
            case R.id.favourites:
                intent = new Intent(this, FavouritesActivity.class);
                break;
            case R.id.alerts:
                intent = new Intent(this, RSSReaderActivity.class);
                intent.putExtra("INTENT_IS_ALERT_KEY", true);
                break;
            case R.id.closures:
                intent = new Intent(this, RSSReaderActivity.class);
                intent.putExtra("INTENT_IS_ALERT_KEY", false);
                break;
            case R.id.tips:
                intent = new Intent(this, TipsActivity.class);
                break;

            default:
                return super.onOptionsItemSelected(item);

        }
        startActivity(intent);
        return true;
    }

    public void selectBusStop(View view){
        EditText tv = (EditText) findViewById(R.id.bus_num);
        String busNum =  tv.getText().toString();

        // An empty entry does nothing; any other text is passed on as-is as the route tag.
        if(busNum.length()==0)
            return;

        if(!AppUtils.isNetworkAvailable(this)){
            AppUtils.showMessage(this,findViewById(R.id.container),getString(R.string.network_not_available));
        }else {

            Intent i = new Intent(this, ShowBusStopsActivity.class);
            i.putExtra("INTENT_ROUTE_TAG_KEY", busNum);

            startActivity(i);
        }
    }

}
