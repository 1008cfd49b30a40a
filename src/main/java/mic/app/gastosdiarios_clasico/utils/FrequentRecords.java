package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;

/**
 * Writes the movements of the frequent records that are due.
 */
public class FrequentRecords {

    // Step between two dates of a record, in the order of getListPeriods(): day, week, two weeks,
    // month, year.
    private static final int[][] STEPS = {{Calendar.DAY_OF_MONTH, 1}, {Calendar.DAY_OF_MONTH, 7},
            {Calendar.DAY_OF_MONTH, 14}, {Calendar.MONTH, 1}, {Calendar.YEAR, 1}};

    private Function func;
    private Database database;

    public FrequentRecords(Context context) {
        func = new Function(context);
        database = new Database(context);
    }

    /**
     * Posts into movimientos every date of the active records (all of them, or those with the
     * given title) that has come and is not in registros yet, and notes it there, so no date is
     * posted twice.
     */
    public void updateShedule(String title) {
        String today = func.getDateIdx(func.getDate(), "00:00:00");
        Cursor c = getActiveRecords(title);
        while (c.moveToNext()) {
            String id = c.getString(c.getColumnIndex("_id"));
            String account = c.getString(c.getColumnIndex("cuenta"));
            String category = c.getString(c.getColumnIndex("categoria"));
            String sign = c.getString(c.getColumnIndex("tipo")).equals(func.getstr(R.string.expense)) ? "-" : "+";
            for (String date : getDates(c)) {
                if (func.getDateIdx(date, "00:00:00").compareTo(today) > 0) break;
                if (DatabaseUtils.queryNumEntries(database.getWritableDatabase(), "registros",
                        "automatica = ? AND fecha = ?", new String[]{id, date}) == 0) {
                    database.writeMovement(0, account, category, c.getString(c.getColumnIndex("cantidad")), sign,
                            c.getString(c.getColumnIndex("detalle")), date, func.getTime());
                    database.writeRecord(id, account, category, date);
                }
            }
        }
        c.close();
    }

    /**
     * The records switched on whose account exists (those of a deleted account are not posted).
     */
    public Cursor getActiveRecords(String title) {
        String sql = "SELECT * FROM automaticas WHERE activo = 'si' AND cuenta IN (SELECT cuenta FROM cuentas)";
        if (title.isEmpty()) return database.getWritableDatabase().rawQuery(sql, null);
        return database.getWritableDatabase().rawQuery(sql + " AND titulo = ?", new String[]{title});
    }

    /**
     * The dates (dd/MM/yyyy) of the record at the cursor: its start date and the next ones, one
     * period apart, as many as repetir says. A period not in getListPeriods() gives none.
     */
    public List<String> getDates(Cursor c) {
        List<String> dates = new ArrayList<>();
        int period = getListPeriods().indexOf(c.getString(c.getColumnIndex("periodo")));
        int repeat = c.getInt(c.getColumnIndex("repetir"));
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar start = Calendar.getInstance();
        try {
            start.setTime(format.parse(c.getString(c.getColumnIndex("fecha_inicio"))));
        } catch (ParseException | NullPointerException e) {
            return dates;
        }
        for (int i = 0; period >= 0 && i < repeat; i++) {
            Calendar calendar = (Calendar) start.clone();
            calendar.add(STEPS[period][0], STEPS[period][1] * i);
            dates.add(format.format(calendar.getTime()));
        }
        return dates;
    }

    /**
     * The periods a record can repeat by, stored as text in automaticas.periodo: those of
     * R.array.reports_03 but "Period" (a range of dates, which does not repeat).
     */
    public List<String> getListPeriods() {
        List<String> list = func.getListFromResource(R.array.reports_03);
        list.remove(1);
        return list;
    }
}
