/*
 * Stores saved bus stops in a local SQLite database and reads them back as BusStop objects.
 * onCreate builds the single stop table, onUpgrade rebuilds it in place, and loadStops maps each
 * row to a BusStop by column position.
 */
package app.bus;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.BusStop;

import java.util.ArrayList;

public class StopDatabaseHelper extends SQLiteOpenHelper {
    private static final  int DATABASE_VERSION = 2;

    public StopDatabaseHelper(Context context){
        super(context, "TTC_BUS", null, DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE TABLE_BUS_STOP( "
                + "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "STOP_TAG TEXT NOT NULL, "
                + "STOP_TITLE TEXT NOT NULL, "
                + "DIRECTION INT NOT NULL, "
                + "ROUTE_TAG TEXT NOT NULL, "
                + "STOP_ID TEXT"
                + ");");
     }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade creates a copy table with the same columns, copies every row into it, drops
        // the old table and renames the copy, so the table ends up with this schema and the old
        // rows.
        String sql = "CREATE TABLE TABLE_BUS_STOP( "
                + "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "STOP_TAG TEXT NOT NULL, "
                + "STOP_TITLE TEXT NOT NULL, "
                + "DIRECTION INT NOT NULL, "
                + "ROUTE_TAG TEXT NOT NULL, "
                + "STOP_ID TEXT"
                + ");";

        sql = sql.replace("TABLE_BUS_STOP", "TABLE_BUS_STOP_1");
        db.execSQL(sql);

        // SELECT * copies by column position, so the old table's columns must match the new one's
        // in order and count.
        sql = "INSERT INTO TABLE_BUS_STOP_1 SELECT * FROM TABLE_BUS_STOP;";
        db.execSQL(sql);

        sql = "DROP TABLE TABLE_BUS_STOP;";
        db.execSQL(sql);

        sql = "ALTER TABLE TABLE_BUS_STOP_1 RENAME TO TABLE_BUS_STOP;";
        db.execSQL(sql);
    }

    public ArrayList<BusStop> loadStops(){
        ArrayList<BusStop> busStops = new ArrayList<>();
        String query = "SELECT * FROM TABLE_BUS_STOP";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(query, null);
            BusStop busStop;
            if(cursor!=null && cursor.moveToFirst()){
                do{
                    // Columns are read by index in creation order: 0 ID, 1 STOP_TAG, 2 STOP_TITLE,
                    // 3 DIRECTION, 4 ROUTE_TAG, 5 STOP_ID.
                    int direction = cursor.getInt(3);
                    // a stored direction of 10 means the stop has no direction
                    if(direction==10){
                        busStop = new BusStop(cursor.getInt(0), cursor.getString(1), cursor.getString(2), null, cursor.getString(4), cursor.getString(5));
                    }else{
                        // Any other stored direction is an ordinal into BusStop.Direction; a value
                        // with no matching constant throws, and the catch then returns null for
                        // the whole load.
                        busStop = new BusStop(cursor.getInt(0), cursor.getString(1), cursor.getString(2), BusStop.Direction.values()[direction], cursor.getString(4), cursor.getString(5));
                    }
                    busStops.add(busStop);
                }while (cursor.moveToNext());
            }
        }catch (Exception e){
            // Callers get null on any read failure and an empty list when the table has no rows.
            return null;
        }finally {
            // The cursor is closed whether rows were read, none were, or reading one threw.
            if(cursor!=null) cursor.close();
        }
        return busStops;
    }
}
