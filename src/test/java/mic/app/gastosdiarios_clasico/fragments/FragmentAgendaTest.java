/*
 * Checks the monthly agenda as a calendar and as a list, its month arrows, the dialog listing a
 * day's movements, and the CSV and XLS exports. The fixture writes one old income and, on day 15
 * of the current month, an income, an expense and a transfer of 20 stored as two movements. The
 * expected sums show how the carried balance and the account filter treat each of these.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Function;

import static mic.app.gastosdiarios_clasico.activities.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FragmentAgendaTest {

    /**
     * Also used to read today's date and to write the preferences the agenda reads when it opens.
     */
    private Function func;
    private String month;   // "MM/yyyy" of today, the month the agenda opens on

    @Before
    public void writeMovements() {
        open(true, false);
        func = new Function(activity);
        month = func.getDate().substring(3);
        Database database = new Database(activity);
        database.writeMovement(0, "Cash", "Salary", "50", "+", "", "01/01/2000", "10:00:00");
        database.writeMovement(0, "Cash", "Salary", "100", "+", "", "15/" + month, "09:00:00");
        database.writeMovement(0, "Cash", "Food", "30", "-", "", "15/" + month, "10:00:00");
        // a transfer of 20 from Cash to Bank
        database.writeMovement(0, "Cash", "Transfer", "20", "-", "", "15/" + month, "11:00:00");
        database.writeMovement(0, "Bank", "Transfer", "20", "+", "", "15/" + month, "11:00:00");
    }

    /**
     * The account is set through the preference before the agenda button is clicked, so the screen
     * opens already filtered.
     */
    private void agenda(String account) {
        func.getSharedPreferences().edit().putString("current_account", account).apply();
        click(R.id.buttonAgenda);
    }

    // The calendar cell of the day.
    private View cell(int day) {
        ViewGroup calendar = activity.findViewById(R.id.layoutCalendar);
        // Starts at the calendar's second child and counts only visible cells.
        for (int r = 1; r < calendar.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) calendar.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                View cell = row.getChildAt(i);
                if (cell.getVisibility() == View.VISIBLE && text(cell.findViewById(R.id.textDay)).equals(String.valueOf(day))) return cell;
            }
        }
        // Fails the case when no visible cell shows the day.
        throw new AssertionError("no cell for day " + day);
    }

    // A day's cell as "income expense balance".
    private String sums(int day) {
        View cell = cell(day);
        return text(cell.findViewById(R.id.textIncome)) + " " + text(cell.findViewById(R.id.textExpense)) + " " + text(cell.findViewById(R.id.textBalance));
    }

    // Clicks the export button, sends the file to the cellphone and returns the file.
    private File export(View buttonExport, String format) {
        func.getSharedPreferences().edit().putString("share_format", format).apply();
        click(buttonExport);
        click(R.id.buttonSend);
        // The file path is read from the text shown after sending, so it is only there once that
        // dialog appears.
        return new File(text(R.id.textLine2));
    }

    private String csv(View buttonExport) throws Exception {
        return new String(Files.readAllBytes(export(buttonExport, "CSV").toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void monthShowsAsCalendarAndList() {
        agenda(activity.getString(R.string.all));
        // The title is the month name, a comma and the year, which month.substring(3) takes from
        // "MM/yyyy".
        assertEquals(func.getMonthName(func.getDate()) + ", " + month.substring(3), text(R.id.textMonth));
        // With All, day 15 shows income 100, expense 30 with the transfer left out, and balance 50
        // + 100 - 30 = 120; day 14 has no movements, so only the 50 carried from the old income
        // shows.
        assertEquals("100.00 30.00 120.00", sums(15));
        assertEquals("  50.00", sums(14));

        click(activity.findViewById(R.id.imageMode));
        AdapterView<?> list = activity.findViewById(R.id.listAgenda);
        assertTrue(list.isShown());
        // List row 14 is day 15, since rows start at day 1.
        View row = list.getAdapter().getView(14, null, list);
        assertEquals("15 100.00 30.00 120.00", text(row.findViewById(R.id.textDia)) + " " + text(row.findViewById(R.id.textIngreso)) + " "
                + text(row.findViewById(R.id.textGasto)) + " " + text(row.findViewById(R.id.textSaldo)));
    }

    @Test
    public void daySumsLeaveTransfersOutOfAll() {
        agenda("Cash");
        // Filtered to Cash, the transfer counts as an expense: 30 + 20 = 50, and the balance is 50
        // + 100 - 50 = 100.
        assertEquals("100.00 50.00 100.00", sums(15));
        click(ActivityMain.imageToolbar);   // back to Home
        agenda(activity.getString(R.string.all));
        assertEquals("100.00 30.00 120.00", sums(15));
    }

    @Test
    public void movesBetweenMonths() {
        agenda(activity.getString(R.string.all));
        click(activity.findViewById(R.id.buttonRight));
        // The next month carries 120 with no movements of its own; two months back, before this
        // month's movements, only 50 remains.
        assertEquals("  120.00", sums(15));
        click(activity.findViewById(R.id.buttonLeft));
        click(activity.findViewById(R.id.buttonLeft));
        assertEquals("  50.00", sums(15));
    }

    @Test
    public void dayListsItsMovementsForEditing() {
        agenda(activity.getString(R.string.all));
        click(cell(15));
        Dialog list = dialog();
        AdapterView<?> detail = list.findViewById(R.id.listDetail);
        // The two listed are the salary and the food expense, totalling 100 - 30 = 70, with the
        // transfer rows left out.
        assertEquals(2, detail.getCount());
        assertEquals("70.00", text(list.findViewById(R.id.textTotal)));

        pick(detail, 1);                                       // Food
        pick(R.id.listView, 0);                                // edit
        type(R.id.editAmount, "45");
        click(R.id.buttonSave);
        // Raising food to 45 drops the total to 100 - 45 = 55, and the cell's balance to 50 + 100
        // - 45 = 105 once the dialog closes.
        assertEquals("55.00", text(list.findViewById(R.id.textTotal)));
        click(list.findViewById(R.id.buttonClose));
        assertEquals("100.00 45.00 105.00", sums(15));
    }

    @Test
    public void exportsMonth() throws Exception {
        agenda(activity.getString(R.string.all));
        String csv = csv(activity.findViewById(R.id.buttonExport));
        // CSV fields are quoted, each row ends with a comma and lines end in CRLF.
        assertTrue(csv, csv.contains("\"14\",\"0.00\",\"0.00\",\"50.00\",\r\n\"15\",\"100.00\",\"30.00\",\"120.00\","));

        Sheet sheet = Workbook.getWorkbook(export(activity.findViewById(R.id.buttonExport), "XLS")).getSheet(0);
        // Day 15 is sheet row 19.
        Cell[] day15 = sheet.getRow(5 + 14);   // rows 0-4: title, account, month, blank, headers
        assertEquals("15 100.00 30.00 120.00", day15[0].getContents() + " " + day15[1].getContents() + " "
                + day15[2].getContents() + " " + day15[3].getContents());
    }

    @Test
    public void exportsDayDetail() throws Exception {
        agenda(activity.getString(R.string.all));
        click(cell(15));
        String csv = csv(dialog().findViewById(R.id.buttonExport));
        assertTrue(csv, csv.contains("\"1\",\"15/" + month + "\",\"09:00:00\",\"Cash\",\"Salary\",\"100.00\",\"\",\"\","));
        assertTrue(csv, csv.contains("\"2\",\"15/" + month + "\",\"10:00:00\",\"Cash\",\"Food\",\"\",\"30.00\",\"\","));
        // Splitting on CRLF gives five pieces for this day.
        assertEquals(csv, 5, csv.split("\r\n").length);
    }
}
