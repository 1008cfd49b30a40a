package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import mic.app.gastosdiarios_clasico.files.Database;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a user does: the top dialog (or the activity) is found, clicked, typed in and read. */
public final class Screen {

    public static View root;   // the activity's view, used when no dialog is showing

    private Screen() {
    }

    // The top dialog that is still showing, if any.
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    public static <T extends View> T view(int id) {
        Dialog dialog = dialog();
        return dialog != null ? dialog.findViewById(id) : root.findViewById(id);
    }

    public static void click(int id) {
        View view = view(id);
        shadowOf(view).checkedPerformClick();
        ShadowLooper.idleMainLooper();
    }

    public static void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    public static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    // Taps the row of a list (or grid) as the user would.
    public static void pick(int listId, int position) {
        AdapterView<?> list = view(listId);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    public static void longPick(int listId, int position) {
        AdapterView<?> list = view(listId);
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    // Rows of a query, columns joined by " ", rows by "; ".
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
}
