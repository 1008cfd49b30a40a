/*
 * Shows income and expense totals for the current account, grouped by one date unit: a single day,
 * a date range, the days of a month, the weeks, half-months or months of a year, or all years. The
 * result appears as a list with totals, a graph and a spreadsheet export. The chosen period and
 * type pick a search bar in updateToolBar and one report method. That method clears the shared
 * lists, queries the movimientos table through getCursor or getSum, folds the rows into listSimple
 * or listDouble, and hands them to one of the two update methods. Those fill the list adapter, the
 * export lists and the static graph series, and resultRefresh shows the totals that sum
 * accumulated. Selections go to shared preferences through saveChanges and come back in
 * onCreateView; tapping a grouped row opens a dialog listing the movements behind it.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityGraph;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.adapters.AdapterList;
import mic.app.gastosdiarios_clasico.adapters.AdapterReportsDouble;
import mic.app.gastosdiarios_clasico.adapters.AdapterReportsSimple;
import mic.app.gastosdiarios_clasico.analytics.SetAnalytics;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileShare;
import mic.app.gastosdiarios_clasico.rows.RowExport;
import mic.app.gastosdiarios_clasico.rows.RowReportDouble;
import mic.app.gastosdiarios_clasico.rows.RowReportSimple;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.EditRecords;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * A support-library fragment whose state lives in the public fields below and in shared
 * preferences. onAttach must run before onCreateView, because the dialog helper is built with the
 * activity it stores.
 */
public class FragmentReportByDate extends Fragment {

    // types of report by date
    private static final int REPORT_BY_DAY = 0;
    /**
     * With REPORT_BY_DAY above, these values are positions in listPeriods, read from
     * R.array.reports_02. The saved period picks the button label by index, so the array's order
     * must follow these values; updateToolBar and dialogDetail switch on them.
     */
    private static final int REPORT_BY_PERIOD = 1;
    private static final int REPORT_DAILY = 2;
    private static final int REPORT_WEEKLY = 3;
    private static final int REPORT_BIWEEKLY = 4;
    private static final int REPORT_MONTHLY = 5;
    private static final int REPORT_YEARLY = 6;
    
    /**
     * Type 0 shows incomes and expenses side by side. The other types, written as the bare
     * literals 1 and 2 throughout, show only '+' or only '-' rows, as getSign maps them. The value
     * is also a position in listTypes.
     */
    private static final int DOUBLE_REPORT = 0;

    // data for the graph
    private static List<String> listLabels = new ArrayList<>();
    /**
     * Graph series, static so the static getters at the end can hand them out, and shared by every
     * instance. Two-column reports add one label and one value to each series per row.
     * Single-column reports add each row's value to only one series. clearVariables empties all
     * three at the start of each report.
     */
    private static List<Double> listIncomes = new ArrayList<>();
    private static List<Double> listExpenses = new ArrayList<>();

    private View view;
    private Context context;
    private Function func;
    private Theme appTheme;
    private CustomDialog dialog;
    private Database database;
    /**
     * The report cursor that getString, getInteger and getDouble read from. getCursor and getSum
     * close the previous one before each new query, and onStop closes whatever is left.
     */
    private Cursor cursor;
    private SharedPreferences preferences;
    private Activity activity;

    private ListView listReport;
    /**
     * Rows for the list: listSimple serves single-column reports and the one-day report,
     * listDouble serves two-column reports. After clearVariables only the list matching the report
     * is filled.
     */
    private List<RowReportSimple> listSimple = new ArrayList<>();
    private List<RowReportDouble> listDouble = new ArrayList<>();
    /**
     * Export data built from the same rows: listCSV holds string arrays and listExport typed rows,
     * both numbered from 1. The export button passes both to FileShare.
     */
    private List<String[]> listCSV = new ArrayList<>();
    private List<RowExport> listExport = new ArrayList<>();
    /**
     * Labels for the type and period buttons, loaded from string arrays in onCreateView and
     * indexed by type and period.
     */
    private List<String> listTypes = new ArrayList<>();
    private List<String> listPeriods = new ArrayList<>();

    private TextView textDate, textMonth, textYear1, textYear2, textPeriod, textBalance,
            textIncome, textExpense;
    private Button buttonPeriod, buttonType, buttonGraph, buttonExport;
    /**
     * The search bar currently inside frameSearch, kept so updateToolBar can remove it before
     * inflating the next one.
     */
    private View searchView;
    /**
     * Set by each report method: titleGraph goes to preferences for the graph screen, and
     * sheetName names the exported sheet.
     */
    private String titleGraph, sheetName;

    /**
     * Current type and period; saveChanges stores both and onCreateView restores them.
     */
    public int type = 0;
    public int period = 0;
    /**
     * getListMonths sets month to position + 1 with no leading zero, e.g. "3", which is compared
     * with the mes column. monthName is the matching display name.
     */
    public String monthName, month;
    /**
     * date1 is the day of the one-day report in dd/mm/yyyy form, as dialogDate parses and rebuilds
     * it. year1 belongs to the daily report, while year2 is shared by the weekly, biweekly and
     * monthly reports. realDate is scratch space for dialogDate.
     */
    public String date1, realDate, year1, year2;
    /**
     * datePeriod1 and datePeriod2 bound the period report, in the same dd/mm/yyyy form. sqlCode
     * holds the last statement built by getCursor, and the detail dialog hands it to EditRecords.
     */
    public String datePeriod1, datePeriod2, sqlCode;
    /**
     * Running totals for the report being built: sum raises them, resultRefresh shows them and
     * clearVariables zeroes them.
     */
    public double totalIncome = 0, totalExpenses = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here because onCreateView builds the dialog helper with it, and the click
        // handlers check whether it is finishing.
        activity = getActivity();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the last report cursor; the next report opens a fresh one.
        if (cursor != null) {cursor.close();}
    }

    @Override
    public void onResume() {
        super.onResume();
        // context is assigned in onCreateView, which runs before onResume.
        new SetAnalytics(context, activity, getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_reports, container, false);
        context = container.getContext();
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        database = new Database(context);
        appTheme = new Theme(context, view);
        preferences = func.getSharedPreferences();
        // Each saved value falls back to one derived from today's date from func.getDate(). Type
        // and period fall back to two columns by day, so a first run shows today's movements.
        date1 = preferences.getString("report_date_date", func.getDate());
        monthName = preferences.getString("report_date_month_name", func.getMonthName(date1));
        month = preferences.getString("report_date_month_number", func.getMonth(date1));
        year1 = preferences.getString("report_date_year1", func.getYear(date1));
        year2 = preferences.getString("report_date_year2", func.getYear(date1));
        type = preferences.getInt("report_date_type", DOUBLE_REPORT);
        period = preferences.getInt("report_date_period", REPORT_BY_DAY);
        datePeriod1 = preferences.getString("report_date_period_1", func.getDate());
        datePeriod2 = preferences.getString("report_date_period_2", func.getDate());

        // set event to image in toolbar
        if (ActivityMain.imageToolbar != null && !func.isTabletLandscape()) {
            // Outside tablet landscape, the toolbar image acts as a home button and hands this
            // fragment to ActivityMain.goHome.
            final Fragment date = FragmentReportByDate.this;
            ActivityMain.imageToolbar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ActivityMain.goHome(getFragmentManager(), date);
                }
            });
        }

        TextView textAccount = appTheme.setTextNormal(R.id.textAccountName);
        textAccount.setText(func.getCurrentAccount());
        appTheme.setRelativeLayout(R.id.relativeLayoutMain);
        // Button labels are taken from these arrays by position, so the saved type and period must
        // stay within their sizes.
        listTypes = func.getListFromResource(R.array.reports_01);
        listPeriods = func.getListFromResource(R.array.reports_02);

        LinearLayout layoutToolBar = view.findViewById(R.id.layoutToolBar);
        layoutToolBar.setBackgroundResource(appTheme.getToolBarBackground());

        buttonType = appTheme.setSpinner(R.id.buttonType);
        buttonPeriod = appTheme.setSpinner(R.id.buttonPeriod);
        listReport = view.findViewById(R.id.listReport);
        textIncome = appTheme.setTotalText(R.id.textIncome);
        textExpense = appTheme.setTotalText(R.id.textExpense);
        textBalance = appTheme.setTotalText(R.id.textBalance);
        buttonGraph = appTheme.setButtonNormal(R.id.buttonGraph);
        buttonExport = appTheme.setButtonNormal(R.id.buttonExport);

        buttonType.setText(listTypes.get(type));
        buttonPeriod.setText(listPeriods.get(period));

        // Both buttons stay disabled until a report yields rows; the update methods then enable
        // them. When the pro screen check fails, export is made INVISIBLE, which hides it but
        // keeps its space.
        buttonGraph.setEnabled(false);
        buttonExport.setEnabled(false);
        if (!func.isScreenPRO()) { buttonExport.setVisibility(View.INVISIBLE);}

        // Builds the search bar for the saved period and runs the first report, so every view
        // above must already exist.
        updateToolBar();

        listReport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long _id) {
                // The tapped position indexes the row list of the current report inside
                // dialogDetail.
                dialogDetail(position);
            }
        });

        // click on type
        buttonType.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Picking a type sets the label, rebuilds the search bar and the report through
                // updateToolBar, then saves. The guard skips the dialog while the activity is
                // closing.
                if (!activity.isFinishing()) {
                    final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
                    ListView listChoice = func.createListToChoose(dlg, listTypes.get(type), listTypes);

                    listChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            type = position;
                            buttonType.setText(listTypes.get(position));
                            updateToolBar();
                            saveChanges();
                            dlg.dismiss();
                        }
                    });

                    dlg.show();
                }

            }
        });

        // click in period
        buttonPeriod.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (!activity.isFinishing()) {
                    final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
                    // A new period needs a different search bar, which is why updateToolBar runs
                    // rather than a single report method.
                    ListView listChoice = func.createListToChoose(dlg, listPeriods.get(period), listPeriods);

                    listChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            period = position;
                            buttonPeriod.setText(listPeriods.get(position));
                            updateToolBar();
                            saveChanges();
                            dlg.dismiss();
                        }
                    });

                    dlg.show();
                }

            }
        });

        // click on graph button
        buttonGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The graph screen gets its title and report kind through preferences. The last
                // report's data sits in the static series returned by the getters at the end of
                // this class.
                preferences.edit().putString("title_graph", titleGraph).apply();
                preferences.edit().putString("type_graph", "reports_by_date").apply();

                startActivity(new Intent(context, ActivityGraph.class));
                getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        // click on export excel button
        buttonExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // create object
                FileShare fileShare = new FileShare(context, activity);
                // Exports the current report: the sheet name, the period, and the CSV and export
                // rows built by the last update method. For the one-day report each CSV row has a
                // fifth field holding the movement's detail.
                fileShare.setFileExcelFromReportByDate(sheetName, period, listCSV, listExport);
            }
        });

        return view;
    }

    private void updateToolBar() {

        // The old bar is removed, one matching the period is inflated into frameSearch and wired,
        // then that period's report runs.
        ViewGroup searchViewHolder = view.findViewById(R.id.frameSearch);

        if (searchView != null) {
            searchViewHolder.removeView(searchView);
        }

        switch (period) {

            // by date
            case REPORT_BY_DAY:

                // Inflated without a parent and added to the holder before its text view is looked
                // up and styled.
                searchView = getActivity().getLayoutInflater().inflate(R.layout.search_3, null);
                searchViewHolder.addView(searchView);

                textDate = appTheme.setDateTime(R.id.textDate);
                textDate.setText(func.getDateToDisplay(date1));

                // Runs after the date text is set, so the shown date and the report both come from
                // date1.
                reportByDay();

                // date
                textDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogDate(textDate, REPORT_BY_DAY);
                    }
                });

                break;

            // by period
            case REPORT_BY_PERIOD:

                searchView = getActivity().getLayoutInflater().inflate(R.layout.search_1, null);
                searchViewHolder.addView(searchView);

                // The period text is filled by reportByPeriod itself, which keeps it in step after
                // the period dialog's OK.
                textPeriod = appTheme.setDateTime(R.id.textPeriod);

                reportByPeriod();

                // dialog period
                textPeriod.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogPeriod();
                    }
                });

                break;

            // daily
            case REPORT_DAILY:

                // The daily report filters by month and year1, so each gets a picker. Changing
                // either reruns only dailyReport, since the bar stays the same.
                searchView = getActivity().getLayoutInflater().inflate(R.layout.search_2, null);
                searchViewHolder.addView(searchView);

                textMonth = appTheme.setDateTime(R.id.textMonth);
                textYear1 = appTheme.setDateTime(R.id.textYear1);
                textMonth.setText(monthName);
                textYear1.setText(year1);

                dailyReport();

                // month
                textMonth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getListMonths(textMonth);
                    }
                });

                // year
                textYear1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getListYears(textYear1, REPORT_DAILY);
                    }
                });

                break;

            // weekly
            case REPORT_WEEKLY:

                searchView = getActivity().getLayoutInflater().inflate(R.layout.search_3, null);
                searchViewHolder.addView(searchView);

                // search_3 is reused here: its date text view shows year2, and tapping it opens a
                // list of database years instead of a calendar.
                textYear2 = appTheme.setDateTime(R.id.textDate);
                textYear2.setText(year2);

                weeklyReport();

                // year
                textYear2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getListYears(textYear2, REPORT_WEEKLY);
                    }
                });

                break;

            // biweekly
            case REPORT_BIWEEKLY:

                // Same bar as the weekly report. year2 is shared, so a year picked in the weekly,
                // biweekly or monthly report carries over to the other two.
                searchView = getActivity().getLayoutInflater().inflate(R.layout.search_3, null);
                searchViewHolder.addView(searchView);

                textYear2 = appTheme.setDateTime(R.id.textDate);
                textYear2.setText(year2);

                biweeklyReport();

                // year
                textYear2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getListYears(textYear2, REPORT_BIWEEKLY);
                    }
                });

                break;

            // monthly
            case REPORT_MONTHLY:

                searchView = getActivity().getLayoutInflater().inflate(R.layout.search_3, null);
                searchViewHolder.addView(searchView);

                textYear2 = appTheme.setDateTime(R.id.textDate);
                textYear2.setText(year2);

                monthlyReport();

                // year
                textYear2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getListYears(textYear2, REPORT_MONTHLY);
                    }
                });

                break;

            // yearly
            case REPORT_YEARLY:

                // The yearly report has no filter: the old bar was already removed above and none
                // is added.
                yearlyReport();
                break;
        }
    }

    // report by date
    private void reportByDay() {

        // Each movement of date1 becomes its own row, with its categoria as concept and its
        // detalle kept for the export. For types 1 and 2 the query returns rows of one sign only.
        clearVariables();
        sheetName = func.getstr(R.string.report_title_per_day);
        titleGraph = sheetName + " - " + func.getDateToDisplay(date1);

        switch (type) {
            case DOUBLE_REPORT: cursor = getCursor("AND fecha = '" + date1 + "' ORDER BY fecha_idx"); break;
            case 1: cursor = getCursor("AND fecha = '" + date1 + "' AND signo = '+' ORDER BY fecha_idx"); break;
            case 2: cursor = getCursor("AND fecha = '" + date1 + "' AND signo = '-' ORDER BY fecha_idx"); break;
        }

        // Rows are not grouped here; the totals still accumulate one movement at a time through
        // sum.
        if (cursor.moveToFirst()) {
            do {
                String sign = getString("signo");
                double amount = getDouble("cantidad");
                sum(sign, amount);
                listSimple.add(new RowReportSimple(getString("categoria"), "", date1, sign, amount, getString("detalle")));
            } while (cursor.moveToNext());
        }

        updateListReportSimple();
        // Set after the update method, which enables the graph when rows exist. As a result the
        // one-day report never offers a graph, while export stays available.
        buttonGraph.setEnabled(false);
    }

    // report by period
    private void reportByPeriod() {

        textPeriod.setText(func.getDateToDisplay(datePeriod1) + " " + func.getstr(R.string.to) + " " + func.getDateToDisplay(datePeriod2));
        // These locals shadow the field date1 and hold fecha_idx bounds running from the first
        // second of the first day to the last second of the last day. That way BETWEEN includes
        // both end days in full.
        String date1 = func.getDateIdx(datePeriod1, "00:00:00");
        String date2 = func.getDateIdx(datePeriod2, "23:59:59");

        sheetName = func.getstr(R.string.report_title_by_period);
        titleGraph = sheetName + " - " + func.getDateToDisplay(datePeriod1) + " " + func.getstr(R.string.to) + " " + func.getDateToDisplay(datePeriod2);
        // Cleared after the titles are set; the fill methods below add rows to the emptied lists.
        clearVariables();

        switch (type) {
            case DOUBLE_REPORT:
                cursor = getCursor("AND fecha_idx BETWEEN '" + date1 + "' AND '" + date2 + "' ORDER BY fecha_idx");
                // A period report groups by day, so it shares the daily fill methods with
                // dailyReport.
                dailyReportDouble();
                break;
            case 1:
                cursor = getCursor("AND fecha_idx BETWEEN '" + date1 + "' AND '" + date2 + "' AND signo = '+' ORDER BY fecha_idx");
                dailyReportSimple();
                break;
            case 2:
                cursor = getCursor("AND fecha_idx BETWEEN '" + date1 + "' AND '" + date2 + "' AND signo = '-' ORDER BY fecha_idx");
                dailyReportSimple();
                break;
        }
    }

    // daily report of a month
    private void dailyReport() {

        clearVariables();
        sheetName = func.getstr(R.string.report_title_daily);
        titleGraph = sheetName + " - " + monthName + " " + year1;

        if (type == DOUBLE_REPORT) {
            // Ordering by fecha_idx keeps the grouped days in date order, and the month filter
            // uses the unpadded number held in month.
            cursor = getCursor("AND mes = '" + month + "' AND year = '" + year1 +"' ORDER BY fecha_idx, signo");
            dailyReportDouble();
        }
        else {
            cursor = getCursor("AND mes = '" + month + "' AND year = '" + year1 +"' AND signo = '" + getSign() +"' ORDER BY fecha_idx");
            dailyReportSimple();
        }
    }

    // simple report
    private void dailyReportSimple() {

        // Groups movements by their fecha value. searchSimple returns the position of a row keyed
        // by that date, or -1; a hit adds the amount to that row, a miss appends a new row.
        // Example: 50 and 30 on the same day give one row of 80.
        if (cursor.moveToFirst()) {
            do {
                String date = getString("fecha");
                String sign = getString("signo");
                double amount = getDouble("cantidad");
                sum(sign, amount);

                int index = searchSimple(date);
                if (index == -1) {
                    listSimple.add(new RowReportSimple(date, func.getDay(date), date, sign, amount, ""));
                }
                else {
                    RowReportSimple row = listSimple.get(index);
                    row.setAmount(row.getAmount() + amount);
                    listSimple.set(index, row);
                }

            } while (cursor.moveToNext());
        }

        updateListReportSimple();
    }

    // report two columns
    private void dailyReportDouble() {

        // Each movement counts as income or expense by its sign and is merged into its day's row,
        // keyed by the complete date from func.getCompleteDate. Example: +100 and -40 on one day
        // give a row with income 100 and expense 40.
        if (cursor.moveToFirst()) {
            do {
                double income = 0, expense = 0;
                String date = getString("fecha");
                String sign = getString("signo");
                String completeDate = func.getCompleteDate(date);
                double amount = getDouble("cantidad");
                sum(sign, amount);
                if (sign.equals("+")) { income = amount;}
                else {expense = amount;}

                int index = searchDouble(completeDate);
                if (index == -1) {
                    listDouble.add(new RowReportDouble(completeDate, func.getDay(date), date,
                            func.getstr(R.string.incomes), income, func.getstr(R.string.expenses), expense));
                }
                else {
                    RowReportDouble row = listDouble.get(index);
                    if (sign.equals("+")) { row.setIncome(row.getIncome() + amount);}
                    else {row.setExpense(row.getExpense() + amount);}
                    listDouble.set(index, row);
                }

            }while (cursor.moveToNext());
        }

        updateListReportDouble();
    }

    // weekly report
    private void weeklyReport() {

        clearVariables();
        sheetName = func.getstr(R.string.report_title_weekly);
        titleGraph = sheetName + " - " + func.getWeekPeriod(date1) + " " + year2;

        if (type == DOUBLE_REPORT) { weeklyReportDouble(year2);}
        else {weeklyReportSimple(year2);}
    }

    // simple weekly report
    private void weeklyReportSimple(String year) {

        // Week numbers come from the semana column. searchSimple looks rows up by the unpadded
        // week, while the two-digit form becomes the row's date, which the sort below and
        // dialogDetail both use.
        cursor = getCursor("AND year ='" + year + "' AND signo = '" + getSign() + "' ORDER BY fecha_idx");

        if (cursor.moveToFirst()) {
            do {
                String date = getString("fecha");
                String period = func.getWeekPeriod(date);
                String week = String.valueOf(getInteger("semana"));
                String week2 = func.doubleDigit(getInteger("semana"));
                String sign = getString("signo");
                double amount = getDouble("cantidad");
                sum(sign, amount);

                int index = searchSimple(week);
                if (index == -1) {
                    RowReportSimple row = new RowReportSimple(period, week, week2, sign, amount, "");
                    row.setIndex("label");
                    listSimple.add(row);
                }
                else {
                    RowReportSimple row = listSimple.get(index);
                    row.setAmount(row.getAmount() + amount);
                    listSimple.set(index, row);
                }

            } while (cursor.moveToNext());
        }

        // sort list
        Collections.sort(listSimple, new Comparator<RowReportSimple>() {
            @Override
            public int compare(RowReportSimple item1, RowReportSimple item2) {
                // Week dates are two-digit strings, so text order equals number order: "02" sorts
                // before "10", whereas "2" would sort after "10".
                String date1 = item1.getDate(), date2 = item2.getDate();
                return date1.compareToIgnoreCase(date2);
            }
        });

        updateListReportSimple();
    }

    // two columns weekly report
    private void weeklyReportDouble(String year) {

        // Both signs come from one query. Grouping and sorting follow weeklyReportSimple, and each
        // movement is added to the income or the expense side of its week's row.
        cursor = getCursor("AND year ='" + year + "' ORDER BY fecha_idx, signo");

        if (cursor.moveToFirst()) {
            do {
                double income = 0;
                double expense = 0;
                String date = getString("fecha");
                String period = func.getWeekPeriod(date);
                String week = String.valueOf(getInteger("semana"));
                String week2 = func.doubleDigit(getInteger("semana"));
                String sign = getString("signo");
                double amount = getDouble("cantidad");
                sum(sign, amount);

                if (sign.equals("+")) {income = amount;}
                else {expense = amount;}

                int index = searchDouble(week);
                if (index == -1) {
                    RowReportDouble row = new RowReportDouble(period, week, week2, func.getstr(R.string.incomes),
                            income, func.getstr(R.string.expenses), expense);
                    row.setIndex("label");
                    listDouble.add(row);
                }
                else {
                    RowReportDouble row = listDouble.get(index);
                    if (sign.equals("+")) { row.setIncome(row.getIncome() + amount);}
                    else {row.setExpense(row.getExpense() + amount);}
                    listDouble.set(index, row);
                }

            } while (cursor.moveToNext());
        }

        // sort list
        Collections.sort(listDouble, new Comparator<RowReportDouble>() {
            @Override
            public int compare(RowReportDouble item1, RowReportDouble item2) {
                String date1 = item1.getDate(), date2 = item2.getDate();
                return date1.compareToIgnoreCase(date2);
            }
        });

        updateListReportDouble();
    }

    // biweekly report
    private void biweeklyReport() {

        clearVariables();
        sheetName = func.getstr(R.string.report_title_biweekly);
        // getBiweek turns date1's half-month number into its label for the title.
        titleGraph = sheetName + " - " + getBiweek(date1) + " " + year2;

        if (type == DOUBLE_REPORT) { biweeklyReportDouble(year2);}
        else {biweeklyReportSimple(year2);}
    }

    /**
     * func.getBiweek gives a 1-based half-month number as text. Subtracting 1 makes it an index
     * into the year's label list, so "3" picks the label at index 2.
     */
    private String getBiweek(String fecha) {

        int biweek = func.strToInt(func.getBiweek(fecha)) - 1;
        List<String> list = func.getBiweeks(func.getYear(fecha));

        return list.get(biweek);
    }

    // simple biweekly report
    private void biweeklyReportSimple(String stringYear) {

        // Builds two rows for each entry of the months array: days 1 to 15, and day 16 to the
        // month's end. Each total comes from its own SUM query rather than from reading movements
        // one by one. The month number i counts from 1 alongside the names.
        String sign = getSign();
        String[] array = context.getResources().getStringArray(R.array.months);
        int i = 1;

        for (String month : array) {

            String date1 = "01/" + func.doubleDigit(i) + "/" + stringYear;
            String date2 = "16/" + func.doubleDigit(i) + "/" + stringYear;
            // The second half's end comes from the calendar: for 16/02/2024, getLastDayOfMonth
            // gives 29, so the label reads " (16-29)".
            String first = " (1-15)", second = " (16-" + getLastDayOfMonth(date2) +")";
            double totalAmount1 = getTotalBiweek(date1, sign);
            double totalAmount2 = getTotalBiweek(date2, sign);

            // The row's date is the half-month number from func.getBiweek, which dialogDetail
            // later matches against the quincena column.
            listSimple.add(new RowReportSimple(month + first, cutMonth(month) + first, func.getBiweek(date1), sign, totalAmount1, ""));
            listSimple.add(new RowReportSimple(month + second, cutMonth(month) + second, func.getBiweek(date2), sign, totalAmount2, ""));
            sum(sign, totalAmount1);
            sum(sign, totalAmount2);

            i++;
        }

        // Walks backward so that removing an empty half-month does not shift rows still to be
        // checked.
        for (int p = listSimple.size(); p > 0; p--) {
            RowReportSimple row = listSimple.get(p - 1);
            if (row.getAmount() == 0) { listSimple.remove(p - 1);}
        }

        updateListReportSimple();
    }

    // two columns biweekly report
    private void biweeklyReportDouble(String stringYear) {

        String[] array = context.getResources().getStringArray(R.array.months);
        int i = 1;

        for (String month : array) {

            String date1 = "01/" + func.doubleDigit(i) + "/" + stringYear;
            String date2 = "16/" + func.doubleDigit(i) + "/" + stringYear;
            String first = " (1-15)", second = " (16-" + getLastDayOfMonth(date2) +")";
            // Four SUM queries per month, one per half and sign; each one replaces the field
            // cursor.
            double totalIncome1 = getTotalBiweek(date1, "+");
            double totalIncome2 = getTotalBiweek(date2, "+");
            double totalExpenses1 = getTotalBiweek(date1, "-");
            double totalExpenses2 = getTotalBiweek(date2, "-");

            listDouble.add(new RowReportDouble(month + first, cutMonth(month) + first, func.getBiweek(date1),
                    func.getstr(R.string.incomes), totalIncome1, func.getstr(R.string.expenses), totalExpenses1));

            listDouble.add(new RowReportDouble(month + second, cutMonth(month) + second, func.getBiweek(date2),
                    func.getstr(R.string.incomes), totalIncome2, func.getstr(R.string.expenses), totalExpenses2));

            sum("+", totalIncome1);
            sum("+", totalIncome2);
            sum("-", totalExpenses1);
            sum("-", totalExpenses2);

            i++;
        }

        // A half-month is dropped only when both of its sides are zero.
        for (int p = listDouble.size(); p > 0; p--) {
            RowReportDouble row = listDouble.get(p - 1);
            if (row.getIncome() == 0 && row.getExpense() == 0) { listDouble.remove(p - 1);}
        }

        updateListReportDouble();
    }

    // return the total of the biweek
    private double getTotalBiweek(String date, String sign) {

        // SUM without GROUP BY returns a single row, so moveToFirst finds it whenever the query
        // succeeds. amount starts at 0 for the case where it does not.
        double amount = 0;
        String biweek = func.getBiweek(date);
        String year = func.getYear(date);
        // The result cursor is stored in the field, so the next getSum or getCursor call closes
        // it.
        cursor = getSum("AND year ='" + year + "' AND quincena = '" + biweek + "' AND signo ='" + sign +"'");

        if (cursor.moveToFirst()) { amount = cursor.getDouble(0);}

        return amount;
    }

    // monthly report
    private void monthlyReport() {

        clearVariables();
        sheetName = func.getstr(R.string.report_title_monthly);
        titleGraph = sheetName + " - " + year2;

        if (type == DOUBLE_REPORT) { monthlyReportDouble(year2); }
        else { monthlyReportSimple(year2); }
    }

    // simple monthly report
    private void monthlyReportSimple(String stringYear) {

        // One row per month is seeded first, with dates "1" to "12", so each movement only adds to
        // an existing row. The mes column must hold 1 to 12, because mes - 1 indexes the months
        // array.
        cursor = getCursor("AND year ='" + stringYear + "' AND signo ='" + getSign() + "' ORDER BY mes");
        String[] months = context.getResources().getStringArray(R.array.months);

        for (int i = 0; i < 12; i++) {
            listSimple.add(new RowReportSimple(months[i], months[i], String.valueOf(i + 1), "", 0, ""));
        }

        if (cursor.moveToFirst()) {
            do {
                int month = getInteger("mes");
                String sign = getString("signo");
                double amount = getDouble("cantidad");
                sum(sign, amount);
                RowReportSimple row;

                int index = searchSimple(months[month - 1]);
                if (index > -1) {
                    row = listSimple.get(index);
                    // Seeded rows start with an empty sign. Copying the movement's sign lets
                    // updateListReportSimple place the amount in the right column and lets
                    // dialogDetail filter by it.
                    row.setSign(sign);
                    row.setAmount(row.getAmount() + amount);
                    listSimple.set(index, row);
                }

            } while (cursor.moveToNext());
        }

        // Months with nothing recorded are dropped, walking backward so that removals do not skip
        // rows.
        for (int i = listSimple.size(); i > 0; i--) {
            RowReportSimple row = listSimple.get(i - 1);
            if (row.getAmount() == 0) { listSimple.remove(i - 1);}
        }

        updateListReportSimple();
    }

    // two columns monthly report
    private void monthlyReportDouble(String stringYear) {

        // Same seeding as monthlyReportSimple, but with both signs in one query ordered by month.
        cursor = getCursor("AND year ='" + stringYear + "' ORDER BY mes, signo");
        String[] months = context.getResources().getStringArray(R.array.months);

        for (int d = 0; d < 12; d++) {
            listDouble.add(new RowReportDouble(months[d], months[d], String.valueOf(d + 1),
                    func.getstr(R.string.incomes), 0, func.getstr(R.string.expenses), 0));
        }

        if (cursor.moveToFirst()) {
            do {
                int month = getInteger("mes");
                String sign = getString("signo");
                double amount = getDouble("cantidad");
                sum(sign, amount);
                RowReportDouble row;

                // Example: a row with mes 3, sign '-' and amount 20 adds 20 to the expense side of
                // the third month's row.
                int index = searchDouble(months[month - 1]);
                if (index > -1) {
                    row = listDouble.get(index);
                    if (sign.equals("+")) { row.setIncome(row.getIncome() + amount); }
                    else { row.setExpense(row.getExpense() + amount);}
                    listDouble.set(index, row);
                }

            } while (cursor.moveToNext());
        }

        // A month stays in the list when either side is non-zero.
        for (int i = listDouble.size(); i > 0; i--) {
            RowReportDouble row = listDouble.get(i - 1);
            if (row.getIncome() == 0 && row.getExpense() == 0) { listDouble.remove(i - 1);}
        }

        updateListReportDouble();
    }

    // annual report
    private void yearlyReport() {

        clearVariables();
        // One row per year, so there is no year filter; the title also serves as the sheet name.
        titleGraph = func.getstr(R.string.report_title_yearly);
        sheetName = titleGraph;

        if (type == DOUBLE_REPORT) {yearlyReportDouble();}
        else { yearlyReportSimple(); }
    }

    // simple yearly report
    private void yearlyReportSimple() {

        // Years come from the database in ascending order, and each gets one SUM query for the
        // selected sign. Years whose total is not above zero are left out.
        ArrayList<String> years = database.getYears("ASC");

        for (int i = 0; i < years.size(); i++) {

            String year = years.get(i);
            cursor = getSum("AND year ='" + year + "' AND signo = '" + getSign() + "'");

            if (cursor.moveToFirst()) {
                double amount = cursor.getDouble(0);

                if (amount > 0) {

                    // getSign() is '+' or '-' here, because the simple path runs only for types 1
                    // and 2.
                    sum(getSign(), amount);
                    listSimple.add(new RowReportSimple(years.get(i), years.get(i), year, getSign(), amount, ""));
                }
            }
        }

        updateListReportSimple();
    }

    // yearly two columns report
    private void yearlyReportDouble() {

        // Two SUM queries per year, one per sign. The second query closes the first one's cursor,
        // so income must be read before it runs.
        ArrayList<String> years = database.getYears("ASC");

        for (int i = 0; i < years.size(); i++) {

            String year = years.get(i);
            double income = 0, expense = 0;

            cursor = getSum("AND year = '" + year + "' AND signo = '+'");
            if (cursor.moveToFirst()) { income = cursor.getDouble(0); }

            cursor = getSum("AND year = '" + year + "' AND signo = '-'");
            if (cursor.moveToFirst()) { expense = cursor.getDouble(0); }

            // Zero totals still pass through sum, where they leave the totals unchanged.
            sum("+", income);
            sum("-", expense);
            // A year is listed when either side is positive, so income 0 with expense 300 still
            // gives a row.
            if (income > 0 || expense > 0) {
                listDouble.add(new RowReportDouble(years.get(i), years.get(i), year,
                        func.getstr(R.string.incomes), income, func.getstr(R.string.expenses), expense));
            }
        }

        updateListReportDouble();
    }

    /**
     * Linear search by each row's index value, returning the first match or -1. It runs once per
     * cursor row, so its cost grows with the list.
     */
    private int searchSimple(String element) {

        for (int i = 0; i < listSimple.size(); i++) {

            RowReportSimple row = listSimple.get(i);
            String index = row.getIndex();

            if (index.equals(element)){return i;}
        }
        return -1;
    }

    /**
     * Same search as searchSimple, over the two-column rows.
     */
    private int searchDouble(String element) {

        for (int i = 0; i < listDouble.size(); i++) {

            RowReportDouble row = listDouble.get(i);
            String index = row.getIndex();
            if (index.equals(element)){return i;}
        }
        return -1;
    }

    // get sign depend of variable type
    private String getSign() {

        // Returns '*' for the two-column type; only types 1 and 2 give a sign that can match the
        // signo column.
        String signo = "*";
        if (type == 1) {signo = "+";}
        else if (type == 2) {signo = "-";}

        return signo;
    }

    /**
     * Picks the month of the daily report. The choice is stored as position + 1, so January is "1"
     * with no leading zero. The report reruns directly because the search bar does not change.
     */
    public void getListMonths(final TextView textView) {

        if (!activity.isFinishing()) {

            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
            final List<String> list = func.getListFromResource(R.array.months);
            ListView listChoice = func.createListToChoose(dlg, textView.getText().toString(), list);

            listChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    month = String.valueOf(position + 1);
                    monthName = list.get(position);
                    textView.setText(monthName);
                    dailyReport();

                    saveChanges();
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    // get a list with all years of the database
    private void getListYears(final TextView textView, final int typeList) {

        // As with the other dialogs, nothing is built while the activity is finishing.
        if (!activity.isFinishing()) {

            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
            // The picker lists the newest year first, while the yearly report lists years in
            // ascending order.
            final List<String> list = database.getYears("DESC");
            ListView listChoice = func.createListToChoose(dlg, textView.getText().toString(), list);

            listChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    String year = list.get(position);
                    textView.setText(year);

                    // typeList tells which year field and report the choice belongs to: the daily
                    // report has its own year1, while the weekly, biweekly and monthly reports
                    // share year2.
                    if (typeList == REPORT_DAILY) {
                        year1 = year;
                        dailyReport();
                    }
                    else if (typeList == REPORT_WEEKLY) {
                        year2 = year;
                        weeklyReport();
                    }
                    else if (typeList == REPORT_BIWEEKLY) {
                        year2 = year;
                        biweeklyReport();
                    }
                    else if (typeList == REPORT_MONTHLY) {
                        year2 = year;
                        monthlyReport();
                    }

                    saveChanges();
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    // detail dialog, click on item in list
    private void dialogDetail(int position) {

        // One-day rows are single movements, stored in listSimple whatever the type, and they open
        // no detail. For every other period the tapped position indexes listDouble for type 0 and
        // listSimple otherwise, matching the list on screen.
        if (period != REPORT_BY_DAY) {

            double balance;
            String date, where_sign = "", sql = "";

            // The shown balance is income minus expense for a two-column row, or the amount for a
            // single-column row, whose sign also narrows the detail query.
            if (type == DOUBLE_REPORT) {
                RowReportDouble row = listDouble.get(position);
                date = row.getDate();
                balance = row.getIncome() - row.getExpense();
            }
            else {
                RowReportSimple row = listSimple.get(position);
                date = row.getDate();
                balance = row.getAmount();
                where_sign = "AND signo = '" + row.getSign() + "'";
            }

            // Each period turns the row's date value back into a filter: a fecha for period and
            // daily rows, a week, half-month or month number together with year2, or a year.
            switch (period) {

                // by period
                case REPORT_BY_PERIOD:
                    sql = "AND fecha = '" + date + "'";
                    break;

                // daily
                case REPORT_DAILY:
                    sql = "AND fecha = '" + date + "'";
                    break;

                // weekly
                case REPORT_WEEKLY:

                    // Week dates are two-digit, but the filter compares semana with the plain
                    // number: "05" becomes "5", while "12" stays as it is.
                    if (date.substring(0, 1).equals("0") && date.length() == 2) {
                        date = date.substring(1, 2);
                    }
                    sql = "AND semana = '" + date + "' AND year = '" + year2 + "'";
                    break;

                // biweekly
                case REPORT_BIWEEKLY:
                    sql = "AND quincena = '" + date + "' AND year = '" + year2 + "'";
                    break;

                // monthly
                case REPORT_MONTHLY:
                    sql = "AND mes = '" + date + "' AND year = '" + year2 + "'";
                    break;

                // yearly
                case REPORT_YEARLY:
                    sql = "AND year = '" + date + "'";
                    break;
            }

            if (!activity.isFinishing()) {

                // modal window
                final Dialog dlg = dialog.buildDialog(R.layout.dialog_list_detail);
                ListView listDetail = dlg.findViewById(R.id.listDetail);
                final TextView textTotal = dialog.setTotalText(R.id.textTotal);
                Button buttonExport = dialog.setButtonDialog(R.id.buttonExport);
                Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);
                if (!func.isScreenPRO()) { buttonExport.setVisibility(View.INVISIBLE);}

                // show the balance of the selected row
                textTotal.setText(func.formatDouble(balance));

                // create cursor
                final Cursor cursor = getCursor(sql + where_sign + " ORDER BY fecha_idx, signo");
                // The detail cursor is a local rather than the field, so report queries never
                // close it; the list adapter owns it until the dialog is dismissed.
                final AdapterList adapterList = new AdapterList(context, cursor, 0);
                listDetail.setAdapter(adapterList);

                listDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View rowView, int position, long longId) {
                        // sqlCode at this point holds the statement built by the getCursor call
                        // for this detail list; EditRecords receives it with the tapped row's id.
                        EditRecords editRecords = new EditRecords(activity, context, rowView, adapterList, sqlCode, longId);
                        editRecords.setTextTotal(textTotal, getSign());
                        editRecords.dialogList();
                    }
                });

                // With no movements, export is disabled and the list stays empty.
                if (cursor.getCount() == 0) { buttonExport.setEnabled(false);}

                // click on export button
                buttonExport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // create object. An edit gives the list a new cursor and closes the
                        // first one, so the list's own cursor is exported.
                        FileShare fileShare = new FileShare(context, activity);
                        fileShare.setFileExcelFromMovementList(adapterList.getCursor());
                    }
                });

                buttonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dlg.dismiss();
                    }
                });

                // The list's cursor is closed however the dialog goes: Close, back or a tap outside.
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        adapterList.getCursor().close();
                    }
                });

                dlg.show();
            }
        }
    }

    // dialog to select a period
    private void dialogPeriod() {

        // Edits the period bounds. dialogDate saves each picked date at once, but the report
        // reruns only on OK, so after Cancel the new bounds still apply to the next run.
        if (!activity.isFinishing()) {

            final Dialog dlg = dialog.buildDialog(R.layout.dialog_period);
            dialog.setTextDialog(R.id.text1);
            dialog.setTextDialog(R.id.text2);
            final TextView textDate1 = dialog.setDateTimeDialog(R.id.textDate1);
            final TextView textDate2 = dialog.setDateTimeDialog(R.id.textDate2);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            textDate1.setText(func.getDateToDisplay(datePeriod1));
            textDate2.setText(func.getDateToDisplay(datePeriod2));

            // date1 click
            textDate1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogDate(textDate1, REPORT_BY_PERIOD);
                }
            });

            // date2 click
            textDate2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // REPORT_BY_PERIOD + 1 is a marker that dialogDate reads as the end date, not
                    // a period value.
                    dialogDate(textDate2, REPORT_BY_PERIOD + 1);
                }
            });

            // ok button
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // reportByPeriod reads datePeriod1 and datePeriod2 and refreshes the period
                    // text itself.
                    reportByPeriod();
                    dlg.dismiss();
                }
            });

            // cancel button
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    // dialog to select a date
    private void dialogDate(final TextView textView, final int position) {

        // position chooses which date the picker edits: REPORT_BY_PERIOD for the start,
        // REPORT_BY_PERIOD + 1 for the end, and any other value for date1.
        if (!activity.isFinishing()) {

            final Dialog dlg = dialog.buildDialog(R.layout.dialog_date);
            final DatePicker datePicker = dlg.findViewById(R.id.datePicker);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            // date is in format dd/mm/yyyy
            if (position == REPORT_BY_PERIOD) { realDate = datePeriod1;}
            else if (position == REPORT_BY_PERIOD + 1) { realDate = datePeriod2;}
            else {realDate = date1;}

            // Parses dd/mm/yyyy by fixed positions, so dates must be zero-padded. "07/03/2024"
            // gives year 2024, month 2 (the picker counts months from 0) and day 7.
            int year = func.strToInt(realDate.substring(6, 10));
            int month = func.strToInt(realDate.substring(3, 5)) - 1;
            int day = func.strToInt(realDate.substring(0, 2));

            datePicker.updateDate(year, month, day);

            // ok button
            buttonOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    int year = datePicker.getYear();
                    // Converted back to a 1-based month for the text form, so picking 7 March 2024
                    // rebuilds "07/03/2024".
                    int month = datePicker.getMonth() + 1;
                    int day = datePicker.getDayOfMonth();

                    // prepare real date with format dd/mm/yyyy
                    realDate = func.doubleDigit(day) + "/" + func.doubleDigit(month) + "/" + String.valueOf(year);

                    textView.setText(func.getDateToDisplay(realDate));

                    if (position == REPORT_BY_PERIOD) { datePeriod1 = realDate;}
                    else if (position == REPORT_BY_PERIOD + 1) { datePeriod2 = realDate;}
                    else {
                        // Only the one-day date reruns a report here; period dates wait for the
                        // period dialog's OK.
                        date1 = realDate;
                        reportByDay();
                    }

                    saveChanges();
                    dlg.dismiss();
                }
            });

            // cancel button
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    // get data from cursor
    private String getString(String colName) {return cursor.getString(cursor.getColumnIndex(colName));}
    /**
     * These read the named column from the field cursor's current row. The cursor must be
     * positioned on a row, and the column must exist in its result.
     */
    private int getInteger(String colName) {return cursor.getInt(cursor.getColumnIndex(colName));}
    private double getDouble(String colName) { return cursor.getDouble(cursor.getColumnIndex(colName));}

    // open cursor
    private Cursor getCursor(String sql) {

        // When the account selection is the "all" entry, rows whose categoria equals the transfer
        // label are left out of the query.
        String transfer = "";
        if (func.getCurrentAccount().equals(func.getstr(R.string.all))) {
            transfer = " AND categoria <> '" + func.getstr(R.string.dialog_transfer) + "'";
        }

        // The caller's fragment is appended after the account condition, so it must start with AND
        // or ORDER BY. The full statement is also kept in sqlCode. The field cursor, already read,
        // is closed before the next query, here and in getSum.
        if (cursor != null) {cursor.close();}
        sqlCode = "SELECT * FROM movimientos WHERE " + func.getSqlAccount() + transfer + " " + sql;
        return database.getCursor(sqlCode);
    }

    // get sum
    private Cursor getSum(String sql) {

        // Builds a one-row SUM over cantidad with the same account and transfer conditions. The
        // transfer condition is appended again after the caller's fragment, so the fragment must
        // end in a condition, never in ORDER BY.
        String transfer = "";
        if (func.getCurrentAccount().equals(func.getstr(R.string.all))) {
            transfer = " AND categoria <> '" + func.getstr(R.string.dialog_transfer) + "'";
        }

        if (cursor != null) {cursor.close();}
        return database.getCursor("SELECT SUM(cantidad) FROM movimientos WHERE " + func.getSqlAccount() + transfer + " " + sql + transfer);
    }

    // sum the totals, for calculate global balance, income and expenses
    private void sum(String signo, double amount) {

        // Any sign other than '+' counts as an expense, including an empty sign or '*'.
        if (signo.equals("+")) { totalIncome = totalIncome + amount;}
        else { totalExpenses = totalExpenses + amount;}
    }

    // return the last day of the month
    public int getLastDayOfMonth(String fecha) {

        // Parses dd/mm/yyyy by position and asks Calendar for the month's length: "16/02/2023"
        // gives 28, "16/02/2024" gives 29, "16/04/2024" gives 30.
        int day = func.strToInt(fecha.substring(0, 2));
        int month = func.strToInt(fecha.substring(3, 5)) - 1;
        int year = func.strToInt(fecha.substring(6, 10));

        Calendar c = Calendar.getInstance();
        c.set(year, month, day);

        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private String cutMonth(String completeMonth) {

        // Cuts the name to its first three characters, so "September" becomes "Sep". The full name
        // is kept when the language resource reads chinese or hindi, and names under three
        // characters stay whole.
        String newMonth = completeMonth;
        String lenguage = func.getstr(R.string.lenguage);

        if (!lenguage.equals("chinese") && !lenguage.equals("hindi")) {
            if (completeMonth.length() >= 3) { newMonth = completeMonth.substring(0, 3); }
        }

        return newMonth;
    }

    // update the data of the list that show the reports
    private void updateListReportSimple() {

        // The adapter is replaced even for an empty list, so the previous report's rows disappear.
        // This method never clears the lists it appends to; every report clears them first through
        // clearVariables.
        listReport.setAdapter(new AdapterReportsSimple(context, listSimple));

        if (!listSimple.isEmpty()) {

            for (int i = 0; i < listSimple.size(); i++) {

                RowReportSimple row = listSimple.get(i);
                double income = 0, expense = 0;

                // Each row lands in the income or the expense column by its sign, and so does its
                // graph value: the other series stays empty, so the graph shows one series. Export
                // rows are numbered from 1.
                if (row.getSign().equals("+")) { income = row.getAmount();}
                else {expense = row.getAmount();}

                listLabels.add(row.getLabel());
                (row.getSign().equals("+") ? listIncomes : listExpenses).add(row.getAmount());

                // Example: a second row holding an income of 80 gives the CSV row "2", its
                // concept, then 80 and 0 as formatted by func.formatDouble.
                String[] rowCSV = convertToArray(String.valueOf(i + 1), row.getConcept(), func.formatDouble(income), func.formatDouble(expense));
                // The one-day report has a fifth column, the movement's description.
                if (period == REPORT_BY_DAY) { rowCSV = new String[]{rowCSV[0], rowCSV[1], rowCSV[2], rowCSV[3], row.getDetail()};}
                listCSV.add(rowCSV);
                listExport.add(new RowExport(i + 1, row.getConcept(), income, expense, row.getDetail()));
            }

            buttonGraph.setEnabled(true);
            buttonExport.setEnabled(true);
        }
        else {
            buttonGraph.setEnabled(false);
            buttonExport.setEnabled(false);
            // For an empty report both buttons go off and a toast appears; the totals below still
            // refresh and show zero.
            func.toast(R.string.message_toast_05);
        }

        resultRefresh();
    }

    // update the data on list reports of two columns
    private void updateListReportDouble() {

        // Works like the simple version, except that each row fills both graph series and both
        // money columns, and the export detail is left empty.
        listReport.setAdapter(new AdapterReportsDouble(context, listDouble));

        if (!listDouble.isEmpty()) {

            for (int i = 0; i < listDouble.size(); i++) {

                RowReportDouble row = listDouble.get(i);

                listLabels.add(row.getLabel());
                listIncomes.add(row.getIncome());
                listExpenses.add(row.getExpense());

                listCSV.add(convertToArray(String.valueOf(i + 1), row.getTitle(), func.formatDouble(row.getIncome()), func.formatDouble(row.getExpense())));
                listExport.add(new RowExport(i + 1, row.getTitle(), row.getIncome(), row.getExpense(), ""));
            }

            buttonGraph.setEnabled(true);
            buttonExport.setEnabled(true);
        }
        else {
            buttonGraph.setEnabled(false);
            buttonExport.setEnabled(false);
            func.toast(R.string.message_toast_05);
        }

        resultRefresh();
    }

    // convert data to array
    private String[] convertToArray(String s1, String s2, String s3, String s4) {
        return new String[]{s1, s2, s3, s4};
    }

    // refresh results
    private void resultRefresh() {

        // Balance is income minus expenses: 1500 and 420.5 show a balance of 1079.5.
        double saldo = totalIncome - totalExpenses;

        textIncome.setText(func.formatDouble(totalIncome));
        textExpense.setText(func.formatDouble(totalExpenses));
        textBalance.setText(func.formatDouble(saldo));
    }

    // clear variables
    private void clearVariables() {

        // Resets all report state, including the static graph series shared by every instance, so
        // each report method calls it before filling.
        listSimple.clear();
        listDouble.clear();
        listExport.clear();
        listCSV.clear();
        listLabels.clear();
        listIncomes.clear();
        listExpenses.clear();
        totalIncome = 0;
        totalExpenses = 0;
    }

    // save the current state of the fragment
    private void saveChanges() {

        // The keys match those read in onCreateView; apply writes the changes without blocking the
        // caller.
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("report_date_type", type);
        edit.putInt("report_date_period", period);
        edit.putString("report_date_date", date1);
        edit.putString("report_date_month_name", monthName);
        edit.putString("report_date_month_number", month);
        edit.putString("report_date_year1", year1);
        edit.putString("report_date_year2", year2);
        edit.putString("report_date_period_1", datePeriod1);
        edit.putString("report_date_period_2", datePeriod2);
        edit.apply();
    }

    // get data for graph
    public static List<String> getListLabels() {
        // Returns the live static list rather than a copy, so a later report changes what a holder
        // of this reference sees.
        return listLabels;
    }
    public static List<Double> getListIncomes() {
        return listIncomes;
    }
    public static List<Double> getListExpenses() {
        return listExpenses;
    }
}
