/*
 * Main screen of the app. onCreate wires the shared helpers, opens the database (seeding defaults
 * on first launch), checks for the license package and starts Initialize. Initialize does
 * housekeeping off the UI thread, then builds the toolbar, fragments and banner and shows the
 * startup dialogs. Static fields (context, func, preferences, appTheme, textTitle, imageToolbar,
 * balanceView, listButtons, fragment) let fragments call static helpers such as setToolbarTitle,
 * updateBalance, setEnabledButtons and goHome without a reference to the activity. Those helpers
 * work only after onCreate and setToolbar have run. The preference "current_fragment" records the
 * visible screen: the back key uses it to return home, and the tablet-landscape layout uses it to
 * restore the last screen.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.analytics.SetAnalytics;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileManager;
import mic.app.gastosdiarios_clasico.files.VerifyUpdatesOnDatabase;
import mic.app.gastosdiarios_clasico.fragments.FragmentAccounts;
import mic.app.gastosdiarios_clasico.fragments.FragmentAddExpenses;
import mic.app.gastosdiarios_clasico.fragments.FragmentAddIncome;
import mic.app.gastosdiarios_clasico.fragments.FragmentAgenda;
import mic.app.gastosdiarios_clasico.fragments.FragmentBudgets;
import mic.app.gastosdiarios_clasico.fragments.FragmentFrequentRecords;
import mic.app.gastosdiarios_clasico.fragments.FragmentHome;
import mic.app.gastosdiarios_clasico.fragments.FragmentMovementList;
import mic.app.gastosdiarios_clasico.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios_clasico.fragments.FragmentReportByDate;
import mic.app.gastosdiarios_clasico.fragments.FragmentSettings;
import mic.app.gastosdiarios_clasico.rows.RowFileBackup;
import mic.app.gastosdiarios_clasico.utils.BalanceView;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.FrequentRecords;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;
import mic.app.gastosdiarios_clasico.widgets.WidgetHandler;

/**
 * Main activity class
 */

public class ActivityMain extends FragmentActivity {
    /**
     * Log tag shared by every Log.i call here, including those in the Initialize inner class.
     */
    private static final String TAG = "GastosDiarios";

    // Fragment ids
    private static final int FRAGMENT_HOME = 0;
    /**
     * These ids are the values stored under the "current_fragment" preference, and the switch in
     * updateLastFragment maps them back to fragment classes. A new screen needs both a constant
     * here and a case there, or it will not be restored.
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

    // Request code
    private static final int REQUEST_WRITE_PERMISSION = 0;
    /**
     * Request codes passed to ActivityCompat.requestPermissions and matched in
     * onRequestPermissionsResult; only the write-storage request is issued from this activity.
     */
    private static final int REQUEST_ACCOUNT_PERMISSION = 1;

    // Boolean to require pressing back twice to exit
    private boolean doubleBackToExitPressedOnce = false;

    // Current fragment
    private static Fragment fragment;

    // Application Theme
    private static Theme appTheme;

    // Header of application
    private static TextView textTitle;

    // Icon Toolbar
    public static ImageView imageToolbar;

    // Object BalanceView
    public static BalanceView balanceView;

    // Check is a tablet and orientation is landscape
    private boolean isTabletLandscape;

    // Layout where will display the banner
    private LinearLayout layoutBanner;

    // Variable where will save banner
    private AdView mAdView;

    // Save options buttons of toolbar
    private static List<Button> listButtons;

    // SetAnalytics for record the behavior in GA
    private SetAnalytics analytics;

    // Database
    private Database database;

    // CustomDialog
    private CustomDialog dialog;

    // Context
    private static Context context;

    // Object functions
    private static Function func;

    // Object SharedPreferences
    private static SharedPreferences preferences;

    /**
     * Used for listing and restoring backups, creating the automatic backup on exit and cleaning
     * the backup and temporary directories.
     */
    private FileManager fileManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: func must exist before preferences, because preferences come from it.
        // analytics must exist before checkLicenseOnDevice, which may call setTracker. The
        // database must be open before Initialize, whose post-execute step queries it in
        // dialogRecoverData.
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        context = this;
        func = new Function(context);
        dialog = new CustomDialog(context, this);
        preferences = func.getSharedPreferences();
        fileManager = new FileManager(context, this);
        appTheme = new Theme(this, getWindow().getDecorView().findViewById(android.R.id.content));
        analytics = new SetAnalytics(this, this, getClass().getSimpleName());

        // Runs on the main thread, so the default categories and accounts exist before any
        // fragment is attached.
        openDatabase();
        checkLicenseOnDevice();
        // The slow work runs in doInBackground; all view building waits for onPostExecute on the
        // UI thread.
        new Initialize().execute();
    }

    /**
     * Method onResume
     */

    @Override
    protected void onResume() {
        // The license is checked again on every resume, so installing or removing the license
        // package takes effect when the user returns to the app.
        super.onResume();

        // Resume ads
        if (mAdView != null) {
            mAdView.resume();
        }

        // Here will be verify if has installed the PRO version of application
        checkLicenseOnDevice();

        // Update the widgets
        WidgetHandler widget = new WidgetHandler(this, this);
        // Widget values are reread and redrawn here, so movements entered in this activity show up
        // on home-screen widgets after a resume.
        widget.getValues();
        widget.update();

        // Set application color
        setApplicationColor();
    }

    /**
     * Method onDestroy
     */

    @Override
    protected void onDestroy() {
        // Destroy ad
        if (mAdView != null) {
            // The AdView is destroyed before super.onDestroy so its resources are released while
            // the activity is still valid.
            mAdView.destroy();
        }

        super.onDestroy();

        // Drop the static references to this activity and its views, unless a newer one has set them
        if (context == this) {
            // After these are cleared, static helpers such as setToolbarTitle, updateIconApp or
            // setEnabledButtons would dereference null, so they must only be called while an
            // activity instance is alive.
            context = null;
            func = null;
            fragment = null;
            appTheme = null;
            textTitle = null;
            imageToolbar = null;
            balanceView = null;
            listButtons = null;
        }
    }

    /**
     * Method setFragments
     */

    private void setFragments() {
        // In tablet landscape the home screen goes into the left pane (frameMenu), and the last
        // screen is restored into frameContainer. On phones or in portrait, home replaces
        // frameContainer and "current_fragment" is reset to home.
        if (isTabletLandscape) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            fragment = new FragmentHome();
            ft.replace(R.id.frameMenu, fragment, "FRAGMENT_MENU").commit();
            // updateLastFragment must read "current_fragment" before setToolbarTitle at the end of
            // this method writes FRAGMENT_HOME into it, or the restore would always find home.
            updateLastFragment();
        } else {
            preferences.edit().putInt("current_fragment", ActivityMain.FRAGMENT_HOME).apply();

            // Show the home fragment in the container
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            fragment = new FragmentHome();
            ft.replace(R.id.frameContainer, fragment).commit();
        }
        // Also stores FRAGMENT_HOME and refreshes the license/password icon through
        // setToolbarTitle's home branch.
        setToolbarTitle(R.string.title_activity_main, true);
    }

    /**
     * Restores the screen whose id is stored in "current_fragment". -1 means the key was never
     * written, so a background drawable is shown instead. FRAGMENT_HOME and unknown ids leave the
     * container as it is. Example: a stored 4 creates FragmentReportByDate and puts it in
     * frameContainer.
     */
    private void updateLastFragment() {
        int lastFragment = preferences.getInt("current_fragment", -1);

        if (lastFragment == -1) {
            // Set wallpaper
            findViewById(R.id.frameContainer).setBackgroundResource(R.drawable.accounting);
        } else {
            // This local shadows the static field, so the restored screen is not the fragment that
            // onConfigurationChanged removes.
            Fragment fragment = null;

            switch (lastFragment) {
                case FRAGMENT_HOME:
                    break;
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
                case FRAGMENT_SETTINGS:
                    fragment = new FragmentSettings();
                    break;
                default:
                    break;
            }

            // Null here means home or an unknown id, so no transaction is committed.
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, fragment).commit();
            }
        }
    }

    /**
     * Method setToolbar
     */

    private void setToolbar() {
        // Stores the title and icon views in static fields for the static helpers. It must run
        // before any setToolbarTitle call, which is why onPostExecute and onConfigurationChanged
        // call it before setFragments.
        textTitle = appTheme.setToolbarTitle(R.id.textTitle);
        imageToolbar = appTheme.setToolbarImage(R.id.imageApp);
        setToolbarTitle(R.string.title_activity_main, true);
    }

    /**
     * Method setToolbarTitle
     *
     * @param title  Title to display
     * @param isHome boolean to identify if is the Home Fragment
     */

    public static void setToolbarTitle(int title, boolean isHome) {
        // title is a string resource id. The static views must already be set by setToolbar, or
        // this throws.
        textTitle.setText(title);

        // On home the stored screen becomes FRAGMENT_HOME and the icon reflects license and
        // password state. Other screens show the theme's toolbar image.
        if (isHome) {
            preferences.edit().putInt("current_fragment", FRAGMENT_HOME).apply();
            updateIconApp();
        } else {
            imageToolbar.setImageResource(appTheme.getImageToolBar());
        }
    }

    /**
     * Method updateIconApp
     */

    public static void updateIconApp() {
        // Two flags choose among four icons. For example, PRO with a password gives
        // daily_expenses_pro_password, and free without a password gives the launcher icon.
        if (func.isPRO()) {
            if (func.isPasswordEnabled()) {
                imageToolbar.setImageResource(R.drawable.daily_expenses_pro_password);
            } else {
                imageToolbar.setImageResource(R.drawable.daily_expenses_pro);
            }
        } else {
            if (func.isPasswordEnabled()) {
                imageToolbar.setImageResource(R.drawable.daily_expenses_password);
            } else {
                imageToolbar.setImageResource(R.mipmap.ic_launcher);
            }
        }
    }

    /**
     * Method updateToolbar
     */

    public static void updateToolbar() {
        // The theme is updated before its colors and backgrounds are read, so title and icon are
        // restyled from its state after the update.
        appTheme.update();
        textTitle.setTextColor(appTheme.getHeaderTextColor());
        textTitle.setBackgroundResource(appTheme.getToolBarBackground());

        // Icon toolbar
        imageToolbar.setImageResource(appTheme.getImageToolBar());
        imageToolbar.setBackgroundResource(appTheme.getToolBarBackground());
    }

    /**
     * Method setBanner
     */

    private void setBanner() {
        // Looked up again on each call, because setContentView in onConfigurationChanged replaces
        // the old views.
        layoutBanner = (LinearLayout) findViewById(R.id.layoutBanner);

        // Destroy the banner of the previous layout
        if (mAdView != null) {
            // A banner left from the previous layout is destroyed before a new one is created, so
            // only one AdView is kept in mAdView.
            mAdView.destroy();
            mAdView = null;
        }

        // Free users get a banner; PRO users get the banner area hidden.
        if (!func.isPRO()) {
            // The same string resource is used both to initialize MobileAds and as the ad unit id
            // of the banner.
            String id = func.getstr(R.string.google_ads_banner_id);
            MobileAds.initialize(getApplicationContext(), id);

            // Create mAdView
            mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(id);

            // Add mAdView to the banner layout
            layoutBanner.addView(mAdView);

            // Add a listener to banner
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Code to be executed when when the user is about to return to the app after tapping on an ad
                }

                @Override
                public void onAdFailedToLoad(int error) {
                    // Code to be executed when an ad request fails
                    layoutBanner.setVisibility(View.GONE);
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that covers the screen
                }

                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading
                    layoutBanner.setVisibility(View.VISIBLE);
                }
            });

            // Emulators are registered as test devices, so they receive test ads.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR) // All emulators
                    .build();

            mAdView.loadAd(adRequest);
        } else {
            layoutBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Method dialogRecoverData
     * Displays a dialog offering to restore an old backup when there are no movements
     */

    private void dialogRecoverData() {
        // The offer needs four things: the preference "show_recover_data" not turned off, at least
        // one backup listed, an empty "movimientos" table and the activity not finishing.
        boolean showRecoverData = preferences.getBoolean("show_recover_data", true);

        if (showRecoverData) {
            // The first entry of this list is the one logged and the one restored.
            final List<RowFileBackup> list = fileManager.getListBackups(false);

            if (!list.isEmpty() && database.isEmpty("movimientos") && !isFinishing()) {
                Log.i(TAG, "file: " + list.get(0).getFile());
                final Dialog dlg = dialog.buildDialog(R.layout.dialog_recover_data);
                Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
                Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
                final CheckBox checkDontShow = dialog.setCheckBoxDialog(R.id.checkDontShow);

                // Checking the box turns the offer off at once, even if the user then presses OK.
                // Unchecking does not turn it back on.
                checkDontShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            preferences.edit().putBoolean("show_recover_data", false).apply();
                        }
                    }
                });

                // Passes the first listed backup file and the tag "older_version" to
                // restoreDatabase, then closes the dialog.
                buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Restore backup
                        fileManager.restoreDatabase(list.get(0).getFile(), "older_version");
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
    }

    /**
     * Method checkLicenseOnDevice
     * This method will check if the license package is installed on the device.
     * If it is installed, will be enabled the PRO version.
     */

    private void checkLicenseOnDevice() {
        // PRO needs the license package installed and one of two accepted version strings to
        // match. With the package installed but the version not matching, the user is told by a
        // toast and stays free.
        boolean isPRO;
        boolean isSetFreeUser;
        boolean isSetProUser;

        // Check application pro
        if (func.isPackageExisted("mic.app.gastosdiarios_licencia")) {
            if (func.isRightVersion("1.5.8") || func.isRightVersion("1.5.9")) {
                isPRO = true;
            } else {
                isPRO = false;
                Toast.makeText(this, R.string.message_attention_34, Toast.LENGTH_SHORT).show();
            }
            // With the license package present in any version, the buy-PRO dialog is suppressed.
            preferences.edit().putString("show_about_pro", "no").apply();
            Log.i(TAG, "Si existe: mic.app.gastosdiarios_licencia");
        } else {
            isPRO = false;
            Log.i(TAG, "No existe: mic.app.gastosdiarios_licencia");
        }
        // "is_pro" is rewritten on every check, so removing the license package returns the user
        // to free on the next resume.
        preferences.edit().putBoolean("is_pro", isPRO).apply();

        // Each of the two analytics events is sent at most once while its flag stays in
        // preferences. Example: on a first free run, free_user is sent and flagged. After the
        // license is installed, pro_user is sent once. Later calls send nothing.
        isSetFreeUser = preferences.getBoolean("set_analytic_free_user", false);
        isSetProUser = preferences.getBoolean("set_analytic_pro_user", false);

        if (!isSetProUser && isPRO) {
            analytics.setTracker("pro_user", "license");
            preferences.edit().putBoolean("set_analytic_pro_user", true).apply();
        }

        if (!isSetFreeUser && !isPRO) {
            analytics.setTracker("free_user", "license");
            preferences.edit().putBoolean("set_analytic_free_user", true).apply();
        }
    }

    /**
     * Method updateBalance
     */

    public static void updateBalance() {
        // balanceView must have been assigned before this is called, or it throws.
        balanceView.updateBalance();
    }

    /**
     * Method setListButtons
     *
     * @param list Array of buttons from toolbar
     */

    public static void setListButtons(List<Button> list) {
        // Keeps the caller's list reference, and setEnabledButtons iterates it later, so this must
        // be called first.
        listButtons = list;
    }

    /**
     * Method setEnabledButtons
     *
     * @param enabled Enable or not the button from toolbar
     */

    public static void setEnabledButtons(boolean enabled) {
        // Enables or disables every toolbar button stored by setListButtons.
        for (Button button : listButtons) {
            button.setEnabled(enabled);
        }
    }

    /**
     * Method onConfigurationChanged
     *
     * @param newConfig Object Configuration
     */

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The tracked fragment is removed before the layout is inflated again, so a stale instance
        // is not left attached to the old view tree.
        super.onConfigurationChanged(newConfig);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        setContentView(R.layout.activity_main);

        // Portrait always clears the flag. Landscape sets it only when the isTablet resource is
        // true.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getResources().getBoolean(R.bool.isTablet)) {
                isTabletLandscape = true;
            }
        } else {
            isTabletLandscape = false;
        }

        // setToolbar comes first because setFragments calls setToolbarTitle on the new title view.
        // setBanner runs after setContentView so it finds the new banner layout.
        setToolbar();
        setFragments();
        setBanner();
    }

    /**
     * Method setApplicationColor
     */

    private void setApplicationColor() {
        // The theme color is sent to analytics only once, guarded by the "set_analytic_color"
        // flag.
        boolean isSetApplicationColor = preferences.getBoolean("set_analytic_color", false);

        if (!isSetApplicationColor) {
            preferences.edit().putBoolean("set_analytic_color", true).apply();
            analytics.setTracker(appTheme.color, "application");
        }
    }

    /**
     * Method onBackPressed
     * Calls this method when user press button 'back' on his device
     */

    @Override
    public void onBackPressed() {
        // Outside tablet landscape, back from any screen other than home returns to home without
        // arming the exit countdown.
        if (!isTabletLandscape) {
            int currentFragment = preferences.getInt("current_fragment", FRAGMENT_HOME);

            if (currentFragment != FRAGMENT_HOME) {
                setFragments();
                return;
            }
        }

        // Exit needs two presses within 2000 ms. For example, presses at 0 s and 1.5 s exit, but a
        // second press at 2.5 s only arms again. On exit an automatic backup is created and the
        // database is closed after super finishes the activity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            fileManager.createAutomaticBackup();
            database.closeDatabase();
        } else {
            doubleBackToExitPressedOnce = true;
            func.toast(R.string.message_toast_10);

            // Clears the flag 2000 ms after the first press, which bounds the double-press window.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Method openDatabase
     */

    private void openDatabase() {
        // An empty "categorias" table is treated as first launch. Categories are created using the
        // cash string, accounts are created, a toast is shown and the three verification
        // preferences are set.
        Log.i(TAG, "openDatabase()");
        database = new Database(context);

        if (database.isEmpty("categorias")) {
            // First time to open Application
            database.createCategories(func.getstr(R.string.cash));
            database.createAccounts(true);
            func.toast(R.string.message_toast_03);

            preferences.edit().putString("verify_accounts", "si").apply();
            preferences.edit().putString("verify_categories", "si").apply();
            preferences.edit().putBoolean("verify_frequent_records", true).apply();
        }

        // Checked on its own so accounts are recreated whenever the "cuentas" table is empty, even
        // when categories already exist.
        if (database.isEmpty("cuentas")) {
            database.createAccounts(false);
        }
    }

    /**
     * Method reviewWritePermission
     * If not have the manifest permission: android.permission.WRITE_EXTERNAL_STORAGE requested
     */

    private void reviewWritePermission() {
        // Runtime permission checks exist only from API 23. Below that, permissions are granted at
        // install time. The answer arrives in onRequestPermissionsResult under
        // REQUEST_WRITE_PERMISSION.
        if (Build.VERSION.SDK_INT >= 23) {
            int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
            }
        }
    }

    /**
     * Method onRequestPermissionsResult
     *
     * @param requestCode  Request code
     * @param permissions  Manifest permission
     * @param grantResults if the permission has been granted or not
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_PERMISSION:
                // Each request asks for one permission, so only the first result is inspected.
                if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // Permission denied, or the request was interrupted (empty result)
                    dialog.createDialog(R.string.message_information_08, "", R.layout.dialog_information);
                } else {
                    func.toast(R.string.message_toast_12);
                }
                break;
            case REQUEST_ACCOUNT_PERMISSION:
                // Only the denial is reported for this request code; a grant is silent.
                if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // Permission denied, or the request was interrupted (empty result)
                    dialog.createDialog(R.string.message_information_09, "", R.layout.dialog_information);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Method dialogAboutPRO
     */

    private void dialogAboutPRO() {
        // Shown only to free users, unless "show_about_pro" holds something other than "si".
        // checkLicenseOnDevice and the check box both store "no".
        boolean showAboutPro = preferences.getString("show_about_pro", "si").equals("si");

        if (showAboutPro && !func.isPRO() && !isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_about_pro);
            // The about-PRO layout is inflated into the dialog's own frameContainer, not the
            // activity's container with the same id.
            ViewGroup frameContainer = (ViewGroup) dlg.findViewById(R.id.frameContainer);
            View view = getLayoutInflater().inflate(R.layout.fragment_about_pro, null);
            frameContainer.addView(view);

            // A local Theme bound to the inflated view styles the dialog's texts and buttons; it
            // shadows the static appTheme.
            Theme appTheme = new Theme(context, view);
            CheckBox checkDontShow = appTheme.setCheckBoxDialog(R.id.checkDontShow);
            Button buttonBuy = appTheme.setButtonDialog(R.id.buttonBuy);
            Button buttonClose = appTheme.setButtonDialog(R.id.buttonClose);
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

            checkDontShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        preferences.edit().putString("show_about_pro", "no").apply();
                    }
                }
            });

            // Go to Google Play (Buy PRO)
            buttonBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens the license package in the store app through the market scheme. If
                        // no app handles that scheme, ActivityNotFoundException triggers the web
                        // URL instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + func.getPackageLicense())));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + func.getPackageLicense())));
                    }
                }
            });

            // Close dialog
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    /**
     * Method dialogActivePRO
     */

    private void dialogActivePRO() {
        // "show_activate_pro" defaults to "si" and "is_screen_pro" defaults to "no", so this
        // dialog stays hidden unless "is_screen_pro" has been set to "si".
        boolean showActivePro = preferences.getString("show_activate_pro", "si").equals("si");
        boolean isScreenPro = preferences.getString("is_screen_pro", "no").equals("si");

        // Also needs the PRO license active and the activity not finishing.
        if (showActivePro && func.isPRO() && !isFinishing() && isScreenPro) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_license_detected);
            Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);
            CheckBox checkDontShow = dialog.setCheckBoxDialog(R.id.checkDontShow);
            dialog.setTextDialog(R.id.textInfo);

            checkDontShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        preferences.edit().putString("show_activate_pro", "no").apply();
                    }
                }
            });

            // Close dialog
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    /**
     * Method goHome
     * When the fragment finishes, will back to Menu Fragment
     *
     * @param fm          Object FragmentManager
     * @param oldFragment Current fragment
     */

    public static void goHome(FragmentManager fm, Fragment oldFragment) {
        // Stores FRAGMENT_HOME through setToolbarTitle before switching screens, so a later back
        // press exits instead of returning home again.
        setToolbarTitle(R.string.app_name, true);
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = new FragmentHome();
        ft.setCustomAnimations(R.anim.right_in, R.anim.right_out);
        // Adding home and removing oldFragment happen in one animated transaction. oldFragment
        // must belong to fm for the remove to apply.
        ft.add(R.id.frameContainer, fragment, "FRAGMENT_MENU");
        ft.remove(oldFragment);
        ft.show(fragment);
        ft.commit();
    }

    // Class Initialize
    class Initialize extends AsyncTask<String, Integer, Boolean> {
        /**
         * Startup task: doInBackground does housekeeping and onPostExecute builds the UI. Its
         * Boolean result is always null and is not used.
         */
        @Override
        protected void onPreExecute() {
            Log.i(TAG, "Opening application Daily Expenses...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Close activity password if has them open
            Activity activityPassword = ActivityPassword.getInstance();
            // A password activity still open is finished, so it does not stay above the main
            // screen.
            if (activityPassword != null) {
                activityPassword.finish();
            }

            // Orientation only for phone
            if (getResources().getBoolean(R.bool.isPhone)) {
                // Phones are locked to portrait, so on phones only tablets can reach the
                // tablet-landscape layout.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // Set here and read by setFragments in onPostExecute, which AsyncTask runs after
            // doInBackground completes.
            if (getResources().getBoolean(R.bool.isTablet) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isTabletLandscape = true;
            } else {
                isTabletLandscape = false;
            }

            // Runs the frequent-records schedule update with an empty argument before any screen
            // is shown.
            FrequentRecords frequentRecords = new FrequentRecords(context);
            frequentRecords.updateShedule("");

            // The constructor is called only for its work on the database; the instance is not
            // kept.
            new VerifyUpdatesOnDatabase(context);
            fileManager.cleanDirectoryBackup();
            fileManager.cleanDirectoryTemporal();
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Order matters: setToolbar before setFragments, because setFragments sets the title.
            // The dialogs come after the UI is built, and the permission request comes last.
            setToolbar();
            setFragments();
            setBanner();
            dialogRecoverData();
            dialogAboutPRO();
            dialogActivePRO();
            reviewWritePermission();
        }
    }

}
