/*
 * Builds the settings screen as a list of thirteen option rows and, for the tapped row, opens
 * either a dialog or a separate activity. onCreateView fills the list and stores the context,
 * helper objects and preferences that every option later reads, and select maps the tapped
 * position to one option method. Most options build a dialog through the shared CustomDialog, read
 * their starting state from SharedPreferences, and write changes back either at once or when Save
 * is pressed. On a tablet in landscape, the database, PRO, development and help screens appear
 * inside a dialog instead of their own activities, and the database dialog's helpers share one
 * FileManager. A theme change refreshes the toolbar, the main layout and the list adapter in
 * place.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityAboutPRO;
import mic.app.gastosdiarios_clasico.activities.ActivityDatabase;
import mic.app.gastosdiarios_clasico.activities.ActivityDevelopment;
import mic.app.gastosdiarios_clasico.activities.ActivityHelp;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.adapters.AdapterFileBackup;
import mic.app.gastosdiarios_clasico.adapters.AdapterImageText;
import mic.app.gastosdiarios_clasico.analytics.SetAnalytics;
import mic.app.gastosdiarios_clasico.dropbox.ActivityLogin;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileManager;
import mic.app.gastosdiarios_clasico.files.FileShare;
import mic.app.gastosdiarios_clasico.rows.RowFileBackup;
import mic.app.gastosdiarios_clasico.rows.RowImageText;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.EditCategories;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.TestData;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * The fields below are filled in lifecycle order: activity in onAttach, then context, helpers,
 * preferences and the option list in onCreateView, then analytics in onResume. Option handlers run
 * only after a row tap, so by then all of these have been assigned.
 */
public class FragmentSettings extends Fragment {

    /**
     * Only the string value matters at runtime. It is the preferences key that optionDropbox
     * removes when the cloud option is switched off.
     */
    private static final String ACCESS_TOKEN = "ACCESS_KEY";
    /**
     * Each OPTION_ value equals the position of its row in the list built in onCreateView, and
     * select receives that position unchanged. Adding, removing or reordering a row therefore
     * means renumbering these constants to match.
     */
    private static final int OPTION_CATEGORIES_INCOME = 0;
    private static final int OPTION_CATEGORIES_EXPENSE = 1;
    private static final int OPTION_CURRENCY_FORMAT = 2;
    private static final int OPTION_DATE_FORMAT = 3;
    private static final int OPTION_CHANGE_COLORS = 4;
    private static final int OPTION_DROPBOX = 5;
    private static final int OPTION_DATABASE = 6;
    private static final int OPTION_PASSWORD = 7;
    private static final int OPTION_RATE_APP = 8;
    private static final int OPTION_ABOUT = 9;
    private static final int OPTION_ABOUT_PRO = 10;
    private static final int OPTION_DEVELOPMENT = 11;
    private static final int OPTION_HELP = 12;

    /**
     * Static, so it holds whatever context the most recent onCreateView stored. Every helper,
     * intent, adapter and animation the options create is built from it.
     */
    private static Context context;
    private Activity activity;
    private SharedPreferences preferences;
    private Function func;
    /**
     * Shared dialog builder, also static and replaced on each onCreateView. Its set...Dialog
     * helpers take only a view id, and in this class they are always called after buildDialog and
     * before any other dialog is built.
     */
    private static CustomDialog dialog;
    private AdapterImageText adapter;
    private SetAnalytics analytics;

    /**
     * Assigned only when the database dialog opens on a tablet in landscape. Every method that
     * uses it (backup, share, backup list, delete all, counters, test data) is reached only from
     * controls inside that dialog.
     */
    private FileManager fileManager;
    /**
     * Value lists for the currency dialog, reloaded each time it opens. The symbol, gravity and
     * format fields below are indexes into them.
     */
    private List<String>listSymbols,listGravities,listFormats;
    /**
     * Text last picked in the translation dialog. Because it is a field, the pick survives later
     * openings of that dialog, and Send compares the edited text against it.
     */
    private String originalString;

    /**
     * Kept as fields rather than locals so that getTheme and the PRO lock can reach all sixteen
     * buttons found in optionChangeColors. They always point at the views of the most recently
     * opened color dialog.
     */
    private ImageButton buttonGradientBlack,buttonGradientBlue,buttonGradientGreen,buttonGradientPink,buttonGradientPurple,buttonGradientRed,buttonGradientWhite,buttonGradientYellow;
    private ImageButton buttonSolidBlack,buttonSolidBlue,buttonSolidGreen,buttonSolidPink,buttonSolidPurple,buttonSolidRed,buttonSolidWhite,buttonSolidYellow;

    /**
     * Working state of the currency dialog, shared by its listeners and sampleFormat. It is loaded
     * from preferences when the dialog opens, changed by the check box and arrow buttons, and
     * written back only by Save, so Cancel leaves preferences untouched.
     */
    private boolean decimals;
    private int symbol,gravity,format;
    /**
     * Tap counter for the test-mode text in the database dialog. It starts at 1 and is never
     * reset, so the third tap, and every tap after it on this instance, reaches the test-mode
     * check.
     */
    private int counter = 1;
    private Theme appTheme;

    // ambito de la actividad (fragment)
    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // Used for isFinishing checks, startActivity calls and dialog construction throughout the
        // class. getActivity() here returns the host the fragment has just been attached to.
        activity = getActivity();
    }

    public void onResume() {
        super.onResume();
        // A fresh tracker is created on every resume, labelled with this class's simple name.
        // setTheme uses it when a color button is tapped.
        analytics = new SetAnalytics(context, activity, this.getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // guardar el contexto para acceder al mismo desde una clase estatica
        context = container.getContext();
        // func, dialog and appTheme all take the context stored just above, so they must come
        // after that line. preferences is then obtained from func rather than opened directly.
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        appTheme = new Theme(context, view);
        appTheme.setLayoutMain(R.id.layoutMain);
        preferences = func.getSharedPreferences();
        // si la barra superior esta inicializada
        if(ActivityMain.imageToolbar != null && !func.isTabletLandscape()){
            // Captured because inside the anonymous listener 'this' refers to the listener, while
            // goHome needs the fragment itself.
            final FragmentSettings settings = this;
            // escuchar los click
            ActivityMain.imageToolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ir a la pagina anterior
                    ActivityMain.goHome(getFragmentManager(), settings);
                }
            });
        }
        // ------------------------
        // agregar las list de opciones
        List<RowImageText> list = new ArrayList<>();
        // Row order defines positions 0 to 12 and must match the OPTION_ constants. For example,
        // the fourth row (position 3) is date format, which select routes through
        // OPTION_DATE_FORMAT.
        list.add(new RowImageText(R.drawable.settings_category_income, R.string.dialog_categories_income));
        list.add(new RowImageText(R.drawable.settings_category_expense, R.string.dialog_categories_expense));
        list.add(new RowImageText(R.drawable.settings_currency_format, R.string.dialog_currency_format));
        list.add(new RowImageText(R.drawable.settings_format_date, R.string.dialog_date_format));
        list.add(new RowImageText(R.drawable.settings_change_colors, R.string.dialog_change_colors));
        list.add(new RowImageText(R.drawable.settings_dropbox, R.string.dialog_dropbox));
        list.add(new RowImageText(R.drawable.settings_database, R.string.dialog_database));
        list.add(new RowImageText(R.drawable.settings_padlock, R.string.dialog_password));
        list.add(new RowImageText(R.drawable.settings_rate_app, R.string.dialog_rate));
        list.add(new RowImageText(R.drawable.settings_about_app, R.string.dialog_about));
        list.add(new RowImageText(R.drawable.settings_about_pro, R.string.licence_of_use_01));
        list.add(new RowImageText(R.drawable.settings_development, R.string.title_activity_development));
        list.add(new RowImageText(R.drawable.settings_help, R.string.title_activity_help));

        // -----------------------------------------------------
        adapter = new AdapterImageText(context, list, false);
        // obtener el list (layout)
        ListView listSettings = (ListView)view.findViewById(R.id.listSettings);
        listSettings.setAdapter(adapter);
        // evento click de la fila seleccionada
        listSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position goes straight to select. This works only because each row's
                // position equals the value of its OPTION_ constant.
                select(position);
            }});
        return view;
    }

    /**
     * Dispatches a row position to its option handler. A value outside 0 to 12 matches no case and
     * does nothing. Only the cloud option is checked against the PRO license here; the color and
     * backup paths check the license inside their own methods.
     */
    private void select(int option){
        switch (option){
            case OPTION_CATEGORIES_INCOME:
                optionCategoriesIncomes();
                break;
            case OPTION_CATEGORIES_EXPENSE:
                optionCategoriesExpenses();
                break;
            case OPTION_CURRENCY_FORMAT:
                optionCurrencyFormat();
                break;
            case OPTION_DATE_FORMAT:
                optionDateFormat();
                break;
            case OPTION_CHANGE_COLORS:
                optionChangeColors();
                break;
            case OPTION_DROPBOX:
                // Without the license, the cloud dialog is never built, and the shared dialog
                // shows the license notice instead.
                if(func.isPRO()){
                    optionDropbox();
                } else {
                    dialog.dialogLicenseRequired();
                }
                break;
            case OPTION_DATABASE:
                optionDatabase();
                break;
            case OPTION_PASSWORD:
                optionPassword();
                break;
            case OPTION_RATE_APP:
                optionRateApp();
                break;
            case OPTION_ABOUT:
                dialog.dialogAbout();
                break;
            case OPTION_ABOUT_PRO:
                optionAboutPRO();
                break;
            case OPTION_DEVELOPMENT:
                optionDevelopment();
                break;
            case OPTION_HELP:
                optionHelp();
                break;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // EDITAR 'CATEGORIA' DE INGRESOS
    // ---------------------------------------------------------------------------------------------

    private void optionCategoriesIncomes() {
        // '+' selects income categories for the current account. optionCategoriesExpenses passes
        // '-' instead, so the sign is the only difference between the two editors.
        EditCategories editCategories = new EditCategories("+", func.getCurrentAccount(), null, context, activity);
    }

    // ---------------------------------------------------------------------------------------------
    // EDITAR 'CATEGORIA' DE GASTOS
    // ---------------------------------------------------------------------------------------------

    private void optionCategoriesExpenses() {
        // Same call as for incomes, except that the '-' sign selects expense categories.
        EditCategories editCategories = new EditCategories("-", func.getCurrentAccount(), null, context, activity);
    }

    // ---------------------------------------------------------------------------------------------
    // DAR FORMATO A LOS NUMEROS
    // ---------------------------------------------------------------------------------------------

    private void optionCurrencyFormat() {

        // All three lists are reloaded on every opening, so the arrows cycle through current
        // values. sampleFormat treats symbol index 0 as no symbol, whatever text sits at that
        // position.
        listSymbols = func.getListSymbols();
        listGravities = func.getListFromResource(R.array.gravities);
        // Two separator schemes: index 0 groups with commas and uses a dot for decimals, index 1
        // does the reverse. This matches the format==1 branch in sampleFormat.
        listFormats = Arrays.asList("1,000.00", "1.000,00");

        // The dialog is built only while the host activity is not finishing. Most dialogs in this
        // class open behind the same guard.
        if(!activity.isFinishing()){
            // llamar a la pantalla del dialogo
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_currency_format);
            CheckBox checkDecimals = dialog.setCheckBoxDialog(R.id.checkDecimals);
            final TextView textSymbol = (TextView)dlg.findViewById(R.id.textSymbol);
            final TextView textGravity = (TextView)dlg.findViewById(R.id.textGravity);
            final TextView textFormat = (TextView)dlg.findViewById(R.id.textFormat);
            final TextView textSample = dialog.setTextDialog(R.id.textSample);
            // botones para alternar los datos
            ImageButton buttonLess1 = dialog.setImageButtonDialog(R.id.buttonLess1);
            ImageButton buttonLess2 = dialog.setImageButtonDialog(R.id.buttonLess2);
            ImageButton buttonLess3 = dialog.setImageButtonDialog(R.id.buttonLess3);
            ImageButton buttonMore1 = dialog.setImageButtonDialog(R.id.buttonMore1);
            ImageButton buttonMore2 = dialog.setImageButtonDialog(R.id.buttonMore2);
            ImageButton buttonMore3 = dialog.setImageButtonDialog(R.id.buttonMore3);
            // botones principales
            Button buttonSave = dialog.setButtonDialog(R.id.buttonSave);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
            // titulos
            dialog.setTextDialog(R.id.text1);
            dialog.setTextDialog(R.id.text2);
            dialog.setTextDialog(R.id.text3);
            // ------------------------------------------------
            String decimal = preferences.getString("decimals","si");
            if(decimal.equals("si")){
                decimals = true;
            } else {
                decimals = false;
            }
            // Stored indexes default to 0 and are passed to get a few lines below, so they must
            // lie within the current list sizes.
            symbol = preferences.getInt("symbol", 0);
            gravity = preferences.getInt("gravity", 0);
            format = preferences.getInt("format",0);
            // ------------------------------------------------
            if(decimals){
                checkDecimals.setChecked(true);
            } else {
                checkDecimals.setChecked(false);
            }
            // Controls are filled before any listener is attached, so setting the check box above
            // does not trigger its own listener.
            textSymbol.setText(listSymbols.get(symbol));
            textGravity.setText(listGravities.get(gravity));
            textFormat.setText(listFormats.get(format));
            // Shows the sample for the stored settings immediately, before any button is pressed.
            sampleFormat(textSample);
            // ------------------------------------------------
            checkDecimals.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the working field changes here; the preference is written only when
                    // Save is pressed.
                    decimals = isChecked;
                    sampleFormat(textSample);
                }
            });
            buttonLess1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The arrows wrap around. With 5 symbols, pressing back at index 0 jumps to 4,
                    // and pressing forward at 4 (see buttonMore1) returns to 0.
                    if(symbol == 0){
                        symbol = listSymbols.size()-1;
                    } else {
                        symbol--;
                    }
                    textSymbol.setText(listSymbols.get(symbol));
                    sampleFormat(textSample);
                }
            });
            buttonMore1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(symbol == listSymbols.size()-1){
                        symbol = 0;
                    } else {
                        symbol++;
                    }
                    textSymbol.setText(listSymbols.get(symbol));
                    sampleFormat(textSample);
                }
            });
            buttonLess2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same wrap-around rule for the gravity index. sampleFormat places the symbol
                    // before the amount when gravity is 0 and after it for any higher index.
                    if(gravity == 0){
                        gravity = listGravities.size()-1;
                    } else {
                        gravity--;
                    }
                    textGravity.setText(listGravities.get(gravity));
                    sampleFormat(textSample);
                }
            });
            buttonMore2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(gravity == listGravities.size()-1){
                        gravity = 0;
                    } else {
                        gravity++;
                    }
                    textGravity.setText(listGravities.get(gravity));
                    sampleFormat(textSample);
                }
            });
            buttonLess3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With only two formats, both format arrows simply toggle between 0 and 1.
                    if(format == 0){
                        format = listFormats.size()-1;
                    } else {
                        format--;
                    }
                    textFormat.setText(listFormats.get(format));
                    sampleFormat(textSample);
                }
            });
            buttonMore3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(format == listFormats.size()-1){
                        format = 0;
                    } else {
                        format++;
                    }
                    textFormat.setText(listFormats.get(format));
                    sampleFormat(textSample);
                }
            });
            // Save converts the working fields back into preferences, using the same 'si'/'no'
            // text that the opening code parses.
            buttonSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String decimal;
                    if(decimals){
                        decimal = "si";
                    } else {
                        decimal = "no";
                    }
                    // Four separate apply calls. Each updates the in-memory preferences
                    // immediately, so updateBalance below already sees all four new values.
                    preferences.edit().putString("decimals", decimal).apply();
                    preferences.edit().putInt("symbol",symbol).apply();
                    preferences.edit().putInt("gravity",gravity).apply();
                    preferences.edit().putInt("format",format).apply();
                    dlg.dismiss();
                    // The balance is redrawn right after dismissing, so the new number format
                    // shows on the main screen without a restart.
                    ActivityMain.updateBalance();
                }
            });
            // Cancel only closes the dialog. The working fields keep their edited values, but the
            // next opening reloads them from preferences.
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });
            // ------------------------------------------------
            // mostrar el dialogo
            dlg.show();
        }
    }
    /**
     * Builds a DecimalFormat from the shared symbol, gravity, format and decimals fields and
     * writes a fixed sample amount into the given view, so the user sees the effect before saving.
     */
    private void sampleFormat(TextView textSample){
        String pattern;
        DecimalFormat df;
        DecimalFormatSymbols other = new DecimalFormatSymbols();
        char group = ',';
        char decimal = '.';
        String monetaryFormat;
        // Fixed sample amount. With the defaults (no symbol, format 0, decimals on) it displays as
        // 6,785.99.
        double amount = 6785.99;

        // Format 1 swaps the two separators, so the same amount displays as 6.785,99.
        if(format==1){
            group = '.';
            decimal = ',';
        }
        // Index 0 means no symbol. Above 0, the symbol is quoted into the pattern as literal text.
        // For a symbol $ at gravity 0, the pattern becomes '$' #,##0.00 and the sample reads $
        // 6,785.99; at gravity 1 it reads 6,785.99 $.
        if(symbol > 0) {
            String sign = "'" + listSymbols.get(symbol) + "'";   // quoted text, as in Function.formatDouble
            if (gravity > 0) {
                monetaryFormat = "#,##0.00 " + sign;
            } else {
                monetaryFormat = sign + " #,##0.00";
            }
        } else {
            monetaryFormat = "#,##0.00";
        }
        // The pattern always uses ',' and '.' as its grouping and decimal characters. The symbols
        // object maps them to the chosen separators, so format 1 changes the output without
        // changing the pattern.
        other.setGroupingSeparator(group);
        other.setDecimalSeparator(decimal);
        other.setMonetaryDecimalSeparator(decimal);
        df = new DecimalFormat(monetaryFormat, other );
        // The pattern asks for two decimals. Capping the maximum at 0 also lowers the minimum, so
        // with decimals off the sample rounds 6785.99 to 6,786.
        if(decimals){
            df.setMaximumFractionDigits(2);
        } else {
            df.setMaximumFractionDigits(0);
        }
        pattern = df.format(amount);
        textSample.setText(pattern);
    }

    // ---------------------------------------------------------------------------------------------
    // ESTABLECER FORMATO DE FECHA Y HORA
    // ---------------------------------------------------------------------------------------------

    private void optionDateFormat() {
        if(!activity.isFinishing()){
            // The defaults match the first radio button in each group, so a fresh install shows
            // dd/mm/yyyy and 12-hour time selected.
            String dateFormat = preferences.getString("date_format", "dd/mm/yyyy");
            String timeFormat = preferences.getString("time_format", "12:00 pm");
            // llamar a la pantalla del dialogo
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_date_format);
            // titulos
            dialog.setTitleDialog(R.id.titleDialog2);
            dialog.setRadioButtonDialog(R.id.radioDate1);
            dialog.setRadioButtonDialog(R.id.radioDate2);
            dialog.setRadioButtonDialog(R.id.radioDate3);
            dialog.setRadioButtonDialog(R.id.radioTime1);
            dialog.setRadioButtonDialog(R.id.radioTime2);

            final RadioGroup radioDate = (RadioGroup)dlg.findViewById(R.id.radioDate);
            final RadioGroup radioTime = (RadioGroup)dlg.findViewById(R.id.radioTime);
            Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);
            // ------------------------------------------------------------
            if(dateFormat.equals("dd/mm/yyyy")){
                radioDate.check(R.id.radioDate1);
            }
            if(dateFormat.equals("mm/dd/yyyy")){
                radioDate.check(R.id.radioDate2);
            }
            if(dateFormat.equals("yyyy/mm/dd")){
                radioDate.check(R.id.radioDate3);
            }
            if(timeFormat.equals("12:00 pm")){
                radioTime.check(R.id.radioTime1);
            } else if (timeFormat.equals("24:00 hrs")){
                radioTime.check(R.id.radioTime2);
            }
            // ------------------------------------------------
            radioDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Every change is written at once, so Close has nothing left to save. The
                    // strings written here must stay identical to the ones compared when the
                    // dialog opens.
                    switch (checkedId){
                        case R.id.radioDate1:
                            preferences.edit().putString("date_format", "dd/mm/yyyy").apply();
                            break;
                        case R.id.radioDate2:
                            preferences.edit().putString("date_format", "mm/dd/yyyy").apply();
                            break;
                        case R.id.radioDate3:
                            preferences.edit().putString("date_format", "yyyy/mm/dd").apply();
                            break;
                    }
                }
            });
            radioTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Same immediate-write rule for the time group. Only the two strings matched
                    // on opening are ever stored.
                    switch (checkedId){
                        case R.id.radioTime1:
                            preferences.edit().putString("time_format", "12:00 pm").apply();
                            break;
                        case R.id.radioTime2:
                            preferences.edit().putString("time_format", "24:00 hrs").apply();
                            break;
                    }
                }
            });
            // Close only dismisses, because both radio groups have already stored their choices.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });
            // ------------------------------------------------
            // mostrar el dialogo
            dlg.show();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // CAMBIAR COLOR DE LOS FONDOS
    // ---------------------------------------------------------------------------------------------

    private void optionChangeColors() {
        // Each color button saves its theme name and closes the dialog. Without the license, only
        // gradient_black, solid_black and solid_white remain usable.
        if(!activity.isFinishing()){
            // llamar a la pantalla del dialogo
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_change_colors);
            // definir los botones
            buttonGradientBlack = (ImageButton)dlg.findViewById(R.id.buttonGradientBlack);
            buttonGradientBlue = (ImageButton)dlg.findViewById(R.id.buttonGradientBlue);
            buttonGradientGreen = (ImageButton)dlg.findViewById(R.id.buttonGradientGreen);
            buttonGradientPink = (ImageButton)dlg.findViewById(R.id.buttonGradientPink);
            buttonGradientPurple = (ImageButton)dlg.findViewById(R.id.buttonGradientPurple);
            buttonGradientRed = (ImageButton)dlg.findViewById(R.id.buttonGradientRed);
            buttonGradientWhite = (ImageButton)dlg.findViewById(R.id.buttonGradientWhite);
            buttonGradientYellow = (ImageButton)dlg.findViewById(R.id.buttonGradientYellow);
            buttonSolidBlack = (ImageButton)dlg.findViewById(R.id.buttonSolidBlack);
            buttonSolidBlue = (ImageButton)dlg.findViewById(R.id.buttonSolidBlue);
            buttonSolidGreen = (ImageButton)dlg.findViewById(R.id.buttonSolidGreen);
            buttonSolidPink = (ImageButton)dlg.findViewById(R.id.buttonSolidPink);
            buttonSolidPurple = (ImageButton)dlg.findViewById(R.id.buttonSolidPurple);
            buttonSolidRed = (ImageButton)dlg.findViewById(R.id.buttonSolidRed);
            buttonSolidWhite = (ImageButton)dlg.findViewById(R.id.buttonSolidWhite);
            buttonSolidYellow = (ImageButton)dlg.findViewById(R.id.buttonSolidYellow);

            // By now the sixteen button fields refer to this dialog's views. getTheme and
            // disableButton act on them through those fields.
            Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);
            // ------------------------------------------------
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });
            // ------------------------------------------------
            getTheme();
            // ------------------------------------------------
            buttonGradientBlack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The name passed here is the one getTheme compares against the color_app
                    // preference, so the names used by the click handlers and by getTheme must
                    // stay identical.
                    setTheme("gradient_black");
                    dlg.dismiss();
                }
            });
            buttonGradientBlue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme("gradient_blue");
                    dlg.dismiss();
                }
            });
            buttonGradientGreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme("gradient_green");
                    dlg.dismiss();
                }
            });
            buttonGradientPink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme("gradient_pink");
                    dlg.dismiss();
                }
            });
            buttonGradientPurple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme("gradient_purple");
                    dlg.dismiss();
                }
            });
            buttonGradientRed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme("gradient_red");
                    dlg.dismiss();
                }
            });
            buttonGradientWhite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme("gradient_white");
                    dlg.dismiss();
                }
            });
            buttonGradientYellow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme("gradient_yellow");
                    dlg.dismiss();
                }
            });
            buttonSolidBlack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme("solid_black");
                    dlg.dismiss();
                }
            });
            buttonSolidBlue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme("solid_blue");
                    dlg.dismiss();
                }
            });
            buttonSolidGreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme("solid_green");
                    dlg.dismiss();
                }
            });
            buttonSolidPink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme("solid_pink");
                    dlg.dismiss();
                }
            });
            buttonSolidPurple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme("solid_purple");
                    dlg.dismiss();
                }
            });
            buttonSolidRed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme("solid_red");
                    dlg.dismiss();
                }
            });
            buttonSolidWhite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme("solid_white");
                    dlg.dismiss();
                }
            });
            buttonSolidYellow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme("solid_yellow");
                    dlg.dismiss();
                }
            });
            // ------------------------------------------------
            if(!func.isPRO()){
                // Locking runs after every listener is registered, because registering a click
                // listener makes a view clickable again and would undo setClickable(false). It
                // also runs after getTheme, so a locked button's image replaces any check mark it
                // had.
                disableButton(buttonGradientBlue);
                disableButton(buttonGradientGreen);
                disableButton(buttonGradientPink);
                disableButton(buttonGradientPurple);
                disableButton(buttonGradientRed);
                disableButton(buttonGradientWhite);
                disableButton(buttonGradientYellow);
                disableButton(buttonSolidBlue);
                disableButton(buttonSolidGreen);
                disableButton(buttonSolidPink);
                disableButton(buttonSolidPurple);
                disableButton(buttonSolidRed);
                disableButton(buttonSolidYellow);
            }
            // ------------------------------------------------
            // mostrar el dialogo
            dlg.show();
        }
    }
    /**
     * Replaces the button's image and stops it from taking taps. Its listener stays registered but
     * is no longer reached by user clicks.
     */
    private void disableButton(ImageButton button){
        button.setImageResource(R.drawable.white_password);
        button.setClickable(false);
    }
    /**
     * Applies a theme in place. The Theme object saves the name, then each visible part drawn with
     * theme colors is refreshed in turn (tablet menu, toolbar, main layout, option rows), and
     * finally the choice is reported to analytics.
     */
    private void setTheme(String newColor){
        // guardar nuevo tema
        appTheme.setNewTheme(newColor);
        // detectar si el dispositivo es una tablet
        if(func.isTabletLandscape()) {
            // si la interface es para tablet
            Fragment fragment = getFragmentManager().findFragmentByTag("FRAGMENT_MENU");
            // On a tablet in landscape, the menu fragment is found by its tag. Detaching and
            // reattaching it in one transaction recreates its view with the new colors. If no
            // fragment carries the tag, this step is skipped.
            if(fragment != null) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // desvincular y volver a vincular el fragmento del menu
                ft.detach(fragment).attach(fragment).commit();
            }
        }
        // actualizar los controles del home
        ActivityMain.updateToolbar();
        // actualizar los colores del contenedor de fragmentos
        appTheme.setLayoutMain(R.id.layoutMain);
        // actualizar el adapter de opciones
        adapter.notifyDataSetChanged();
        // --------------------------------------------
        preferences.edit().putBoolean("set_analytic_color", true).apply();
        // Analytics receives appTheme.color, read after setNewTheme, together with the fixed label
        // 'application'.
        analytics.setTracker(appTheme.color, "application");
    }
    /**
     * Marks the current theme. Every button image is cleared first, then the button whose name
     * equals the color_app preference (default gradient_black) gets a check icon. Exactly one
     * button ends up marked when the stored name is one of the sixteen, and none otherwise.
     */
    private void getTheme(){
        String appColor = preferences.getString("color_app","gradient_black");

        // restaurar todos los botones
        updateImageButton(buttonGradientBlack,0);
        updateImageButton(buttonGradientBlue, 0);
        updateImageButton(buttonGradientGreen, 0);
        updateImageButton(buttonGradientPink, 0);
        updateImageButton(buttonGradientPurple, 0);
        updateImageButton(buttonGradientRed, 0);
        updateImageButton(buttonGradientWhite, 0);
        updateImageButton(buttonGradientYellow, 0);
        updateImageButton(buttonSolidBlack, 0);
        updateImageButton(buttonSolidBlue, 0);
        updateImageButton(buttonSolidGreen, 0);
        updateImageButton(buttonSolidPink, 0);
        updateImageButton(buttonSolidPurple, 0);
        updateImageButton(buttonSolidRed, 0);
        updateImageButton(buttonSolidWhite, 0);
        updateImageButton(buttonSolidYellow, 0);

        if(appColor.equals("gradient_black")){
            updateImageButton(buttonGradientBlack,R.drawable.check_grey);
        }
        if(appColor.equals("gradient_blue")){
            updateImageButton(buttonGradientBlue,R.drawable.check_grey);
        }
        if(appColor.equals("gradient_green")){
            updateImageButton(buttonGradientGreen,R.drawable.check_grey);
        }
        // Pink, white and yellow buttons get check_black rather than check_grey, in both the
        // gradient and the solid rows.
        if(appColor.equals("gradient_pink")){
            updateImageButton(buttonGradientPink,R.drawable.check_black);
        }
        if(appColor.equals("gradient_purple")){
            updateImageButton(buttonGradientPurple,R.drawable.check_grey);
        }
        if(appColor.equals("gradient_red")){
            updateImageButton(buttonGradientRed,R.drawable.check_grey);
        }
        if(appColor.equals("gradient_white")){
            updateImageButton(buttonGradientWhite,R.drawable.check_black);
        }
        if(appColor.equals("gradient_yellow")){
            updateImageButton(buttonGradientYellow,R.drawable.check_black);
        }
        if(appColor.equals("solid_black")){
            updateImageButton(buttonSolidBlack,R.drawable.check_grey);
        }
        if(appColor.equals("solid_blue")){
            updateImageButton(buttonSolidBlue,R.drawable.check_grey);
        }
        if(appColor.equals("solid_green")){
            updateImageButton(buttonSolidGreen,R.drawable.check_grey);
        }
        if(appColor.equals("solid_pink")){
            updateImageButton(buttonSolidPink,R.drawable.check_black);
        }
        if(appColor.equals("solid_purple")){
            updateImageButton(buttonSolidPurple,R.drawable.check_grey);
        }
        if(appColor.equals("solid_red")){
            updateImageButton(buttonSolidRed,R.drawable.check_grey);
        }
        if(appColor.equals("solid_white")){
            updateImageButton(buttonSolidWhite,R.drawable.check_black);
        }
        if(appColor.equals("solid_yellow")){
            updateImageButton(buttonSolidYellow,R.drawable.check_black);
        }
    }
    /**
     * Resource 0 clears the image, which is how getTheme removes old check marks before drawing
     * the new one.
     */
    private void updateImageButton(ImageButton button, int resource){
        button.setImageResource(resource);
    }

    // ---------------------------------------------------------------------------------------------
    // ACTIVAR LA OPCION DE USO DE DROPBOX
    // ---------------------------------------------------------------------------------------------

    private void optionDropbox() {
        // Shows the current state of the cloud option and acts on each change immediately. It is
        // reached only with the PRO license, which select checks.
        if(!activity.isFinishing()){
            // llamar a la pantalla del dialogo
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_dropbox);

            // titulos
            dialog.setTitleDialog(R.id.titleDialog);
            dialog.setTextDialog(R.id.textDropbox);
            dialog.setRadioButtonDialog(R.id.radioEnabled);
            dialog.setRadioButtonDialog(R.id.radioDisabled);
            final RadioGroup radioDropbox = (RadioGroup)dlg.findViewById(R.id.radioDropbox);
            Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);

            // The option is stored as an int: 1 means on, and any other value is read as off. The
            // radio button is set before the listener exists, so opening the dialog does not
            // launch the login screen.
            boolean enabled = preferences.getInt("dropbox", 0) == 1;
            if(enabled){
                radioDropbox.check(R.id.radioEnabled);
            } else {
                radioDropbox.check(R.id.radioDisabled);
            }
            radioDropbox.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Enabling stores 1, sets dropbox_action to 2, opens the login activity and
                    // closes this dialog. Disabling stores 0 and removes the ACCESS_TOKEN entry,
                    // leaving the dialog open.
                    switch (checkedId) {
                        case R.id.radioEnabled:
                            preferences.edit().putInt("dropbox", 1).apply();
                            preferences.edit().putInt("dropbox_action", 2).apply();
                            activity.startActivity(new Intent(activity, ActivityLogin.class));
                            dlg.dismiss();
                            break;
                        case R.id.radioDisabled:
                            preferences.edit().putInt("dropbox", 0).apply();
                            preferences.edit().remove(ACCESS_TOKEN).apply();
                            break;
                    }
                }
            });
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });

            // ------------------------------------------------
            // mostrar el dialogo
            dlg.show();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // ABRIR LA PANTALLA DE LA BASE DE DATOS
    // ---------------------------------------------------------------------------------------------

    private void optionDatabase() {
        // detectar si el dispositivo es una tablet
        if(func.isTabletLandscape() && !activity.isFinishing()) {
            // obtener valores
            String backup = preferences.getString("backup_automatic","no");
            // instanciar el administrador de archivos
            fileManager = new FileManager(context, activity);

            // llamar a la pantalla del dialogo
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_for_tablet);
            // titulos
            TextView textTitle = dialog.setTitleDialog(R.id.titleDialog);
            // inflar un fragment como subvista
            ViewGroup container = (ViewGroup)dlg.findViewById(R.id.frameContainer);
            // On a tablet in landscape, the database layout is inflated into the dialog's frame,
            // because inflate with a root attaches the views to that frame. On other devices, or
            // when the activity is finishing, the else branch opens the database activity instead.
            View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_database, container);
            // A local Theme bound to the inflated view. It shadows the field, so styling here
            // affects only the dialog's content, not the settings screen behind it.
            Theme appTheme = new Theme(context, view);

            // textos
            appTheme.setTextNormal(R.id.text1);
            textTitle.setText(func.getstr(R.string.dialog_database));

            CheckBox checkBackup = appTheme.setCheckBoxNormal(R.id.checkBackup);
            // Automatic backup is stored as 'si' or 'no' under backup_automatic, default 'no'. The
            // check box is set before its listener is attached, so opening writes nothing.
            if(backup.equals("si")){
                checkBackup.setChecked(true);
            } else {
                checkBackup.setChecked(false);
            }
            // mostrar los textos con la cantidad de registros
            fileManager.setDatabaseCounters(appTheme);

            // The backup, restore and reset buttons lead to dialogBackup, dialogListBackups and
            // fileManager.resetDatabase respectively.
            Button buttonBackup = appTheme.setButtonNormal(R.id.buttonBackup);
            Button buttonRestore = appTheme.setButtonNormal(R.id.buttonRestore);
            Button buttonReset = appTheme.setButtonNormal(R.id.buttonReset);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            // informacion de la version
            TextView textVersion = appTheme.setTextNormal(R.id.textVersion);
            textVersion.setText(func.getDatabaseVersion());
            TextView textLastBackup = appTheme.setTextNormal(R.id.textLastBackup);
            textLastBackup.setText(fileManager.getDateLastBackup());
            // Taps on this text feed the counter in activateTest, which needs three taps before
            // test mode can be offered.
            TextView textActivateTest = (TextView)view.findViewById(R.id.textActivateTest);

            textActivateTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activateTest();
                }
            });
            checkBackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The choice is written immediately, so OK only has to dismiss the dialog.
                    String value = "no";
                    if (isChecked) {
                        value = "si";
                    }
                    preferences.edit().putString("backup_automatic", value).apply();
                }
            });
            buttonBackup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The last-backup label is passed along so the backup paths can refresh it
                    // after creating a file.
                    dialogBackup(textLastBackup);
                }
            });
            buttonRestore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogListBackups();
                }
            });
            buttonReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reset is handed entirely to FileManager. This handler does not refresh the
                    // counters shown in the dialog.
                    fileManager.resetDatabase();
                }
            });
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });

            // ------------------------------------------------
            // mostrar el dialogo
            dlg.show();
        } else {
            // ir a la pantalla principal de la base de datos
            startActivity(new Intent(context, ActivityDatabase.class));
            // Every non-dialog path in this class (database, PRO, development, help) plays the
            // same left_in/left_out transition right after startActivity.
            getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }
    /**
     * Creates a backup according to the license. With PRO, a FileShare builds the backup file
     * directly; otherwise the share dialog is shown, and the backup happens only when its Send
     * button is pressed.
     */
    private void dialogBackup(TextView textLastBackup){
        if(func.isPRO()) {
            FileShare fileShare = new FileShare(context, activity);
            // crear el archivo de backup
            fileShare.setFileBackup();
        } else {
            // The non-PRO path only shows a dialog here, so the label refreshed right after this
            // call still shows the previous date. The Send handler in dialogShare refreshes it
            // again once the backup exists.
            dialogShare(textLastBackup);
        }
        // mostrar el resultado en pantalla
        textLastBackup.setText(fileManager.getDateLastBackup());
    }
    /**
     * A share dialog reduced to a single choice: the file name is fixed to database.db, the format
     * and share layouts are hidden, and Send makes a local backup through FileManager.
     */
    private void dialogShare(final TextView textLastBackup){
        if(!activity.isFinishing()){
            // llamar a la pantalla del dialogo
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_share);
            // titulos
            dialog.setTextDialog(R.id.text1);
            dialog.setTextDialog(R.id.text2);
            dialog.setTextDialog(R.id.text3);
            TextView textFileName = (TextView)dlg.findViewById(R.id.textFileName);

            ImageView imageFormat = (ImageView)dlg.findViewById(R.id.imageFile);
            ImageView imageShare = (ImageView)dlg.findViewById(R.id.imageShare);
            LinearLayout layoutFormat = (LinearLayout)dlg.findViewById(R.id.layoutFormat);
            LinearLayout layoutShare = (LinearLayout)dlg.findViewById(R.id.layoutShare);

            Button buttonSend = dialog.setButtonDialog(R.id.buttonSend);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            // ------------------------------------------------
            textFileName.setText("database.db");
            imageFormat.setImageResource(R.drawable.database);
            imageShare.setImageResource(R.drawable.cellphone);
            // Hiding both layouts removes the format and destination choices, leaving only the
            // file name and the two buttons visible.
            layoutFormat.setVisibility(View.GONE);
            layoutShare.setVisibility(View.GONE);
            imageFormat.setEnabled(false);
            // ------------------------------------------------
            buttonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The backup is created before the label is updated, so the label reads the
                    // new date.
                    fileManager.createBackup();
                    textLastBackup.setText(fileManager.getDateLastBackup());
                    dlg.dismiss();
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });
            // ------------------------------------------------
            // mostrar el dialogo
            dlg.show();
        }
    }
    /**
     * Lists the backups FileManager returns (called with true) and lets a tapped row restore its
     * file. The same dialog offers deleting all backups, and closing it refreshes the database
     * state.
     */
    private void dialogListBackups(){
        if(!activity.isFinishing()){
            final List<RowFileBackup> list = fileManager.getListBackups(true);
            // llamar a la pantalla del dialogo
            Dialog dlg = dialog.buildDialog(R.layout.dialog_shedule);
            // definir los titulos
            TextView titleDialog = dialog.setTitleDialog(R.id.titleDialog);
            TextView textInfo = dialog.setTextDialog(R.id.textInfo);
            final ListView listBackups = (ListView) dlg.findViewById(R.id.listShedule);
            final Button buttonClearAll = dialog.setButtonDialog(R.id.buttonCleanAll);
            Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);
            // ------------------------------------------------
            textInfo.setVisibility(View.GONE);
            titleDialog.setText(R.string.dialog_backup);
            listBackups.setAdapter(new AdapterFileBackup(context, list));
            listBackups.setClickable(false);
            listBackups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap takes the row at that position in the list captured when the dialog
                    // opened, and restores from its file, passing the row's type along.
                    RowFileBackup row = list.get(position);
                    // restaurar los datos
                    fileManager.restoreDatabase(row.getFile(), row.getType());
                }
            });
            buttonClearAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button is disabled before the confirmation opens. It stays disabled even
                    // if the user answers no, until the list dialog is opened again.
                    buttonClearAll.setEnabled(false);
                    deleteAllBackups(listBackups);
                }
            });
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // updateDatabase runs before the dialog is dismissed, so any restore made from
                    // the list is reflected in the counters and, on tablets in landscape, in the
                    // balance.
                    updateDatabase();
                    dlg.dismiss();
                }
            });
            // ------------------------------------------------
            // mostrar el dialogo
            dlg.show();
        }
    }
    /**
     * Asks for confirmation, then deletes every backup and gives the open list a new adapter built
     * from a fresh FileManager listing, so the list dialog shows the result at once.
     */
    private void deleteAllBackups(final ListView listBackups){
        if(!activity.isFinishing()){
            // llamar a la pantalla del dialogo
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);
            // obtener titulos definidos
            TextView text = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
            text.setText(func.getstr(R.string.message_question_10));
            buttonOk.setText(func.getstr(R.string.button_yes));
            buttonCancel.setText(func.getstr(R.string.button_no));

            // escuchar los Click
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fileManager.deleteAllBackups();
                    // actualizar el list
                    List<RowFileBackup> list = fileManager.getListBackups(true);
                    listBackups.setAdapter(new AdapterFileBackup(context, list));
                    dlg.dismiss();
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });
            // mostrar el dialogo
            dlg.show();
        }
    }
    /**
     * Refreshes state after changes to the stored data. A writable database is opened and passed
     * to onDatabaseChanged, the record counters in the database dialog are recomputed, and on
     * tablets in landscape the main balance is redrawn.
     */
    private void updateDatabase(){
        // actualizar la base de datos
        Database database = new Database(context);
        SQLiteDatabase db = database.getWritableDatabase();
        database.onDatabaseChanged(db);
        // mostrar los textos con la cantidad de registros
        fileManager.updateDatabaseCounters();
        // detectar si el dispositivo es una tablet
        if(func.isTabletLandscape()) {
            ActivityMain.updateBalance();
        }
    }
    /**
     * Hidden test mode. With counter starting at 1, the first tap makes it 2 and the second makes
     * it 3; the third tap finds counter at 3 and goes on to check the movimientos table. Test data
     * is offered only when that table is empty; otherwise an attention message is shown.
     */
    private void activateTest(){
        // instanciar base de datos
        Database database = new Database(context);
        if(counter < 3){
            counter++;
        } else {
            // verificar si la tabla esta vacia
            if (!database.isEmpty("movimientos")) {
                // mostrar msg no se puede activar el modo de prueba
                dialog.createDialog(R.string.message_attention_20, "", R.layout.dialog_attention);
            } else {
                // The confirmation dialog is built only while the activity is alive. On OK, it
                // closes first and then runs TestData with the shared FileManager.
                if(!activity.isFinishing()){
                    // llamar a la pantalla del dialogo
                    final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);
                    // obtener titulos definidos
                    TextView text = dialog.setTextDialog(R.id.textBody);
                    Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
                    Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
                    // definir titulos
                    text.setText("Activate test mode?");

                    // -----------------------------------------------------
                    // escuchar los Click de los botones
                    buttonOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dlg.dismiss();
                            // crear el objeto para importar los datos de prueba a la base de datos
                            new TestData(context, fileManager).execute();
                        }
                    });
                    buttonCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dlg.dismiss();
                        }
                    });
                    // mostrar el dialogo
                    dlg.show();
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // VENTANA PARA ESTABLECER LA CONTRASEÑA
    // ---------------------------------------------------------------------------------------------

    private void optionPassword() {
        // Password settings live in three preferences: protection ('si' means on), password and
        // password_email. All three default to empty text, which counts as off.
        if(!activity.isFinishing()){
            // llamar a la pantalla del dialogo
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_password);
            // definir los textos
            String protection = preferences.getString("protection","");
            final String password = preferences.getString("password","");
            final String email = preferences.getString("password_email","");
            // --------------------------------------------------------
            // buscar titulos
            dialog.setTextDialog(R.id.text1);
            dialog.setTextDialog(R.id.text2);
            dialog.setTextDialog(R.id.text3);
            dialog.setTextDialog(R.id.text4);
            final CheckBox checkProtection = dialog.setCheckBoxDialog(R.id.checkActivar);
            final EditText editPassword1 = (EditText)dlg.findViewById(R.id.editPassword1);
            final EditText editPassword2 = (EditText)dlg.findViewById(R.id.editPassword2);
            final EditText editEmail = (EditText)dlg.findViewById(R.id.editEmail);
            Button buttonSave = dialog.setButtonDialog(R.id.buttonSave);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            // With protection on, both password fields are prefilled with the stored password, so
            // Save works without retyping. With it off, all three fields start disabled until the
            // check box enables them.
            if(protection.equals("si")){
                checkProtection.setChecked(true);
                editPassword1.setText(password);
                editPassword2.setText(password);
            } else {
                editPassword1.setEnabled(false);
                editPassword2.setEnabled(false);
                editEmail.setEnabled(false);
            }
            // The stored email is shown in both states.
            editEmail.setText(email);

            // -----------------------------------------------------
            // escuchar el evento click del checkbox
            checkProtection.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Toggling the box enables or disables all three fields together. Their text
                    // is kept, so unchecking and rechecking restores what was typed.
                    editPassword1.setEnabled(isChecked);
                    editPassword2.setEnabled(isChecked);
                    editEmail.setEnabled(isChecked);
                }
            });

            // -----------------------------------------------------
            buttonSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String pass = editPassword1.getText().toString();
                    String pass2 = editPassword2.getText().toString();

                    // Validation runs in order. An empty password, then a password containing a
                    // space, each show message_attention_08 and return before updateIconApp is
                    // reached. After that, the two entries must match.
                    if(checkProtection.isChecked()){
                        if(pass.equals("")){
                            dialog.createDialog(R.string.message_attention_08, "", R.layout.dialog_attention);
                            return;
                        } else {
                            if(pass.indexOf(" ") > -1){
                                dialog.createDialog(R.string.message_attention_08, "", R.layout.dialog_attention);
                                return;
                            } else {
                                // Only on a match are all three values stored, the information
                                // message shown and the dialog closed. The email is saved exactly
                                // as typed, with no checks.
                                if(pass.equals(pass2)){
                                    preferences.edit().putString("protection", "si").apply();
                                    preferences.edit().putString("password", pass).apply();
                                    preferences.edit().putString("password_email", editEmail.getText().toString()).apply();
                                    dialog.createDialog(R.string.message_information_03, "", R.layout.dialog_information);
                                    dlg.dismiss();
                                } else {
                                    // On a mismatch the dialog stays open, and updateIconApp below
                                    // still runs because this branch does not return.
                                    dialog.createDialog(R.string.message_attention_09, "", R.layout.dialog_attention);
                                }
                            }
                        }
                    } else {
                        // Turning protection off clears the password and email along with the
                        // flag, so enabling it again later starts from empty fields.
                        dlg.dismiss();
                        preferences.edit().putString("protection", "no").apply();
                        preferences.edit().putString("password", "").apply();
                        preferences.edit().putString("password_email", "").apply();
                    }
                    // actualizar el logo de la app
                    ActivityMain.updateIconApp();
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });
            // ------------------------------------------------
            // mostrar el dialogo
            dlg.show();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // CALIFICAR LA APLICACION ANDROID
    // ---------------------------------------------------------------------------------------------

    private void optionRateApp() {
        // Shows the rating prompt with animated stars. OK opens the store entry for this app's
        // package.
        if(!activity.isFinishing()){
            // llamar a la pantalla del dialogo
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_rate_app);
            // obtener textos definidos
            dialog.setTextDialog(R.id.text1);
            dialog.setTextDialog(R.id.text2);
            // ---------------------------------
            ImageView imageStar01 = (ImageView) dlg.findViewById(R.id.imageStar01);
            ImageView imageStar02 = (ImageView) dlg.findViewById(R.id.imageStar02);
            ImageView imageStar03 = (ImageView) dlg.findViewById(R.id.imageStar03);
            ImageView imageStar04 = (ImageView) dlg.findViewById(R.id.imageStar04);
            ImageView imageStar05 = (ImageView) dlg.findViewById(R.id.imageStar05);
            // ---------------------------------
            startAnimation(imageStar01, imageStar02, imageStar03, imageStar04, imageStar05);
            // ---------------------------------
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
            // ---------------------------------
            // escuchar los eventos click de los botones
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The market: URI needs a store app to handle it. If none does,
                    // ActivityNotFoundException is caught and the same package is opened through a
                    // web address.
                    try{
                        // llamar a playStore con la aplicacion
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://"+func.getPackageApp())));
                    } catch (ActivityNotFoundException e){
                        // llamar al navegador web
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/"+func.getPackageApp())));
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
            // ------------------------------------------------
            // mostrar el dialogo
            dlg.show();
        }
    }
    /**
     * Loads a separate animation resource for each of the five stars and starts all five together.
     * They start while the dialog is still being built, before show is called.
     */
    private void startAnimation(ImageView imageStar01, ImageView imageStar02, ImageView imageStar03, ImageView imageStar04, ImageView imageStar05){
        // ---------------------------------
        Animation starAnimation01 = AnimationUtils.loadAnimation(context, R.anim.start_animation_01);
        Animation starAnimation02 = AnimationUtils.loadAnimation(context, R.anim.start_animation_02);
        Animation starAnimation03 = AnimationUtils.loadAnimation(context, R.anim.start_animation_03);
        Animation starAnimation04 = AnimationUtils.loadAnimation(context, R.anim.start_animation_04);
        Animation starAnimation05 = AnimationUtils.loadAnimation(context, R.anim.start_animation_05);
        // ---------------------------------
        imageStar01.startAnimation(starAnimation01);
        imageStar02.startAnimation(starAnimation02);
        imageStar03.startAnimation(starAnimation03);
        imageStar04.startAnimation(starAnimation04);
        imageStar05.startAnimation(starAnimation05);
    }

    // ---------------------------------------------------------------------------------------------
    // ABRIR LA PANTALLA DE ACERCA DE LA VERSION PREMIUM
    // ---------------------------------------------------------------------------------------------

    private void optionAboutPRO() {
        // detectar si el dispositivo es una tablet
        if(func.isTabletLandscape() && !activity.isFinishing()) {
            // llamar a la pantalla del dialogo
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_for_tablet);
            // titulos
            TextView textTitle = dialog.setTitleDialog(R.id.titleDialog);
            // inflar un fragment como subvista
            ViewGroup container = (ViewGroup)dlg.findViewById(R.id.frameContainer);
            // Tablet path for the PRO description: the layout is inflated into the dialog frame
            // and styled with a local Theme, the same pattern used by the database, development
            // and help dialogs.
            View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_about_pro, container);
            Theme appTheme = new Theme(context, view);

            // definir lo textos
            appTheme.setTextNormal(R.id.text1);
            appTheme.setTextNormal(R.id.text2);
            appTheme.setTextNormal(R.id.text3);
            appTheme.setTextNormal(R.id.text4);
            appTheme.setTextNormal(R.id.text5);
            appTheme.setTextNormal(R.id.text6);
            appTheme.setTextNormal(R.id.text7);
            appTheme.setTextNormal(R.id.text8);
            appTheme.setTextNormal(R.id.text9);
            appTheme.setTextNormal(R.id.text10);
            appTheme.setTextNormal(R.id.text11);
            appTheme.setTextNormal(R.id.text12);
            appTheme.setTextNormal(R.id.text13);
            appTheme.setTextNormal(R.id.text14);
            appTheme.setTextNormal(R.id.text15);
            appTheme.setTextNormal(R.id.text16);
            appTheme.setTextNormal(R.id.text17);
            appTheme.setTextNormal(R.id.text18);
            appTheme.setTextNormal(R.id.text19);
            appTheme.setTextNormal(R.id.text20);
            CheckBox checkDontShow = (CheckBox)view.findViewById(R.id.checkDontShow);
            // obtener botones definidos
            Button buttonBuy = appTheme.setButtonNormal(R.id.buttonBuy);
            Button buttonClose = appTheme.setButtonNormal(R.id.buttonClose);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            // INVISIBLE hides the check box but keeps its space, so the layout keeps its shape. No
            // listener is attached to it in this dialog.
            checkDontShow.setVisibility(View.INVISIBLE);
            // definir textos
            textTitle.setText(func.getstr(R.string.title_activity_about_pro));

            buttonBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Buy opens the store entry for the license package, not this app's package,
                    // with the same web fallback as optionRateApp. The dialog stays open
                    // afterwards.
                    try{
                        // llamar a playStore con la aplicacion
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://"+func.getPackageLicense())));
                    } catch (ActivityNotFoundException e){
                        // llamar al navegador web
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/"+func.getPackageLicense())));
                    }
                }
            });
            // The Close button inside the content and the OK button in the frame both just dismiss
            // the dialog.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });

            // ------------------------------------------------
            // mostrar el dialogo
            dlg.show();
        } else {
            startActivity(new Intent(context, ActivityAboutPRO.class));
            getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // ABRIR LA PANTALLA DE DESARROLLO DE LA APLICACION
    // ---------------------------------------------------------------------------------------------

    private void optionDevelopment() {
        // detectar si el dispositivo es una tablet
        if(func.isTabletLandscape() && !activity.isFinishing()) {
            // llamar a la pantalla del dialogo
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_for_tablet);
            // titulos
            TextView textTitle = dialog.setTitleDialog(R.id.titleDialog);
            // inflar un fragment como subvista
            ViewGroup container = (ViewGroup)dlg.findViewById(R.id.frameContainer);
            // Tablet path for the development screen. Its three buttons lead to a link, a
            // suggestion email and a translation proposal.
            View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_development, container);
            Theme appTheme = new Theme(context, view);

            // definir los textos a usar
            appTheme.setTextNormal(R.id.text0);
            appTheme.setTextNormal(R.id.text1);
            appTheme.setTextNormal(R.id.text2);
            appTheme.setTextNormal(R.id.text3);
            appTheme.setTextNormal(R.id.text4);

            Button buttonFAQ = appTheme.setButtonNormal(R.id.buttonFAQ);
            Button buttonSuggestions = appTheme.setButtonNormal(R.id.buttonSuggestions);
            Button buttonTranslations = appTheme.setButtonNormal(R.id.buttonTranslations);
            textTitle.setText(func.getstr(R.string.title_activity_development));

            //-----------------------
            appTheme.setDialogLayout(R.id.layoutMain);
            // -----------------------------
            appTheme.setHeaderText(R.id.textContributions);
            // -----------------------------
            appTheme.setCellNormal(R.id.textElment1);
            appTheme.setCellNormal(R.id.textElment2);
            appTheme.setCellNormal(R.id.textElment3);
            appTheme.setCellNormal(R.id.textElment4);
            appTheme.setCellNormal(R.id.textElment5);
            appTheme.setCellNormal(R.id.textElment6);
            appTheme.setCellNormal(R.id.textElment7);
            appTheme.setCellNormal(R.id.textElment8);
            appTheme.setCellNormal(R.id.textElment9);

            buttonFAQ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // FAQ opens func.openLink directly, without any dialog in between.
                    func.openLink();
                }
            });
            buttonSuggestions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Suggestions first ask question 14 through dialogReadFAQ before any email
                    // form appears.
                    dialogReadFAQ();
                }
            });
            buttonTranslations.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Translations open the dialog where an existing text can be picked and a
                    // replacement proposed.
                    dialogTranslations();
                }
            });
            // ok
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });
            // ------------------------------------------------
            // mostrar el dialogo
            dlg.show();
        } else {
            startActivity(new Intent(context, ActivityDevelopment.class));
            getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

    /**
     * Confirmation shown before the suggestion form. OK continues to dialogSuggestions, while
     * Cancel opens func.openLink, so both answers lead to a next step.
     */
    private void dialogReadFAQ(){
        if(!activity.isFinishing()){
            // llamar a la pantalla del dialogo
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);
            // obtener titulos definidos
            TextView text = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
            // definir titulos
            text.setText(R.string.message_question_14);

            // -----------------------------------------------------
            // escuchar los Click de los botones
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                    dialogSuggestions();
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                    func.openLink();
                }
            });
            // mostrar el dialogo
            dlg.show();
        }
    }
    /**
     * Email form for suggestions. The subject row is hidden, the recipient is fixed and not
     * editable, and Send starts disabled.
     */
    private void dialogSuggestions(){
        if(!activity.isFinishing()){
            // llamar a la pantalla del dialogo
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_send_gmail);
            // agregar textos
            dialog.setTextDialog(R.id.textSendTo);
            // agregar variables de cada control
            View layoutSubject = dlg.findViewById(R.id.layoutSubject);
            layoutSubject.setVisibility(View.GONE);
            final EditText editSendTo = (EditText)dlg.findViewById(R.id.editSendTo);
            editSendTo.setText(R.string.developer_email);
            editSendTo.setEnabled(false);
            final EditText editBody = (EditText)dlg.findViewById(R.id.editBody);
            // botones principales
            final Button buttonSend = dialog.setButtonDialog(R.id.buttonSend);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
            // usar el validador de funciones para deshabilitar el boton si el campo está vacio
            buttonSend.setEnabled(false);
            // func.getWatcher links the Send button to the body field. The button was disabled
            // just before, so it starts off until the watcher changes it.
            editBody.addTextChangedListener(func.getWatcher(editBody, buttonSend));
            // --------------------------------------------------------
            // escuchar los Click
            buttonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // abrir el cliente de correo electronico
                    String text = editBody.getText().toString()+"\n \n"+func.getDeviceInfo();
                    // The chooser offers apps for a message whose body is the typed text followed
                    // by device info, with the app name and version as subject.
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{func.getstr(R.string.developer_email)});
                    email.putExtra(Intent.EXTRA_SUBJECT, func.getAppNameAndVersion());
                    email.putExtra(Intent.EXTRA_TEXT, text);
                    email.setType("message/rfc822"); //> hay que usarlo para que salgan solo correos
                    startActivity(Intent.createChooser(email, func.getstr(R.string.app_name)));
                    dlg.dismiss();
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });
            // --------------------------------------------------------
            // mostrar el dialogo
            dlg.show();
        }
    }
    /**
     * Translation proposal: the user picks an existing text from func.getFieldList, edits it, and
     * Send emails the language name together with the original and the edited text.
     */
    private void dialogTranslations(){
        if(!activity.isFinishing()){
            // llamar a la pantalla del dialogo
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_translate);
            // agregar textos
            dialog.setTextDialog(R.id.text1);
            dialog.setTextDialog(R.id.text2);
            final Button spinnerString = dialog.setSpinnerDialog(R.id.buttonString);
            final EditText editString = (EditText)dlg.findViewById(R.id.editString);
            // botones principales
            final Button buttonSend = dialog.setButtonDialog(R.id.buttonSend);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            // --------------------------------------------------------
            // seleccionar de una lista
            spinnerString.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!activity.isFinishing()){
                        final Dialog dlg2 = dialog.buildDialog(R.layout.dialog_listview);
                        // crear la lista de textos
                        final List<String> list = func.getFieldList();
                        // Nested list dialog. The chosen entry becomes both originalString and the
                        // editable text, so a pick that is not edited counts as unchanged.
                        ListView listChoice = (ListView)dlg2.findViewById(R.id.listView);
                        listChoice.setAdapter(new ArrayAdapter<>(dlg2.getContext(), android.R.layout.simple_list_item_1, list));
                        listChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                originalString = list.get(position);
                                editString.setText(originalString);
                                dlg2.dismiss();
                            }
                        });
                        // ------------------------------------------------
                        // mostrar el dialogo
                        dlg2.show();
                    }
                }
            });
            // --------------------------------------------------------
            buttonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String newString = editString.getText().toString();
                    // Checks run in order: empty text shows message_attention_36, text equal to
                    // the picked original shows message_attention_15, and anything else builds the
                    // email.
                    if(newString.isEmpty()){
                        dialog.createDialog(R.string.message_attention_36, "", R.layout.dialog_attention);
                    } else {
                        if(editString.getText().toString().equals(originalString)){
                            dialog.createDialog(R.string.message_attention_15, "", R.layout.dialog_attention);
                        } else {
                            // abrir el cliente de correo electronico
                            String text = func.getstr(R.string.lenguage) +"\n'"+originalString+"' \n->\n'" +editString.getText().toString()+"'";
                            // The body holds the language string, then the quoted original, an
                            // arrow line and the quoted new text. For a pick 'Save' edited to
                            // 'Guardar', 'Save' and 'Guardar' appear on separate lines around the
                            // arrow.
                            Intent email = new Intent(Intent.ACTION_SEND);
                            email.putExtra(Intent.EXTRA_EMAIL, new String[]{func.getstr(R.string.developer_email)});
                            email.putExtra(Intent.EXTRA_SUBJECT, func.getAppNameAndVersion()+" sugerencia de traducci\u00f3n");
                            email.putExtra(Intent.EXTRA_TEXT, text);
                            email.setType("message/rfc822"); //> hay que usarlo para que salgan solo correos
                            startActivity(Intent.createChooser(email, func.getstr(R.string.app_name)));
                            dlg.dismiss();
                        }
                    }
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });
            // --------------------------------------------------------
            // mostrar el dialogo
            dlg.show();
        }

    }

    // ---------------------------------------------------------------------------------------------
    // ABRIR LA PANTALLA DE AYUDA DE LA PRESENTE APP
    // ---------------------------------------------------------------------------------------------

    private void optionHelp() {
        // Tablet path for the help text. Only the OK button is wired, so the help content is
        // styled but has no actions.
        if(func.isTabletLandscape() && !activity.isFinishing()) {
            // llamar a la pantalla del dialogo
            Dialog dlg = dialog.buildDialog(R.layout.dialog_for_tablet);
            // titulos
            TextView textTitle = dialog.setTitleDialog(R.id.titleDialog);
            // inflar un fragment como subvista
            ViewGroup container = (ViewGroup) dlg.findViewById(R.id.frameContainer);
            View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_help, container);
            // boton para cerrar el dialogo
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);

            Theme appTheme = new Theme(context, view);
            // textos
            appTheme.setTextNormal(R.id.text1);
            appTheme.setTextNormal(R.id.text2);
            appTheme.setTextNormal(R.id.text3);
            appTheme.setTextNormal(R.id.text4);
            appTheme.setTextNormal(R.id.text5);
            appTheme.setTextNormal(R.id.text6);
            appTheme.setTextNormal(R.id.text7);
            appTheme.setTextNormal(R.id.text8);
            // ---------------------------
            appTheme.setTextNormal(R.id.text10);
            appTheme.setTextNormal(R.id.text11);
            appTheme.setTextNormal(R.id.text12);
            appTheme.setTextNormal(R.id.text13);
            appTheme.setTextNormal(R.id.text14);
            appTheme.setTextNormal(R.id.text15);
            appTheme.setTextNormal(R.id.text16);
            appTheme.setTextNormal(R.id.text17);
            appTheme.setTextNormal(R.id.text18);
            appTheme.setTextNormal(R.id.text19);
            appTheme.setTextNormal(R.id.text20);
            appTheme.setTextNormal(R.id.text21);
            appTheme.setTextNormal(R.id.text22);
            appTheme.setTextNormal(R.id.text23);
            textTitle.setText(func.getstr(R.string.title_activity_help));

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });

            // ------------------------------------------------
            // mostrar el dialogo
            dlg.show();
        } else {
            // Other devices open the help activity with the same slide transition as the other
            // screens.
            startActivity(new Intent(context, ActivityHelp.class));
            getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

}
