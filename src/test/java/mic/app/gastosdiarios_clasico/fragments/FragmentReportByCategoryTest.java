/*
 * Robolectric tests of the report-by-category screen, on the movements
 * FragmentReportByDateTest.seed writes and with that class's choose and rows helpers. One test
 * walks through every period type and checks each category's count, share and amount. It then
 * edits a movement from the detail list and returns to the screen. The other tests check the
 * static lists handed to the graph, the CSV export, the export of an edited detail list, and a
 * graph built while those lists are empty.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityGraph;
import mic.app.gastosdiarios_clasico.files.Database;

import static mic.app.gastosdiarios_clasico.fragments.FragmentReportByDateTest.choose;
import static mic.app.gastosdiarios_clasico.fragments.FragmentReportByDateTest.rows;
import static mic.app.gastosdiarios_clasico.activities.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, "Report by category" (PRO): periods, detail list, graph and export (jobs J-21, J-22, J-24). */
@RunWith(RobolectricTestRunner.class)
public class FragmentReportByCategoryTest {

    // positions in the type list and in R.array.reports_03
    static final int EXPENSE = 1;
    static final int DAY = 0, PERIOD = 1, WEEK = 2, BIWEEK = 3, MONTH = 4, YEAR = 5;

    @Before
    public void setUp() {
        // The movements are written through the application context before open, so they are in
        // place when each test's activity starts.
        FragmentReportByDateTest.seed(new Database(RuntimeEnvironment.getApplication()));
    }

    private static String report() {
        // The report's rows, then "= " and the balance.
        return rows(R.id.listReport) + "= " + text(R.id.textBalance);
    }

    @Test
    public void eachPeriodSumsTheCategoriesWithoutTransfers() {
        open(true, true);
        click(R.id.buttonReportsByCategory);
        choose(R.id.buttonType, EXPENSE);
        choose(R.id.buttonPeriod, DAY);
        pickDate(R.id.textDate, 2025, 1, 5);    // another year than the one the screen starts with
        // Only Food 5 falls on 05/01/2025, so it takes 100.0 %.
        assertEquals("Food (1) 100.0 % 5.00; = 5.00", report());

        choose(R.id.buttonPeriod, WEEK);
        choose(R.id.textYear1, 0);              // 2025
        choose(R.id.textMonth, 2);              // the third week
        assertEquals("13/01 - 19/01", text(R.id.textMonth));
        // That week holds Food 10 on 15/01 and Home 20 on 16/01, 30 in all: Home 20/30 = 66.7 %,
        // Food 33.3 %. The Transfer 40 of 16/01 is left out, and rows run from the largest amount
        // down.
        assertEquals("Home (1) 66.7 % 20.00; Food (1) 33.3 % 10.00; = 30.00", report());

        choose(R.id.buttonPeriod, BIWEEK);
        choose(R.id.textMonth, 3);
        assertEquals("February (16-28)", text(R.id.textMonth));
        // Position 3 is the second half of February, where only Food 7 on 28/02 falls.
        assertEquals("Food (1) 100.0 % 7.00; = 7.00", report());

        choose(R.id.buttonPeriod, MONTH);
        choose(R.id.textMonth, 0);
        // January: Food 5 + 10 = 15 in two movements and Home 20, so Home's share is 20/35 = 57.1
        // %.
        assertEquals("Home (1) 57.1 % 20.00; Food (2) 42.9 % 15.00; = 35.00", report());

        choose(R.id.buttonPeriod, PERIOD);
        click(R.id.textPeriod);
        pickDate(R.id.textDate1, 2024, 12, 31);
        pickDate(R.id.textDate2, 2025, 1, 5);
        click(R.id.buttonOk);
        // 31/12/2024 to 05/01/2025 takes Food 3 and 5, 8 in two movements.
        assertEquals("Food (2) 100.0 % 8.00; = 8.00", report());

        choose(R.id.buttonPeriod, YEAR);
        // The year 2025: Food 5 + 10 + 7 = 22 and Home 20, total 42, Food 22/42 = 52.4 %; the 3
        // from 2024 is outside it.
        assertEquals("Food (3) 52.4 % 22.00; Home (1) 47.6 % 20.00; = 42.00", report());
        pick(R.id.listReport, 0);
        assertEquals("22.00", text(R.id.textTotal));
        // Food's detail lists its three movements.
        assertEquals(3, rows(R.id.listDetail).split("; ").length);
        pick(R.id.listDetail, 0);               // 05/01, edited 5 -> 6
        pick(R.id.listView, 0);
        type(R.id.editAmount, "6");
        click(R.id.buttonSave);
        // Editing the first one from 5 to 6 raises the total to 23.
        assertEquals("23.00", text(R.id.textTotal));
        click(R.id.buttonClose);

        // back on the screen later, the chosen week is shown with its own dates
        click(R.id.imageApp);              // the toolbar icon goes home
        click(R.id.buttonReportsByCategory);
        // The amounts match those before the edit, because the edited movement of 05/01 lies
        // outside this week.
        choose(R.id.buttonPeriod, WEEK);
        assertEquals("13/01 - 19/01", text(R.id.textMonth));
        assertEquals("Home (1) 66.7 % 20.00; Food (1) 33.3 % 10.00; = 30.00", report());
    }

    @Test
    public void graphAndCsvExportShowTheCategories() throws Exception {
        open(true, true);
        click(R.id.buttonReportsByCategory);
        choose(R.id.buttonType, EXPENSE);
        choose(R.id.buttonPeriod, YEAR);
        choose(R.id.textDate, 0);               // 2025

        click(R.id.buttonGraph);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityGraph.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList("Food (3)", "Home (1)"), FragmentReportByCategory.getListCategories());
        // The graph lists are static and filled on the graph click: labels with their counts, and
        // amounts in report order.
        assertEquals(Arrays.asList(22.0, 20.0), FragmentReportByCategory.getListAmounts());

        click(R.id.buttonExport);
        click(R.id.buttonFormat);
        pick(R.id.listView, 1);                 // CSV
        assertTrue(text(R.id.textFileName).endsWith(".csv"));
        click(R.id.buttonSend);
        File file = new File(text(R.id.textLine2));
        // The CSV has a title, a blank line, a header with an empty first column, then numbered
        // rows; every field is quoted and every line ends in a comma and CRLF.
        assertEquals("Yearly report\r\n\r\n\"\",\"CATEGORY\",\"AMOUNT\",\r\n\"1\",\"Food (3)\",\"22.00\",\r\n"
                + "\"2\",\"Home (1)\",\"20.00\",\r\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        click(R.id.buttonOk);

        // the share dialog keeps the chosen format
        click(R.id.buttonExport);
        assertEquals("CSV", text(R.id.buttonFormat));
    }

    @Test
    public void detailExportsAfterAnEdit() {
        open(true, true);
        click(R.id.buttonReportsByCategory);
        choose(R.id.buttonType, EXPENSE);
        choose(R.id.buttonPeriod, YEAR);
        choose(R.id.textDate, 0);
        pick(R.id.listReport, 0);
        // Edits the first Food movement to 6 through the detail list, then exports that list.
        FragmentReportByDateTest.editThenExport("6");
    }

    @Test
    public void graphRebuiltWithoutCategoriesDraws() {
        open(true, true);
        // as after a restart of the app on the graph screen: its type is kept, the lists are empty
        prefs().edit().putString("type_graph", "reports_by_category").commit();
        FragmentReportByCategory.getListCategories().clear();
        FragmentReportByCategory.getListLabels().clear();
        FragmentReportByCategory.getListAmounts().clear();
        // Passes if the graph draws with all three lists empty.
        FragmentReportByDateTest.drawGraph(new Intent(activity, ActivityGraph.class));
    }
}
