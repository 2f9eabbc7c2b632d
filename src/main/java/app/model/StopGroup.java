package app.model;

import java.util.ArrayList;

/**
 * Groups a route's stops under the route's title.
 */
public class StopGroup {
    public String routeTitle;
    public ArrayList<BusStop> stops;
}
