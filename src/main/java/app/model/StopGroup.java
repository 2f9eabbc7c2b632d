package app.model;

import java.util.ArrayList;

/**
 * Groups stops under the route tag they share.
 */
public class StopGroup {
    public String routeTag;
    public ArrayList<BusStop> stops;
}
