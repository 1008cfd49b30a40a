package mic.app.gastosdiarios_clasico.files;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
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
import mic.app.gastosdiarios_clasico.activities.ActivityDatabase;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.activities.ActivityMainTest;
import mic.app.gastosdiarios_clasico.rows.RowFileBackup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Drives the backup screens of a PRO user towards Gmail, Dropbox and Drive, as the user does. */
public final class Cloud {

    public static final int GMAIL = 1, DROPBOX = 2, DRIVE = 3;

    private Cloud() {
    }

    /** Home, Settings, row 6: the database screen. */
    public static ActivityDatabase databaseScreen() {
        ActivityMainTest.installLicence();
        ActivityMain main = ActivityMainTest.start();
        click(main.findViewById(R.id.buttonSettings));
        pick(main.findViewById(R.id.listSettings), 6);
        return start(ActivityDatabase.class);
    }

    /** Backup, the destination picked in the share dialog, Send. */
    public static void shareBackup(ActivityDatabase screen, int way) {
        click(screen.findViewById(R.id.buttonBackup));
        click(dialog().findViewById(R.id.imageShare));
        pick(dialog().findViewById(R.id.listView), way);
        click(dialog().findViewById(R.id.buttonSend));
    }

    /** Restore, then the row of that type in the backup list. */
    public static void restoreFrom(ActivityDatabase screen, String type) {
        click(screen.findViewById(R.id.buttonRestore));
        AdapterView<?> list = dialog().findViewById(R.id.listShedule);
        for (int i = 0; i < list.getCount(); i++) {
            if (((RowFileBackup) list.getItemAtPosition(i)).getType().equals(type)) pick(list, i);
        }
    }

    /** Builds the activity that the app started last, as the system would. */
    public static <T extends Activity> T start(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The top dialog that is still showing. */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    public static String text(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    public static void click(View view) {
        shadowOf(view).checkedPerformClick();
        ShadowLooper.idleMainLooper();
    }

    public static void pick(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    public static File database() {
        return RuntimeEnvironment.getApplication().getDatabasePath("database");
    }

    public static byte[] bytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}
