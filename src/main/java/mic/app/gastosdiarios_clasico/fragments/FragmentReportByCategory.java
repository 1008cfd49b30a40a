/*
 * Builds a per-category report of income or expense records from the movimientos table for a
 * chosen day, date range, week, biweek, month or year, and shows it as a sorted list with a total.
 * onCreateView restores the last type, period and dates from SharedPreferences, then updateToolBar
 * inflates the matching date selector and calls createReport. createReport builds an SQL filter,
 * groups the cursor rows by category through updateList, then runs sortList and updateTotal. Each
 * picker dialog changes one date field, reruns createReport and stores the state with saveChanges.
 * The graph and export buttons first copy the current rows into the shared lists through
 * updateListReport, and tapping a row opens dialogDetail for that category's records.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.annotation.SuppressLint;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityGraph;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.adapters.AdapterList;
import mic.app.gastosdiarios_clasico.adapters.AdapterReportByCategory;
import mic.app.gastosdiarios_clasico.analytics.SetAnalytics;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileShare;
import mic.app.gastosdiarios_clasico.rows.RowCategory;
import mic.app.gastosdiarios_clasico.rows.RowExport;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.EditRecords;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentReportByCategory extends Fragment
{
	/**
	 * These values are used as positions in listPeriods, and a tap in the period dialog stores its
	 * list position in period, so the order of R.array.reports_03 must match these numbers.
	 */
	private  final static int REPORT_BY_DAY			= 0;
	private  final static int REPORT_BY_PERIOD		= 1;
	private  final static int REPORT_BY_WEEK		= 2;
	private  final static int REPORT_BY_BIWEEK		= 3;
	private  final static int REPORT_BY_MONTH		= 4;
	private  final static int REPORT_BY_YEAR		= 5;

	/**
	 * Index into listTypes: 0 is income and 1 is expense, which getSign turns into the "+" and "-"
	 * values of the signo column.
	 */
	public   int type									= 0;
	public   int period									= 0;
	/**
	 * date1, datePeriod1 and datePeriod2 hold dates as dd/MM/yyyy strings, since dialogDate reads
	 * the day, month and year by fixed character positions; week, biweek and month hold 1-based
	 * numbers as strings.
	 */
	public   String date1;
	public   String datePeriod1;
	public   String datePeriod2;
	public   String week;
	public   String biweek;
	public   String month;
	public   String year;
	public   String realDate;
	public   String nameMonth;
	/**
	 * Sum of the amounts read by the last createReport; updateTotal enables the graph and export
	 * buttons only when it is above zero.
	 */
	public   double totalAmount						= 0;
	/**
	 * Filter suffix built by the last createReport; dialogDetail appends a category condition to
	 * it so the detail list uses the same date range and sign.
	 */
	private  String sql;
	/**
	 * Full query last built by getCursor, handed to EditRecords from the detail dialog.
	 */
	private  String sqlCode;
	/**
	 * One row per category, filled by updateList and rebuilt on every createReport.
	 */
	private  List<RowCategory> listRowCategory		= new ArrayList<>();
	private  List<String> listTypes					= new ArrayList<>();
	private  List<String> listPeriods				= new ArrayList<>();

	private  View view;
	private  View searchView;
	private  Activity activity;
	private  Context context;
	private  Button buttonType, buttonPeriod, buttonGraph, buttonExport;
	private  ListView listReport;
	private  TextView textPeriod, textDate, textMonth, textWeek, textBiweek, textYear, textTotal;
	private  Cursor cursor;
	private  Database database;
	private  Function func;
	private  Theme appTheme;
	private  CustomDialog dialog;
	private  SharedPreferences preferences;
	private  String titleGraph, sheetName;

	/**
	 * These three lists are static, so every instance shares them; they are filled only by
	 * updateListReport and handed out by the public static getters.
	 */
	private  static List<String> listCategories		= new ArrayList<>();
	private  static List<String> listLabels			= new ArrayList<>();
	private  static List<Double> listAmounts		= new ArrayList<>();
	/**
	 * listCSV and listExport carry the same numbered rows in two forms for FileShare.
	 */
	private  List<String[]> listCSV					= new ArrayList<>();
	private  List<RowExport> listExport				= new ArrayList<>();

	// --------------------
	// Lifecycle
	// --------------------

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		activity = getActivity();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		new SetAnalytics(context, activity, getClass().getSimpleName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_reports, container, false);

		// Initializing variables
		context         = container.getContext();
		func            = new Function(context);
		dialog          = new CustomDialog(context, activity);
		database        = new Database(context);
		appTheme        = new Theme(context, view);
		preferences     = func.getSharedPreferences();
		// Kept in a final local so the toolbar listener can pass this fragment to goHome.
		final Fragment category = this;

		// Getting amount type and time period
		type            = preferences.getInt("report_category_type", 0);
		period          = preferences.getInt("report_category_period", REPORT_BY_DAY);

		// Getting date
		date1           = preferences.getString("report_category_date", func.getDate());
		nameMonth       = preferences.getString("report_category_month_name", func.getMonthName(date1));
		month           = preferences.getString("report_category_month_number", func.getMonth(date1));
		week            = preferences.getString("report_category_week", func.getWeek(date1));
		biweek          = preferences.getString("report_category_biweek", func.getBiweek(date1));
		year            = preferences.getString("report_category_year", func.getYear(date1));
		datePeriod1     = preferences.getString("report_category_period_1", func.getDate());
		datePeriod2     = preferences.getString("report_category_period_2", func.getDate());

		// Button back to Home
		if (ActivityMain.imageToolbar != null && !func.isTabletLandscape())
		{
			ActivityMain.imageToolbar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityMain.goHome(getFragmentManager(), category);
				}
			});
		}

		// Setting toolbar title
		TextView textAccount = appTheme.setTextNormal(R.id.textAccountName);
		textAccount.setText(func.getCurrentAccount());

		// Setting background
		appTheme.setRelativeLayout(R.id.relativeLayoutMain);

		// Getting list of report types and time period
		listTypes = new ArrayList<>(Arrays.asList(func.getstr(R.string.income), func.getstr(R.string.expense)));
		listPeriods = func.getListFromResource(R.array.reports_03);

		// Toolbar
		LinearLayout layoutToolBar = view.findViewById(R.id.layoutToolBar);
		layoutToolBar.setBackgroundResource(appTheme.getToolBarBackground());

		// Buttons
		buttonType      = appTheme.setSpinner(R.id.buttonType);
		buttonPeriod    = appTheme.setSpinner(R.id.buttonPeriod);
		listReport      = view.findViewById(R.id.listReport);
		TextView textIncome = appTheme.setTotalText(R.id.textIncome);
		TextView textExpense = appTheme.setTotalText(R.id.textExpense);
		textTotal       = appTheme.setTotalText(R.id.textBalance);

		buttonGraph     = appTheme.setButtonNormal(R.id.buttonGraph);
		buttonExport    = appTheme.setButtonNormal(R.id.buttonExport);

		// The stored type and period are used directly as list indexes, so they must stay inside
		// these two lists.
		buttonType.setText(listTypes.get(type));
		buttonPeriod.setText(listPeriods.get(period));

		// Both buttons start disabled; updateTotal enables them once a report with a positive
		// total has been built.
		buttonGraph.setEnabled(false);
		buttonExport.setEnabled(false);
		textTotal.setText("");

		textIncome.setVisibility(View.INVISIBLE);
		textExpense.setVisibility(View.INVISIBLE);
		updateDrawable(buttonGraph, R.drawable.chart_pie);
		updateDrawable(textTotal, R.drawable.small_result);

		// Adding header of period dates and building the report
		updateToolBar();

		// Listeners
		listReport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long _id) {
				// The list position maps straight into listRowCategory because the adapter was
				// built over that same sorted list.
				RowCategory row = listRowCategory.get(position);
				dialogDetail(row.getLabel(), row.getAmount());
			}
		});
		buttonType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getListTypes();
			}
		});
		buttonPeriod.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getListPeriods();
			}
		});
		buttonGraph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared lists are refreshed from the rows on screen before the graph starts,
				// and the title and graph kind are passed to it through preferences.
				updateListReport();
				preferences.edit().putString("title_graph", titleGraph).apply();
				preferences.edit().putString("type_graph", "reports_by_category").apply();
				startActivity(new Intent(context, ActivityGraph.class));
				getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
		});
		buttonExport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The export also refreshes listCSV and listExport from the current rows first, so
				// it matches what is shown.
				updateListReport();
				FileShare fileShare = new FileShare(context, activity);
				fileShare.setFileExcelFromReportByCategory(sheetName, listCSV, listExport);
			}
		});
		return view;
	}

	// --------------------
	// Methods
	// --------------------

	/**
	 * gets a list of types
	 */
	private void getListTypes()
	{
		// No dialog is built or shown while the host activity is finishing.
		if (!activity.isFinishing()) {
			final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
			ListView listChoice = func.createListToChoose(dlg, listTypes.get(type), listTypes);

			listChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The tapped position becomes the new type index; the state is saved before
					// the report is rebuilt for the new sign.
					type = position;
					buttonType.setText(listTypes.get(position));
					saveChanges();
					updateToolBar();
					dlg.dismiss();
				}
			});
			dlg.show();
		}
	}

	/**
	 * gets a list of period for reports
	 */
	private void getListPeriods()
	{
		if (!activity.isFinishing()) {
			final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
			ListView listChoice = func.createListToChoose(dlg, listPeriods.get(period), listPeriods);

			listChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Changing the period replaces the date selector as well, because
					// updateToolBar inflates the layout for the new period.
					period = position;
					buttonPeriod.setText(listPeriods.get(position));
					saveChanges();
					updateToolBar();
					dlg.dismiss();
				}
			});
			dlg.show();
		}
	}

	/**
	 * updates the header dates
	 */
	@SuppressLint("CutPasteId")
	private void updateToolBar()
	{
		// The previous selector is removed first so frameSearch holds only the selector of the
		// current period.
		ViewGroup searchViewHolder = view.findViewById(R.id.frameSearch);
		if (searchView != null)
			searchViewHolder.removeView(searchView);

		switch (period) {
			case REPORT_BY_DAY:
				// search_3 is shared by the day and year periods; both use its textDate view.
				searchView = getActivity().getLayoutInflater().inflate(R.layout.search_3, null);
				searchViewHolder.addView(searchView);

				textDate = appTheme.setDateTime(R.id.textDate);
				textDate.setText(func.getDateToDisplay(date1));

				textDate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogDate(textDate, 0);
					}
				});
				break;
			case REPORT_BY_PERIOD:
				searchView = getActivity().getLayoutInflater().inflate(R.layout.search_1, null);
				searchViewHolder.addView(searchView);

				// The period label is left empty here; createReport writes the two dates into
				// textPeriod.
				textPeriod = appTheme.setDateTime(R.id.textPeriod);
				textPeriod.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogPeriod();
					}
				});
				break;
			case REPORT_BY_WEEK:
				searchView = getActivity().getLayoutInflater().inflate(R.layout.search_2, null);
				searchViewHolder.addView(searchView);

				// Week, biweek and month all use search_2, whose first field has the id textMonth.
				textWeek = appTheme.setDateTime(R.id.textMonth);
				textYear = appTheme.setDateTime(R.id.textYear1);
				// The week label is derived from the stored week number and year, through the date
				// of that week.
				textWeek.setText(func.getWeekPeriod(func.getWeekDate(func.strToInt(week), func.strToInt(year))));
				textYear.setText(year);

				textWeek.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getListWeeks(textWeek);
					}
				});
				textYear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getListYears(textYear, REPORT_BY_WEEK);
					}
				});
				break;
			case REPORT_BY_BIWEEK:
				searchView = getActivity().getLayoutInflater().inflate(R.layout.search_2, null);
				searchViewHolder.addView(searchView);

				textBiweek = appTheme.setDateTime(R.id.textMonth);
				textYear = appTheme.setDateTime(R.id.textYear1);
				textBiweek.setText(getBiweek());
				textYear.setText(year);

				textBiweek.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getListBiweeks(textBiweek);
					}
				});
				textYear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getListYears(textYear, REPORT_BY_BIWEEK);
					}
				});
				break;
			case REPORT_BY_MONTH:
				searchView = getActivity().getLayoutInflater().inflate(R.layout.search_2, null);
				searchViewHolder.addView(searchView);

				textMonth = appTheme.setDateTime(R.id.textMonth);
				textYear = appTheme.setDateTime(R.id.textYear1);
				textMonth.setText(nameMonth);
				textYear.setText(year);

				textMonth.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getListMonths(textMonth);
					}
				});
				textYear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getListYears(textYear, REPORT_BY_MONTH);
					}
				});
				break;
			case REPORT_BY_YEAR:
				searchView = getActivity().getLayoutInflater().inflate(R.layout.search_3, null);
				searchViewHolder.addView(searchView);

				textYear = appTheme.setDateTime(R.id.textDate);
				textYear.setText(year);

				textYear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getListYears(textYear, REPORT_BY_YEAR);
					}
				});
				break;
		}
		createReport(period);
	}

	/**
	 * creates the report
	 * @param typeReport the time period of the report
	 */
	private void createReport(int typeReport)
	{
		// Each case sets the sheet name, the graph title and the filter in sql; every filter ends
		// with the signo condition, so only incomes or only expenses are counted.
		String fecha1, fecha2;
		String signo = getSign();

		switch (typeReport) {
			case REPORT_BY_DAY:
				sheetName = func.getstr(R.string.report_title_per_day);
				titleGraph = sheetName + " - " + func.getDateToDisplay(date1);
				// A day report matches records whose fecha equals date1 and whose year column
				// equals that date's year.
				sql = "AND fecha = '" + date1 + "' AND year = '" + func.getYear(date1) + "' AND signo ='" + signo + "'";
				break;
			case REPORT_BY_PERIOD:
				sheetName = func.getstr(R.string.report_title_by_period);
				titleGraph = sheetName + " - " + func.getDateToDisplay(datePeriod1) + " " + func.getstr(R.string.to)
						+ " " + func.getDateToDisplay(datePeriod2);
				// The range is inclusive: from 00:00:00 of the first day to 23:59:59 of the last,
				// so records on both end dates are counted.
				fecha1 = func.getDateIdx(datePeriod1, "00:00:00");
				fecha2 = func.getDateIdx(datePeriod2, "23:59:59");
				sql = "AND fecha_idx BETWEEN '" + fecha1 + "' AND '" + fecha2 + "' AND signo = '" + signo + "'";
				if (datePeriod1 == null) datePeriod1 = func.getDate();
				if (datePeriod2 == null) datePeriod2 = func.getDate();
				textPeriod.setText(func.getDateToDisplay(datePeriod1) + " " + func.getstr(R.string.to) + " " + func.getDateToDisplay(datePeriod2));
				break;
			case REPORT_BY_WEEK:
				sheetName = func.getstr(R.string.report_title_weekly);
				titleGraph = sheetName + " - " + func.getWeekPeriod(func.getWeekDate(func.strToInt(week), func.strToInt(year))) + " " + year;
				sql = "AND semana = '" + week + "' AND year = '" + year + "' AND signo ='" + signo + "'";
				break;
			case REPORT_BY_BIWEEK:
				sheetName = func.getstr(R.string.report_title_biweekly);
				titleGraph = sheetName + " - " + getBiweek() + " " + year;
				sql = "AND quincena = '" + biweek + "' AND year = '" + year + "' AND signo ='" + signo + "'";
				break;
			case REPORT_BY_MONTH:
				sheetName = func.getstr(R.string.report_title_monthly);
				titleGraph = sheetName + " - " + nameMonth + " " + year;
				sql = "AND mes = '" + month + "' AND year = '" + year + "' AND signo ='" + signo + "'";
				break;
			case REPORT_BY_YEAR:
				sheetName = func.getstr(R.string.report_title_yearly);
				titleGraph = sheetName + " - " + year;
				sql = "AND year = '" + year + "' AND signo ='" + signo + "'";
				break;
		}
		// The list and total are reset because updateList only adds to them.
		listRowCategory.clear();
		totalAmount = 0;

		// The grand total comes from a separate SUM query with the same filter and is handed to
		// every new category row.
		double total = getSum(sql);
		cursor = getCursor(sql);

		// An empty result shows a toast; the list then gets an empty adapter and the total becomes
		// 0, which disables graph and export.
		if (cursor.moveToFirst()) {
            do {
                updateList(getString("categoria"), signo, getDouble("cantidad"), total);
            } while (cursor.moveToNext());

		} else {
			func.toast(R.string.message_toast_05);
		}
		sortList();
		listReport.setAdapter(new AdapterReportByCategory(context, listRowCategory));
		// The cursor can be closed here because every value has already been copied into
		// listRowCategory.
		cursor.close();
		updateTotal();
	}

	/**
	 * updates the list of categories and amounts
	 */
	private void updateList(String category, String sign, double amount, double total)
	{
		// A new category starts with counter 1; a repeated one has its amount added and its
		// counter raised. For example, Food 10, Food 5 and Rent 100 give Food 15 with count 2,
		// Rent 100 with count 1, and a total of 115.
		totalAmount += amount;
		// search compares against the concept, which equals the category until sortList appends
		// the count, so every row must be added before sortList runs.
		int index = search(category, listRowCategory);

        if (index == -1) {
            listRowCategory.add(new RowCategory(category, category, sign, amount, total, 1));
        } else {
            RowCategory row = listRowCategory.get(index);
            int counter = row.getCounter() + 1;
            double subTotal = amount + row.getAmount();
            row.setAmount(subTotal);
            row.setCounter(counter);
            listRowCategory.set(index, row);
        }
	}

	/**
	 * appends the record count to each category and sorts the list by amount, highest first
	 */
	private void sortList()
	{
		// Each concept gets its record count appended, for example Food with 2 records becomes
		// "Food (2)".
		if (!listRowCategory.isEmpty()) {
			for (int i=0; i<listRowCategory.size(); i++) {
				RowCategory row = listRowCategory.get(i);
				row.setConcept(row.getConcept() + " (" + row.getCounter() + ")");
			}
		}

		// Rows are sorted by amount, highest first; Collections.sort is stable, so rows with equal
		// amounts keep the order in which they were read.
		Collections.sort(listRowCategory, new Comparator<RowCategory>() {
			public int compare(RowCategory item1, RowCategory item2) {
				double amount1 = item1.getAmount();
				double amount2 = item2.getAmount();
				// For example, Food 15 and Rent 100 end up with Rent first.
				return amount1 > amount2 ? -1 : amount1 < amount2 ? 1 : 0;
			}
		});
	}

	/**
	 * updates the total amount
	 */
	private void updateTotal()
	{
		// A zero total, as after an empty result, and a negative total both leave graph and export
		// disabled.
		if (totalAmount > 0) {
			buttonGraph.setEnabled(true);
			buttonExport.setEnabled(true);
		} else {
			buttonGraph.setEnabled(false);
			buttonExport.setEnabled(false);
		}
		textTotal.setText(func.formatDouble(totalAmount));
	}

	/**
	 * searches the category on the list
	 * @param element the category
	 * @return an index
	 */
	private static int search(String element, List<RowCategory> listRowCategory)
	{
		// Linear scan that returns the first row whose concept equals the element, or -1 when none
		// does.
		for (int i = 0; i < listRowCategory.size(); i++) {
			String categoria = listRowCategory.get(i).getConcept();
			if (categoria.equals(element))
				return i;
		}
		return -1;
	}

	/**
	 * gets a list of weeks
	 */
	private void getListWeeks(final TextView textView)
	{
		if (!activity.isFinishing()) {
			final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
			final List<String> list = getWeeks();
			ListView listChoice = func.createListToChoose(dlg, textView.getText().toString(), list);

			listChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The week number is the 1-based list position; it and year are parsed back to
					// numbers to get a date in that week.
					week = String.valueOf(position+1);
					realDate = func.getWeekDate(Integer.valueOf(week), Integer.valueOf(year));
					textView.setText(list.get(position));
					createReport(REPORT_BY_WEEK);
					saveChanges();
					dlg.dismiss();
				}
			});
			dlg.show();
		}
	}

	/**
	 * gets a list with the number of weeks of a year
	 * @return the list of weeks
	 */
	private ArrayList<String> getWeeks()
	{
		// Walks every day of the year as a dd/MM/yyyy string and keeps each distinct week label
		// once, in calendar order, so position + 1 in getListWeeks is taken as the week number.
		ArrayList<String> list = new ArrayList<>();
		String date1, week;
		Calendar c 				= Calendar.getInstance();
		int year1				= Integer.valueOf(year);

		for (int m = 1; m <= 12; m++) {
			// Calendar months are zero-based
			c.set(year1, m - 1, 1);
			// getActualMaximum gives the length of this month in this year, such as 28 or 29 for
			// February.
			int lastDayOfMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			for (int d = 1; d <= lastDayOfMonth; d++) {
				c.set(year1, m - 1, d);
				date1 = func.doubleDigit(d) + "/" + func.doubleDigit(m) + "/" + year;
				week = func.getWeekPeriod(date1);
				if (list.indexOf(week) == -1)		// avoids duplicates
					list.add(week);
			}
		}
		return list;
	}

	/**
	 * gets a list of biweeks
	 */
	private void getListBiweeks(final TextView textView)
	{
		if (!activity.isFinishing()) {
			final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
			final List<String> list = func.getBiweeks(year);
			ListView listChoice = func.createListToChoose(dlg, textView.getText().toString(), list);

			listChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The biweek number is the 1-based position in the list from getBiweeks for
					// the current year.
					biweek = String.valueOf(position+1);
					textView.setText(list.get(position));
					createReport(REPORT_BY_BIWEEK);
					saveChanges();
					dlg.dismiss();
				}
			});
			dlg.show();
		}
	}

	/**
	 * gets the label of the chosen biweek
	 * @return a biweek
	 */
	private String getBiweek()
	{
		final List<String> list = func.getBiweeks(year);
		// biweek is 1-based, so biweek "3" reads the label at index 2.
		return list.get(func.strToInt(biweek) - 1);
	}

	/**
	 * gets a list of months
	 */
	private void getListMonths(final TextView textView)
	{
		if (!activity.isFinishing()) {
			final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
			final List<String> list = getMonths();
			ListView listChoice = func.createListToChoose(dlg, textView.getText().toString(), list);

			listChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The month number is position + 1, so R.array.months must list the months in
					// calendar order.
					month = String.valueOf(position+1);
					nameMonth = list.get(position);
					textView.setText(nameMonth);
					createReport(REPORT_BY_MONTH);
					saveChanges();
					dlg.dismiss();
				}
			});
			dlg.show();
		}
	}

	/**
	 * gets an array with months
	 * @return array of months
	 */
	private ArrayList<String> getMonths()
	{
		String[] array = getResources().getStringArray(R.array.months);
		ArrayList<String> list = new ArrayList<>();
		Collections.addAll(list, array);
		return list;
	}

	/**
	 * gets a list of years
	 */
	private void getListYears(final TextView textView, final int typeReport)
	{
		if (!activity.isFinishing()) {
			final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
			// The years offered come from the database, newest first.
			final List<String> list = database.getYears("DESC");
			ListView listChoice = func.createListToChoose(dlg, textView.getText().toString(), list);

			listChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Only the year changes; the stored week, biweek or month stays as it was and
					// is combined with the new year by createReport.
					year = list.get(position);
					textView.setText(year);
					createReport(typeReport);
					saveChanges();
					dlg.dismiss();
				}
			});
			dlg.show();
		}
	}

	/**
	 * opens a new dialog with period
	 */
	private void dialogPeriod()
	{
		if (!activity.isFinishing()) {
			// The two date fields edit datePeriod1 and datePeriod2 through dialogDate with
			// positions 1 and 2; OK rebuilds the period report, which also refreshes textPeriod.
			final Dialog dlg = dialog.buildDialog(R.layout.dialog_period);

			dialog.setTextDialog(R.id.text1);
			dialog.setTextDialog(R.id.text2);
			final TextView textDate1 = dialog.setDateTimeDialog(R.id.textDate1);
			final TextView textDate2 = dialog.setDateTimeDialog(R.id.textDate2);
			Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
			Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

			textDate1.setText(func.getDateToDisplay(datePeriod1));
			textDate2.setText(func.getDateToDisplay(datePeriod2));

			textDate1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogDate(textDate1, 1);
				}
			});
			textDate2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogDate(textDate2, 2);
				}
			});
			buttonOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					createReport(REPORT_BY_PERIOD);
					dlg.dismiss();
				}
			});
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			dlg.show();
		}
	}

	/**
	 * opens a new dialog for the date
	 * @param textView the TextView button
	 * @param position the position that will be used to perform an action
	 */
	private void dialogDate(final TextView textView, final int position)
	{
		if (!activity.isFinishing()) {
			final Dialog dlg = dialog.buildDialog(R.layout.dialog_date);
			final DatePicker datePicker = dlg.findViewById(R.id.datePicker);
			Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
			Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

			// Position 1 edits the range start, 2 the range end, and anything else the single day
			// date1.
			if (position == 1) {
				realDate = datePeriod1;
			} else if (position == 2) {
				realDate = datePeriod2;
			} else {
				realDate = date1;
			}
			// The dd/MM/yyyy string is split by fixed positions; the month is lowered by one
			// because DatePicker months are zero-based, so "03" becomes 2.
			int year = func.strToInt(realDate.substring(6, 10));
			int month = func.strToInt(realDate.substring(3, 5)) - 1;
			int day = func.strToInt(realDate.substring(0, 2));
			datePicker.updateDate(year, month, day);

			buttonOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int year = datePicker.getYear();
					// The picker month is raised back to 1-based and padded with doubleDigit to
					// rebuild a dd/MM/yyyy string.
					int month = datePicker.getMonth()+1;
					int day = datePicker.getDayOfMonth();

					realDate = func.doubleDigit(day) + "/" + func.doubleDigit(month) + "/" + String.valueOf(year);
					textView.setText(func.getDateToDisplay(realDate));
					// Only a single-day pick rebuilds the report at once; range ends wait for OK
					// in dialogPeriod.
					if (position == 1)
						datePeriod1 = realDate;
					else if (position == 2)
						datePeriod2 = realDate;
					else
					{
						date1 = realDate;
						createReport(REPORT_BY_DAY);
					}
					saveChanges();
					dlg.dismiss();
				}
			});
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			dlg.show();
		}
	}

	/**
	 * opens a new dialog with details
	 * @param category the category
	 */
	private void dialogDetail(final String category, double total)
	{
		if (!activity.isFinishing()) {
			final Dialog dlg = dialog.buildDialog(R.layout.dialog_list_detail);
			// ---------------------
			// Variables
			// ---------------------
			ListView listDetail = dlg.findViewById(R.id.listDetail);
			final TextView textTotal = dialog.setTotalText(R.id.textTotal);
			Button buttonExport = dialog.setButtonDialog(R.id.buttonExport);
			Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);

			// ---------------------
			// Methods
			// ---------------------
			textTotal.setText(func.formatDouble(total));
			// quotes in the category name are escaped for the SQL literal
			String categoryEscaped = String.valueOf(category).replace("'", "''");
			// The detail list reuses the current report filter, narrows it to the tapped category
			// and orders it by fecha_idx; getCursor also stores this query in sqlCode for
			// EditRecords.
			final Cursor cursor = getCursor(sql + " AND categoria = '" + categoryEscaped + "' ORDER BY fecha_idx");
			final AdapterList adapterList = new AdapterList(context, cursor, 0);

			listDetail.setAdapter(adapterList);
			listDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View rowView, int position, long longId) {
					EditRecords editRecords = new EditRecords(activity, context, rowView, adapterList, sqlCode, longId);
					editRecords.setTextTotal(textTotal, getSign());
					editRecords.dialogList();
				}
			});

			// Export stays disabled when the category has no records.
			if (cursor.getCount() == 0)
				buttonExport.setEnabled(false);

			// ---------------------
			// Listeners
			// ---------------------
			buttonExport.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An edit gives the list a new cursor and closes the first one, so the list's
					// own cursor is exported.
					FileShare fileShare = new FileShare(context, activity);
					fileShare.setFileExcelFromMovementList(adapterList.getCursor());
				}
			});
			buttonClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			// The adapter and export read the list's cursor while the dialog is open, so it is
			// closed however the dialog goes: Close, back or a tap outside.
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					adapterList.getCursor().close();
				}
			});
			dlg.show();
		}
	}

	/**
	 * gets a value from the cursor array
	 * @param colName the name of the column
	 * @return a String value
	 */
	private String getString(String colName)
	{
		// Reads from the current row of the field cursor, so the caller must already have moved it
		// to a row.
		return cursor.getString(cursor.getColumnIndex(colName));
	}

	/**
	 * gets a value from the cursor array
	 * @param colName the name of the column
	 * @return a double value
	 */
	private double getDouble(String colName)
	{
		return cursor.getDouble(cursor.getColumnIndex(colName));
	}

	/**
	 * get a list of records
	 * @param sql the sql query
	 * @return a cursor array
	 */
	private Cursor getCursor(String sql)
	{
		// Records in the transfer category, found by its localized name, are left out, and the
		// account condition from getSqlAccount limits the query to the current account.
		String transfer = " AND categoria <> '" + func.getstr(R.string.dialog_transfer) + "'";
		sqlCode = "SELECT * FROM movimientos WHERE " + func.getSqlAccount() + transfer + " " + sql;
		return database.getCursor(sqlCode);
	}

	/**
	 * gets the sum of a field
	 * @param sql the sql query
	 * @return a double value
	 */
	private double getSum(String sql)
	{
		double total = 0;
		// Uses the same account and transfer conditions as getCursor so the sum covers the same
		// records as the listed rows.
		String transfer = "AND categoria <> '" + func.getstr(R.string.dialog_transfer) + "'";
		Cursor cursor = database.getCursor("SELECT SUM(cantidad) FROM movimientos WHERE "
				+ func.getSqlAccount() + transfer + " " + sql);
		if (cursor.moveToFirst())
			total = cursor.getDouble(0);
		cursor.close();

		return total;
	}

	/**
	 * gets the sign
	 * @return a String value
	 */
	private String getSign()
	{
		// Only type 0 and type 1 have a sign; any other value returns null.
		String sign = null;

		if (type == 0) {
			sign = "+";
		} else if (type == 1) {
			sign = "-";
		}
		return sign;
	}

	/**
	 * saves changes
	 */
	private void saveChanges()
	{
		// Writes the same ten keys that onCreateView reads, in one editor, with apply.
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("report_category_type", type);
		edit.putInt("report_category_period", period);
		edit.putString("report_category_date", date1);
		edit.putString("report_category_week", week);
		edit.putString("report_category_biweek", biweek);
		edit.putString("report_category_month_name", nameMonth);
		edit.putString("report_category_month_number", month);
		edit.putString("report_category_year", year);
		edit.putString("report_category_period_1", datePeriod1);
		edit.putString("report_category_period_2", datePeriod2);
		edit.apply();
	}

	/**
	 * sets the drawable
	 * @param textView the TextView button
	 * @param resource the resource id
	 */
	private void updateDrawable(TextView textView, int resource)
	{
		// The drawable is placed on the left of the text, with no others.
		textView.setCompoundDrawablesWithIntrinsicBounds(resource, 0, 0, 0);
	}

	/**
	 * gets a list of categories
	 * @return a List with String values
	 */
	public static List<String> getListCategories() {
		return listCategories;
	}

	/**
	 * gets a list of labels
	 * @return a List with String values
	 */
	public static List<String> getListLabels() {
		return listLabels;
	}

	/**
	 * gets a list of amounts
	 * @return a List with double values
	 */
	public static List<Double> getListAmounts() {
		return listAmounts;
	}

	/**
	 * updates the lists used by the graph and the export
	 */
	private void updateListReport()
	{
		// All five lists are cleared and refilled in the sorted order of listRowCategory, so names
		// carry the count suffix and amounts are listed highest first.
		listCategories.clear();
		listLabels.clear();
		listAmounts.clear();
		listExport.clear();
		listCSV.clear();

		for (int i=0; i<listRowCategory.size(); i++) {
			RowCategory row = listRowCategory.get(i);
			listCategories.add(row.getConcept());
			listLabels.add(func.formatDouble(row.getAmount()));
			listAmounts.add(row.getAmount());
			// Export rows are numbered from 1, in the same order as the on-screen list.
			listExport.add(new RowExport(i+1, row.getConcept(), row.getAmount()));
			listCSV.add(convertToArray(String.valueOf(i+1), row.getConcept(), func.formatDouble(row.getAmount())));
		}
	}

	/**
	 * builds an array from three strings
	 * @param s1 item 1
	 * @param s2 item 2
	 * @param s3 item 3
	 * @return an array
	 */
	private String[] convertToArray(String s1, String s2, String s3) {
		// Builds one export row of three cells: row number, category with its count, and formatted
		// amount.
		return new String[]{s1, s2, s3};
	}
}
