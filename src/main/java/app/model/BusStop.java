/*
 * Holds one stop on a route as public mutable fields: identifiers, title, coordinates, compass
 * direction and a distance. Two static helpers turn a Direction into text. One gives a localized
 * label from string resources, and the other gives a fixed one-letter code. Both return an empty
 * string for null.
 */
package app.model;

import android.content.Context;

import com.pelmenex.ttcbustracker.R;

public class BusStop {
    public int id;
    public String stopTag;
    public String title;
    public String longitude;
    public Direction direction;
    public String routeTag;
    public String stopId;
    public String latitude;
    /**
     * Neither constructor sets the coordinates or the distance, so they stay null and 0 until
     * assigned.
     */
    public float distance;

    /**
     * The order of the constants matters because MainActivity maps an int extra through values():
     * 0 is East, 1 South, 2 West, 3 North.
     */
    public enum Direction {
        East, South, West, North

    }

    public BusStop(){}
    public BusStop(int id, String stopTag, String title, Direction direction, String routeTag, String stopId){
        this.id = id;
        this.stopTag = stopTag;
        this.title = title;
        this.direction = direction;
        this.routeTag = routeTag;
        this.stopId = stopId;
    }
    /**
     * Leaves id at its default 0; MainActivity builds stops this way from intent extras alone.
     */
    public BusStop(String stopTag, String title, Direction direction, String routeTag, String stopId){
        this.stopTag = stopTag;
        this.routeTag = routeTag;
        this.title = title;
        this.direction = direction;
        this.stopId = stopId;
    }


    /**
     * The Context is needed only to resolve the localized direction letters.
     */
    public static String directionName(Context c, Direction d){
        if(d==null)
            return "";

        switch(d){
            case East:
                return c.getString(R.string.E);
            case South:
                return c.getString(R.string.S);
            case West:
                return c.getString(R.string.W);
            case North:
                return c.getString(R.string.N);
            default:
                return "";
        }
    }

    public static String directionCode(BusStop.Direction d){
        if(d==null)
            return "";

        switch(d){
            case East:
                return "E";
            case South:
                return"S";
            case West:
                return "W";
            case North:
                return "N";
            default:
                return "";
        }
    }

}
