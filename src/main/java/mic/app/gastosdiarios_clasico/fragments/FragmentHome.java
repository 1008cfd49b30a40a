/*
 * Builds the app's home menu: a themed set of buttons that each open one feature screen, an
 * account picker, balance frames, and buttons for screen mode, about and exit. Each menu button
 * calls displayFragment with a constant from 1 to 10. That constant also indexes listTitles for
 * the toolbar title and tag, and indexes listLayout, less one, for the highlighted row. State is
 * shared in two ways: through static fields on ActivityMain (balanceView, the button list, the
 * toolbar), and through SharedPreferences keys for the current account, its image, the last opened
 * screen and the screen mode. onAttach must set activity before onCreateView builds the helpers,
 * and onStart applies the screen mode and animations once the view exists.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.adapters.AdapterImageText;
import mic.app.gastosdiarios_clasico.analytics.SetAnalytics;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileManager;
import mic.app.gastosdiarios_clasico.rows.RowFragment;
import mic.app.gastosdiarios_clasico.rows.RowImageText;
import mic.app.gastosdiarios_clasico.utils.BalanceView;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.DrawableList;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentHome extends Fragment {

    private CustomDialog dialog;
    private Activity activity;
    private Context context;
    private View view;
    private FileManager fileManager;
    private Database database;
    private Function func;
    private SharedPreferences preferences;
    private AnimationDrawable imageAnime;
    private ScrollView scrollMain;
    /**
     * Static fields, so every instance shares them. Each onCreateView call overwrites them with
     * the buttons of the view being built.
     */
    private static Button buttonCurrentAccount, buttonAddIncome, buttonAddExpenses, buttonMovementList;
    private static Button buttonReportsByDate, buttonReportsByCategory, buttonSettings;
    private static Button buttonAgenda, buttonBudgets, buttonAccounts, buttonFrequentRecords;
    private ImageButton imageCertificate;
    /**
     * Holds either the name of a real account or the localized "all" string. getAccountImage and
     * getListAccounts treat "all" as a special case.
     */
    private String currentAccount;
    /**
     * The constant of the last screen opened from this menu. It stays 0 until one is opened, and
     * displayFragment(0) does nothing because it fails the range check.
     */
    private int currentFragment;
    private LinearLayout layoutAddIncome, layoutAddExpenses, layoutMovementList, layoutReportsByDate;
    private LinearLayout layoutReportsByCategory, layoutAgenda, layoutBudgets, layoutAccounts;
    private LinearLayout layoutFrequentRecords, layoutSettings;
    /**
     * Indexed directly by the fragment constants. Entry 0 is the home title, so the order set in
     * setListTitles must match the constant values.
     */
    private List<RowFragment> listTitles = new ArrayList<>();
    /**
     * Indexed by fragment constant minus one. Positions come from the order of the addLayout calls
     * in onCreateView.
     */
    private List<LinearLayout> listLayout = new ArrayList<>();

    /**
     * These constants must stay contiguous. The range checks use ADD_INCOME and SETTINGS as
     * bounds, and both lists are indexed by these values.
     */
    private static final int FRAGMENT_ADD_INCOME = 1;
    private static final int FRAGMENT_ADD_EXPENSES = 2;
    private static final int FRAGMENT_MOVEMENT_LIST = 3;
    private static final int FRAGMENT_REPORTS_BY_DATE = 4;
    private static final int FRAGMENT_REPORTS_BY_CATEGORY = 5;
    private static final int FRAGMENT_AGENDA = 6;
    private static final int FRAGMENT_BUDGETS = 7;
    private static final int FRAGMENT_ACCOUNTS = 8;
    private static final int FRAGMENT_FREQUENT_RECORDS = 9;
    private static final int FRAGMENT_SETTINGS = 10;


    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // Captured here because onAttach runs before onCreateView, where CustomDialog and
        // FileManager are built with this activity.
        activity = getActivity();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Analytics...
        new SetAnalytics(context, activity, getClass().getSimpleName());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);

        // Inicializa la clase...
        context = container.getContext();
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        database = new Database(context);
        preferences = func.getSharedPreferences();
        fileManager = new FileManager(context, activity);
        Theme appTheme = new Theme(context, view);

        // If no account was saved yet, the localized cash name is used.
        currentAccount = preferences.getString("current_account", func.getstr(R.string.cash));

        // Button MENU de la toolbar...
        if (ActivityMain.imageToolbar != null) {
            // Removes any listener left on the toolbar image, so tapping it does nothing while the
            // home menu is shown.
            ActivityMain.imageToolbar.setOnClickListener(null);
        }

        scrollMain = (ScrollView) view.findViewById(R.id.scrollMain);
        scrollMain.setBackgroundResource(appTheme.getBackgroundMain());

        // Buttons are fetched through Theme rather than findViewById, so they come back already
        // styled for the current theme.
        buttonCurrentAccount = appTheme.setSpinner(R.id.buttonCurrentAccount);
        buttonAddIncome = appTheme.setButtonNormal(R.id.buttonAddIncome);
        buttonAddExpenses = appTheme.setButtonNormal(R.id.buttonAddExpenses);
        buttonMovementList = appTheme.setButtonNormal(R.id.buttonMovementList);
        buttonAgenda = appTheme.setButtonNormal(R.id.buttonAgenda);
        buttonReportsByDate = appTheme.setButtonNormal(R.id.buttonReportsByDate);
        buttonReportsByCategory = appTheme.setButtonNormal(R.id.buttonReportsByCategory);
        buttonSettings = appTheme.setButtonNormal(R.id.buttonSettings);
        buttonAccounts = appTheme.setButtonNormal(R.id.buttonAccountBalances);
        buttonFrequentRecords = appTheme.setButtonNormal(R.id.buttonFrequentRecords);
        buttonBudgets = appTheme.setButtonNormal(R.id.buttonBudgets);

        // Lista de cuentas...
        buttonCurrentAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListAccounts();
            }
        });

        // Agregar Ingreso...
        buttonAddIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(FRAGMENT_ADD_INCOME);
            }
        });

        // Agregar Egreso...
        buttonAddExpenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(FRAGMENT_ADD_EXPENSES);
            }
        });

        // Lista de Movimientos...
        buttonMovementList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(FRAGMENT_MOVEMENT_LIST);
            }
        });

        // Agenda...
        buttonAgenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(FRAGMENT_AGENDA);
            }
        });

        // Reporte por Fechas...
        buttonReportsByDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(FRAGMENT_REPORTS_BY_DATE);
            }
        });

        // Reporte por Categorias...
        buttonReportsByCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(FRAGMENT_REPORTS_BY_CATEGORY);
            }
        });

        // Configuracion...
        buttonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(FRAGMENT_SETTINGS);
            }
        });

        // Cuentas...
        buttonAccounts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(FRAGMENT_ACCOUNTS);
            }
        });

        // Registros Frecuentes...
        buttonFrequentRecords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(FRAGMENT_FREQUENT_RECORDS);
            }
        });

        // Presupuestos...
        buttonBudgets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(FRAGMENT_BUDGETS);
            }
        });

        // The call order fixes each layout's position in listLayout. For example, layoutAgenda is
        // the sixth call, index 5, which matches FRAGMENT_AGENDA (6) minus one.
        layoutAddIncome = addLayout(R.id.layoutAddIncome);
        layoutAddExpenses = addLayout(R.id.layoutAddExpenses);
        layoutMovementList = addLayout(R.id.layoutMovementList);
        layoutReportsByDate = addLayout(R.id.layoutReportsByDate);
        layoutReportsByCategory = addLayout(R.id.layoutReportsByCategory);
        layoutAgenda= addLayout(R.id.layoutAgenda);
        layoutBudgets= addLayout(R.id.layoutBudgets);
        layoutAccounts = addLayout(R.id.layoutAccounts);
        layoutFrequentRecords = addLayout(R.id.layoutFrequentRecords);
        layoutSettings = addLayout(R.id.layoutSettings);

        // Certificado...
        imageAnime = (AnimationDrawable) getResources().getDrawable(R.drawable.anime_button_pro);
        imageCertificate = (ImageButton) view.findViewById(R.id.imageCertificate);
        ImageButton imageAbout = (ImageButton) view.findViewById(R.id.imageAbout);
        ImageButton imageQuit = (ImageButton) view.findViewById(R.id.imageQuit);

        imageCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modePRO();
            }
        });

        imageAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dialogAbout();
            }
        });

        imageQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogExit();
            }
        });

        // Must run before any displayFragment call, which reads listTitles. setAccount needs
        // preferences and buttonCurrentAccount, which are set above.
        setListTitles();
        setAccount(currentAccount, getAccountImage());

        // Actualiza los Balances...
        ViewGroup groupTop = (ViewGroup) view.findViewById(R.id.frameBalanceTop);
        ViewGroup groupBottom = (ViewGroup) view.findViewById(R.id.frameBalanceBottom);
        // Kept as a static on ActivityMain so that ActivityMain.updateBalance, called after an
        // account change, can refresh these two frames.
        ActivityMain.balanceView = new BalanceView(activity, context, groupTop, groupBottom);

        ActivityMain.setListButtons(getListButtons());

        // Si cambia la orientacion...
        if (func.isTabletLandscape()) {
            int lastFragment = preferences.getInt("current_fragment", 0);
            if (lastFragment >= FRAGMENT_ADD_INCOME && lastFragment <= FRAGMENT_SETTINGS) {
                setActiveLayout(lastFragment);
            }
        }

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, after onCreateView, so the account button, certificate image and
        // PRO rows match the current mode each time the menu returns.
        updateScreenMode();
        startHomeAnimation();
    }


    /**
     * Shows the account picker only for PRO users, and the license dialog otherwise. It is skipped
     * if the activity is finishing, so no dialog is attached to a closing window.
     */
    private void getListAccounts() {
        if (func.isPRO()) {
            if (!activity.isFinishing()) {
                final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
                final List<RowImageText> listImageText = database.getAccountsImagesText();

                // Adds an "all" entry at the end of the database accounts. It uses the same cards
                // icon that getAccountImage returns for "all".
                listImageText.add(new RowImageText(func.getstr(R.string.all), R.drawable.acc_cards));

                ListView listView = (ListView) dlg.findViewById(R.id.listView);
                listView.setAdapter(new AdapterImageText(context, listImageText, false));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        RowImageText row = listImageText.get(position);

                        setAccount(row.getText(), row.getResource());

                        // On a landscape tablet, the open detail screen is rebuilt so it reflects
                        // the new account. If nothing was opened yet, currentFragment is 0 and the
                        // call does nothing.
                        if (func.isTabletLandscape()) displayFragment(currentFragment);

                        // Actualiza los Balances...
                        ActivityMain.updateBalance();

                        dlg.dismiss();
                    }
                });
                dlg.show();
            }
        }
        else {
            dialog.dialogLicenseRequired();
        }
    }


    /**
     * Saves the name and icon resource of the chosen account and shows them on the picker button.
     * account_name is only overwritten for a real account, so picking "all" keeps the last
     * concrete account name stored there.
     */
    public void setAccount(String account, int resource) {
        currentAccount = account;
        buttonCurrentAccount.setText(account);
        buttonCurrentAccount.setCompoundDrawablesWithIntrinsicBounds(resource, 0, R.drawable.down_simple, 0);

        preferences.edit().putString("current_account", account).apply();
        preferences.edit().putInt("current_account_image", resource).apply();

        if (!account.equals(func.getstr(R.string.all))) {
            preferences.edit().putString("account_name", account).apply();
        }
    }


    /**
     * Returns the icon for currentAccount. "all" gives the cards icon. Otherwise the icono column
     * of the matching cuentas row is mapped through DrawableList, and if no row matches the
     * default cash icon is used.
     */
    private int getAccountImage() {
        int resource;
        DrawableList drawableList = new DrawableList();

        if (currentAccount.equals(func.getstr(R.string.all))) {
            resource = R.drawable.acc_cards;
        }
        else {
            // Escapa las comillas simples del nombre de la cuenta...
            Cursor cursor = database.getCursor("SELECT * FROM cuentas WHERE cuenta = '" + currentAccount.replace("'", "''") + "'");
            if (cursor.moveToFirst()) {
                String imageName = cursor.getString(cursor.getColumnIndex("icono"));
                resource = drawableList.getAccountDrawableByName(imageName);
            }
            else {
                resource = R.drawable.acc_cash_01;
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
        return resource;
    }


    /**
     * The picker button comes first, then the ten menu buttons. This order does not follow the
     * fragment constants; for example, Agenda comes before reports by date.
     */
    public List<Button> getListButtons() {
        List<Button> list = new ArrayList<>();
        list.add(buttonCurrentAccount);
        list.add(buttonAddIncome);
        list.add(buttonAddExpenses);
        list.add(buttonMovementList);
        list.add(buttonAgenda);
        list.add(buttonReportsByDate);
        list.add(buttonReportsByCategory);
        list.add(buttonSettings);
        list.add(buttonAccounts);
        list.add(buttonFrequentRecords);
        list.add(buttonBudgets);
        return list;
    }


    /**
     * Opens the screen for a fragment constant. Agenda, reports by category, budgets and accounts
     * need PRO; without it, only the license dialog is shown and nothing else changes. Every value
     * from 1 to 10 has a case, so within that range the fragment is never null.
     */
    private void displayFragment(int index) {
        boolean isFunctionPRO = false;
        Fragment fragment = null;

        if (index == FRAGMENT_AGENDA) isFunctionPRO = true;
        if (index == FRAGMENT_REPORTS_BY_CATEGORY) isFunctionPRO = true;
        if (index == FRAGMENT_BUDGETS) isFunctionPRO = true;
        if (index == FRAGMENT_ACCOUNTS) isFunctionPRO = true;

        // Aviso...
        if (!func.isPRO() && isFunctionPRO) {
            dialog.dialogLicenseRequired();
        }
        else {
            switch (index) {
                case FRAGMENT_ADD_INCOME:
                    fragment = new FragmentAddIncome();
                    break;

                case FRAGMENT_ADD_EXPENSES:
                    fragment = new FragmentAddExpenses();
                    break;

                case FRAGMENT_MOVEMENT_LIST:
                    fragment = new FragmentMovementList();
                    break;

                case FRAGMENT_REPORTS_BY_DATE:
                    fragment = new FragmentReportByDate();
                    break;

                case FRAGMENT_REPORTS_BY_CATEGORY:
                    fragment = new FragmentReportByCategory();
                    break;

                case FRAGMENT_SETTINGS:
                    fragment = new FragmentSettings();
                    break;

                case FRAGMENT_AGENDA:
                    fragment = new FragmentAgenda();
                    break;

                case FRAGMENT_BUDGETS:
                    fragment = new FragmentBudgets();
                    break;

                case FRAGMENT_ACCOUNTS:
                    fragment = new FragmentAccounts();
                    break;

                case FRAGMENT_FREQUENT_RECORDS:
                    fragment = new FragmentFrequentRecords();
                    break;

                default:
                    break;
            }

            // The row is highlighted before the transaction, so the tapped entry shows as active
            // even before the new screen appears.
            if (index >= FRAGMENT_ADD_INCOME && index <= FRAGMENT_SETTINGS) {
                setActiveLayout(index);

                // Agrega al fragmento...
                if (fragment != null) {
                    currentFragment = index;

                    // Saved so that onCreateView can restore the highlight on a landscape tablet
                    // after the view is recreated.
                    preferences.edit().putInt("current_fragment", index).apply();

                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();

                    // On a landscape tablet, the new screen replaces whatever is in frameContainer
                    // while this menu stays in place, and the toolbar keeps the main title. In
                    // other modes, this menu is removed in the same transaction.
                    if (func.isTabletLandscape()) {
                        ActivityMain.setToolbarTitle(R.string.title_activity_main, true);
                        ft.replace(R.id.frameContainer, fragment);
                    }
                    else {
                        // The title and tag come from listTitles at the same index. For example, 3
                        // gives the movement list title and the tag "FRAGMENT_MOVEMENT_LIST",
                        // which the new fragment is added under.
                        RowFragment row = listTitles.get(index);
                        ActivityMain.setToolbarTitle(row.getTitle(), false);
                        ft.setCustomAnimations(R.anim.left_in, R.anim.left_out);
                        ft.add(R.id.frameContainer, fragment, row.getTag());
                        ft.remove(this);
                        ft.show(fragment);
                    }
                    ft.commit();
                }
            }
        }
    }


    /**
     * Clears every row's background, then colors one row. index must be from 1 to 10: for example,
     * 6 colors listLayout[5], which is layoutAgenda.
     */
    private void setActiveLayout(int index) {
        for (int i = 0; i < listLayout.size(); i++) {
            listLayout.get(i).setBackgroundColor(0);
        }
        listLayout.get(index - 1).setBackgroundColor(Color.rgb(234, 165, 72));
    }


    /**
     * Clears the layout's background and appends it to listLayout, so each call takes the next
     * index.
     */
    private LinearLayout addLayout(int resource) {
        LinearLayout layout = (LinearLayout) view.findViewById(resource);
        layout.setBackgroundColor(0);
        listLayout.add(layout);
        return layout;
    }


    /**
     * Buttons are animated in pairs, one sliding from the left and one from the right. Each later
     * pair gets the next resource in the numbered set, starting with add income and add expenses
     * and ending with frequent records and settings.
     */
    private void startHomeAnimation() {
        Animation right_400 = AnimationUtils.loadAnimation(context, R.anim.button_left_to_right_400);
        Animation right_350 = AnimationUtils.loadAnimation(context, R.anim.button_left_to_right_350);
        Animation right_300 = AnimationUtils.loadAnimation(context, R.anim.button_left_to_right_300);
        Animation right_250 = AnimationUtils.loadAnimation(context, R.anim.button_left_to_right_250);
        Animation right_200 = AnimationUtils.loadAnimation(context, R.anim.button_left_to_right_200);

        Animation left_400 = AnimationUtils.loadAnimation(context, R.anim.button_right_to_left_400);
        Animation left_350 = AnimationUtils.loadAnimation(context, R.anim.button_right_to_left_350);
        Animation left_300 = AnimationUtils.loadAnimation(context, R.anim.button_right_to_left_300);
        Animation left_250 = AnimationUtils.loadAnimation(context, R.anim.button_right_to_left_250);
        Animation left_200 = AnimationUtils.loadAnimation(context, R.anim.button_right_to_left_200);

        buttonAddIncome.startAnimation(right_200);
        buttonAddExpenses.startAnimation(left_200);
        buttonMovementList.startAnimation(right_250);
        buttonReportsByDate.startAnimation(left_250);
        buttonAgenda.startAnimation(right_300);
        buttonReportsByCategory.startAnimation(left_300);
        buttonBudgets.startAnimation(right_350);
        buttonAccounts.startAnimation(left_350);
        buttonFrequentRecords.startAnimation(right_400);
        buttonSettings.startAnimation(left_400);
    }


    /**
     * Asks for confirmation before leaving. On OK, the automatic backup is made first, then the
     * database is closed, then the activity is finished; Cancel only dismisses.
     */
    private void dialogExit() {
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);
            TextView text = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            text.setText(R.string.message_question_02);

            // Crear copia de seguridad...
            buttonOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    fileManager.createAutomaticBackup();
                    database.closeDatabase();
                    dlg.dismiss();
                    activity.finish();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }


    /**
     * The dialog text depends on the current screen mode, and OK switches to the other mode.
     */
    private void modePRO() {
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);
            TextView text = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            if (func.isScreenPRO()) {
                text.setText(R.string.message_question_16);
            }
            else {
                text.setText(R.string.message_question_15);
            }

            buttonOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    changeScreenMode();
                    dlg.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }


    /**
     * Flips the "is_screen_pro" value between "si" and "no". A missing value counts as "no", so
     * the first toggle stores "si". The UI is then refreshed at once.
     */
    private void changeScreenMode() {
        if (preferences.getString("is_screen_pro", "no").equals("si")){
            preferences.edit().putString("is_screen_pro", "no").apply();
        }
        else {
            preferences.edit().putString("is_screen_pro", "si").apply();
        }
        updateScreenMode();
    }


    /**
     * In PRO screen mode, the account picker is shown. Otherwise the picker is hidden, and the
     * current account is reset to the cash account when one with that name exists; the saved
     * account image is not changed here.
     */
    private void updateScreenMode() {
        if (func.isScreenPRO()) {
            buttonCurrentAccount.setVisibility(View.VISIBLE);
            imageCertificate.setImageResource(R.drawable.circular_button_professional);
        }
        else {
            String cash = func.getstr(R.string.cash);
            buttonCurrentAccount.setVisibility(View.GONE);
            imageCertificate.setImageResource(R.drawable.circular_button_free);

            if (FragmentAccounts.isExist(cash, database)) {
                currentAccount = cash;
                preferences.edit().putString("current_account", currentAccount).apply();
                buttonCurrentAccount.setText(currentAccount);
            }
        }

        // A PRO user in the plain screen mode gets the animated certificate image instead of the
        // static free image set just above.
        if (func.isPRO() && !func.isScreenPRO()) {
            imageCertificate.setImageDrawable(imageAnime);
            imageAnime.start();
        }

        // The four PRO-only rows copy the size of a reference row in PRO screen mode, and collapse
        // otherwise.
        changeLayoutWidth(layoutAgenda, layoutAddIncome);
        changeLayoutWidth(layoutReportsByCategory, layoutAddExpenses);
        changeLayoutWidth(layoutBudgets, layoutAddIncome);
        changeLayoutWidth(layoutAccounts, layoutAddExpenses);
    }


    /**
     * Despite its name, this changes height and margins, not width. In PRO screen mode, layout
     * takes the height and all four margins of layoutReference; otherwise its height and margins
     * become 0, which hides it while keeping it in listLayout.
     */
    private void changeLayoutWidth(LinearLayout layout, LinearLayout layoutReference) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) layoutReference.getLayoutParams();

        if (func.isScreenPRO()) {
            params.height = p.height;
            params.setMargins(p.leftMargin, p.topMargin, p.rightMargin, p.bottomMargin);
        }
        else {
            params.height = 0;
            params.setMargins(0, 0, 0, 0);
        }
        layout.setLayoutParams(params);
    }


    /**
     * Entries follow the fragment constants, with home at index 0. Each tag becomes the tag of the
     * fragment added by displayFragment, so a new screen needs an entry here in its constant's
     * position.
     */
    private void setListTitles() {

        /*      IMPORTANTE...
                ----------------------------------------------
                RowFragment(Title Toolbar, Tag de referencia).
        */

        listTitles.add(new RowFragment(R.string.title_activity_main, "FRAGMENT_HOME"));
        listTitles.add(new RowFragment(R.string.title_activity_add_income, "FRAGMENT_ADD_INCOME"));
        listTitles.add(new RowFragment(R.string.title_activity_add_expense, "FRAGMENT_ADD_EXPENSE"));
        listTitles.add(new RowFragment(R.string.title_activity_movement_list, "FRAGMENT_MOVEMENT_LIST"));
        listTitles.add(new RowFragment(R.string.title_activity_report_by_date, "FRAGMENT_REPORT_BY_DATE"));
        listTitles.add(new RowFragment(R.string.title_activity_report_by_category, "FRAGMENT_REPORT_BY_CATEGORY"));
        listTitles.add(new RowFragment(R.string.title_activity_agenda, "FRAGMENT_AGENDA"));
        listTitles.add(new RowFragment(R.string.title_activity_budgets, "FRAGMENT_BUDGETS"));
        listTitles.add(new RowFragment(R.string.title_activity_accounts, "FRAGMENT_ACCOUNTS"));
        listTitles.add(new RowFragment(R.string.title_activity_frequent_records, "FRAGMENT_FREQUENT_RECORDS"));
        listTitles.add(new RowFragment(R.string.title_activity_settings, "FRAGMENT_SETTINGS"));

    }

}
