/*
 * Holds the views of one calendar cell together with the date string the cell stands for, and
 * writes formatted values into them. The income and expense texts get a fixed green or red color
 * when their amount is positive and are blanked otherwise. The two extra amount texts are blanked
 * the same way, but their color comes only from their own setters. The cell background, the
 * balance background and the visibility of the whole cell group come from resource ids or
 * visibility constants passed by the caller.
 */
package mic.app.gastosdiarios_clasico.rows;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;

public class RowViewCalendar
{
    /**
     * Used only to look up the fixed income and expense colors.
     */
    private Context context;
    private TextView
        textAlarm,
        textDay,
        textIncome,
        textExpense,
        textAmount1,
        textAmount2,
        textBalance;

    private LinearLayout layoutCell;
    /**
     * The container that setCellVisibility shows or hides; layoutCell only receives the cell
     * background.
     */
    private ViewGroup groupView;
    /**
     * Carried with the cell as plain data; only getDate reads it here.
     */
    private String date;

    public RowViewCalendar(
        Context context,
        String date,
        TextView textAlarm,
        TextView textDay,
        TextView textIncome,
        TextView textExpense,
        TextView textAmount1,
        TextView textAmount2,
        TextView textBalance,
        LinearLayout layoutCell,
        ViewGroup groupView)
    {
        this.context = context;
        this.date = date;
        this.textAlarm = textAlarm;
        this.textDay = textDay;
        this.textIncome = textIncome;
        this.textExpense = textExpense;
        this.textAmount1 = textAmount1;
        this.textAmount2 = textAmount2;
        this.textBalance = textBalance;
        this.layoutCell = layoutCell;
        this.groupView = groupView;
    }

    public String getDate() {
        return date;
    }

    public TextView getTextIncome() { return textIncome; }
    public TextView getTextExpense() { return textExpense; }
    public TextView getTextBalance() { return textBalance; }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTextAlarm(String str) {
        this.textAlarm.setText(str);
    }

    public void setTextDay(String str) {
        this.textDay.setText(str);
    }

    /**
     * The text shows only for a strictly positive amount. Zero or a negative amount clears it and
     * leaves the previous color in place, so amount 0 with "0.00" shows an empty cell.
     */
    public void setTextIncome(String str, double amount)
    {
        if (amount > 0) {
            this.textIncome.setText(str);
            this.textIncome.setTextColor(context.getResources().getColor(R.color.lightGreen));
        }
        else {
            this.textIncome.setText("");
        }
    }

    public void setTextExpense(String str, double amount)
    {
        if (amount > 0) {
            this.textExpense.setText(str);
            this.textExpense.setTextColor(context.getResources().getColor(R.color.lightRed));
        }
        else {
            this.textExpense.setText("");
        }
    }

    public void setTextColorAmount1(int color) {
        this.textAmount1.setTextColor(color);
    }

    public void setTextColorAmount2(int color) {
        this.textAmount2.setTextColor(color);
    }

    /**
     * Same blanking rule as income, but no color is set here; setTextColorAmount1 supplies it.
     */
    public void setTextAmount1(String str, double amount)
    {
        if (amount > 0) {
            this.textAmount1.setText(str);
        }
        else {
            this.textAmount1.setText("");
        }
    }

    public void setTextAmount2(String str, double amount)
    {
        if (amount > 0) {
            this.textAmount2.setText(str);
        }
        else {
            this.textAmount2.setText("");
        }
    }

    /**
     * The text is always set, even when empty, and resource is a resource id handed to
     * setBackgroundResource.
     */
    public void setTextBalance(String str, int resource)
    {
        this.textBalance.setText(str);
        textBalance.setBackgroundResource(resource);
    }

    public void setLayoutBackground(int resource) {
        layoutCell.setBackgroundResource(resource);
    }

    public void setCellVisibility(int visibility) {
        groupView.setVisibility(visibility);
    }

}
