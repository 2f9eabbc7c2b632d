/*
 * Writes stop rows straight into the favourites table and checks the favourites screen and
 * StopDatabaseHelper against them: the empty heading, the row text for each kind of saved
 * direction, opening a stop's predictions, and deleting a row from both the list and the table. A
 * table left at schema version 1 must still be readable after the helper upgrades it to version 2.
 */
package com.pelmenex.ttcbustracker;

import static com.pelmenex.ttcbustracker.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import app.bus.StopDatabaseHelper;
import app.model.BusStop;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The favourites screen and the database it reads. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    /**
     * Inserts one favourites row by column name, bypassing the app; direction is stored as the raw
     * int, and a null stopId stays null.
     */
    static void save(SQLiteDatabase db, String stopTag, String title, int direction, String routeTag, String stopId) {
        ContentValues values = new ContentValues();
        values.put("STOP_TAG", stopTag);
        values.put("STOP_TITLE", title);
        values.put("DIRECTION", direction);
        values.put("ROUTE_TAG", routeTag);
        values.put("STOP_ID", stopId);
        db.insert("TABLE_BUS_STOP", null, values);
    }

    static String heading(FavouritesActivity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void favouritesListOpenAndDeleteSavedStops() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Built before any insert, so the heading must show the empty-list text.
        assertEquals(context.getString(R.string.noFavourites), heading(Robolectric.buildActivity(FavouritesActivity.class).setup().get()));

        SQLiteDatabase db = new StopDatabaseHelper(context).getWritableDatabase();
        save(db, "1204", "Queens Quay At Jarvis St", 0, "12", null);
        save(db, "4001", "Hill St At Front St", 3, "40", "4401");
        // Stored direction 10 reads back as no direction, so this row has no direction word. Stop
        // 1204 has no stop number, so its row has no Stop No. part.
        save(db, "1205", "Harbour Garage", 10, "12", "5105");
        FavouritesActivity activity = Robolectric.buildActivity(FavouritesActivity.class).setup().get();
        assertEquals(context.getString(R.string.clickFavouriteItem), heading(activity));
        ListView list = activity.findViewById(R.id.list_view);
        String[] rows = {"12 - East : Queens Quay At Jarvis St", "40 - North : Hill St At Front St (Stop No. 4401)", "12 - Harbour Garage (Stop No. 5105)"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], ((TextView) list.getChildAt(i).findViewById(R.id.stop_title)).getText().toString());
        }

        // Tapping the second row opens MainActivity for stop 4001. Its predictions arrive
        // asynchronously, hence the wait for one route row.
        shadowOf(list).performItemClick(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        waitUntil(() -> main.routes.size() == 1);
        assertEquals(BusStop.Direction.North, main.routes.get(0).stop.direction);
        assertEquals("North - 40 Hill Street towards King St", main.routes.get(0).routeNames.get(0));

        // Deleting the first row removes stop 1204 from both the adapter and the table, leaving
        // 4001 and 1205 in their original order.
        list.getChildAt(0).findViewById(R.id.delete_icon).performClick();
        assertEquals(2, list.getAdapter().getCount());
        ArrayList<BusStop> saved = new StopDatabaseHelper(context).loadStops();
        assertEquals(2, saved.size());
        assertEquals("4001", saved.get(0).stopTag);
        assertEquals(null, saved.get(1).direction);
    }

    @Test
    public void versionOneDatabaseIsUpgradedWithItsRows() {
        Context context = RuntimeEnvironment.getApplication();
        // Creates the databases folder, so that openOrCreateDatabase can create the file there.
        context.getDatabasePath("TTC_BUS").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("TTC_BUS"), null);
        // Builds the version-1 table by hand, so that the helper's first open runs its upgrade
        // path instead of its create path.
        old.execSQL("CREATE TABLE TABLE_BUS_STOP(ID INTEGER PRIMARY KEY AUTOINCREMENT, STOP_TAG TEXT NOT NULL, "
                + "STOP_TITLE TEXT NOT NULL, DIRECTION INT NOT NULL, ROUTE_TAG TEXT NOT NULL, STOP_ID TEXT)");
        save(old, "1201", "Harbour St At York St", 0, "12", "5101");
        // With the version set to 1, opening through the helper upgrades the file to version 2.
        old.setVersion(1);
        old.close();

        StopDatabaseHelper helper = new StopDatabaseHelper(context);
        ArrayList<BusStop> saved = helper.loadStops();
        assertEquals(2, helper.getReadableDatabase().getVersion());
        assertEquals(1, saved.size());
        assertEquals("Harbour St At York St", saved.get(0).title);
        // Direction 0, stored before the upgrade, still reads back as East afterwards.
        assertEquals(BusStop.Direction.East, saved.get(0).direction);
    }
}
