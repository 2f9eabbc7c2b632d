/*
 * Bundles one stop with its arrival times, minutes, route names and ids, plus a departure flag.
 */
package app.model;

import java.util.ArrayList;

public class RouteData {
    public BusStop stop;
    public boolean isDeparture = false;
    public ArrayList<Long> arrivalTimes = new ArrayList<Long>();
    public ArrayList<Integer> arrivalMinutes = new ArrayList<Integer>();
    public ArrayList<String> routeNames = new ArrayList<String>();
    public ArrayList<Integer> routeIds = new ArrayList<Integer>();
}
