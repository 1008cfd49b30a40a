/*
 * Drives the account screen through the app's UI under Robolectric, from a Cash account whose
 * income of 100 and expense of 30 leave a balance of 70. The cases create, rename, delete, inspect
 * and transfer between accounts using helper steps for clicks, typing and list picks. They then
 * check both the shown texts and the rows of the cuentas, movimientos, categorias, automaticas and
 * registros tables. The fixture writes its movements straight to storage before the screen is
 * clicked open, so the balances the screen shows must be computed when it opens.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Function;

import static mic.app.gastosdiarios_clasico.activities.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentAccountsTest {

    /**
     * Shared by the cases to write movements and raw rows straight into storage, bypassing the
     * forms.
     */
    private Database database;

    // Cash holds 100 of income and 30 of expenses; the screen opens from Home with the licence.
    @Before
    public void openAccounts() {
        open(true, false);
        database = new Database(activity);
        database.writeMovement(0, "Cash", "Food", "30", "-", "", "16/02/2025", "10:00:00");
        database.writeMovement(0, "Cash", "Salary", "100", "+", "", "15/02/2025", "10:00:00");
        click(R.id.buttonAccountBalances);
    }

    /**
     * Opens the new-account form, types only the name and saves, leaving every other field as the
     * form presents it; since account rows are ordered by name, "Bank" then sits before "Cash".
     */
    private void newAccount(String name) {
        click(R.id.buttonNewAccount);
        type(R.id.editName, name);
        click(R.id.buttonSave);
    }

    // Taps an account row (ordered by name) and chooses edit (0), delete (1) or details (2).
    private void action(int row, int action) {
        pick(R.id.listAccounts, row);
        pick(R.id.listView, action);
    }

    @Test
    public void openRecomputesBalancesAndNewAccountIsListed() {
        // The total and the Cash row both show 100 - 30 = 70 with two decimals.
        assertEquals("70.00", text(R.id.textTotalBalance));
        assertEquals("70.00", text(R.id.textAccount));
        // The query yields 1 only when all three stored sums match, so the balance is checked in
        // storage and not only on screen.
        assertEquals("1", rows("SELECT ingresos = 100 AND gastos = 30 AND saldo = 70 FROM cuentas WHERE cuenta = 'Cash'"));

        newAccount("Bank");
        // An account saved with only a name gets the stored defaults listed here, and the list
        // grows to two rows.
        assertEquals("Bank Income + cash no", rows("SELECT cuenta, tipo, signo, icono, limite_positivo FROM cuentas WHERE cuenta = 'Bank'"));
        assertEquals(2, ((ListView) view(R.id.listAccounts)).getCount());
    }

    @Test
    public void saveRefusesDuplicateQuoteLeadingSpaceAndZeroLimit() {
        // Each refusal leaves the form open, so each retry retypes only the name; the refusals
        // come in order for a taken name, a quote, a leading space, then a positive limit of zero.
        click(R.id.buttonNewAccount);
        type(R.id.editName, "Cash");
        click(R.id.buttonSave);
        assertEquals(activity.getString(R.string.message_attention_14), attention());
        type(R.id.editName, "O'Hara");
        click(R.id.buttonSave);
        assertEquals(activity.getString(R.string.message_attention_27), attention());
        type(R.id.editName, " Bank");
        click(R.id.buttonSave);
        assertEquals(activity.getString(R.string.message_attention_31), attention());
        type(R.id.editName, "Bank");
        click(R.id.checkLimitPositive);
        type(R.id.editLimitPositive, "0");
        click(R.id.buttonSave);
        assertEquals(activity.getString(R.string.message_attention_01), attention());
        // After four refusals only the fixture account exists.
        assertEquals("Cash", rows("SELECT cuenta FROM cuentas"));

        // With a limit of 500 the same form saves, storing the limit flag and its maximum.
        type(R.id.editLimitPositive, "500");
        click(R.id.buttonSave);
        assertEquals("Bank si 500", rows("SELECT cuenta, limite_positivo, maximo_positivo FROM cuentas WHERE cuenta = 'Bank'"));
    }

    @Test
    public void renameCarriesToTheOtherTables() {
        // One automatic entry and one record point at Cash, so the rename can be seen reaching
        // those tables too.
        database.getWritableDatabase().execSQL("INSERT INTO automaticas (titulo, cuenta, categoria) VALUES ('Rent', 'Cash', 'Home')");
        database.getWritableDatabase().execSQL("INSERT INTO registros (automatica, cuenta, categoria) VALUES (1, 'Cash', 'Home')");
        newAccount("Savings");
        // By name the rows are Cash, Savings, so row 0 edits Cash.
        action(0, 0);
        assertEquals("Cash", text(R.id.editName));
        type(R.id.editName, "Wallet");
        click(R.id.buttonSave);
        // The rename runs behind a progress dialog; the loop yields so the worker thread can
        // advance and drains the main looper until the dialog closes, otherwise the queries below
        // would still see the old name.
        Dialog progress = dialog();
        while (progress != null && progress.isShowing()) {
            Thread.yield();
            ShadowLooper.idleMainLooper();
        }

        assertEquals("Savings; Wallet", rows("SELECT cuenta FROM cuentas ORDER BY cuenta"));
        // No table may keep the old name; the union returns nothing only when all four are clear.
        assertEquals("", rows("SELECT cuenta FROM categorias WHERE cuenta = 'Cash' UNION SELECT cuenta FROM movimientos WHERE cuenta = 'Cash'"
                + " UNION SELECT cuenta FROM automaticas WHERE cuenta = 'Cash' UNION SELECT cuenta FROM registros WHERE cuenta = 'Cash'"));
        // Both fixture movements plus the inserted automatic entry and record now carry the new
        // name, giving 2 1 1.
        assertEquals("2 1 1", rows("SELECT (SELECT COUNT(*) FROM movimientos WHERE cuenta = 'Wallet'),"
                + " (SELECT COUNT(*) FROM automaticas WHERE cuenta = 'Wallet'), (SELECT COUNT(*) FROM registros WHERE cuenta = 'Wallet')"));
        assertFalse(rows("SELECT categoria FROM categorias WHERE cuenta = 'Wallet'").isEmpty());
        // The current-account preference follows the rename, and the total stays 70 since only
        // names changed.
        assertEquals("Wallet", new Function(activity).getCurrentAccount());
        assertEquals("70.00", text(R.id.textTotalBalance));
    }

    @Test
    public void deleteTakesTheMovementsOnlyWhenTicked() {
        newAccount("Bank");
        database.writeMovement(0, "Bank", "Salary", "5", "+", "", "15/02/2025", "10:00:00");
        // By name the rows are Bank, Cash, so row 0 deletes Bank; without the tick the account
        // goes but its movement of 5 stays.
        action(0, 1);
        assertEquals(activity.getString(R.string.message_attention_25), text(R.id.textMessage1));
        click(R.id.buttonOk);
        // Advancing the main looper one second lets the deletion posted after OK run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Cash", rows("SELECT cuenta FROM cuentas"));
        assertEquals("1", rows("SELECT COUNT(*) FROM movimientos WHERE cuenta = 'Bank'"));

        // Cash is now row 0; ticking the box also drops its movements and categories, leaving the
        // list empty.
        action(0, 1);
        click(R.id.checkDelete);
        click(R.id.buttonOk);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", rows("SELECT cuenta FROM cuentas"));
        assertEquals("0 0", rows("SELECT (SELECT COUNT(*) FROM movimientos WHERE cuenta = 'Cash'), (SELECT COUNT(*) FROM categorias WHERE cuenta = 'Cash')"));
        assertEquals(0, ((ListView) view(R.id.listAccounts)).getCount());
    }

    @Test
    public void detailsShowTheSumsOfTodayWeekMonthAndYear() {
        // The only expense dated today is 12, so columns 1 and 4 both show 12 and the day's
        // balance is 0 - 12 = -12.
        database.writeMovement(0, "Cash", "Food", "12", "-", "", new Function(activity).getDate(), "09:00:00");
        action(0, 2);
        assertEquals("Cash", text(R.id.textAccountName));
        assertEquals("12.00", text(R.id.details_expenses_1));
        assertEquals("12.00", text(R.id.details_expenses_4));
        assertEquals("0.00", text(R.id.details_incomes_1));
        assertEquals("-12.00", text(R.id.details_balance_1));
        assertEquals(activity.getString(R.string.account_text_04), text(R.id.textName1));
    }

    @Test
    public void transferChecksSourceTargetAndFundsThenWritesTwoMovements() {
        newAccount("Bank");
        click(R.id.buttonTransfer);
        // The checks are met one at a time: no source, no target, the same account on both sides,
        // then 71 from Cash, which holds only 70.
        type(R.id.editAmount, "71");
        click(R.id.buttonOk);
        assertEquals(activity.getString(R.string.message_attention_16), attention());
        click(R.id.buttonSource);
        // The picker lists Bank, Cash, so row 1 makes Cash the source and later row 0 makes Bank
        // the target.
        pick(R.id.listView, 1);
        click(R.id.buttonOk);
        assertEquals(activity.getString(R.string.message_attention_17), attention());
        click(R.id.buttonTarget);
        pick(R.id.listView, 1);
        click(R.id.buttonOk);
        assertEquals(activity.getString(R.string.message_attention_18), attention());
        click(R.id.buttonTarget);
        pick(R.id.listView, 0);
        click(R.id.buttonOk);
        assertEquals(activity.getString(R.string.message_attention_32), attention());
        // Refusals write nothing: only the two fixture movements exist.
        assertEquals("2", rows("SELECT COUNT(*) FROM movimientos"));

        type(R.id.editAmount, "70");
        click(R.id.buttonOk);
        assertEquals(activity.getString(R.string.message_toast_01), ShadowToast.getTextOfLatestToast());
        // Moving 70 gives Cash a minus movement and Bank a plus one, both sharing one fecha_idx;
        // the total stays 70, Bank's stored balance becomes 70 and no dialog remains open.
        assertEquals("Cash - 1; Bank + 1", rows("SELECT cuenta, signo, cantidad = 70 FROM movimientos WHERE categoria = 'Transfer' ORDER BY signo DESC"));
        assertEquals("1", rows("SELECT COUNT(DISTINCT fecha_idx) FROM movimientos WHERE categoria = 'Transfer'"));
        assertEquals("70.00", text(R.id.textTotalBalance));
        assertEquals("1", rows("SELECT SUM(saldo = 70) FROM cuentas WHERE cuenta = 'Bank'"));
        assertTrue(dialog() == null);
    }

    @Test
    public void recycledRowShowsOneLimitBar() {
        newAccount("Bank");
        ListView list = view(R.id.listAccounts);
        // Binds row 0, then passes that same view as the recycled view for row 1, as a scrolling
        // list does.
        android.view.View row = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, row, list);   // the row scrolled away and bound to the other account
        // The limit-bar container must hold one child after rebinding, so binding a recycled row
        // has to replace its bar rather than add another.
        assertEquals(1, ((android.view.ViewGroup) row.findViewById(R.id.frameLayout)).getChildCount());
    }

    // Home, then down twice: Cash (Bank, Cash, Wallet) is chosen, and the list scrolls Wallet in.
    @Test
    public void editOpensTheChosenAccountAndRefusesATakenName() {
        newAccount("Bank");
        newAccount("Wallet");
        keyboard(R.id.listAccounts, KeyEvent.KEYCODE_MOVE_HOME, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER);
        pick(R.id.listView, 0);
        assertEquals("Cash", text(R.id.editName));
        // Bank already names another account, so the save is refused and all three names stay as
        // they were.
        type(R.id.editName, "Bank");
        click(R.id.buttonSave);
        assertEquals(activity.getString(R.string.message_attention_14), attention());
        assertEquals("Bank; Cash; Wallet", rows("SELECT cuenta FROM cuentas ORDER BY cuenta"));
    }
}
