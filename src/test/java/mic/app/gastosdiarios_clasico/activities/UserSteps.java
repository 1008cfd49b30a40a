package mic.app.gastosdiarios_clasico.activities;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;

/** What a user does on the screen: the topmost open dialog (else the activity) is tapped, typed in and read. */
public final class UserSteps {

    public static ActivityMain activity;

    /** Starts the app with the start-up notices off, as a PRO user or not, on the PRO screen or the simple one. */
    public static ActivityMain open(boolean pro, boolean screenPro) {
        prefs().edit().putString("show_about_pro", "no").putString("show_activate_pro", "no")
                .putString("is_screen_pro", screenPro ? "si" : "no").commit();
        if (pro) ActivityMainTest.installLicence();
        return activity = ActivityMainTest.start();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    public static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    public static Dialog dialog() {
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) top = dialog;
        return top;
    }

    public static <T extends View> T view(int id) {
        Dialog dialog = dialog();
        return dialog != null ? dialog.findViewById(id) : activity.findViewById(id);
    }

    public static void click(int id) {
        view(id).performClick();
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
        return ((TextView) view(id)).getText().toString();
    }

    public static void pick(int listId, int position) {
        AdapterView<?> list = view(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    // An expense account "Card" (a credit card), with a spending limit when limit is not empty.
    public static void card(String limit) {
        new Database(activity).writeAccount(0, "Card", str(R.string.expense), "", "-", "cash", "0", "0", "0",
                limit.isEmpty() ? "no" : "si", limit, "no", "");
    }

    public static void movement(String account, String category, String amount, String sign, String detail, String date, String time) {
        new Database(activity).writeMovement(0, account, category, amount, sign, detail, date, time);
    }

    // Rows of a query: columns joined by " ", rows by "; ".
    public static String rows(String sql, String... args) {
        Cursor c = new Database(activity).getReadableDatabase().rawQuery(sql, args);
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) out.append(i > 0 ? " " : "").append(c.getString(i));
            out.append(c.isLast() ? "" : "; ");
        }
        c.close();
        return out.toString();
    }
}
