/*
 * Robolectric tests of the movement list: its month, year, sign, category and order filters, the
 * search box, and the edit, delete and copy actions of a row, transfers included. setUp writes six
 * movements, two of them a Cash/Card transfer pair, opens the list and filters it to March 2025.
 * There the list shows pay, one transfer row and bread. Each check reads the screen back through
 * list(), which joins the row details and the total; some also read the stored preferences or the
 * movimientos table.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import mic.app.gastosdiarios_clasico.R;

import static mic.app.gastosdiarios_clasico.activities.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J-14 to J-18: the movement list, its filters and search, and edit, copy and delete of a row. */
@RunWith(RobolectricTestRunner.class)
public class FragmentMovementListTest {

    /**
     * The transfer category name from resources, shared by both legs of a pair.
     */
    private String transfer;

    @Before
    public void setUp() {
        open(true, true);
        transfer = str(R.string.dialog_transfer);
        card("");
        movement("Cash", "Salary", "500", "+", "pay", "05/03/2025", "10:00:00");
        movement("Cash", transfer, "50", "-", "t", "06/03/2025", "11:00:00");
        movement("Card", transfer, "50", "+", "t", "06/03/2025", "11:00:00");
        movement("Cash", "Food", "20", "-", "bread", "07/03/2025", "12:00:00");
        // rent falls in April and milk in 2024, so both stay out until the month or year filter is
        // widened.
        movement("Cash", "Home", "70", "-", "rent", "08/04/2025", "12:00:00");
        movement("Cash", "Food", "5", "-", "milk", "01/01/2024", "09:00:00");
        click(R.id.buttonMovementList);
        click(R.id.buttonMonth);
        pick(R.id.listView, 2);   // March
        click(R.id.buttonYear);
        pick(R.id.listView, 0);   // 2025, 2024, All
    }

    // The details of the listed rows, and the total under the list.
    private String list() {
        ListView list = activity.findViewById(R.id.listMovements);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built through the adapter, so the text follows the adapter's order and
            // data, not what happens to be laid out.
            out.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textDetail)).getText()).append(' ');
        }
        return out + "= " + ((TextView) activity.findViewById(R.id.textTotal)).getText();
    }

    private void tapRow(int position, int action) {
        pick(R.id.listMovements, position);
        pick(R.id.listView, action);   // edit, delete, copy
    }

    @Test
    public void monthYearSignCategoryAndOrderFilters() {
        // The total is 500 - 50 - 20 = 430.
        assertEquals("pay t bread = 430.00", list());
        ListView list = activity.findViewById(R.id.listMovements);
        View row = list.getAdapter().getView(1, null, list);   // a transfer has no category icon
        // The transfer row is passed back as the view to recycle, so the adapter must turn the
        // category icon on again for bread.
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, row, list).findViewById(R.id.imageCategory).getVisibility());
        click(R.id.imageIncome);
        // With incomes off only expenses remain, and the total shows their sum, 50 + 20 = 70,
        // without a sign.
        assertEquals("t bread = 70.00", list());
        click(R.id.buttonCategories);
        pick(R.id.listView, 0);   // Food
        // The Food category leaves only bread, 20.
        assertEquals("bread = 20.00", list());
        click(R.id.imageIncome);
        assertEquals(str(R.string.all), text(R.id.buttonCategories));
        // Turning incomes back on resets the category to All and disables its button.
        assertFalse(view(R.id.buttonCategories).isEnabled());
        click(R.id.imageSort);
        // The sort icon reverses the order; the total is unchanged.
        assertEquals("bread t pay = 430.00", list());
        click(R.id.buttonMonth);
        pick(R.id.listView, 12);   // All
        // With all months the April rent joins: 430 - 70 = 360. milk stays out because the year is
        // still 2025.
        assertEquals("rent bread t pay = 360.00", list());
        // The order, month and year choices are kept as preferences.
        assertEquals("DESC " + str(R.string.all) + " 2025", prefs().getString("list_order", "") + " "
                + prefs().getString("list_name_month", "") + " " + prefs().getString("list_year", ""));
    }

    @Test
    public void searchByDetail() {
        click(R.id.imageSearch);
        // Opening search empties the list until text is typed.
        assertEquals("= 0.00", list());
        type(R.id.editSearch, "r");
        // "r" matches the details bread and rent, and rent is from April, so search is not held to
        // the March filter; expenses of 20 + 70 give -90.00.
        assertEquals("bread rent = -90.00", list());
        click(R.id.imageCancel);
        // Cancelling brings back the toolbar and the filtered March list.
        assertEquals(View.VISIBLE, view(R.id.layoutToolBar).getVisibility());
        assertEquals("pay t bread = 430.00", list());
    }

    @Test
    public void editTransferKeepsThePairAndDeleteRemovesIt() {
        tapRow(1, 0);
        assertEquals(str(R.string.edit), text(R.id.titleDialog));
        // A transfer's amount cannot be edited.
        assertFalse(view(R.id.editAmount).isEnabled());
        type(R.id.editDetail, "moved");
        prefs().edit().putString("real_date", "07/03/2025").commit();   // as the date dialog leaves it
        click(R.id.buttonSave);
        assertEquals("pay moved bread = 430.00", list());
        // Both legs now share the new date at 11:00 in fecha_idx, but only the Cash leg took the
        // new detail, while Card keeps t.
        assertEquals("Cash - moved; Card + t", rows("SELECT cuenta, signo, detalle FROM movimientos WHERE categoria = ? AND fecha_idx = ?", transfer, "20250307110000"));

        tapRow(1, 1);
        click(R.id.buttonOk);
        // Idling the main looper lets posted work run before the list is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Both legs are gone: the total is 500 - 20 = 480 and no transfer row is left in the
        // table.
        assertEquals("pay bread = 480.00", list());
        assertEquals("", rows("SELECT _id FROM movimientos WHERE categoria = ?", transfer));
    }

    @Test
    public void editAndCopyAMovement() {
        tapRow(2, 0);
        type(R.id.editAmount, "");
        click(R.id.buttonSave);
        assertEquals(str(R.string.message_attention_01), attention());   // refused: the edit stays open
        type(R.id.editAmount, "25");
        click(R.id.buttonSave);
        // The edit took 25: 500 - 50 - 25 = 425.
        assertEquals("pay t bread = 425.00", list());

        tapRow(2, 2);
        assertEquals(str(R.string.copy), text(R.id.titleDialog));
        type(R.id.editAmount, "7");
        click(R.id.buttonAccount);
        pick(R.id.listView, 0);   // Card, Cash
        click(R.id.buttonSave);
        // The copy went to Card, so the Cash list and its total don't change, while the table
        // holds both rows.
        assertEquals("pay t bread = 425.00", list());
        assertEquals("Cash Food 25 07/03/2025; Card Food 7 07/03/2025", rows("SELECT cuenta, categoria, cantidad, fecha FROM movimientos WHERE detalle = 'bread'"));
        click(R.id.imageExport);   // the list as edited
        click(R.id.buttonSend);
        // textLine2 holds the path of the written file.
        assertTrue(new java.io.File(text(R.id.textLine2)).exists());
    }

    @Test
    public void switchedOffFiltersListEverything() {
        back();
        prefs().edit().putString("filters_list", "no").commit();
        click(R.id.buttonMovementList);
        assertEquals("The filters are disabled", text(R.id.textLine2));
        // With filters_list off the list ignores month, year and account: all six rows in date
        // order, and a total of 500 - 50 + 50 - 20 - 70 - 5 = 405.
        assertEquals("milk pay t t bread rent = 405.00", list());
    }

    @Test
    public void closedSearchKeepsTheSignFilter() {
        click(R.id.imageExpenses);   // incomes only
        click(R.id.imageSearch);
        click(R.id.imageCancel);
        // Closing the search keeps the incomes-only filter, so pay is the only row, 500.
        assertEquals("pay = 500.00", list());
    }
}
