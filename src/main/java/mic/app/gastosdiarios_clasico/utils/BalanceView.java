/*
 * Shows a totals panel for the current account, with income, an optional carry-over, expenses and
 * balance, in one of two host groups. Tapping the title opens a dialog that switches the summing
 * mode and the position. Mode and position are read from shared preferences at construction and
 * written back on each change. Changing position inflates a fresh panel into the chosen group and
 * rebinds the text view fields, so the mode must be applied again afterwards to restore the title
 * and the remainings row, and updateBalance then fills the new views. Totals come from SUM queries
 * on the movements table, filtered by account, sign and, for two of the modes, month and year.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;

public class BalanceView
{
    /**
     * Mode values are stored under "balance_mode" and position values under "balance_position";
     * the two sets share numbers and are told apart only by key.
     */
    private static final int
        BALANCE_SIMPLE = 0,
        BALANCE_REMAININGS = 1,
        BALANCE_ALL_MONTHS = 2,
        POSITION_TOP = 0,
        POSITION_BOTTOM = 1;

    private Activity activity;
    private Context context;
    private Database database;
    private Function func;
    private CustomDialog dialog;
    private SharedPreferences preferences;

    private TextView
        textTitle,
        textIncomes,
        textRemaining,
        textExpenses,
        textBalance;

    private LinearLayout
        layoutRemaining;

    private ViewGroup
        groupTop,
        groupBottom;

    private String
        currentAccount,
        titleBalance;

    /**
     * balanceMode decides which rows the sums cover and whether the carry-over is added;
     * balancePosition decides whether groupTop or groupBottom hosts the panel.
     */
    private int
        balanceMode,
        balancePosition;

    public BalanceView(
        Activity activity,
        Context context,
        ViewGroup groupTop,
        ViewGroup groupBottom)
    {
        this.activity = activity;
        this.context = context;
        this.groupTop = groupTop;
        this.groupBottom = groupBottom;

        database = new Database(context);
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        preferences = func.getSharedPreferences();
        currentAccount = func.getCurrentAccount();

        // When nothing is stored, the panel uses remainings mode at the bottom.
        balanceMode = preferences.getInt("balance_mode", BALANCE_REMAININGS);
        balancePosition = preferences.getInt("balance_position", POSITION_BOTTOM);

        // The text view fields are null until this call inflates the layout.
        update();
    }

    /**
     * The order is required: the position step inflates new views, the mode step sets the title
     * and the remainings visibility on them, and only then are the numbers written.
     */
    public void update()
    {
        setBalancePosition(balancePosition);
        setBalanceMode(balanceMode);

        updateBalance();
    }

    /**
     * Empties the group and inflates a new balance layout, then points every text field and
     * layoutRemaining at the new views, so references to the previous panel are dropped. The
     * title's click listener is attached again on each inflate.
     */
    private void inflate(ViewGroup groupParent)
    {
        View view = activity.getLayoutInflater().inflate(R.layout.balance, null);
        groupParent.removeAllViews();
        groupParent.addView(view);

        Theme appTheme = new Theme(activity, view);

        LinearLayout
            layoutBalance = view.findViewById(R.id.layoutBalance);

        layoutBalance.setBackgroundResource(appTheme.getColorLine());

        appTheme.setTextNormal(R.id.textBalance1);
        appTheme.setTextNormal(R.id.textBalance2);
        appTheme.setTextNormal(R.id.textBalance3);
        appTheme.setTextNormal(R.id.textBalance4);

        appTheme.setLayoutMain(R.id.layoutIncome);
        appTheme.setLayoutMain(R.id.layoutExpense);
        appTheme.setLayoutMain(R.id.layoutResult);
        layoutRemaining = appTheme.setLayoutMain(R.id.layoutRemaining);

        textTitle = appTheme.setCellSunday(R.id.textTitle);
        textIncomes = appTheme.setTextNormal(R.id.textIncomes);
        textRemaining = appTheme.setTextNormal(R.id.textRemaining);
        textExpenses = appTheme.setTextNormal(R.id.textExpenses);
        textBalance = appTheme.setTextNormal(R.id.textBalance);

        textTitle.setClickable(true);
        textTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBalanceMode();
            }
        });
    }

    /**
     * Returns without a dialog when the activity is finishing. The radio buttons start on the
     * stored mode and position, each change applies at once, and Close only dismisses.
     */
    private void setBalanceMode()
    {
        if (activity.isFinishing()) {
            return;
        }

        final Dialog dlg = dialog.buildDialog(R.layout.dialog_balance_mode);
        RadioGroup
                radioMode = (RadioGroup) dlg.findViewById(R.id.radioBalanceMode),
                radioPosition = (RadioGroup) dlg.findViewById(R.id.radioBalancePosition);

        Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);

        dialog.setTitleDialog(R.id.titleDialog2);
        dialog.setRadioButtonDialog(R.id.radioBalance1);
        dialog.setRadioButtonDialog(R.id.radioBalance2);
        dialog.setRadioButtonDialog(R.id.radioBalance3);
        dialog.setRadioButtonDialog(R.id.radioPosition1);
        dialog.setRadioButtonDialog(R.id.radioPosition2);

        switch(balanceMode) {
            case BALANCE_SIMPLE:
                radioMode.check(R.id.radioBalance1);
                break;
            case BALANCE_REMAININGS:
                radioMode.check(R.id.radioBalance2);
                break;
            case BALANCE_ALL_MONTHS:
                radioMode.check(R.id.radioBalance3);
                break;
        }

        switch(balancePosition) {
            case POSITION_TOP:
                radioPosition.check(R.id.radioPosition1);
                break;
            case POSITION_BOTTOM:
                radioPosition.check(R.id.radioPosition2);
                break;
        }

        radioMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioBalance1:
                        setBalanceMode(BALANCE_SIMPLE);
                        break;
                    case R.id.radioBalance2:
                        setBalanceMode(BALANCE_REMAININGS);
                        break;
                    case R.id.radioBalance3:
                        setBalanceMode(BALANCE_ALL_MONTHS);
                        break;
                }

                updateBalance();
            }
        });

        radioPosition.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioPosition1:
                        setBalancePosition(POSITION_TOP);
                        break;
                    case R.id.radioPosition2:
                        setBalancePosition(POSITION_BOTTOM);
                        break;
                }

                // The position change inflated new views, so the mode is applied again to give the
                // new remainings row its visibility.
                setBalanceMode(balanceMode);
                updateBalance();
            }
        });

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        dlg.show();
    }

    /**
     * Saves the mode first, then builds the title from the current date's month name, that name
     * plus the remainings label, or a fixed all-months label. Only remainings mode shows the
     * remainings row. A value outside the three modes is still saved, but it leaves the title and
     * the row as they were.
     */
    private void setBalanceMode(int mode)
    {
        preferences.edit().putInt("balance_mode", mode).apply();
        balanceMode = mode;

        switch(mode) {
            case BALANCE_SIMPLE:
                titleBalance = func.getMonthName(func.getDate());
                layoutRemaining.setVisibility(View.GONE);
                break;
            case BALANCE_REMAININGS:
                titleBalance = func.getMonthName(func.getDate()) + " + " + func.getstr(R.string.remainings);
                layoutRemaining.setVisibility(View.VISIBLE);
                break;
            case BALANCE_ALL_MONTHS:
                titleBalance = func.getstr(R.string.balance_text_3);
                layoutRemaining.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Any value other than POSITION_TOP puts the panel at the bottom.
     */
    private void setBalancePosition(int pos)
    {
        preferences.edit().putInt("balance_position", pos).apply();
        balancePosition = pos;

        if (pos == POSITION_TOP) {
            groupTop.setVisibility(View.VISIBLE);
            groupBottom.setVisibility(View.GONE);
            inflate(groupTop);
        }
        else {
            groupTop.setVisibility(View.GONE);
            groupBottom.setVisibility(View.VISIBLE);
            inflate(groupBottom);
        }
    }

    /**
     * The current account is read again on every call, so an account switch made since
     * construction is used. For example, income 500, remainings 200 and expense 650 give a balance
     * of 50 in green. A balance of 0 is also green; only a negative balance is red. Outside
     * remainings mode the carry-over is 0 and its row is hidden.
     */
    public void updateBalance()
    {
        double remainings = 0;
        currentAccount = func.getCurrentAccount();

        if (balanceMode == BALANCE_REMAININGS) {
            remainings = getRemaining();
        }

        double income = getTotal("+");
        double expense = getTotal("-");
        double balance = income + remainings - expense;

        textTitle.setText(titleBalance);
        textIncomes.setText(func.formatDouble(income));
        textRemaining.setText(func.formatDouble(remainings));
        textExpenses.setText(func.formatDouble(expense));
        textBalance.setText(func.formatDouble(balance));

        if (balance < 0) {
            textBalance.setTextColor(context.getResources().getColor(R.color.red));
        }
        else {
            textBalance.setTextColor(context.getResources().getColor(R.color.green));
        }
    }

    /**
     * The sign argument, "+" or "-", is matched against signo. When the current account equals the
     * "all" label, rows whose category equals the transfer label are left out. All-months mode
     * sums every matching row, while the other two modes keep only the current month and year.
     */
    private double getTotal(String sign)
    {
        String
            sql = "SELECT SUM(cantidad) FROM movimientos",
            transfer = "";

        if (currentAccount.equals(func.getstr(R.string.all))) {
            transfer = " AND categoria <> '" + func.getstr(R.string.dialog_transfer) + "'";
        }

        String
            month = func.getMonth(func.getDate()),
            year = func.getYear(func.getDate());

        if (balanceMode == BALANCE_ALL_MONTHS) {
            sql += " WHERE " + func.getSqlAccount() + " AND signo = '" + sign + "'" + transfer;
        }
        else if (balanceMode == BALANCE_SIMPLE || balanceMode == BALANCE_REMAININGS) {
            sql += " WHERE " + func.getSqlAccount() + " AND mes = '" + month + "' AND year ='" + year + "' AND signo ='" + sign + "'" + transfer;
        }

        // total stays 0 only when the cursor has no row; the cursor is closed before returning.
        Cursor cursor = database.getCursor(sql);
        double total = 0;

        if (cursor.moveToFirst()) {
            total = cursor.getDouble(0);
        }

        cursor.close();
        return total;
    }

    /**
     * The carry-over is the net of everything before the current month: every year below the
     * current one in full, plus the earlier months of the current year. Years above the current
     * one are skipped. An empty year list gives 0.
     */
    private double getRemaining()
    {
        double income = 0;
        double expenses = 0;

        int
            currentYear = func.strToInt(func.getYear(func.getDate())),
            currentMonth = func.strToInt(func.getMonth(func.getDate()));

        List<Integer> years = getYears();
        if (years.size() == 0) {
            return income - expenses;
        }

        for (int y = 0; y < years.size(); y++)
        {
            int year = years.get(y);

            if (year < currentYear) {
                income += getSum(" AND year = '" + year + "' AND signo = '+'");
                expenses += getSum(" AND year = '" + year + "' AND signo = '-'");
            }
            else if (year == currentYear)
            {
                // All twelve months are visited, but only those before currentMonth are queried.
                // With currentMonth 3, months 1 and 2 are added, and in month 1 nothing from the
                // current year is added.
                for (int month = 1; month <= 12; month++)
                {
                    if (month < currentMonth) {
                        income += getSum(" AND year = '" + year + "' AND mes = '" + month + "' AND signo = '+'");
                        expenses += getSum(" AND year = '" + year + "' AND mes = '" + month + "' AND signo = '-'");
                    }
                }
            }
        }

        return income - expenses;
    }

    /**
     * sql is an extra clause that starts with " AND". It is appended after the account filter and
     * the transfer exclusion, so each call sums one sign over one year or one month.
     */
    private double getSum(String sql)
    {
        String
            select = "SELECT SUM(cantidad) FROM movimientos WHERE",
            transfer = "";

        double value = 0;

        if (currentAccount.equals(func.getstr(R.string.all))) {
            transfer = " AND categoria <> '" + func.getstr(R.string.dialog_transfer) + "'";
        }

        Cursor cursor = database.getCursor(select + " " + func.getSqlAccount() + transfer + sql);

        if (cursor.moveToFirst()) {
            value = cursor.getDouble(0);
        }

        cursor.close();
        return value;
    }

    /**
     * Converts the stored year strings to ints in the descending order the database returns;
     * getRemaining gives the same sum in any order.
     */
    private List<Integer> getYears()
    {
        List<String> years1 = database.getYears("DESC");
        List<Integer> years2 = new ArrayList<Integer>();

        for (String value : years1) {
            years2.add(func.strToInt(value));
        }

        return years2;
    }

}
