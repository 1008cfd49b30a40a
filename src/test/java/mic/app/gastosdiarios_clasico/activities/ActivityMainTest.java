/*
 * Robolectric tests of ActivityMain's start-up: a fresh start seeds the cash account and
 * categories and shows Home, the licence package turns on the PRO flag, and an empty permission
 * result is treated as a denial. start and installLicence are public static so other tests reuse
 * them. With the system property "show" set, the Home test also prints each visible text of the
 * window and of any open dialog.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    /** Starts ActivityMain as the launcher would and runs its start-up task to the end. */
    public static ActivityMain start() {
        // AsyncTasks run inline on the calling thread, so the start-up task finishes inside setup;
        // idleMainLooper then runs the main-thread work it posted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup takes the activity through create, start, resume and making it visible.
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Installs the licence package, as a PRO user has it; only tests do this. */
    public static void installLicence() {
        PackageInfo info = new PackageInfo();
        info.packageName = "mic.app.gastosdiarios_licencia";
        // The version that isRightVersion compares with.
        info.versionName = "1.5.9";
        // Registered with the shadow package manager, so later getPackageInfo calls for this name
        // succeed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void licenceMakesPro() {
        // Two starts, since the flag is only written during start-up; installing alone changes
        // nothing until ActivityMain starts again.
        assertFalse(new Function(start()).isPRO());
        installLicence();
        assertTrue(new Function(start()).isPRO());
    }

    @Test
    public void startShowsHome() {
        ActivityMain activity = start();

        Database database = new Database(activity);
        // A fresh start must have seeded categories and made the localized cash account the first
        // row.
        assertFalse(database.isEmpty("categorias"));
        Cursor cursor = database.getCursor("SELECT cuenta FROM cuentas");
        assertTrue(cursor.moveToFirst());
        assertEquals(activity.getString(R.string.cash), cursor.getString(0));
        cursor.close();

        View home = activity.findViewById(R.id.buttonAddIncome);
        // isShown is true only when the view and all its ancestors are visible and attached.
        assertTrue(home.isShown());
        assertEquals(activity.getString(R.string.title_activity_main), ((TextView) activity.findViewById(R.id.textTitle)).getText().toString());

        // Boolean.getBoolean reads the system property "show", so the printout is off by default.
        if (Boolean.getBoolean("show")) {
            StringBuilder screen = new StringBuilder("Home screen:\n");
            texts(activity.getWindow().getDecorView(), screen);
            // ShadowDialog lists every dialog shown so far; isShowing skips those already closed.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    screen.append("Dialog:\n");
                    texts(dialog.getWindow().getDecorView(), screen);
                }
            }
            System.out.println(screen);
        }
    }

    @Test
    public void interruptedPermissionRequestIsTakenAsDenied() {
        ActivityMain activity = UserSteps.open(false, false);
        // An empty grantResults array, as passed when the request is interrupted, must lead to the
        // same message as a denial.
        activity.onRequestPermissionsResult(0, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[0]);
        assertEquals(activity.getString(R.string.message_information_08), UserSteps.text(R.id.textLine1));
    }

    private static void texts(View view, StringBuilder out) {
        // Hidden views are skipped together with all their children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
