/*
 * Exercises the add-income and add-expense forms: the calculator dialog, the date and time
 * pickers, the checks made before saving, the negative-limit warning and the prompt to rate the
 * app. Each case opens the app with its own preferences and flags, fills a form through helper
 * steps and compares the movimientos rows and shown texts with the values traced by hand.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.TimePickerDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Function;

import static mic.app.gastosdiarios_clasico.activities.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J-10 to J-13: add an income, add an expense (limit warning, rate prompt), the calculator. */
@RunWith(RobolectricTestRunner.class)
public class FragmentAddMovementTest {

    /**
     * Lists a movement's columns in the order the expected strings give them.
     */
    private static final String MOVEMENTS = "SELECT cuenta, categoria, cantidad, signo, detalle, fecha, hora FROM movimientos";

    // Presses calculator keys: digits, . + - x / = and C.
    private void keys(String keys) {
        // A key's position in names picks the button id at the same index in ids, so the two must
        // stay aligned; a character missing from names gives index -1 and fails on the array.
        String names = "0123456789.+-x/=C";
        int[] ids = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6,
                R.id.button7, R.id.button8, R.id.button9, R.id.buttonPoint, R.id.buttonAdd, R.id.buttonDeduct,
                R.id.buttonMultiply, R.id.buttonDivide, R.id.buttonResult, R.id.buttonClear};
        for (char key : keys.toCharArray()) click(ids[names.indexOf(key)]);
    }

    /**
     * Types the amount, takes the first category in the picker and saves.
     */
    private void expense(String amount) {
        type(R.id.editExpense, amount);
        click(R.id.buttonCategory);
        pick(R.id.listView, 0);
        click(R.id.buttonSave);
    }

    @Test
    public void addIncomeWithCalculatorDateAndTime() {
        // The date is shown in the chosen year-first format yet stored day first, and the 24-hour
        // time is stored with seconds of 00, as the expected row shows.
        prefs().edit().putString("date_format", "yyyy/mm/dd").putString("time_format", "24:00 hrs").commit();
        open(false, false);
        click(R.id.buttonAddIncome);
        type(R.id.editIncome, "12.345");
        click(R.id.imageCalculator);
        keys("+5");
        click(R.id.buttonYes);
        // 12.345 + 5 = 17.345, written back rounded to two decimals as 17.35.
        assertEquals("17.35", text(R.id.editIncome));
        click(R.id.buttonCategory);
        pick(R.id.listView, 1);   // Others, Salary, Sales
        pickDate(R.id.textDate, 2020, 2, 29);
        assertEquals("2020/02/29", text(R.id.textDate));
        click(R.id.textTime);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(15, 7);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("15:07 hrs", text(R.id.textTime));
        type(R.id.editDetail, "pay");
        click(R.id.buttonSave);

        assertEquals(str(R.string.message_toast_01), ShadowToast.getTextOfLatestToast());
        assertEquals("Cash Salary 17.35 + pay 29/02/2020 15:07:00", rows(MOVEMENTS));
        // After a save the amount and category reset for the next entry.
        assertEquals("", text(R.id.editIncome));
        assertEquals(str(R.string.spinner_text), text(R.id.buttonCategory));
    }

    @Test
    public void calculatorChainsOperations() {
        open(false, false);
        click(R.id.buttonAddIncome);
        click(R.id.imageCalculator);
        keys("2");
        // The sign key turns 2 into -2, so -2 - 1 = -3.
        click(R.id.buttonSign);
        keys("-1=");   // a negative left operand
        assertEquals("-3", text(R.id.textResult));
        // Pressing x after 12+3 first evaluates the pending sum, showing 15 followed by the new
        // operator.
        keys("C12+3x");
        assertEquals("15x", text(R.id.textResult));
        keys("2=");
        assertEquals("30", text(R.id.textResult));
        // 30 / 4 = 7.5, shown without trailing zeros.
        keys("/4=");
        assertEquals("7.5", text(R.id.textResult));
        click(R.id.buttonSign);
        assertEquals("-7.5", text(R.id.textResult));
        keys("C.00.5.");   // no dot first, no second zero or second dot
        assertEquals("0.5", text(R.id.textResult));
        // Delete drops the last character, so 0.5 becomes 0., then 1-2 makes 0.1 - 2 = -1.9 once
        // the result is accepted.
        click(R.id.imageDelete);
        keys("1-2");
        click(R.id.buttonYes);
        assertEquals("-1.9", text(R.id.editIncome));
    }

    @Test
    public void saveNeedsAmountCategoryAndAccount() {
        // With an empty current account the account check is reached once amount and category are
        // given, so three refusals come in turn: no amount, no category, then the account.
        prefs().edit().putString("current_account", "").commit();
        open(false, true);
        click(R.id.buttonAddIncome);
        click(R.id.buttonSave);
        assertEquals(str(R.string.message_attention_01), text(R.id.textLine1));
        click(R.id.buttonOk);
        type(R.id.editIncome, "5");
        click(R.id.buttonSave);
        assertEquals(str(R.string.message_attention_11), text(R.id.textLine1));
        click(R.id.buttonOk);
        click(R.id.buttonCategory);   // the account "" has none: create them
        click(R.id.buttonOk);
        click(R.id.buttonCategory);
        pick(R.id.listView, 0);
        click(R.id.buttonSave);
        assertEquals(str(R.string.message_attention_24), text(R.id.textLine1));
        click(R.id.buttonOk);
        back();

        click(R.id.buttonAddExpenses);
        type(R.id.editExpense, "5");
        click(R.id.buttonSave);
        // The expense form refuses a missing category with a message of its own, and no movement
        // was written along the way.
        assertEquals(str(R.string.message_attention_02), text(R.id.textLine1));
        assertEquals("", rows(MOVEMENTS));
    }

    @Test
    public void expenseOverTheNegativeLimitWarnsForThatAccountOnly() {
        open(true, true);
        // The Card account is set up with 100 and is already 80 in debt today; another 30 makes 80
        // + 30 = 110, past 100, so the warning quotes both figures.
        card("100");
        new Database(activity).createCategories("Card");
        movement("Card", "Food", "80", "-", "", new Function(activity).getDate(), "10:00:00");
        click(R.id.buttonCurrentAccount);
        pick(R.id.listView, 0);   // Card, Cash, All
        click(R.id.buttonAddExpenses);
        expense("30");
        assertEquals(str(R.string.message_attention_26), text(R.id.textLine1));
        assertEquals(str(R.string.add_balance) + " 110.00\n" + str(R.string.account_text_03) + " 100.00", text(R.id.textLine2));
        click(R.id.buttonOk);

        click(R.id.buttonAccount);
        pick(R.id.listView, 1);
        expense("30");
        assertNull(dialog());
        // The warned expense is still saved, and the same 30 on Cash raises nothing because the
        // warning belongs to the chosen account.
        assertEquals("Card Food 30 -; Cash Food 30 -", rows("SELECT cuenta, categoria, cantidad, signo FROM movimientos WHERE cantidad = 30"));

        // An income of 500 puts Card at 500 - 80 - 30 = 390, so the next expense raises no
        // warning.
        movement("Card", "Salary", "500", "+", "", new Function(activity).getDate(), "11:00:00");
        click(R.id.buttonAccount);
        pick(R.id.listView, 0);   // Card, now in credit: no debt, no warning
        expense("30");
        assertNull(dialog());
    }

    @Test
    public void rateAppPromptAfterTheCountedExpenses() {
        // Starting from 20 counted expenses, the next one shows the prompt; Cancel moves the goal
        // to 40 while the count reaches 21, so the 22nd stays silent.
        prefs().edit().putInt("saved_expenses", 20).commit();
        open(false, false);
        click(R.id.buttonAddExpenses);
        expense("1");
        click(R.id.buttonCancel);
        assertEquals(40, prefs().getInt("goal_to_ask", 0));
        assertEquals(21, prefs().getInt("saved_expenses", 0));
        expense("1");
        assertNull(dialog());

        // From 40 the next expense passes the goal; OK stops further asking and opens the store
        // page for this package.
        prefs().edit().putInt("saved_expenses", 40).commit();
        expense("1");
        click(R.id.buttonOk);
        assertEquals(false, prefs().getBoolean("ask_rate", true));
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void calculatorKeepsThePendingOperation() {
        open(false, false);
        click(R.id.buttonAddIncome);
        click(R.id.imageCalculator);
        keys("12-3");
        // The sign applies to the 3 alone, so 12 - (-3) = 15.
        click(R.id.buttonSign);   // the right operand alone
        keys("=");
        assertEquals("15", text(R.id.textResult));
        keys("/+2=");   // no right operand yet: the new operator takes the place of the first
        assertEquals("17", text(R.id.textResult));
        // Delete removes the fresh operator, so the 3 is appended to 17, giving 173.
        keys("+");
        click(R.id.imageDelete);
        keys("3=");
        assertEquals("173", text(R.id.textResult));
        // Operators run left to right without precedence: (173 + 3) x 2 = 352, not 173 + 6.
        keys("+3x2");
        click(R.id.buttonYes);
        assertEquals("352", text(R.id.editIncome));
    }

    @Test
    public void amountWithoutADigitIsRefused() {
        open(true, true);
        click(R.id.buttonAddExpenses);
        // A lone point holds no digit and is refused like an empty amount on both forms, with no
        // movement written.
        expense(".");
        assertEquals(str(R.string.message_attention_01), attention());
        back();
        click(R.id.buttonAddIncome);
        type(R.id.editIncome, ".");
        click(R.id.buttonCategory);
        pick(R.id.listView, 0);
        click(R.id.buttonSave);
        assertEquals(str(R.string.message_attention_01), attention());
        assertEquals("", rows(MOVEMENTS));
    }
}
