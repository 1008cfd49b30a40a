/*
 * Checks how frequent records are posted when Home starts. Records are written straight into
 * automaticas, ActivityMainTest.start() runs start-up, and movimientos and registros are read
 * back. Dates are derived from today in dd/MM/yyyy, so the expectations hold on any run date.
 * posted() flattens the movements of one detail into date-sign-amount tokens ordered by fecha_idx.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMainTest;
import mic.app.gastosdiarios_clasico.files.Database;

import static org.junit.Assert.assertEquals;

/** The due-date rules of the start-up posting (FrequentRecords.updateShedule). */
@RunWith(RobolectricTestRunner.class)
public class FrequentRecordsTest {

    private Database database;
    private Function func;

    @Before
    public void setUp() {
        database = new Database(RuntimeEnvironment.getApplication());
        func = new Function(RuntimeEnvironment.getApplication());
    }

    /**
     * Negative days give past dates; Locale.US keeps the digits and layout fixed.
     */
    private static String daysFromToday(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(calendar.getTime());
    }

    // A weekly expense of 20; returns its _id.
    private String add(String title, String start, int times, String account) {
        // Writes a weekly Food expense of 20 with an empty detail; the MAX(_id) that follows is
        // the row just written.
        database.writeFrequentRecord(0, title, func.getstr(R.string.expense), "Week", times, start, account, "Food", 20, "");
        Cursor c = database.getCursor("SELECT MAX(_id) FROM automaticas");
        c.moveToFirst();
        String id = c.getString(0);
        c.close();
        return id;
    }

    // The movements posted with this detail, in date order: date, sign and amount each.
    private String posted(String detail) {
        StringBuilder text = new StringBuilder();
        Cursor c = database.getWritableDatabase().rawQuery("SELECT fecha, signo, cantidad FROM movimientos "
                + "WHERE detalle = ? ORDER BY fecha_idx", new String[]{detail});
        while (c.moveToNext()) text.append(c.getString(0)).append(c.getString(1)).append(c.getDouble(2)).append(' ');
        c.close();
        return text.toString().trim();
    }

    @Test
    public void dueDatesPostOnceAndSecondStartPostsNothing() {
        String cash = func.getstr(R.string.cash);
        database.writeFrequentRecord(0, "Gym", func.getstr(R.string.expense), "Month", 2, func.getDate(), cash, "Food", 35, "Gym");
        // Gym is monthly for 2 times starting today; Pay is weekly for 4 times starting 14 days
        // ago.
        database.writeFrequentRecord(0, "Pay", func.getstr(R.string.income), "Week", 4, daysFromToday(-14), cash, "Salary", 100, "Pay");

        ActivityMainTest.start();
        // Due today: once. From 14 days ago, weekly: -14, -7 and today; the fourth date waits.
        String today = func.getDate();
        assertEquals(today + "-35.0", posted("Gym"));
        // Pay is due at -14, -7 and today; the fourth date, 7 days ahead, is not yet due.
        String pay = daysFromToday(-14) + "+100.0 " + daysFromToday(-7) + "+100.0 " + today + "+100.0";
        assertEquals(pay, posted("Pay"));
        // One registros row per posting: 1 for Gym plus 3 for Pay.
        assertEquals(4, database.getCursor("SELECT * FROM registros").getCount());

        // A second start must post nothing more: dates already posted are not repeated.
        ActivityMainTest.start();
        assertEquals(today + "-35.0", posted("Gym"));
        assertEquals(pay, posted("Pay"));
    }

    @Test
    public void switchedOffOrAccountlessRecordNeverPosts() {
        String id = add("Off", func.getDate(), 1, func.getstr(R.string.cash));
        ContentValues values = new ContentValues();
        // Setting activo to "no" switches the record off.
        values.put("activo", "no");
        database.getWritableDatabase().update("automaticas", values, "_id = ?", new String[]{id});
        // A record whose account does not exist.
        add("Gone", func.getDate(), 1, "Deleted account");

        ActivityMainTest.start();
        // Neither record posts a movement or adds a registros row.
        assertEquals(0, database.getCursor("SELECT * FROM movimientos").getCount());
        assertEquals(0, database.getCursor("SELECT * FROM registros").getCount());
    }
}
