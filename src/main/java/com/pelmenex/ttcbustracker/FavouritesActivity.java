/*
 * Lists the stops saved in the local database and lets the user delete them. onCreate loads the
 * stops through StopDatabaseHelper, binds them to a StopAdapter and sets the heading.
 * removeBusStop takes a view inside a row, deletes the matching database row, and then drops the
 * stop from the same list the adapter shows, so the view refreshes without reloading.
 */
package com.pelmenex.ttcbustracker;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.bus.FavouritesClickListener;
import app.bus.StopAdapter;
import app.bus.StopDatabaseHelper;
import app.model.BusStop;

import java.util.ArrayList;

public class FavouritesActivity extends AppCompatActivity {

    public ArrayList<BusStop>  favourites;
    public StopAdapter adapter;
    public ListView listView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        ActionBar toolbar = getSupportActionBar();
        if(toolbar!=null){
            toolbar.setDisplayHomeAsUpEnabled(true);
            toolbar.setTitle(getString(R.string.Favourites));
        }
        StopDatabaseHelper helper = new StopDatabaseHelper(this);
        favourites = helper.loadStops();
        // When loadStops returns null, no adapter or click listener is attached and the heading
        // falls through to the empty-list message.
        if(favourites!=null){
            listView = (ListView) findViewById(R.id.list_view);
            adapter = new StopAdapter(this, favourites);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new FavouritesClickListener(this));
        }


        TextView title = (TextView)findViewById(R.id.title);
        title.setText(getString(favourites!=null && favourites.size()>0?R.string.clickFavouriteItem:R.string.noFavourites));
    }


        public void removeBusStop(View view) {
            StopDatabaseHelper helper = new StopDatabaseHelper(this);
            // The given view sits inside a row whose parent is the ListView; the row's position
            // indexes favourites, which matches the adapter's order because the adapter was built
            // from that list.
            ListView parentList = (ListView) ((View) view.getParent()).getParent();
            //get current bus stop in listview
            BusStop stop = favourites.get(parentList.getPositionForView((View) view.getParent()));
            int id = stop.id;


            try {
                //get db
                SQLiteDatabase db = helper.getWritableDatabase();

                //delete stop
                db.execSQL("DELETE FROM TABLE_BUS_STOP WHERE ID = "+id);

            } catch (Exception e) {

            }
            helper.close();
            //update ui
            favourites.remove(stop);
            adapter.notifyDataSetChanged();
        }
}
