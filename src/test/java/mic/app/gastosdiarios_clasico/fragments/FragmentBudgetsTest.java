/*
 * Checks the budgets screen: creating, editing and deleting budgets, the month arrows that
 * recompute what each budget has spent, and a custom period that is not saved. Budgets are read
 * back from the presupuestos table, and each spent sum is traced by hand from the fixture
 * movements.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Function;

import static mic.app.gastosdiarios_clasico.activities.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentBudgetsTest {

    // Cash expenses: March 2025 Food 30 + 20 and Home 50, April Food 40; one income. The screen
    // opens on March 2025 (its saved month).
    @Before
    public void openBudgets() {
        open(true, false);
        Database database = new Database(activity);
        database.writeMovement(0, "Cash", "Food", "30", "-", "", "10/03/2025", "10:00:00");
        database.writeMovement(0, "Cash", "Food", "20", "-", "", "20/03/2025", "10:00:00");
        database.writeMovement(0, "Cash", "Home", "50", "-", "", "05/03/2025", "10:00:00");
        database.writeMovement(0, "Cash", "Food", "40", "-", "", "10/04/2025", "10:00:00");
        // This 99 is an income under Food, so no spent sum includes it.
        database.writeMovement(0, "Cash", "Food", "99", "+", "", "10/03/2025", "10:00:00");
        new Function(activity).getSharedPreferences().edit().putInt("budget_number_month", 3).putInt("budget_number_year", 2025).apply();
        click(R.id.buttonBudgets);
    }

    // New budget of an amount for a category (row of the account's expense categories, "All" last).
    private void newBudget(String amount, int category, int period) {
        click(R.id.buttonNewBudget);
        type(R.id.editAmount, amount);
        click(R.id.spinnerCategory);
        pick(R.id.listView, category);
        click(R.id.spinnerPeriod);
        pick(R.id.listView, period);
        click(R.id.buttonSave);
    }

    /**
     * Callers strip ".0" so stored numbers compare as whole numbers.
     */
    private String budgets() {
        return rows("SELECT categoria, periodo, gastado, presupuesto FROM presupuestos ORDER BY categoria");
    }

    @Test
    public void createEditAndDeleteBudgets() {
        assertEquals("March, 2025", text(R.id.textMonth));
        newBudget("100", 0, 4);
        // Period row 4 counts only the month, so Food has spent 30 + 20 = 50; row 5 with category
        // row 6 (All) counts 30 + 20 + 50 + 40 = 140, April included.
        newBudget("500", 6, 5);
        assertEquals("All 5 140 500; Food 4 50 100", budgets().replace(".0", ""));
        ListView list = view(R.id.listBudgets);
        assertEquals(2, list.getCount());
        assertEquals("140.00 / 500.00", text(R.id.textAmount));

        // List row 0 is the All budget and row 1 is Food; the menu's row 0 edits and row 1
        // deletes, and the delete waits for the main looper to run after OK.
        pick(R.id.listBudgets, 1);
        pick(R.id.listView, 0);
        assertEquals("Food", text(R.id.spinnerCategory));
        type(R.id.editAmount, "80");
        click(R.id.buttonSave);
        assertEquals("All 5 140 500; Food 4 50 80", budgets().replace(".0", ""));

        pick(R.id.listBudgets, 0);
        pick(R.id.listView, 1);
        click(R.id.buttonOk);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Food 4 50 80", budgets().replace(".0", ""));
        assertEquals(1, list.getCount());
    }

    @Test
    public void monthArrowsRecomputeTheSpentSum() {
        newBudget("100", 0, 4);
        // The right arrow moves to April, where Food spent 40; three lefts reach January with
        // nothing spent, and the shown month is saved in the preference.
        click(R.id.buttonRight);
        assertEquals("April, 2025", text(R.id.textMonth));
        assertEquals("Food 4 40 100", budgets().replace(".0", ""));
        click(R.id.buttonLeft);
        click(R.id.buttonLeft);
        click(R.id.buttonLeft);
        assertEquals("January, 2025", text(R.id.textMonth));
        assertEquals("Food 4 0 100", budgets().replace(".0", ""));
        assertEquals(1, new Function(activity).getSharedPreferences().getInt("budget_number_month", 0));
    }

    @Test
    public void customPeriodIsNotSavedYet() {
        // Period row 1 shows the in-development notice and stores nothing.
        newBudget("100", 0, 1);
        assertEquals(activity.getString(R.string.message_developing), text(R.id.textLine1));
        assertEquals("", budgets());
    }

    // Home, then down three times: Home (Food, Health, Home, Leisure) is chosen, and the list scrolls Leisure in.
    @Test
    public void editOpensTheChosenBudget() {
        // Four budgets on category rows 0 to 3 with amounts 100 to 400; row 2 is Home, so its form
        // shows 300.
        newBudget("100", 0, 4);
        newBudget("200", 1, 4);
        newBudget("300", 2, 4);
        newBudget("400", 3, 4);
        keyboard(R.id.listBudgets, KeyEvent.KEYCODE_MOVE_HOME, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER);
        pick(R.id.listView, 0);
        assertEquals("Home", text(R.id.spinnerCategory));
        assertEquals("300", text(R.id.editAmount).replace(".0", ""));
    }
}
