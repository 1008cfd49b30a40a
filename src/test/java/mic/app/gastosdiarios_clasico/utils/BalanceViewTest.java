/*
 * Checks Home's balance panel: the figures it shows in each mode, moving it between the top and
 * bottom frames, and the saved choice surviving a rebuild of Home. panel() reads whichever frame
 * is visible and joins the title and amounts into one string, so each assertion compares a whole
 * row. The data are four Cash movements: +500 and -20 today, and +100 and -1000.5 on 01/01/2020.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;

import static mic.app.gastosdiarios_clasico.activities.UserSteps.*;
import static org.junit.Assert.assertEquals;

/** J-9: the balance panel on Home, its modes and its position. */
@RunWith(RobolectricTestRunner.class)
public class BalanceViewTest {

    /**
     * Both frames are looked up again after Home is rebuilt, because earlier references would
     * point at views that have been replaced.
     */
    private ViewGroup top, bottom;

    // The panel's figures: title, incomes, remainings (when shown), expenses, balance.
    private String panel() {
        // The top frame wins when it is visible; otherwise the bottom frame is read without
        // checking whether it is shown.
        ViewGroup frame = top.getVisibility() == View.VISIBLE ? top : bottom;
        // The remaining figure and its trailing space are added only when layoutRemaining is
        // visible, so the other modes have no double gap.
        String remaining = frame.findViewById(R.id.layoutRemaining).getVisibility() == View.VISIBLE
                ? ((TextView) frame.findViewById(R.id.textRemaining)).getText() + " " : "";
        return ((TextView) frame.findViewById(R.id.textTitle)).getText() + ": " + ((TextView) frame.findViewById(R.id.textIncomes)).getText()
                + " " + remaining + ((TextView) frame.findViewById(R.id.textExpenses)).getText() + " " + ((TextView) frame.findViewById(R.id.textBalance)).getText();
    }

    @Test
    public void modesAndPositionChosenOnThePanel() {
        open(false, false);
        Function func = new Function(activity);
        String today = func.getDate(), month = func.getMonthName(today);
        movement("Cash", "Salary", "500", "+", "", today, "10:00:00");
        movement("Cash", "Food", "20", "-", "", today, "10:00:00");
        movement("Cash", "Salary", "100", "+", "", "01/01/2020", "10:00:00");
        movement("Cash", "Food", "1000.5", "-", "", "01/01/2020", "10:00:00");
        ActivityMain.updateBalance();
        top = activity.findViewById(R.id.frameBalanceTop);
        bottom = activity.findViewById(R.id.frameBalanceBottom);
        // Default mode: month plus remainings, where the remaining is 100 - 1000.5 = -900.50 from
        // earlier months and the balance is -900.50 + 500 - 20 = -420.50.
        assertEquals(month + " + " + str(R.string.remainings) + ": 500.00 -900.50 20.00 -420.50", panel());
        assertEquals(View.GONE, top.getVisibility());

        bottom.findViewById(R.id.textTitle).performClick();
        click(R.id.radioBalance1);
        // Month only: 500 - 20 = 480.00.
        assertEquals(month + ": 500.00 20.00 480.00", panel());
        click(R.id.radioBalance3);
        // All movements: incomes 600.00, expenses 1,020.50, balance -420.50.
        assertEquals(str(R.string.balance_text_3) + ": 600.00 1,020.50 -420.50", panel());

        click(R.id.radioPosition1);
        // Position 1 moves the panel to the top with the same figures, and the bottom frame is
        // hidden.
        assertEquals(View.GONE, bottom.getVisibility());
        assertEquals(str(R.string.balance_text_3) + ": 600.00 1,020.50 -420.50", panel());
        click(R.id.radioPosition2);
        // Back at the bottom, the frame holds exactly one child, so the panel has not been added
        // twice.
        assertEquals(1, bottom.getChildCount());
        assertEquals(View.GONE, top.getVisibility());
        click(R.id.buttonClose);
        // A negative balance is drawn in red.
        assertEquals(activity.getResources().getColor(R.color.red), ((TextView) bottom.findViewById(R.id.textBalance)).getCurrentTextColor());

        // Opening Add Income and returning rebuilds Home, so the frames are fetched again.
        click(R.id.buttonAddIncome);   // Home is built again from the saved choice
        back();
        top = activity.findViewById(R.id.frameBalanceTop);
        bottom = activity.findViewById(R.id.frameBalanceBottom);
        assertEquals(str(R.string.balance_text_3) + ": 600.00 1,020.50 -420.50", panel());
    }
}
