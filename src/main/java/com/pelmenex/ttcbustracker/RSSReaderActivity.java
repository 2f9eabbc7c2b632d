/*
 * Shows one of two feeds, service alerts or subway closures, chosen by a boolean extra that
 * defaults to alerts. It titles the action bar to match. If the network is up, it starts an
 * RssFeedLoader on the feed's address and schedules a timeout; otherwise it shows a message and
 * loads nothing.
 */
package com.pelmenex.ttcbustracker;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;

import app.bus.RssFeedLoader;
import app.model.RssItem;

import java.util.ArrayList;

public class RSSReaderActivity extends AppCompatActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_listview);


        Intent intent = getIntent();
        boolean isAlert =  intent.getBooleanExtra("INTENT_IS_ALERT_KEY",true);

        ActionBar toolbar = getSupportActionBar();
        if(toolbar!=null){
            toolbar.setDisplayHomeAsUpEnabled(true);
            toolbar.setTitle(getString(isAlert?R.string.ServiceAlerts:R.string.SubwayClosures));

        }
        String url = "";
        AsyncTask<String, Void, Object> loader;
        if(!AppUtils.isNetworkAvailable(this)){
            AppUtils.showMessage(this,findViewById(R.id.container),getString(R.string.network_not_available));
        }else {
            // Both branches build the same loader type with the flag. They differ only in the
            // address and, for closures, in a heading that asks the user to tap an item.
            if (isAlert) {
                url = "http://www.ttc.ca/RSS/Service_Alerts/index.rss";
                loader = new RssFeedLoader(this, isAlert);


            } else {

                TextView heading = (TextView) findViewById(R.id.title);
                heading.setText(getString(R.string.clickItem));
                url = "http://www.ttc.ca/RSS/subway_closures.rss";
                loader = new RssFeedLoader(this, isAlert);

            }
            loader.execute(url);
            AppUtils.scheduleTimeout(loader,this);


        }
        AppUtils.hideKeyboard(this);
    }



}
