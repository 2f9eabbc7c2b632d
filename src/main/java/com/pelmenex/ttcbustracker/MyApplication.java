/*
 * Keeps the main screen's prediction list for the app's lifetime.
 */
package com.pelmenex.ttcbustracker;

import android.app.Application;

import app.model.RouteData;

import java.util.ArrayList;

public class MyApplication extends Application {
    public ArrayList<RouteData> routes;
}
