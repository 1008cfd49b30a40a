/*
 * Robolectric tests of the report-by-date screen on eight Cash movements written by seed, which
 * fall on both sides of week, half-month, month and year boundaries. Type, period and dates are
 * picked through choose and pickDate, and each report, flattened by rows and texts, is compared
 * with totals worked out from the seeded amounts. Other tests open a row's detail list to edit it,
 * build and draw the graph activity from its intent, and read back XLS and CSV exports. seed,
 * choose, rows, texts, drawGraph and editThenExport are static, so the category-report and
 * frequent-records tests reuse them.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import jxl.Sheet;
import jxl.Workbook;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityGraph;
import mic.app.gastosdiarios_clasico.activities.UserSteps;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.graphics.ViewGraphics;
import mic.app.gastosdiarios_clasico.utils.Function;

import static mic.app.gastosdiarios_clasico.activities.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, "Report by date": periods, totals, detail list, graph and export (jobs J-19, J-20, J-22, J-23). */
@RunWith(RobolectricTestRunner.class)
public class FragmentReportByDateTest {

    // positions in R.array.reports_01 and reports_02
    static final int INCOME = 1, EXPENSES = 2;
    static final int DAY = 0, PERIOD = 1, DAILY = 2, WEEKLY = 3, BIWEEKLY = 4, MONTHLY = 5, YEARLY = 6;

    /** Movements of Cash either side of the week, half-month, month and year boundaries. */
    static void seed(Database db) {
        // In 2025 incomes are 100 + 50 = 150 and expenses 5 + 10 + 20 + 40 + 7 = 82; 2024 holds
        // only the 3 of 31/12.
        db.writeMovement(0, "Cash", "Food", "3", "-", "", "31/12/2024", "20:00:00");     // Tuesday
        db.writeMovement(0, "Cash", "Food", "5", "-", "", "05/01/2025", "09:00:00");     // Sunday of week 1
        db.writeMovement(0, "Cash", "Salary", "100", "+", "", "06/01/2025", "09:00:00"); // Monday of week 2
        db.writeMovement(0, "Cash", "Food", "10", "-", "", "15/01/2025", "12:00:00");
        db.writeMovement(0, "Cash", "Home", "20", "-", "rent", "16/01/2025", "12:00:00");
        // A Transfer-category movement on Cash: the All-accounts report leaves it out, 82 - 40 =
        // 42, while the Cash report counts it.
        db.writeMovement(0, "Cash", "Transfer", "40", "-", "", "16/01/2025", "13:00:00");
        db.writeMovement(0, "Cash", "Food", "7", "-", "", "28/02/2025", "12:00:00");     // Friday
        db.writeMovement(0, "Cash", "Sales", "50", "+", "", "01/03/2025", "12:00:00");   // Saturday, same week
    }

    @Before
    public void setUp() {
        // Seeding runs before any open, so the activity each test starts reads these rows.
        seed(new Database(RuntimeEnvironment.getApplication()));
    }

    static void choose(int button, int position) {
        // The button opens a chooser dialog, and the position is picked from its listView.
        click(button);
        pick(R.id.listView, position);
    }

    // the rows of a list as the screen shows them
    static String rows(int listId) {
        ListView list = view(listId);
        StringBuilder out = new StringBuilder();
        // Each row is built fresh from the adapter with no view to recycle and is followed by ";
        // ", so a non-empty result ends with it.
        for (int i = 0; i < list.getCount(); i++) {
            out.append(texts(list.getAdapter().getView(i, null, list))).append("; ");
        }
        return out.toString();
    }

    private static String report() {
        return rows(R.id.listReport) + "= " + text(R.id.textIncome) + " " + text(R.id.textExpense) + " " + text(R.id.textBalance);
    }

    static String texts(View view) {
        // A TextView, Buttons included, gives its text with line breaks turned into spaces.
        if (view instanceof TextView) return ((TextView) view).getText().toString().replace('\n', ' ');
        StringBuilder out = new StringBuilder();
        // Any other view gives an empty string; a ViewGroup joins its children's texts, depth
        // first.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            // A space goes only between two non-empty texts, so empty children leave no double
            // spaces: "Incomes", "" and "0.00" give "Incomes 0.00".
            out.append(out.length() > 0 && !text.isEmpty() ? " " : "").append(text);
        }
        return out.toString();
    }

    @Test
    public void eachTypeAndPeriodShowsItsRowsAndTotals() {
        open(false, false);
        click(R.id.buttonReportsByDate);
        choose(R.id.buttonPeriod, DAILY);
        choose(R.id.textMonth, 0);   // January
        choose(R.id.textYear1, 0);   // 2025, the newest year
        // Only days with movements are listed. 16/01 shows Home 20 + Transfer 40 = 60; the totals
        // are 100 in, 5 + 10 + 60 = 75 out, and 100 - 75 = 25.
        assertEquals("Sunday, 05/01/2025 Incomes 0.00 Expenses 5.00; Monday, 06/01/2025 Incomes 100.00 Expenses 0.00; "
                + "Wednesday, 15/01/2025 Incomes 0.00 Expenses 10.00; Thursday, 16/01/2025 Incomes 0.00 Expenses 60.00; "
                + "= 100.00 75.00 25.00", report());

        choose(R.id.buttonType, EXPENSES);
        choose(R.id.buttonPeriod, PERIOD);
        click(R.id.textPeriod);
        pickDate(R.id.textDate1, 2024, 12, 31);
        pickDate(R.id.textDate2, 2025, 1, 15);
        click(R.id.buttonOk);
        assertEquals("31/12/2024 to 15/01/2025", text(R.id.textPeriod));
        // Expenses from 31/12/2024 to 15/01/2025: 3 + 5 + 10 = 18, no income, balance -18.
        assertEquals("31/12/2024 3.00; 05/01/2025 5.00; 15/01/2025 10.00; = 0.00 18.00 -18.00", report());

        choose(R.id.buttonType, INCOME);
        choose(R.id.buttonPeriod, DAY);
        pickDate(R.id.textDate, 2025, 1, 6);
        // 06/01 holds only the Salary 100.
        assertEquals("Salary 100.00; = 100.00 0.00 100.00", report());
        // A one-day report leaves the graph button disabled.
        assertFalse(view(R.id.buttonGraph).isEnabled());
    }

    @Test
    public void weeksHalfMonthsMonthsAndYearsFollowTheCalendar() {
        open(false, false);
        click(R.id.buttonReportsByDate);
        choose(R.id.buttonPeriod, WEEKLY);
        choose(R.id.textDate, 0);    // 2025
        // Weeks run Monday to Sunday. Sunday 05/01 closes the week from 30/12, whose 2024 movement
        // lies outside the chosen year. 13/01 - 19/01 sums 10 + 20 + 40 = 70, and 28/02 and 01/03
        // share the week 24/02 - 02/03. Weeks without movements are not listed.
        assertEquals("30/12 - 05/01 Incomes 0.00 Expenses 5.00; 06/01 - 12/01 Incomes 100.00 Expenses 0.00; "
                + "13/01 - 19/01 Incomes 0.00 Expenses 70.00; 24/02 - 02/03 Incomes 50.00 Expenses 7.00; "
                + "= 150.00 82.00 68.00", report());

        choose(R.id.buttonPeriod, BIWEEKLY);
        // Half-months split after the 15th: 5 + 10 = 15 in the first half of January, 20 + 40 = 60
        // in the second.
        assertEquals("January (1-15) Incomes 100.00 Expenses 15.00; January (16-31) Incomes 0.00 Expenses 60.00; "
                + "February (16-28) Incomes 0.00 Expenses 7.00; March (1-15) Incomes 50.00 Expenses 0.00; "
                + "= 150.00 82.00 68.00", report());

        choose(R.id.buttonPeriod, MONTHLY);
        assertEquals("January Incomes 100.00 Expenses 75.00; February Incomes 0.00 Expenses 7.00; "
                + "March Incomes 50.00 Expenses 0.00; = 150.00 82.00 68.00", report());

        choose(R.id.buttonPeriod, YEARLY);
        // Yearly spans both years: 3 + 82 = 85 of expenses and 150 - 85 = 65.
        assertEquals("2024 Incomes 0.00 Expenses 3.00; 2025 Incomes 150.00 Expenses 82.00; = 150.00 85.00 65.00", report());
    }

    @Test
    public void transfersAreLeftOutOfAllAccountsOnly() {
        open(true, true);
        click(R.id.buttonCurrentAccount);
        ListView accounts = view(R.id.listView);
        pick(R.id.listView, accounts.getCount() - 1);   // "All", the last row
        click(R.id.buttonReportsByDate);
        assertEquals("All", text(R.id.textAccountName));
        choose(R.id.buttonPeriod, YEARLY);
        // With All the Transfer 40 is left out: 2025 expenses are 82 - 40 = 42, the total 45 and
        // the balance 150 - 45 = 105.
        assertEquals("2024 Incomes 0.00 Expenses 3.00; 2025 Incomes 150.00 Expenses 42.00; = 150.00 45.00 105.00", report());
    }

    @Test
    public void rowOpensItsMovementsToEdit() {
        open(false, false);
        click(R.id.buttonReportsByDate);
        choose(R.id.buttonPeriod, BIWEEKLY);
        choose(R.id.textDate, 0);
        pick(R.id.listReport, 1);    // January (16-31)
        // In a mixed report the detail total is signed: -(20 + 40) = -60.
        assertEquals("-60.00", text(R.id.textTotal));
        assertEquals("Cash 16/01/2025 Home 20.00 rent; Cash 16/01/2025 Transfer 40.00; ", rows(R.id.listDetail));

        pick(R.id.listDetail, 0);
        pick(R.id.listView, 0);      // Edit
        ((TextView) view(R.id.editAmount)).setText("25");
        click(R.id.buttonSave);
        // The edit from 20 to 25 gives -(25 + 40) = -65.
        assertEquals("-65.00", text(R.id.textTotal));
        // The query yields 1 when the comparison holds.
        assertEquals("1", UserSteps.rows("SELECT cantidad = 25 FROM movimientos WHERE categoria = 'Home'"));
        click(R.id.buttonClose);

        // an expenses report totals its expenses, before and after an edit
        choose(R.id.buttonType, EXPENSES);
        pick(R.id.listReport, 1);    // January (16-31)
        // The expenses report shows the same sum unsigned, 65, and an edit from 25 to 30 makes it
        // 70.
        assertEquals("65.00", text(R.id.textTotal));
        pick(R.id.listDetail, 0);
        pick(R.id.listView, 0);
        ((TextView) view(R.id.editAmount)).setText("30");
        click(R.id.buttonSave);
        assertEquals("70.00", text(R.id.textTotal));
    }

    @Test
    public void graphShowsTheReportOnItsOwnScreen() {
        open(false, false);
        click(R.id.buttonReportsByDate);
        choose(R.id.buttonType, EXPENSES);
        choose(R.id.buttonPeriod, YEARLY);
        click(R.id.buttonGraph);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityGraph.class.getName(), intent.getComponent().getClassName());
        // The graph screen reads its title from this preference.
        assertEquals("Yearly report", new Function(activity).getSharedPreferences().getString("title_graph", ""));
        // an expenses report gives the graph one series
        assertEquals(Arrays.asList(3.0, 82.0), FragmentReportByDate.getListExpenses());
        assertTrue(FragmentReportByDate.getListIncomes().isEmpty());

        Activity graph = Robolectric.buildActivity(ActivityGraph.class, intent).setup().get();
        // The chart is the first child of the content frame and is drawn onto a bitmap of its own
        // size.
        View chart = ((ViewGroup) graph.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(chart instanceof ViewGraphics);
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void exportSavesTheReportAsShownOnThePhone() throws Exception {
        open(true, true);
        click(R.id.buttonReportsByDate);
        choose(R.id.buttonPeriod, MONTHLY);
        choose(R.id.textDate, 0);

        click(R.id.buttonExport);
        // The export dialog opens on XLS, saving on the device.
        assertEquals("XLS", text(R.id.buttonFormat));
        assertEquals("Save on this device", text(R.id.buttonSendTo));
        String name = text(R.id.textFileName);
        click(R.id.buttonSend);

        File file = new File(text(R.id.textLine2));
        assertEquals(name, file.getName());
        // The file is written into the app folder, ExpenseTracker.
        assertEquals("ExpenseTracker", file.getParentFile().getName());
        Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
        assertEquals("Monthly report", sheet.getCell(0, 0).getContents());
        String rows = "";
        double income = 0, expense = 0;
        // Data rows start at sheet row 5, and columns 1 to 3 hold name, income and expense; their
        // sums are checked against the screen totals.
        for (int row = 5; row < sheet.getRows(); row++) {
            rows += sheet.getCell(1, row).getContents() + " " + sheet.getCell(2, row).getContents() + " " + sheet.getCell(3, row).getContents() + "; ";
            income += Double.parseDouble(sheet.getCell(2, row).getContents());
            expense += Double.parseDouble(sheet.getCell(3, row).getContents());
        }
        assertEquals("January 100.00 75.00; February 0.00 7.00; March 50.00 0.00; ", rows);
        click(R.id.buttonOk);
        // Locale.US with two decimals formats the sums as the screen shows them: 150.00 82.00.
        assertEquals(text(R.id.textIncome) + " " + text(R.id.textExpense), String.format(Locale.US, "%.2f %.2f", income, expense));

        // one day as CSV: each movement with its description
        choose(R.id.buttonPeriod, DAY);
        pickDate(R.id.textDate, 2025, 1, 16);
        click(R.id.buttonExport);
        click(R.id.buttonFormat);
        pick(R.id.listView, 1);      // CSV
        click(R.id.buttonSend);
        // The one-day CSV has one row per movement, with category, income, expense and
        // description, and the Transfer is listed too.
        assertEquals("Report of one day\r\n\r\n\"\",\"CATEGORY\",\"INCOME\",\"EXPENSE\",\"DESCRIPTION\",\r\n"
                + "\"1\",\"Home\",\"0.00\",\"20.00\",\"rent\",\r\n\"2\",\"Transfer\",\"0.00\",\"40.00\",\"\",\r\n",
                new String(Files.readAllBytes(new File(text(R.id.textLine2)).toPath()), "UTF-8"));
    }

    // builds the graph screen as the system would and draws its chart
    static Canvas drawGraph(Intent intent) {
        // Builds ActivityGraph from the intent through the full setup lifecycle and takes the
        // first child of its content frame as the chart.
        View chart = ((ViewGroup) Robolectric.buildActivity(ActivityGraph.class, intent).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        // The canvas is returned so callers can inspect, through ShadowCanvas, the lines, circles
        // and text drawn on it.
        return canvas;
    }

    // edits the first movement of the open detail list, then exports the list
    static void editThenExport(String amount) {
        // Needs a detail list already open; in the row's action dialog, position 0 is Edit.
        pick(R.id.listDetail, 0);
        pick(R.id.listView, 0);      // Edit
        type(R.id.editAmount, amount);
        click(R.id.buttonSave);
        click(R.id.buttonExport);
        click(R.id.buttonSend);
        // textLine2 names the written file, which must exist after the edit.
        assertTrue(new File(text(R.id.textLine2)).exists());
    }

    @Test
    public void graphAxisReachesTheTallestBar() {
        // Written before open so the report reads it: 2025 expenses become 82 + 1468 = 1550.
        movement("Cash", "Home", "1468", "-", "", "20/01/2025", "12:00:00");   // 2025: 1550 of expenses
        open(false, false);
        click(R.id.buttonReportsByDate);
        choose(R.id.buttonType, EXPENSES);
        choose(R.id.buttonPeriod, YEARLY);
        click(R.id.buttonGraph);
        ShadowCanvas canvas = shadowOf(drawGraph(shadowOf(activity).getNextStartedActivity()));
        String labels = "";
        // Every drawn text is joined and used as the failure message, so a miss shows all the
        // labels.
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) labels += canvas.getDrawnTextEvent(i).text + "; ";
        // The labels must include 2000, an axis value above the tallest bar of 1550.
        assertTrue(labels, labels.contains(new Function(activity).formatDouble(2000)));   // the axis top
    }

    @Test
    public void detailExportsAfterAnEdit() {
        open(true, true);
        click(R.id.buttonReportsByDate);
        choose(R.id.buttonPeriod, BIWEEKLY);
        choose(R.id.textDate, 0);
        pick(R.id.listReport, 1);    // January (16-31)
        // Edits Home from 20 to 25 in the detail of January's second half, then exports that list.
        editThenExport("25");
    }
}
