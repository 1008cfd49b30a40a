/*
 * Robolectric tests of the home screen, driven through the UserSteps helpers. They cover the
 * balances for one account and for "All", and the mode switch that shows or hides the account
 * chooser. They also check that each listed home button opens its screen and comes back, that a
 * free start gets the licence dialog, and that leaving with two backs writes the automatic backup.
 * Each test calls open itself, so it picks its own pair of flags.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Function;

import static mic.app.gastosdiarios_clasico.activities.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J-7, J-8 and the navigation from Home. */
@RunWith(RobolectricTestRunner.class)
public class FragmentHomeTest {

    @Test
    public void allAccountsBalanceLeavesTransfersOut() {
        open(true, true);
        card("");
        String today = new Function(activity).getDate(), transfer = str(R.string.dialog_transfer);
        // Salary 500 into Cash, then a transfer pair of 50 out of Cash and into Card with the same
        // detail and time, then Food 120 from Card.
        movement("Cash", "Salary", "500", "+", "", today, "10:00:00");
        movement("Cash", transfer, "50", "-", "t", today, "11:00:00");
        movement("Card", transfer, "50", "+", "t", today, "11:00:00");
        movement("Card", "Food", "120", "-", "", today, "12:00:00");

        click(R.id.buttonCurrentAccount);
        pick(R.id.listView, 0);   // Card, Cash, All
        // For Card alone the incoming transfer counts as income: 50 in, 120 out, 50 - 120 = -70.
        assertEquals("50.00 120.00 -70.00", text(R.id.textIncomes) + " " + text(R.id.textExpenses) + " " + text(R.id.textBalance));

        click(R.id.buttonCurrentAccount);
        pick(R.id.listView, 2);
        assertEquals(str(R.string.all), text(R.id.buttonCurrentAccount));
        assertEquals(str(R.string.all), prefs().getString("current_account", ""));
        // Under All both legs of the transfer are left out: 500 in, 120 out, balance 380.
        assertEquals("500.00 120.00 380.00", text(R.id.textIncomes) + " " + text(R.id.textExpenses) + " " + text(R.id.textBalance));
        click(R.id.buttonAddIncome);   // a movement goes to the first account, not to "All"
        assertEquals("Card", text(R.id.buttonAccount));
    }

    @Test
    public void screenModeSwitchShowsAndHidesTheAccountChoice() {
        open(true, false);
        card("");
        // With this start the current-account chooser stays hidden until the mode switch.
        assertEquals(View.GONE, view(R.id.buttonCurrentAccount).getVisibility());

        click(R.id.imageCertificate);
        assertEquals(str(R.string.message_question_15), text(R.id.textBody));
        click(R.id.buttonOk);
        // Confirming question 15 stores is_screen_pro as si and shows the chooser; the account
        // then picked in it is stored in current_account.
        assertEquals("si", prefs().getString("is_screen_pro", ""));
        assertEquals(View.VISIBLE, view(R.id.buttonCurrentAccount).getVisibility());
        click(R.id.buttonCurrentAccount);
        pick(R.id.listView, 0);
        assertEquals("Card", prefs().getString("current_account", ""));

        click(R.id.imageCertificate);
        assertEquals(str(R.string.message_question_16), text(R.id.textBody));
        click(R.id.buttonOk);
        assertEquals(View.GONE, view(R.id.buttonCurrentAccount).getVisibility());
        // Confirming question 16 hides the chooser again and resets current_account to the cash
        // account's name.
        assertEquals(str(R.string.cash), prefs().getString("current_account", ""));
    }

    @Test
    public void everyHomeButtonOpensItsScreenAndIconOrBackReturnHome() {
        open(true, true);
        for (int button : new int[]{R.id.buttonAddIncome, R.id.buttonAddExpenses, R.id.buttonMovementList, R.id.buttonReportsByDate,
                R.id.buttonReportsByCategory, R.id.buttonAgenda, R.id.buttonBudgets, R.id.buttonAccountBalances,
                R.id.buttonFrequentRecords, R.id.buttonSettings}) {
            String title = text(button);   // each button shows its screen's title
            click(button);
            assertEquals(title, ((TextView) activity.findViewById(R.id.textTitle)).getText().toString());
            // A null lookup shows the home layout was replaced, not just covered.
            assertNull(activity.findViewById(R.id.buttonAddIncome));
            // A screen that opens a dialog on arrival has it dismissed before the toolbar icon is
            // tapped.
            if (dialog() != null) dialog().dismiss();
            click(R.id.imageApp);
            assertTrue(activity.findViewById(R.id.buttonAddIncome).isShown());

            // Each button is opened a second time to check that the back key also returns home.
            click(button);
            back();
            assertTrue(activity.findViewById(R.id.buttonAddIncome).isShown());
        }
    }

    @Test
    public void freeUserGetsTheLicenceDialogForAccountsAndProScreens() {
        open(false, true);
        for (int button : new int[]{R.id.buttonCurrentAccount, R.id.buttonReportsByCategory, R.id.buttonAgenda, R.id.buttonBudgets, R.id.buttonAccountBalances}) {
            click(button);
            // Each of these buttons stops at the licence message, and cancelling leaves home on
            // screen.
            assertEquals(str(R.string.message_license_required), text(R.id.textBody));
            click(R.id.buttonCancel);
            assertTrue(activity.findViewById(R.id.buttonAddIncome).isShown());
        }
        // The account choice was never reached, so current_account still holds the cash account.
        assertEquals(str(R.string.cash), prefs().getString("current_account", ""));
    }

    @Test
    public void twoBacksOnHomeLeaveWithTheAutomaticBackup() {
        open(false, false);
        prefs().edit().putString("backup_automatic", "si").commit();
        back();
        // The first back only shows toast 10 and keeps the activity.
        assertEquals(str(R.string.message_toast_10), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        back();
        assertTrue(activity.isFinishing());
        // The second back finishes the activity; the whole directory listing must be exactly one
        // name, backup_ then 14 digits then .db, so exactly one backup file is there.
        assertTrue(java.util.Arrays.toString(new Function(activity).createAppDirectory().list()).matches("\\[backup_\\d{14}\\.db]"));
    }
}
