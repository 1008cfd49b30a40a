/*
 * Shows the saved budgets with the amount spent against each for one chosen month, and lets the
 * user page through months and add, edit or delete budgets. onCreateView reads the month and year
 * from preferences. Every month change runs updateBudgets, refreshes the header and list, and
 * stores the month again with saveChanges. updateBudgets runs one SUM query per budget through
 * getTotalSpent and writes each result back with setTotalSpent before the list cursor is reloaded.
 * The dialogs share the fields pointer, period and the spinner views: each dialog fills them and
 * the save or delete handler reads them back.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.adapters.AdapterBudgets;
import mic.app.gastosdiarios_clasico.adapters.AdapterImageText;
import mic.app.gastosdiarios_clasico.analytics.SetAnalytics;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.rows.RowImageText;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentBudgets extends Fragment {

    /**
     * Budget period codes, stored in the periodo column and also used directly as indexes into
     * listPeriods, so their order has to match the entries of the reports_03 array.
     */
    private static final int BUDGET_BY_DAY = 0;
    private static final int BUDGET_BY_PERIOD = 1;
    private static final int BUDGET_BY_WEEK = 2;
    private static final int BUDGET_BY_BIWEEK = 3;
    private static final int BUDGET_BY_MONTH = 4;
    private static final int BUDGET_BY_YEAR = 5;

    /**
     * Set in onAttach. Each dialog method checks isFinishing on it first and shows nothing once
     * the activity is closing.
     */
    private Activity activity;
    private Context context;
    private Function func;
    private SharedPreferences preferences;
    private Database database;
    private CustomDialog dialog;
    private AdapterBudgets adapter;
    /**
     * The list cursor, swapped in updateAdapter. Row clicks move it to the tapped position, and
     * editBudget(false) then reads the budget from it.
     */
    private Cursor cursor;
    private TextView textMonth;
    private TextView spinnerPeriod;
    private TextView spinnerAccount;
    private TextView spinnerCategory;
    private EditText editBudget;
    private ArrayList<String> listPeriods;
    private String accountName;
    private String nameMonth;
    /**
     * The _id of the budget being edited or deleted, taken from the list row id. A new budget sets
     * it to 0, and writeBudget and the delete both use it as it stands.
     */
    private int pointer;
    /**
     * Month from 1 to 12 and year shown in the header, stored by saveChanges and used by
     * getTotalSpent for every budget.
     */
    private int month;
    private int year;
    /**
     * Period code chosen in the open edit dialog. It is set from the row, the default or the
     * period picker, and the save handler reads it.
     */
    private int period;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // context is assigned in onCreateView, which runs before onResume, so it is already set
        // here.
        new SetAnalytics(context,activity,getClass().getSimpleName());
        // Totals are recomputed every time the fragment returns, so movements entered elsewhere
        // show up in the spent amounts.
        updateBudgets();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list cursor goes with the view; onCreateView opens a new one.
        cursor.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_budgets, container, false);
        func = new Function(container.getContext());
        context = container.getContext();
        database = new Database(context);
        dialog = new CustomDialog(context,activity);
        preferences = func.getSharedPreferences();

        // Today's month and year are only defaults, used when no budget month has been saved yet.
        int thisMonth = func.strToInt(func.getMonth(func.getDate()));
        int thisYear = func.strToInt(func.getYear(func.getDate()));
        accountName = preferences.getString("current_account",func.getstr(R.string.cash));
        month = preferences.getInt("budget_number_month",thisMonth);
        year = preferences.getInt("budget_number_year",thisYear);

        // The toolbar image is a static field of ActivityMain. When it is null, no home listener
        // is attached.
        if(ActivityMain.imageToolbar != null){
            final FragmentBudgets budgets = this;
            ActivityMain.imageToolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityMain.goHome(getFragmentManager(),budgets);
                }
            });
        }

        Theme appTheme = new Theme(context,rootView);
        appTheme.setRelativeLayout(R.id.relativeLayoutMain);
        ImageButton buttonLeft = appTheme.setHeaderImageButton(R.id.buttonLeft);
        ImageButton buttonRight = appTheme.setHeaderImageButton(R.id.buttonRight);
        textMonth = appTheme.setCellSunday(R.id.textMonth);
        updateNameMonth();

        // Period names, read as listPeriods.get(period), so position and period code must agree.
        listPeriods = func.getListFromResource(R.array.reports_03);
        // The list is ordered by category, so list positions follow category order, while
        // updateBudgets walks the rows by _id.
        cursor = database.getCursor("SELECT * FROM presupuestos ORDER BY categoria");
        adapter = new AdapterBudgets(context, cursor);
        Button buttonNewBudget = appTheme.setButtonNormal(R.id.buttonNewBudget);
        ListView listBudgets = (ListView) rootView.findViewById(R.id.listBudgets);
        listBudgets.setAdapter(adapter);

        buttonNewBudget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editBudget(true);
            }
        });

        listBudgets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View rowView, int position, long longId) {
                // The edit reads the tapped budget from the list cursor.
                cursor.moveToPosition(position);
                getListActions(rowView, longId);
            }
        });

        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back one month and wraps from month 1 of year Y to month 12 of Y-1.
                // updateNameMonth runs before saveChanges so the stored month name is the new one.
                if (month > 1) month--;
                else {
                    month = 12;
                    year--;
                }
                updateNameMonth();
                updateBudgets();
                saveChanges();
            }
        });

        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes forward one month and wraps from month 12 of year Y to month 1 of Y+1, in
                // the same order of steps as the left button.
                if (month < 12) month++;
                else {
                    month = 1;
                    year++;
                }
                updateNameMonth();
                updateBudgets();
                saveChanges();
            }
        });

        textMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListMonths(textMonth);
            }
        });

        return rootView;
    }

    private void updateNameMonth(){
        // The months array is zero-based, so month 3 takes entry 2 and adds ", " and the year. If
        // month is outside 1 to 12, the previous text stays.
        if(month >= 1 && month <= 12) nameMonth = func.getElementFromResource((month - 1),R.array.months) + ", " + year;
        textMonth.setText(nameMonth);
    }

    /**
     * Month picker for the header. Only the month changes; the year stays as it was.
     */
    private void getListMonths(final TextView textview) {
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
            final List<String> list = getMonths();
            ListView listView = func.createListToChoose(dlg, textview.getText().toString(), list);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Position 0 is the first entry of the months list, hence position + 1.
                    month = position + 1;
                    updateNameMonth();
                    updateBudgets();
                    saveChanges();
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    /**
     * Copies the months string array into a new list for the chooser.
     */
    private ArrayList<String> getMonths() {
        String[] array = getResources().getStringArray(R.array.months);
        ArrayList<String> listMonths = new ArrayList<>();
        Collections.addAll(listMonths, array);
        return listMonths;
    }

    /**
     * The row id is saved in pointer before the dialog opens, so the edit and delete handlers act
     * on that row. Position 0 edits, 1 deletes, and any other position only closes the dialog.
     */
    private void getListActions(final View rowView, final long longId) {
        pointer = (int) longId;
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
            final List<RowImageText> listImageText = func.getListActions(false);
            ListView listView = (ListView) dlg.findViewById(R.id.listView);
            listView.setAdapter(new AdapterImageText(context, listImageText, true));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long longId) {
                    switch (position) {
                        case 0:
                            editBudget(false);
                            break;
                        case 1:
                            deleteBudget(rowView);
                            break;
                    }
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    /**
     * With newBudget true the form starts blank with a monthly period. Otherwise it is filled from
     * the cursor row that the list click positioned.
     */
    private void editBudget(final boolean newBudget) {
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_edit_budget);
            TextView textTitle = dialog.setTitleDialog(R.id.titleDialog);
            editBudget = (EditText) dlg.findViewById(R.id.editAmount);
            spinnerAccount = dialog.setSpinnerDialog(R.id.spinnerAccount);
            spinnerCategory = dialog.setSpinnerDialog(R.id.spinnerCategory);
            spinnerPeriod = dialog.setSpinnerDialog(R.id.spinnerPeriod);
            LinearLayout layoutDate = (LinearLayout) dlg.findViewById(R.id.layoutDate);
            // Budgets here have no date range, so the date row stays hidden.
            layoutDate.setVisibility(View.GONE);
            Button buttonSave = dialog.setButtonDialog(R.id.buttonSave);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
            editBudget.addTextChangedListener(func.getWatcher(editBudget,buttonSave));

            if (newBudget) {
                pointer = 0;
                period = BUDGET_BY_MONTH;
                textTitle.setText(R.string.budget_text_01);
                editBudget.setText("");
                spinnerAccount.setText(accountName);
                spinnerCategory.setText(R.string.spinner_text);
                spinnerPeriod.setText(listPeriods.get(period));
                // Save starts disabled for a new budget because the amount field is empty.
                buttonSave.setEnabled(false);
            } else {
                String account = cursor.getString(cursor.getColumnIndex("cuenta"));
                String category = cursor.getString(cursor.getColumnIndex("categoria"));
                // The stored period code must be a valid index into listPeriods for the next line.
                period = cursor.getInt(cursor.getColumnIndex("periodo"));
                String budget = cursor.getString(cursor.getColumnIndex("presupuesto"));
                textTitle.setText(R.string.budget_text_02);
                editBudget.setText(budget);
                spinnerAccount.setText(account);
                spinnerCategory.setText(category);
                spinnerPeriod.setText(listPeriods.get(period));
            }

            spinnerAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getListAccounts();
                }
            });

            spinnerCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getListCategories();
                }
            });

            spinnerPeriod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getListPeriods();
                }
            });

            buttonSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each of the three checks below that fails shows its own attention dialog and
                    // clears ok. The edit dialog closes in every case, so a rejected entry has to
                    // be entered again.
                    String value = editBudget.getText().toString();
                    String account = spinnerAccount.getText().toString();
                    String category = spinnerCategory.getText().toString();
                    double budget = func.strToDouble(editBudget.getText().toString());
                    boolean ok = true;

                    String dateStart = "";
                    String dateEnd = "";

                    // Anything that strToDouble reads as zero is refused along with an empty
                    // field.
                    if (value.equals("") || func.strToDouble(value) == 0) {
                        dialog.createDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
                        ok = false;
                    }

                    // The category still shows the placeholder text, so none was chosen.
                    if (category.equals(func.getstr(R.string.spinner_text))) {
                        dialog.createDialog(R.string.message_attention_33, "", R.layout.dialog_attention);
                        ok = false;
                    }

                    // Budgets by period are not saved; a dialog saying the feature is in
                    // development is shown.
                    if(period == BUDGET_BY_PERIOD){
                        dialog.dialogDeveloping();
                        ok = false;
                    }

                    if (ok) {
                        // Spent is written as 0.0 and filled in at once by updateBudgets.
                        database.writeBudget(pointer, account, category, period, 0.0, budget, dateStart, dateEnd, false);
                        func.toast(R.string.message_toast_01);
                        updateBudgets();
                    }

                    dlg.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    private void getListCategories() {
        // Categories come from the current accountName, which getListAccounts can change. "-" is
        // the same sign that getTotalSpent filters on.
        final List<String> list = database.getCategories("-",accountName);
        // The "all" entry is added last; getTotalSpent drops the category filter when it sees this
        // text. With that entry alone the account has no categories.
        list.add(func.getstr(R.string.all));

        // An empty account opens the dialog for creating categories instead of the chooser.
        if (list.size() > 1) {
            if (!activity.isFinishing()) {
                final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
                ListView listView = func.createListToChoose(dlg, spinnerCategory.getText().toString(), list);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        spinnerCategory.setText(list.get(position));
                        dlg.dismiss();
                    }
                });

                dlg.show();
            }
        } else dialog.dialogCreateCategories(accountName);
    }

    private void getListAccounts() {
        // Choosing an account is only offered when isPRO is true; otherwise the license dialog is
        // shown.
        if(func.isPRO()){
            if (!activity.isFinishing()) {
                final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
                final List<RowImageText> listImageText = database.getAccountsImagesText();
                // The appended "all" entry makes getTotalSpent leave out the account filter.
                listImageText.add(new RowImageText(func.getstr(R.string.all),R.drawable.acc_cards));

                ListView listView = (ListView) dlg.findViewById(R.id.listView);
                listView.setAdapter(new AdapterImageText(context, listImageText, false));

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // The category list follows accountName, so the category goes back to the
                        // placeholder because the old choice may not exist in the new account.
                        accountName = listImageText.get(position).getText();
                        preferences.edit().putString("account_name",accountName).apply();
                        spinnerAccount.setText(accountName);
                        spinnerCategory.setText(func.getstr(R.string.spinner_text));
                        dlg.dismiss();
                    }
                });

                dlg.show();
            }
        } else dialog.dialogLicenseRequired();
    }

    /**
     * Sets period to the chosen position, which matches the BUDGET_BY_ codes through the shared
     * order.
     */
    private void getListPeriods() {
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
            ListView listView = func.createListToChoose(dlg, listPeriods.get(period), listPeriods);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    period = position;
                    spinnerPeriod.setText(listPeriods.get(position));
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    /**
     * Confirmation dialog. Yes deletes the budget whose _id is in pointer, which getListActions
     * set.
     */
    private void deleteBudget(final View rowView) {
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);
            TextView text = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            text.setText(func.getstr(R.string.message_question_01));
            buttonOk.setText(func.getstr(R.string.button_yes));
            buttonCancel.setText(func.getstr(R.string.button_no));

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    database.delete("presupuestos", "_id = '" + pointer + "'");
                    func.toast(R.string.message_toast_02);
                    dlg.dismiss();

                    // The row plays the delete animation and the list reloads after 500 ms, so the
                    // animation runs on the old row before the list changes.
                    final Animation animation = AnimationUtils.loadAnimation(context, R.anim.delete);
                    rowView.startAnimation(animation);
                    Handler handle = new Handler();
                    handle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateAdapter();
                            animation.cancel();
                        }
                    }, 500);
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    /**
     * Reruns the list query and hands the new cursor to the adapter. The field is replaced too, so
     * later row clicks position the new cursor.
     */
    private void updateAdapter(){
        cursor = database.getCursor("SELECT * FROM presupuestos ORDER BY categoria");
        adapter.changeCursor(cursor);
        adapter.notifyDataSetChanged();
    }

    private void updateBudgets(){
        // A separate cursor, closed at the end, so the list cursor's position is left alone.
        Cursor c = database.getCursor("SELECT * FROM presupuestos ORDER BY _id");
        if(c.moveToFirst()){
            do {
                int id = c.getInt(c.getColumnIndex("_id"));
                String account = c.getString(c.getColumnIndex("cuenta"));
                String category = c.getString(c.getColumnIndex("categoria"));
                int period = c.getInt(c.getColumnIndex("periodo"));
                // This local period hides the field of the same name, so the open dialog's choice
                // is not touched.
                double totalSpent = getTotalSpent(account,category,period);
                database.setTotalSpent(id,totalSpent);
            } while(c.moveToNext());
        }
        c.close();
        updateAdapter();
    }

    private double getTotalSpent(String account, String category, int period){
        // Only the day comes from today, kept within the month; month and year are the ones on
        // screen. Day 5 with month 3 gives "05/03/" followed by the year, day 31 with month 4 "30/04/".
        Calendar calendar = new GregorianCalendar(year, month - 1, 1);
        int d = Math.min(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        String date = func.doubleDigit(d) + "/" + func.doubleDigit(month) + "/" + year;
        // Start and end of that same single day as index strings. Only the BUDGET_BY_PERIOD branch
        // uses them.
        String date1 = func.getDateIdx(date,"00:00:00");
        String date2 = func.getDateIdx(date,"23:59:59");
        // Week and biweek of the built date. Their queries also match the year on screen.
        String week = func.getWeek(date);
        String biweek = func.getBiweek(date);
        String sqlAccount = "";
        String sqlCategory = "";
        double total = 0;

        // Single quotes are doubled so names are safe inside SQL string literals
        if(!account.equals(func.getstr(R.string.all)))
            sqlAccount = " AND cuenta = '" + account.replace("'", "''") + "'";

        if(!category.equals(func.getstr(R.string.all)))
            sqlCategory = " AND categoria = '" + category.replace("'", "''") + "'";

        // Only rows with signo '-' are summed, so only expenses count toward a budget.
        String sql = "SELECT SUM(cantidad) FROM movimientos WHERE signo = '-' " + sqlAccount + sqlCategory;

        // A period code outside these cases adds no date condition, and the sum then covers every
        // date.
        switch (period){
            case BUDGET_BY_DAY:
                sql = sql + " AND fecha = '" + date + "'";
                break;
            case BUDGET_BY_PERIOD:
                sql = sql + " AND fecha_idx BETWEEN '" + date1 + "' AND '" + date2 + "'";
                break;
            case BUDGET_BY_WEEK:
                sql = sql + " AND semana = '" + week + "' AND year = '" + year + "'";
                break;
            case BUDGET_BY_BIWEEK:
                sql = sql + " AND quincena = '" + biweek + "' AND year = '" + year + "'";
                break;
            case BUDGET_BY_MONTH:
                sql = sql + " AND mes = '" + month + "' AND year = '" + year + "'";
                break;
            case BUDGET_BY_YEAR:
                sql = sql + " AND year = '" + year + "'";
                break;
        }

        Cursor cursor = database.getCursor(sql);
        // If no row comes back, total stays 0.
        if(cursor.moveToFirst()) total = cursor.getDouble(0);
        cursor.close();
        return total;
    }

    /**
     * Saves month, year and the display name. onCreateView reads the month and year back the next
     * time the view is built.
     */
    private void saveChanges(){
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("budget_number_month",month);
        edit.putInt("budget_number_year",year);
        edit.putString("budget_name_month",nameMonth);
        edit.apply();
    }

}
