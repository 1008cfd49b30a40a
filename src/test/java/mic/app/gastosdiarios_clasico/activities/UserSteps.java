package mic.app.gastosdiarios_clasico.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.rows.RowFileBackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on the screen: the topmost open dialog (else the activity) is tapped, typed in and read. */
public final class UserSteps {

    public static final int GMAIL = 1, DROPBOX = 2, DRIVE = 3;   // rows of the share dialog's destinations

    public static ActivityMain activity;

    /** Starts the app with the start-up notices off, as a PRO user or not, on the PRO screen or the simple one. */
    public static ActivityMain open(boolean pro, boolean screenPro) {
        prefs().edit().putString("show_about_pro", "no").putString("show_activate_pro", "no")
                .putString("is_screen_pro", screenPro ? "si" : "no").commit();
        if (pro) ActivityMainTest.installLicence();
        activity = ActivityMainTest.start();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) dialog.dismiss();        // any left from an earlier start
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();   // the permission request
        return activity;
    }

    /** Starts the app and taps Settings on Home. */
    public static ActivityMain openSettings(boolean pro) {
        open(pro, false);
        click(R.id.buttonSettings);
        return activity;
    }

    /** Home, Settings, row 6: the database screen. */
    public static ActivityDatabase databaseScreen(boolean pro) {
        openSettings(pro);
        pick(R.id.listSettings, 6);
        return next(ActivityDatabase.class);
    }

    /** Backup, the destination picked in the share dialog, Send. */
    public static void shareBackup(ActivityDatabase screen, int way) {
        click(screen.findViewById(R.id.buttonBackup));
        click(R.id.imageShare);
        pick(R.id.listView, way);
        click(R.id.buttonSend);
    }

    /** Restore, then the row of that type in the backup list. */
    public static void restoreFrom(ActivityDatabase screen, String type) {
        click(screen.findViewById(R.id.buttonRestore));
        AdapterView<?> list = view(R.id.listShedule);
        for (int i = 0; i < list.getCount(); i++) {
            if (((RowFileBackup) list.getItemAtPosition(i)).getType().equals(type)) pick(list, i);
        }
    }

    /** The intent that the last click started, or null. */
    public static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Builds the activity that the app started last, as the system would. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = started();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return next;
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    public static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The top dialog that is still showing, or null. */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    public static <T extends View> T view(int id) {
        Dialog dialog = dialog();
        return dialog != null ? dialog.findViewById(id) : activity.findViewById(id);
    }

    public static void click(int id) {
        click(view(id));
    }

    /** Taps a view as the user can: it must be shown, enabled and clickable. */
    public static void click(View view) {
        assertTrue(view.isClickable());
        shadowOf(view).checkedPerformClick();
        ShadowLooper.idleMainLooper();
    }

    public static void back() {
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
    }

    public static void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    public static String text(int id) {
        return text(view(id));
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The message of the dialog on top, which is then closed with OK. */
    public static String attention() {
        String text = text(R.id.textLine1);
        click(R.id.buttonOk);
        return text;
    }

    public static void pick(int listId, int position) {
        pick((AdapterView<?>) view(listId), position);
    }

    /** Taps the row of a list (or grid): the row shown, else the one the adapter makes. */
    public static void pick(AdapterView<?> list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    public static void longPick(int listId, int position) {
        AdapterView<?> list = view(listId);
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    /** Taps a date field and sets the date in its dialog (month 1 to 12). */
    public static void pickDate(int textId, int year, int month, int day) {
        click(textId);
        ((DatePicker) view(R.id.datePicker)).updateDate(year, month - 1, day);
        click(R.id.buttonOk);
    }

    // An expense account "Card" (a credit card), with a spending limit when limit is not empty.
    public static void card(String limit) {
        new Database(activity).writeAccount(0, "Card", str(R.string.expense), "", "-", "cash", "0", "0", "0",
                limit.isEmpty() ? "no" : "si", limit, "no", "");
    }

    public static void movement(String account, String category, String amount, String sign, String detail, String date, String time) {
        new Database(RuntimeEnvironment.getApplication()).writeMovement(0, account, category, amount, sign, detail, date, time);
    }

    // Rows of a query: columns joined by " ", rows by "; ".
    public static String rows(String sql, String... args) {
        Database database = new Database(RuntimeEnvironment.getApplication());
        Cursor c = database.getReadableDatabase().rawQuery(sql, args);
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) out.append(i > 0 ? " " : "").append(c.getString(i));
            out.append(c.isLast() ? "" : "; ");
        }
        c.close();
        database.close();
        return out.toString();
    }

    public static File database() {
        return RuntimeEnvironment.getApplication().getDatabasePath("database");
    }

    public static byte[] bytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    /** Keys pressed on a list (arrows, Enter), as a user with a keyboard moves through it and opens a row. */
    public static void keyboard(int listId, int... keys) {
        view(listId).requestFocusFromTouch();   // the first key leaves touch mode
        for (int key : keys) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            ShadowLooper.idleMainLooper();
        }
    }
}
