package com.pelmenex.ttcbustracker;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import b.b.k.h;

import c.b.b.b.z.g;

import app.bus.RssFeedLoader;
import app.model.RssItem;

import java.util.ArrayList;

public class RSSReaderActivity extends h {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_listview);


        Intent intent = getIntent();
        // When the extra is missing the activity defaults to the service alerts feed.
        boolean isAlert =  intent.getBooleanExtra("INTENT_IS_ALERT_KEY",true);

        b.b.k.a_2 toolbar = q();
        if(toolbar!=null){
            toolbar.h(true);
            toolbar.j(getString(isAlert?R.string.ServiceAlerts:R.string.SubwayClosures));

        }
        // The URL stays empty and no loader runs when the network check fails; only the toolbar
        // and heading are set up.
        String url = "";
        AsyncTask<String, Void, ArrayList<RssItem>> loader;
        if(!g.l(this)){
            g.w(this,findViewById(R.id.container),getString(R.string.network_not_available));
        }else {
            if (isAlert) {
                url = "http://www.ttc.ca/RSS/Service_Alerts/index.rss";
                loader = new RssFeedLoader(this, isAlert);


            } else {

                // Only the closures view changes the heading, telling users that items can be
                // clicked.
                TextView heading = (TextView) findViewById(R.id.title);
                heading.setText(getString(R.string.clickItem));
                url = "http://www.ttc.ca/RSS/subway_closures.rss";
                loader = new RssFeedLoader(this, isAlert);

            }
            // The feed is fetched off the main thread, and the loader is given the same alert flag
            // used to pick the URL.
            loader.execute(new String[]{url});
            g.a(loader,this);


        }
        g.k(this);
    }



}
