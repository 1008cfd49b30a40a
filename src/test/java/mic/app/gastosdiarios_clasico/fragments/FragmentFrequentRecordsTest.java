/*
 * Robolectric tests drive the frequent-records screen through the UserSteps helpers and check each
 * action from two sides: the rows in the automaticas, registros and movimientos tables, and the
 * views the list adapters build. setUp opens the main activity, moves to the frequent-records
 * screen and saves the record "Rent" through the new-record dialog. Every test therefore starts
 * with one record and the movement it posted for today. Edit, delete and switch go through the
 * action dialog of that first row. The projection tests add a second record straight through
 * Database, follow the projection list into the graph activity and, in one test, into an XLS
 * export read back with jxl.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import jxl.Sheet;
import jxl.Workbook;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityGraph;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Function;

import static mic.app.gastosdiarios_clasico.activities.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The frequent-records screen (add, edit, delete, switch) and its projections (list, graph, export). */
@RunWith(RobolectricTestRunner.class)
public class FragmentFrequentRecordsTest {

    /**
     * Writes records without the dialog, so the projection tests can place one on a chosen future
     * date.
     */
    private Database database;
    /**
     * Builds expected dates and amounts with the same formatting calls the screens use, so
     * expected text is formatted the way the screen formats it.
     */
    private Function func;

    @Before
    public void setUp() {
        open(true, false);
        // Both helpers are built from the activity that open has just created, so open must run
        // first.
        database = new Database(activity);
        func = new Function(activity);
        click(activity.findViewById(R.id.buttonFrequentRecords));
        // The title check makes sure the screen changed before addRent looks for its new-record
        // button.
        assertEquals("Frequent records", text(activity.findViewById(R.id.textTitle)));
        addRent();
    }

    private View row(int position) {
        // getView gets no view to recycle, so each call builds a fresh row from the adapter's
        // current data, whether or not that row is laid out on screen.
        ListView list = activity.findViewById(R.id.listRecords);
        return list.getAdapter().getView(position, null, list);
    }

    // Taps the first record and then one of its actions: 0 edit, 1 delete, 2 switch.
    private void action(int position, String expected) {
        pick(R.id.listRecords, 0);
        // The label is checked before the pick, so a reordered menu fails here instead of running
        // the wrong action.
        ListView actions = dialog().findViewById(R.id.listView);
        assertEquals(expected, text(actions.getAdapter().getView(position, null, actions).findViewById(R.id.textSimple)));
        pick(actions, position);
    }

    /**
     * Calendar.add keeps the day when it can and otherwise clamps it to the month's end: 31/12
     * plus 2 months gives 28/02, or 29/02 in a leap year. Locale.US keeps the digits and the
     * dd/MM/yyyy order fixed.
     */
    private static String months(int add) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, add);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(calendar.getTime());
    }

    // New record "Rent": 500 a month from today, 3 times, in the first expense category.
    private void addRent() {
        click(activity.findViewById(R.id.buttonNewRecord));
        Dialog edit = dialog();
        assertEquals("New frequent record", text(edit.findViewById(R.id.titleDialog)));
        type(R.id.editTitle, "Rent");
        type(R.id.editAmount, "500");
        type(R.id.editRepeat, "3");
        click(edit.findViewById(R.id.spinnerCategory));
        pick(R.id.listView, 0);
        click(edit.findViewById(R.id.buttonSave));
    }

    @Test
    public void addListsRecordAndPostsTodaysDate() {
        String today = func.getDate();
        // The columns come back space-joined in SELECT order: titulo Rent, activo si, tipo
        // Expense, periodo Month, repetir 3, fecha_inicio today, cuenta Cash, categoria Food,
        // cantidad 500.
        assertEquals("Rent si Expense Month 3 " + today + " Cash Food 500",
                rows("SELECT titulo, activo, tipo, periodo, repetir, fecha_inicio, cuenta, categoria, cantidad FROM automaticas"));
        assertEquals("Rent", text(row(0).findViewById(R.id.textTitulo)));
        assertEquals("Month x 3", text(row(0).findViewById(R.id.textPeriodo)));
        assertEquals(func.formatDouble(500), text(row(0).findViewById(R.id.textCantidad)));
        // Saving a record that starts today posts its first movement at once, signed "-" as an
        // expense.
        assertEquals("Cash Food 500 - " + today, rows("SELECT cuenta, categoria, cantidad, signo, fecha FROM movimientos"));
    }

    @Test
    public void editUpdatesRecordWithoutPostingAgain() {
        action(0, "Edit");
        Dialog edit = dialog();
        assertEquals("Rent", text(edit.findViewById(R.id.editTitle)));
        type(R.id.editTitle, "Flat");
        type(R.id.editAmount, "650");
        click(edit.findViewById(R.id.buttonSave));

        assertEquals("Flat 650 Food", rows("SELECT titulo, cantidad, categoria FROM automaticas"));
        assertEquals("Flat", text(row(0).findViewById(R.id.textTitulo)));
        // The count stays at 1, the movement posted in setUp, so saving an edit posts nothing new.
        assertEquals("1", rows("SELECT COUNT(*) FROM movimientos"));
    }

    @Test
    public void deleteRemovesRecordAndItsNotes() {
        action(1, "Delete");
        click(dialog().findViewById(R.id.buttonOk));
        // The counts follow SELECT order: no records and no registros rows are left, while the
        // movement already posted stays.
        assertEquals("0 0 1", rows("SELECT (SELECT COUNT(*) FROM automaticas), (SELECT COUNT(*) FROM registros), "
                + "(SELECT COUNT(*) FROM movimientos)"));
        // An adapter count of 0 shows the list was refreshed after the confirm.
        assertEquals(0, ((ListView) activity.findViewById(R.id.listRecords)).getAdapter().getCount());
    }

    @Test
    public void switchTurnsRecordOffAndOn() {
        action(2, "Switch off");
        // The action label follows the state: "Switch off" while activo is si, "Switch on" once it
        // is no.
        assertEquals("no", rows("SELECT activo FROM automaticas"));
        ImageView image = row(0).findViewById(R.id.imageSwitch);
        // getCreatedFromResId tells which drawable resource the row image was loaded from.
        assertEquals(R.drawable.switch_off, shadowOf(image.getDrawable()).getCreatedFromResId());
        action(2, "Switch on");
        assertEquals("si", rows("SELECT activo FROM automaticas"));
    }

    @Test
    public void projectionsListGraphAndExport() throws Exception {
        // The preference is written before the projections screen is opened; si is the same value
        // the home screen's mode switch stores.
        func.getSharedPreferences().edit().putString("is_screen_pro", "si").apply();
        // Adds an income of 1000 dated two months from today, in Cash and Salary; the second
        // projected row carries that date.
        database.writeFrequentRecord(0, "Pay", "Income", "Month", 1, months(2), "Cash", "Salary", 1000, "");
        click(activity.findViewById(R.id.imageShedule));
        assertEquals("Projections", text(activity.findViewById(R.id.textTitle)));

        // Today's rent is posted; the coming dates are projected, each date's amounts summed,
        // with their running total (which comes back to 0 on the second).
        ListView list = activity.findViewById(R.id.listProjections);
        assertEquals(2, list.getAdapter().getCount());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("2", text(second.findViewById(R.id.textCount)));
        assertEquals(func.getCompleteDate(months(2)), text(second.findViewById(R.id.textDate)));
        assertEquals(func.formatDouble(500), text(second.findViewById(R.id.textAmount)));
        // The subtotal is the running sum of the rows: -500 from the first row plus 500 from this
        // one gives 0.
        assertEquals(func.formatDouble(0), text(second.findViewById(R.id.textSubtotal)));

        click(activity.findViewById(R.id.buttonGraph));
        Intent graph = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityGraph.class.getName(), graph.getComponent().getClassName());
        // The list is static and filled when the graph button is clicked, so it is read after the
        // click; it holds the same running sums, -500 then 0.
        assertEquals(Arrays.asList(-500.0, 0.0), FragmentProjections.getListSubtotal());
        View chart = ((ViewGroup) Robolectric.buildActivity(ActivityGraph.class, graph).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        // The chart gets a fixed 480x800 frame before drawing; the test passes if drawing throws
        // nothing.
        chart.layout(0, 0, 480, 800);
        chart.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));

        click(activity.findViewById(R.id.buttonExport));
        click(dialog().findViewById(R.id.buttonSend));
        // Only .xls files in the app folder are kept, and exactly one is expected.
        File[] files = new File(Environment.getExternalStorageDirectory(), func.getstr(R.string.app_folder))
                .listFiles((dir, name) -> name.endsWith(".xls"));
        assertEquals(1, files.length);
        Sheet sheet = Workbook.getWorkbook(files[0]).getSheet(0);
        String cells = "";
        for (int r = 0; r < sheet.getRows(); r++) {
            // Flattens the sheet row by row into cell| text, so one regex can check the whole
            // sheet.
            for (int col = 0; col < sheet.getColumns(); col++) cells += sheet.getCell(col, r).getContents() + "|";
        }
        // The sheet must end with the AMOUNT header and two rows of number, any date, amount and
        // subtotal: 1, -500.00, -500.00, then 2, 500.00, 0.00. The flattened text doubles as the
        // failure message.
        assertTrue(cells, cells.matches(".*AMOUNT\\|1\\|[^|]+\\|-500.00\\|-500.00\\|2\\|[^|]+\\|500.00\\|0.00\\|"));

        // The schedule icon toggles back from the projections to the frequent-records screen.
        click(activity.findViewById(R.id.imageShedule));
        assertEquals("Frequent records", text(activity.findViewById(R.id.textTitle)));
    }

    @Test
    public void projectionBelowZeroStaysOnTheAxis() {
        func.getSharedPreferences().edit().putString("is_screen_pro", "si").apply();
        // With an income of 2000 the second amount is -500 + 2000 = 1500 and its subtotal -500 +
        // 1500 = 1000, so one point lies below zero and one above.
        database.writeFrequentRecord(0, "Pay", "Income", "Month", 1, months(2), "Cash", "Salary", 2000, "");
        click(activity.findViewById(R.id.imageShedule));
        click(activity.findViewById(R.id.buttonGraph));
        assertEquals(Arrays.asList(-500.0, 1000.0), FragmentProjections.getListSubtotal());
        ShadowCanvas canvas = shadowOf(FragmentReportByDateTest.drawGraph(shadowOf(activity).getNextStartedActivity()));
        // The last line drawn is taken as the zero axis; canvas y grows downwards, so centerY <=
        // axis means even the -500 point sits on or above the axis.
        float axis = canvas.getDrawnLine(canvas.getLinePaintHistoryCount() - 1).startY;
        for (int i = 0; i < canvas.getCirclePaintHistoryCount(); i++) assertTrue(canvas.getDrawnCircle(i).centerY <= axis);
    }
}
