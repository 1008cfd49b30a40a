/*
 * Builds a month view of the movimientos table for the current account, shown either as a grid or
 * as a list. createCalendar creates a fixed grid of 42 reusable cells once. updateAgenda refills
 * listDays and writes it into both views: it starts from the balance of every earlier movement and
 * adds each day's income minus expense to get a running end-of-day balance. It then places day
 * numbers on cells with a Monday-first offset. The arrows change month and year and call
 * updateAgenda again. A tapped cell or list row opens dialogDetail, which lists that day's
 * movements for editing and calls updateAgenda again on close. getWhere and getWhereArg are always
 * used as a pair.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.adapters.AdapterCalendar;
import mic.app.gastosdiarios_clasico.adapters.AdapterList;
import mic.app.gastosdiarios_clasico.analytics.SetAnalytics;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileShare;
import mic.app.gastosdiarios_clasico.rows.RowCalendar;
import mic.app.gastosdiarios_clasico.rows.RowExport;
import mic.app.gastosdiarios_clasico.rows.RowViewCalendar;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.EditRecords;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Month calendar of incomes and expenses (PRO): each day's income, expense and the balance at its
 * end, shown as a calendar or as a list. A tapped day lists its movements.
 */
public class FragmentAgenda extends Fragment {

    // six weeks of seven days, Monday first as in Function.getWeek
    private static final int CELLS = 42;

    /**
     * activity is set in onAttach and context in onCreateView; onResume passes both to
     * SetAnalytics.
     */
    private Context context;
    private Activity activity;
    private Function func;
    private Theme appTheme;
    private CustomDialog dialog;
    private Database database;

    private TextView textMonth;
    private ImageButton imageMode;
    private View scrollCalendar, layoutList;
    private ListView listAgenda;
    /**
     * listCells holds the 42 cell holders in grid order and is filled once. listDays holds one row
     * per day of the month shown, at index day - 1, and is rebuilt by updateAgenda.
     */
    private List<RowViewCalendar> listCells = new ArrayList<>();
    private List<RowCalendar> listDays = new ArrayList<>();

    /**
     * month runs 1 to 12; the arrow handlers keep it in that range by also changing year.
     */
    private int month, year;
    private boolean isList = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        new SetAnalytics(context, activity, getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_agenda, container, false);
        context = container.getContext();
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        database = new Database(context);
        appTheme = new Theme(context, view);

        // The agenda opens on today's month.
        month = func.strToInt(func.getMonth(func.getDate()));
        year = func.strToInt(func.getYear(func.getDate()));

        // set event to image in toolbar
        if (ActivityMain.imageToolbar != null && !func.isTabletLandscape()) {
            final Fragment agenda = FragmentAgenda.this;
            ActivityMain.imageToolbar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The toolbar image leaves the agenda for the home screen.
                    ActivityMain.goHome(getFragmentManager(), agenda);
                }
            });
        }

        appTheme.setRelativeLayout(R.id.relativeLayoutMain);
        TextView textAccount = appTheme.setTextNormal(R.id.textAccountName);
        textAccount.setText(func.getCurrentAccount());

        ImageButton buttonLeft = appTheme.setHeaderImageButton(R.id.buttonLeft);
        ImageButton buttonRight = appTheme.setHeaderImageButton(R.id.buttonRight);
        imageMode = appTheme.setHeaderImageButton(R.id.imageMode);
        // Its text is also the title that the export uses.
        textMonth = appTheme.setCellSunday(R.id.textMonth);
        Button buttonExport = appTheme.setButtonNormal(R.id.buttonExport);
        appTheme.setCellSunday(R.id.textHeader1);
        appTheme.setCellSunday(R.id.textHeader2);
        appTheme.setCellSunday(R.id.textHeader3);
        appTheme.setCellSunday(R.id.textHeader4);

        scrollCalendar = view.findViewById(R.id.scrollCalendar);
        layoutList = view.findViewById(R.id.layoutList);
        listAgenda = view.findViewById(R.id.listAgenda);
        // The cells must exist before updateAgenda writes into them.
        createCalendar((LinearLayout) view.findViewById(R.id.layoutCalendar));

        // The agenda opens in calendar mode.
        setMode(false);
        updateAgenda();

        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps January back to December of the previous year, e.g. 1/2024 becomes
                // 12/2023.
                if (month > 1) month--;
                else {
                    month = 12;
                    year--;
                }
                updateAgenda();
            }
        });

        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps December to January of the next year, e.g. 12/2023 becomes 1/2024.
                if (month < 12) month++;
                else {
                    month = 1;
                    year++;
                }
                updateAgenda();
            }
        });

        imageMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(!isList);
            }
        });

        listAgenda.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list rows follow listDays, so position p is day p + 1.
                dialogDetail(listDays.get(position).getDate());
            }
        });

        // click on export excel button: the month as it is shown
        buttonExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One row per day: day number, income, expense and closing balance.
                List<String[]> listCSV = new ArrayList<>();
                List<RowExport> listExport = new ArrayList<>();
                for (RowCalendar row : listDays) {
                    listCSV.add(new String[]{String.valueOf(row.getDay()), func.formatDouble(row.getIncome()),
                            func.formatDouble(row.getExpense()), func.formatDouble(row.getFinalBalance())});
                    listExport.add(new RowExport(row.getDay(), row.getIncome(), row.getExpense(), row.getFinalBalance()));
                }
                FileShare fileShare = new FileShare(context, activity);
                fileShare.setFileExcelFromAgenda(textMonth.getText().toString(), listCSV, listExport);
            }
        });

        return view;
    }

    /**
     * Builds the weekday header and the 42 cells once; updateAgenda only rewrites them.
     */
    private void createCalendar(LinearLayout layoutCalendar) {

        // The tint shows between the cells as the grid lines.
        layoutCalendar.setBackgroundColor(appTheme.getColorBalance());
        // Index 0 of this array is unused.
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        LinearLayout row = new LinearLayout(context);
        // Column i uses weekday index (i + 1) % 7 + 1, e.g. i = 0 gives 2 (Monday) and i = 6 gives
        // 1 (Sunday).
        for (int i = 0; i < 7; i++) {
            TextView text = new TextView(context);
            // getShortWeekdays is indexed by Calendar.SUNDAY (1) to SATURDAY (7).
            text.setText(weekdays[(i + 1) % 7 + 1]);
            text.setGravity(Gravity.CENTER);
            // Column 6 is Sunday and gets its own text color.
            text.setTextColor(i == 6 ? appTheme.getCellSundayTextColor() : appTheme.getTextColor());
            row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        layoutCalendar.addView(row);

        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < CELLS; i++) {
            // A new row starts every seven cells, giving six rows of cells below the header.
            if (i % 7 == 0) {
                row = new LinearLayout(context);
                layoutCalendar.addView(row);
            }
            // Inflated with the row as parent for its layout params but not attached, because
            // addView follows.
            ViewGroup cell = (ViewGroup) inflater.inflate(R.layout.cell_calendar, row, false);
            row.addView(cell);
            TextView textDay = cell.findViewById(R.id.textDay);
            textDay.setTextColor(i % 7 == 6 ? appTheme.getCellSundayTextColor() : appTheme.getTextColor());
            // The cell has no alarm line and no amount lines: the agenda fills none of them.
            final RowViewCalendar rowView = new RowViewCalendar(context, "", null, textDay,
                    (TextView) cell.findViewById(R.id.textIncome), (TextView) cell.findViewById(R.id.textExpense),
                    null, null, (TextView) cell.findViewById(R.id.textBalance),
                    (LinearLayout) cell.findViewById(R.id.layoutCell), cell);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The date is whatever updateAgenda last gave the cell, so a tap opens the day
                    // the cell shows now.
                    dialogDetail(rowView.getDate());
                }
            });
            listCells.add(rowView);
        }
    }

    /**
     * Shows the calendar or the list; the button shows the icon of the other one.
     */
    private void setMode(boolean list) {
        isList = list;
        // Exactly one of the two views is visible at a time.
        scrollCalendar.setVisibility(list ? View.GONE : View.VISIBLE);
        layoutList.setVisibility(list ? View.VISIBLE : View.GONE);
        imageMode.setImageResource(list ? appTheme.getAgenda() : appTheme.getAgendaList());
    }

    /**
     * Reads the days of the month shown and writes them into the list and the calendar.
     */
    private void updateAgenda() {

        // The months array is zero-based, hence month - 1.
        textMonth.setText(func.getElementFromResource(month - 1, R.array.months) + ", " + year);

        Calendar calendar = Calendar.getInstance();
        // clear drops the time fields, so the date is exactly the first of the month.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // E.g. February 2024 gives 29 days. Day 1 on Monday (DAY_OF_WEEK 2) gives offset (2 + 5) %
        // 7 = 0; on Sunday (1) it gives 6.
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Cells before day 1: Monday is column 0, Sunday column 6.
        int offset = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;

        // Indexed by day number 1..days; slot 0 is unused.
        double[] income = new double[days + 1];
        double[] expense = new double[days + 1];
        String arg = getWhereArg();

        // Balance at the end of the previous month: every movement before day 1.
        double balance = 0;
        // Signed sum: "+" rows add and all others subtract. The bound is the year, two-digit month
        // and "01", e.g. "20240301" for March 2024.
        Cursor c = database.getReadableDatabase().rawQuery("SELECT SUM(CASE WHEN signo = '+' THEN cantidad ELSE -cantidad END)"
                + " FROM movimientos WHERE " + getWhere() + " AND fecha_idx < ?",
                new String[]{arg, year + func.doubleDigit(month) + "01"});
        if (c.moveToFirst()) balance = c.getDouble(0);
        c.close();

        // Grouping by date and sign gives at most one income row and one expense row per date.
        c = database.getReadableDatabase().rawQuery("SELECT fecha, signo, SUM(cantidad) FROM movimientos WHERE "
                + getWhere() + " AND mes = ? AND year = ? GROUP BY fecha, signo",
                new String[]{arg, String.valueOf(month), String.valueOf(year)});
        while (c.moveToNext()) {
            int day = func.strToInt(func.getDay(c.getString(0)));
            // Any sign other than "+" counts as expense.
            if (c.getString(1).equals("+")) income[day] += c.getDouble(2);
            else expense[day] += c.getDouble(2);
        }
        c.close();

        listDays.clear();
        for (int day = 1; day <= days; day++) {
            // Running balance, e.g. opening 100 with income 50 and expense 20 on day 1 gives 130
            // at the end of day 1.
            balance += income[day] - expense[day];
            String date = func.doubleDigit(day) + "/" + func.doubleDigit(month) + "/" + year;
            listDays.add(new RowCalendar(date, day, income[day], expense[day], balance));
        }
        // A new adapter on each update, because listDays was rebuilt in place.
        listAgenda.setAdapter(new AdapterCalendar(context, listDays));

        String today = func.getDate();
        for (int i = 0; i < CELLS; i++) {
            RowViewCalendar cell = listCells.get(i);
            // E.g. with offset 3, cell 3 shows day 1 and cells 0 to 2 stay blank.
            int day = i - offset + 1;
            // E.g. with offset 3 and 30 days the last day is cell 32. The row starting at cell 35
            // has 35 >= 33, so its cells are GONE, while cells 33 and 34 are only INVISIBLE.
            if (day < 1 || day > days) {
                // Blank cells keep the grid in place; a week after the last one takes no room.
                cell.setCellVisibility(i - i % 7 >= offset + days ? View.GONE : View.INVISIBLE);
                continue;
            }
            // The day's data comes from listDays at index day - 1, the same rows the list shows.
            RowCalendar row = listDays.get(day - 1);
            cell.setCellVisibility(View.VISIBLE);
            cell.setDate(row.getDate());
            cell.setTextDay(String.valueOf(day));
            cell.setTextIncome(func.formatDouble(row.getIncome()), row.getIncome());
            cell.setTextExpense(func.formatDouble(row.getExpense()), row.getExpense());
            // Zero counts as green; only a negative balance is red.
            cell.setTextBalance(func.formatDouble(row.getFinalBalance()), row.getFinalBalance() < 0 ? R.color.red : R.color.green);
            if (row.getDate().equals(today)) cell.setLayoutBackground(appTheme.getCellFocused());
            else cell.setLayoutBackground(i % 7 == 6 ? appTheme.getCellSunday() : appTheme.getCellNormal());
        }
    }

    /**
     * The current account; with "All", every account but without the transfers between them, as
     * the balance panel counts. Takes one argument, from getWhereArg.
     */
    private String getWhere() {
        // With "All", the filter drops rows whose category is the transfer name instead of
        // choosing one account.
        return isAllAccounts() ? "categoria <> ?" : "cuenta = ?";
    }

    private String getWhereArg() {
        // Gives the transfer name for "All" and the account name otherwise, matching getWhere's
        // one placeholder.
        return isAllAccounts() ? func.getstr(R.string.dialog_transfer) : func.getCurrentAccount();
    }

    private boolean isAllAccounts() {
        return func.getCurrentAccount().equals(func.getstr(R.string.all));
    }

    /**
     * Lists the movements of one day, counted as the agenda counts them; they can be edited, and
     * the agenda is read again when the list closes.
     */
    private void dialogDetail(final String date) {

        // No dialog is built once the activity is finishing.
        if (!activity.isFinishing()) {

            final Dialog dlg = dialog.buildDialog(R.layout.dialog_list_detail);
            ListView listDetail = dlg.findViewById(R.id.listDetail);
            final TextView textTotal = dialog.setTotalText(R.id.textTotal);
            Button buttonExport = dialog.setButtonDialog(R.id.buttonExport);
            Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);

            // EditRecords runs this text again after an edit, so the values are written into it.
            String transfer = isAllAccounts() ? "AND categoria <> '" + func.getstr(R.string.dialog_transfer).replace("'", "''") + "' " : "";
            // Doubling single quotes keeps a quote in the transfer name from ending the SQL
            // literal.
            final String sqlCode = "SELECT * FROM movimientos WHERE " + func.getSqlAccount() + transfer
                    + "AND fecha = '" + date + "' ORDER BY fecha_idx";
            final Cursor cursor = database.getCursor(sqlCode);
            final AdapterList adapterList = new AdapterList(context, cursor, 0);

            // The total is taken from listDays, so it matches the cell: income minus expense for
            // that day.
            RowCalendar row = listDays.get(func.strToInt(func.getDay(date)) - 1);
            textTotal.setText(func.formatDouble(row.getIncome() - row.getExpense()));

            listDetail.setAdapter(adapterList);
            listDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View rowView, int position, long longId) {
                    EditRecords editRecords = new EditRecords(activity, context, rowView, adapterList, sqlCode, longId);
                    editRecords.setTextTotal(textTotal, "*");
                    editRecords.dialogList();
                }
            });

            // A day without movements has nothing to export.
            if (cursor.getCount() == 0)
                buttonExport.setEnabled(false);

            buttonExport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileShare fileShare = new FileShare(context, activity);
                    // Uses the adapter's current cursor, so edits made in this dialog are included
                    // in the export.
                    fileShare.setFileExcelAgendaDetail1(func.getCompleteDate(date), adapterList.getCursor());
                }
            });
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After an edit the adapter holds a newer cursor; closing it closes the list.
                    adapterList.getCursor().close();
                    dlg.dismiss();
                    // Reads the month again, so edits made here show in the cells, the list and
                    // the balances.
                    updateAgenda();
                }
            });
            dlg.show();
        }
    }
}
