/*
 * Shows the current account's movements as a list, filtered by month, year, income/expense sign
 * and category, or by a text search on the detail column, with a running total beside it. Every
 * filter change updates fields, and updateAdapter rebuilds one SQL query for the rows and one for
 * the sum, then swaps in a new cursor. The filter state lives in fields that are loaded from
 * SharedPreferences in onCreateView and written back by saveChanges. Tapping a row hands the
 * current query to EditRecords so the record can be edited.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.adapters.AdapterList;
import mic.app.gastosdiarios_clasico.analytics.SetAnalytics;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileShare;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.EditRecords;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentMovementList extends Fragment {
	
	private AdapterList adapter;
    private CustomDialog dialog;
    private SharedPreferences preferences;
    /**
     * The most recent cursor opened by updateAdapter and handed to the adapter.
     */
    private Cursor cursor;
    private Database database;
    private Function func;
    private Activity activity;
    private Context context;
    private Theme appTheme;
    
    /**
     * Read once from the "filters_list" preference; when false, updateAdapter ignores month, year,
     * sign and category.
     */
    private boolean filters = true;
    /**
     * True while the search bar replaces the toolbar; updateAdapter then filters only by the typed
     * text.
     */
    private boolean searchVisible = false;
    
    private TextView textTotal;
    private EditText editSearch;
    private LinearLayout layoutToolBar;
    private RelativeLayout layoutSearch;
    private Button buttonMonth, buttonYear, buttonCategories;
    private ImageButton imageExpenses, imageIncome, imageSort;
    
    /**
     * month is the month number as a string ("1" for the first entry of R.array.months), while
     * monthName is the text shown on the button; signFilter is "*", "+" or "-".
     */
    private String monthName, month, year, signFilter, category, searchText;
    /**
     * signPlus and signMinus hold "si" or "no", order holds "ASC" or "DESC", and sqlCode is the
     * last list query including its ORDER BY.
     */
    private String signPlus, signMinus, order, sqlCode;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // Kept for dialogs and isFinishing checks; context is only set later, in onCreateView.
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        new SetAnalytics(context, activity, getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter's last cursor goes with the view; onCreateView opens a new one.
        adapter.getCursor().close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {

        View view = inflater.inflate (R.layout.fragment_movement_list, parent, false);
        context = parent.getContext();

        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        database = new Database(context);
        appTheme = new Theme(context, view);
        
        preferences = func.getSharedPreferences();
        // Each default falls back to the current date, so the first visit shows this month of this
        // year.
        monthName = preferences.getString("list_name_month", func.getMonthName(func.getDate()));
        month = preferences.getString("list_month", func.getMonth(func.getDate()));
        year = preferences.getString("list_year", func.getYear(func.getDate()));
        signFilter = preferences.getString("list_sign", "*");
        signPlus = preferences.getString("list_sign_plus", "si");
        signMinus = preferences.getString("list_sign_minus", "si");
        order = preferences.getString("list_order", "ASC");
        category = preferences.getString("list_category", func.getstr(R.string.all));

        filters = preferences.getString("filters_list", "si").equals("si");

        // The static toolbar image is only wired to go home when it exists and the layout is not
        // tablet landscape.
        if (ActivityMain.imageToolbar != null && !func.isTabletLandscape()) {

            final Fragment list = this;
            ActivityMain.imageToolbar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ActivityMain.goHome(getFragmentManager(), list);
                }
            });
        }
        
        TextView textAccount = appTheme.setTextNormal(R.id.textAccountName);
        textAccount.setText(func.getCurrentAccount());
        
        appTheme.setLayoutMain(R.id.layoutMain);
        layoutToolBar = (LinearLayout) view.findViewById(R.id.layoutToolBar);

        LinearLayout layoutTotal = (LinearLayout) view.findViewById(R.id.layoutTotal);
        
        buttonMonth = appTheme.setSpinner(R.id.buttonMonth);
        buttonYear = appTheme.setSpinner(R.id.buttonYear);
        ImageButton imageSearch = (ImageButton) view.findViewById(R.id.imageSearch);
        ImageButton imageExport = (ImageButton) view.findViewById(R.id.imageExport);
        imageSort = (ImageButton) view.findViewById(R.id.imageSort);
        imageIncome = (ImageButton) view.findViewById(R.id.imageIncome);
        imageExpenses = (ImageButton) view.findViewById(R.id.imageExpenses);
        buttonCategories = appTheme.setSpinner(R.id.buttonCategories);
        
        layoutSearch = (RelativeLayout) view.findViewById(R.id.layoutSearch);
        editSearch = (EditText) view.findViewById(R.id.editSearch);
        ImageView imageCancel = (ImageView) view.findViewById(R.id.imageCancel);
        
        layoutToolBar.setBackgroundResource(appTheme.getToolBarBackground());
        imageSearch.setImageResource(appTheme.getSearch());
        imageExport.setImageResource(appTheme.getShare());
        
        buttonMonth.setText(monthName);
        buttonYear.setText(year);
        buttonCategories.setText(category);
        
        // A placeholder cursor over the whole table; updateControls below replaces it with the
        // filtered query before the list is shown.
        cursor = database.getCursor("SELECT * FROM movimientos");
        adapter = new AdapterList(context, cursor, 1);    
        
        ListView listMovements = (ListView) view.findViewById(R.id.listMovements);
        listMovements.setAdapter(adapter);
        listMovements.setClickable(true);
        
        textTotal = appTheme.setTotalText(R.id.textTotal);
        
        // Only the export button and the total row are hidden; updateAdapter still computes the
        // total text.
        if (!func.isScreenPRO()){
	    	imageExport.setVisibility(View.GONE);
            layoutTotal.setVisibility(View.GONE);
        }

        // This runs the first real query and also saves the preferences; it must come after
        // textTotal and the adapter exist, since updateAdapter uses both.
        updateControls();
        updateImageSort();
        
        if (!filters){
        	dialog.createDialog(R.string.text_empty, "The filters are disabled", R.layout.dialog_information);
        }
        
        buttonMonth.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                getListMonths(buttonMonth);
            }
        });
        buttonYear.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                getListYears(buttonYear);
            }
        });
        
        imageSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				modeSearch(true);
			}
		});
        
        imageCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				modeSearch(false);				
			}
		});
        
		imageExport.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
                // This exports the rows of whatever query is currently shown, from the list's own
                // cursor, which an edit replaces. An empty result shows a warning instead.
                if (adapter.getCursor().getCount()>0){
                    FileShare fileShare = new FileShare(context, activity);
                    fileShare.setFileExcelFromMovementList(adapter.getCursor());
                } else {
                    dialog.createDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
                }
			}
		});
		
		imageSort.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Flips between the two orders; any other stored value becomes "ASC" on the first
				// tap.
				if (order.equals("ASC")){
					order = "DESC";
				}else{
					order = "ASC";
				}
				
				updateImageSort();
                updateAdapter();
                saveChanges();				
			}
		});
		
        imageIncome.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {	
				// Toggles income; updateControls then derives signFilter from both toggles, resets
				// the category, reloads and saves.
				if(signPlus.equals("si")){
					signPlus = "no";
				}else{
					signPlus = "si";
				}
				updateControls();
			}
		});
        
        imageExpenses.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (signMinus.equals("si")){
					signMinus = "no";
				}else{
					signMinus = "si";
				}
				
				updateControls();				
			}
		});
        
        buttonCategories.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				getListCategories();
			}
		});
               
        editSearch.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
				// Only the text is recorded here; the reload waits for afterTextChanged.
				searchText = s.toString();				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			public void afterTextChanged(Editable s) {
                updateAdapter();				
			}
		});
               
        listMovements.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View rowView, int position, long id) {					
				// EditRecords receives sqlCode, the query currently shown with its ORDER BY,
				// together with the adapter and the row id.
				EditRecords editRecords = new EditRecords(activity, context, rowView, adapter, sqlCode, id);
                editRecords.setTextTotal(textTotal, signFilter);
                editRecords.dialogList();
			}
		});
        
        return view;
    }
	
	/**
	 * Opening the search clears the text and sets signFilter to "*"; closing it restores the
	 * toolbar and recomputes the sign filter, then both paths reload the list.
	 */
	private void modeSearch(boolean start){
		
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);		

        // searchVisible and searchText are set before setText, so a reload started by the text
        // watcher already sees the new mode and a non-null text.
        searchVisible = start;
		searchText = "";
		editSearch.setText("");
		
		if (start){
			signFilter = "*";
			layoutSearch.setVisibility(View.VISIBLE);
			layoutToolBar.setVisibility(View.GONE);
			editSearch.requestFocus();
			imm.showSoftInput(editSearch, InputMethodManager.SHOW_IMPLICIT);			
		}else{
			// The sign filter comes back from the toggles, as updateControls sets it.
			signFilter = signPlus.equals(signMinus) ? "*" : signPlus.equals("si") ? "+" : "-";
			layoutSearch.setVisibility(View.GONE);
			layoutToolBar.setVisibility(View.VISIBLE);
			imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
		}
		
		updateAdapter();	
	}
	
	private void getListMonths (final TextView textview) {
		
		if (!activity.isFinishing()){
			final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);	
			final List<String> list = getMonths();
			// "All" is appended after the months, so for twelve month names it sits at position
			// 12.
			list.add(func.getstr(R.string.all));
            ListView listView = func.createListToChoose(dlg, textview.getText().toString(), list);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions map to month numbers by adding one, so picking the third entry
                    // stores "3"; picking "All" stores "13", which is harmless because
                    // updateAdapter drops the month clause when monthName is "All".
                    month = String.valueOf(position + 1);
                    monthName = list.get(position);
                    textview.setText(monthName);

                    saveChanges();
                    updateAdapter();

                    dlg.dismiss();
                }
            });

			dlg.show();			
		}
	}
	
	private ArrayList<String> getMonths(){

		String[] array = getResources().getStringArray(R.array.months);
		final ArrayList<String> list = new ArrayList<String>();    
		
		Collections.addAll(list, array);

        return list;
	}
	
	private void getListYears (final TextView textview) {
		
		if (!activity.isFinishing()){
			final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
			// Years come from the database in descending order, with "All" appended as the last
			// choice.
			final List<String> list = database.getYears("DESC");
			list.add(func.getstr(R.string.all));
            ListView listView = func.createListToChoose(dlg, textview.getText().toString(), list);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The year is stored exactly as listed, so choosing "All" makes updateAdapter
                    // drop the year clause.
                    year = list.get(position);
                    textview.setText(year);

                    saveChanges();
                    updateAdapter();

                    dlg.dismiss();
                }
            });

			dlg.show();
		}
	}
	
	private void getListCategories(){		
		
		// Categories are fetched for the current sign; the button is only enabled when signFilter
		// is "+" or "-".
		final List<String> list = database.getCategories(signFilter, func.getCurrentAccount());		
				
		if (!list.isEmpty()){
			if (!activity.isFinishing()){
				final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
				list.add(func.getstr(R.string.all));
                ListView listChoice = func.createListToChoose(dlg, category, list);

                listChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        category = list.get(position);
                        buttonCategories.setText(category);
                        updateAdapter();
                        dlg.dismiss();
                    }
                });

				dlg.show();
			}			
		}else{
			// With no categories for this sign and account, the dialog offers to create them
			// instead of showing an empty list.
			dialog.dialogCreateCategories(func.getCurrentAccount());
		}		
	}	
	
	private void updateImageSort(){
				
		if (order.equals("ASC")){
			 imageSort.setImageResource(appTheme.getOrder1());
		}else if (order.equals("DESC")){
			 imageSort.setImageResource(appTheme.getOrder2());
		}
	}	
	
	private void updateControls(){
		
		// Starts from the "nothing selected" state: sign "*", both icons disabled, category reset
		// to "All" and its button disabled. Each toggle change therefore clears the chosen
		// category.
		signFilter = "*";		
		imageIncome.setImageResource(appTheme.getIncomeDisabled());
		imageExpenses.setImageResource(appTheme.getExpenseDisabled());
		category = func.getstr(R.string.all);
		buttonCategories.setText(category);
		buttonCategories.setEnabled(false);
		
		// Both on shows every movement with both icons lit. With both off, neither branch below
		// runs, so signFilter stays "*" and both icons stay disabled.
		if (signPlus.equals("si") && signMinus.equals("si")){
			imageIncome.setImageResource(appTheme.getIncomeEnabled());
			imageExpenses.setImageResource(appTheme.getExpenseEnabled());	
		}else{
			if (signPlus.equals("si")){	
				signFilter = "+";				
				imageIncome.setImageResource(appTheme.getIncomeEnabled());
				buttonCategories.setEnabled(true);				
			}
			if (signMinus.equals("si")){
				signFilter = "-";
				imageExpenses.setImageResource(appTheme.getExpenseEnabled());
				buttonCategories.setEnabled(true);
			}
		}
		
		if(order.equals("ASC")){
			imageSort.setImageResource(appTheme.getOrder1());
		}else{
			imageSort.setImageResource(appTheme.getOrder2());
		}
		
		updateAdapter();
		saveChanges();
	}
	
	/**
	 * Both queries always end with a WHERE clause, so getTotal can safely append " AND signo =
	 * ...". The ORDER BY is added only to the list query.
	 */
	private void updateAdapter(){
		
		String sql = "SELECT * FROM movimientos ";
		String sum = "SELECT SUM(cantidad) FROM movimientos ";
		
		if (searchVisible){
			if (searchText.isEmpty()){
				// Matches no row, so the list stays empty until something is typed
				sql += "WHERE detalle = '&%$#'";
				sum += "WHERE detalle = '&%$#'";
			}else{
				// Single quotes are doubled so the typed text stays inside the SQL string literal,
				// for example O'Neil becomes O''Neil.
				String safeSearch = searchText.replace("'", "''");
				sql += "WHERE detalle LIKE '%" + safeSearch + "%'";
				sum += "WHERE detalle LIKE '%" + safeSearch + "%'";
			}			
		}else{
			// The account condition goes directly after WHERE, and every later clause begins with
			// AND, so dropping any of them keeps the SQL valid.
			final String where_account = func.getSqlAccount() + " ";         
			String where_mes = "AND mes = '" + month + "' ";
			String where_ano = "AND year = '" + year + "' ";
			String where_category = "AND categoria = '" + category.replace("'", "''") + "' ";
			
			// With filters off and search closed, the WHERE clause is always true and the whole table
			// is listed.
			if (filters){
				
				// Each "All" choice removes its clause; with all three set to "All", only the
				// account condition remains.
				if (monthName.equals(func.getstr(R.string.all))){ where_mes = ""; }
				if (year.equals(func.getstr(R.string.all))){ where_ano = ""; }
				if (category.equals(func.getstr(R.string.all))){ where_category = ""; }
				
				// With "*" the category clause is left out even if one is stored, and the total
				// icon is the neutral one.
				if(signFilter.equals("*")){
					sql += "WHERE " + where_account + where_mes + where_ano;
					sum += "WHERE " + where_account + where_mes + where_ano;
					updateDrawable(R.drawable.small_result);
				}else{
					// A sign filter adds category and sign conditions, so only income or only
					// expenses are listed and summed.
					sql += "WHERE " + where_account + where_mes + where_ano + where_category + "AND signo = '" + signFilter + "'";
					sum += "WHERE " + where_account + where_mes + where_ano + where_category + "AND signo = '" + signFilter + "'";
					if (signFilter.equals("+")){
						updateDrawable(R.drawable.small_income);
					}else{
						updateDrawable(R.drawable.small_expense);
					}
				}
			}else{
				sql += "WHERE 1 = 1";
				sum += "WHERE 1 = 1";
			}
		}

        Log.i("GastosDiarios", "sql: " + sql);
        Log.i("GastosDiarios", "sum: " + sum);
		
		sqlCode = sql + " ORDER BY fecha_idx " + order;
		
		// The total is computed before the list cursor is swapped.
		textTotal.setText(getTotal(sum));
		
		cursor = database.getCursor(sqlCode);
        adapter.changeCursor(cursor);
        adapter.notifyDataSetChanged();
	}
	
	private void updateDrawable(int id){
		
	    textTotal.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);	
	}
	
	/**
	 * With "*" the total is income minus expenses, from two SUM queries; for example 150 in and 40
	 * out gives 110. With "+" or "-" it is the single sum of the listed rows.
	 */
	private String getTotal(String sqlSum){
		
		double tot = 0;
		Cursor c;
		
		// In search mode signFilter is always "*", so search results also show income minus
		// expenses.
		if (signFilter.equals("*")){
			double inc = 0;
			double ex = 0;
			
			c = database.getCursor(sqlSum + " AND signo = '+'");
			if (c.moveToFirst()){ inc = c.getDouble(0); }
			// Each cursor is closed right after its one value is read; none of them reach the
			// adapter.
			c.close();
			
			c = database.getCursor(sqlSum + " AND signo = '-'");
			if (c.moveToFirst()){ ex = c.getDouble(0); }
			c.close();
			
			tot = inc - ex;			
		}else{
			c = database.getCursor(sqlSum);
			if (c.moveToFirst()){ tot = c.getDouble(0); }
			c.close();			
		}
		
		return func.formatDouble(tot);
	}
	
	private void saveChanges(){
		
		// The keys written here match those read in onCreateView, so the next visit restores the
		// same month, year, sign toggles, order and category.
		SharedPreferences.Editor edit = preferences.edit();
		
		edit.putString("list_name_month", monthName);
		edit.putString("list_month", month);
		edit.putString("list_year", year);
		edit.putString("list_sign", signFilter);
		edit.putString("list_sign_plus", signPlus);
		edit.putString("list_sign_minus", signMinus);
		edit.putString("list_order", order);
		edit.putString("list_category", category);
		
		edit.apply();
	}
}
