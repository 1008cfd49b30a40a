/*
 * Lets the user record an income movement. onCreateView builds and themes the form, picks the
 * starting account from preferences and wires each control to a picker or dialog. saveMovement
 * checks the input and writes it through Database with the "+" sign. accountName holds the chosen
 * account and also scopes the category list and the category editor, so picking another account
 * clears the category. The click handlers and onResume use the activity captured in onAttach and
 * the views built in onCreateView, relying on the fragment lifecycle calling those first.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.adapters.AdapterImageText;
import mic.app.gastosdiarios_clasico.analytics.SetAnalytics;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.rows.RowImageText;
import mic.app.gastosdiarios_clasico.utils.Calculator;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.EditCategories;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentAddIncome extends Fragment {

    /**
     * Taken from the inflate container in onCreateView, not from onAttach; Function, CustomDialog
     * and Database are all built on it.
     */
    private Context context;
    /**
     * Set in onAttach, which runs before onCreateView, so CustomDialog, Calculator and
     * EditCategories already receive it.
     */
    private Activity activity;
    private Function func;
    private Database database;
    private SharedPreferences preferences;

    private EditText editIncome;
    private EditText editDetail;

    private Button buttonCategory;
    private Button buttonAccount;

    private TextView textDate;
    private TextView textTime;

    private CustomDialog dialog;
    /**
     * The raw stored form of the date, not the display text; saveMovement reloads it from the
     * "real_date" preference just before writing.
     */
    private String realDate;

    /**
     * Account the income is written to and the account whose categories are listed; replaced when
     * another account is picked in getListAccounts.
     */
    private String accountName;

    /**
     * Fields of the last movement written, in write's argument order: account, category, amount,
     * detail, date, time.
     */
    private String temp[] = new String[6];

    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    public void onResume() {
        super.onResume();
        // Set again on each resume, so the time shown follows the clock rather than the moment the
        // view was first created.
        textTime.setText(func.getTimeToDisplay(func.getTime()));
        new SetAnalytics(context, activity, getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_add_income, container, false);

        context = container.getContext();

        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        database = new Database(context);
        Theme appTheme = new Theme(context, view);

        preferences = func.getSharedPreferences();

        // Falls back to the localized cash name when nothing is stored under "current_account".
        accountName = preferences.getString("current_account", func.getstr(R.string.cash));

        // si la cuenta activa es todas, obtiene la primera del listado
	    if(func.isPRO() && accountName.equals(func.getstr(R.string.all))){
            // For example, with accounts "Bank" and "Savings" stored, the "all" selection resolves
            // to "Bank"; with none stored it becomes the cash name, so income never targets the
            // "all" label.
            List<String> listAccounts = database.getAccounts();
            if(!listAccounts.isEmpty()){
                accountName = listAccounts.get(0);
            }else {
	            accountName = func.getstr(R.string.cash);
            }
	    }

        // The toolbar image goes home except in tablet landscape, where no listener is set here.
        if(ActivityMain.imageToolbar != null && !func.isTabletLandscape()){
            // Captured because inside the listener "this" would refer to the anonymous class, not
            // the fragment.
            final FragmentAddIncome income = this;
            ActivityMain.imageToolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityMain.goHome(getFragmentManager(), income);
                }
            });
        }

        appTheme.setScrollMain(R.id.scrollMain);

        appTheme.setTextNormal(R.id.text1);
        appTheme.setTextNormal(R.id.text2);
        appTheme.setTextNormal(R.id.text3);
        appTheme.setTextNormal(R.id.text4);

        editIncome = appTheme.setEditText(R.id.editIncome);
        editDetail = appTheme.setEditText(R.id.editDetail);

        buttonCategory = appTheme.setSpinner(R.id.buttonCategory);
        buttonAccount = appTheme.setSpinner(R.id.buttonAccount);

        textDate = appTheme.setDateTime(R.id.textDate);
        textTime = appTheme.setDateTime(R.id.textTime);

        Button buttonSave = appTheme.setButtonNormal(R.id.buttonSave);
        Button buttonCategories = appTheme.setButtonNormal(R.id.buttonCategories);

        // creates instance for the calculator
        CrearInstanciaCalculadora(view);

        buttonAccount.setText(accountName);

        // The raw date is handed to the dialog helper, while the field shows only its display
        // form.
        realDate = func.getDate();
        dialog.updateRealDate(realDate);
        textDate.setText(func.getDateToDisplay(realDate));

        LinearLayout layoutAccount = (LinearLayout) view.findViewById(R.id.layoutAccount);
        // The account row is hidden unless isScreenPRO, leaving the account from preferences in
        // use.
        if(! func.isScreenPRO()) layoutAccount.setVisibility(View.GONE);

        buttonCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListCategories();
            }
        });

        buttonAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListAccounts();
            }
        });

        textDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.Calendar(textDate);
            }
        });

        textTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dialogTime(textTime);
            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveMovement();
            }
        });

        buttonCategories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "+" limits the editor to income categories of the current account;
                // buttonCategory is passed so the editor can reach the chosen category.
                new EditCategories("+", accountName, buttonCategory, context, activity);
            }
        });

        return view;
    }

    private void CrearInstanciaCalculadora(final View view){

        final ImageView imageCalculator = (ImageView) view.findViewById(R.id.imageCalculator);

        imageCalculator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new Calculator is built on each tap, with editIncome as its target field.
                new Calculator(editIncome, context, activity);
            }
        });
    }

    public void saveMovement(){

        String valor1 = editIncome.getText().toString();
        String valor2 = buttonCategory.getText().toString();
        String text = func.getstr(R.string.spinner_text);

        // Checks run in order: amount, then category, then account. An empty amount or one that
        // reads as 0 ("0", ".") is refused here.
        if(valor1.equals("") || func.strToDouble(valor1) == 0){

            dialog.createDialog(R.string.message_attention_01, "", R.layout.dialog_attention);

        }else if(valor2.equals(text)){

            dialog.createDialog(R.string.message_attention_11, "", R.layout.dialog_attention);

        }else if(accountName.equals("")){

            dialog.createDialog(R.string.message_attention_24, "", R.layout.dialog_attention);

        }else if(! valor1.equals("") && ! valor2.equals(text)){

            // Converts the displayed time text back into the format the app stores.
            String time = func.getTimeApp(textTime.getText().toString());

            // Read from preferences rather than the field, so the value written is the "real_date"
            // stored there, or func.getDate() when none is stored.
            realDate = preferences.getString("real_date", func.getDate());

            // wrote to the database with the date
            write(buttonAccount.getText().toString(), buttonCategory.getText().toString(),
                    func.roundString(valor1), editDetail.getText().toString(),
                    realDate, time);

            // Clears the form for the next entry but keeps the account, so several incomes in a
            // row go to the same account.
            editIncome.setText("");
            editDetail.setText("");
            buttonCategory.setText(text);
            buttonAccount.setText(accountName);
            editIncome.requestFocus();

            // updates the main balance
            ActivityMain.updateBalance();

            func.toast(R.string.message_toast_01);
        }
    }

    private void write(String cuenta, String categoria, String valor, String descripcion, String fecha, String hora){

        // "+" marks the movement as income, the same sign used to fetch and edit income
        // categories; 0 is passed as the first argument.
        database.writeMovement(0, cuenta, categoria, valor, "+", descripcion, fecha, hora);

        temp[0] = cuenta;
        temp[1] = categoria;
        temp[2] = valor;
        temp[3] = descripcion;
        temp[4] = fecha;
        temp[5] = hora;
    }

    private void getListCategories(){

        // Only income categories of the current account are offered.
        final List<String> list = database.getCategories("+", accountName);

        if(! list.isEmpty()) {

            // No dialog is shown while the activity is finishing, since its window is being torn
            // down.
            if(! activity.isFinishing()){

                final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);

                // The current button text is passed along with the list, which holds the choices.
                final ListView listView = func.createListToChoose(dlg, buttonCategory.getText().toString(), list);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                    public void onItemClick(AdapterView<?> adapter, View view, int position, long id){
                        // The chosen name becomes the button text, which saveMovement later reads
                        // as the category.
                        buttonCategory.setText(list.get(position));
                        dlg.dismiss();
                    }
                });

                dlg.show();
            }
        }else{

            // With no income categories for this account, the user is sent to create some instead
            // of seeing an empty list.
            dialog.dialogCreateCategories(accountName);
        }
    }

    private void getListAccounts() {

	    // Picking an account is PRO only; other users get the license dialog below.
	    if(func.isPRO()) {

		    if(! activity.isFinishing()) {

			    final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);

			    final List<RowImageText> listImageText = database.getAccountsImagesText();

			    final ListView listView = (ListView) dlg.findViewById(R.id.listView);

			    AdapterImageText adapter = new AdapterImageText(context, listImageText, false);

			    listView.setAdapter(adapter);

			    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
					    accountName = listImageText.get(position).getText();
					    // Stored under "account_name", a different key from the "current_account"
					    // read in onCreateView.
					    preferences.edit().putString("account_name", accountName).apply();
					    buttonAccount.setText(accountName);
					    // Categories are fetched per account, so the old choice may not exist in
					    // the new account and is reset to the placeholder.
					    buttonCategory.setText(func.getstr(R.string.spinner_text));
					    dlg.dismiss();
				    }
			    });

			    dlg.show();
		    }
	    }else{
		    dialog.dialogLicenseRequired();
	    }
    }
}
