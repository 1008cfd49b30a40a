package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityAboutPRO;
import mic.app.gastosdiarios_clasico.activities.ActivityDatabase;
import mic.app.gastosdiarios_clasico.activities.ActivityDevelopment;
import mic.app.gastosdiarios_clasico.activities.ActivityHelp;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.activities.ActivityMainTest;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings options (currency, date, colours, rate, about, about PRO, development, help) as the user runs them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsOptionsTest {

    // ---- how the user gets around; DatabaseScreenTest and ActivityPasswordTest use these too ----

    /** Starts the app and opens Settings from Home. */
    public static ActivityMain openSettings() {
        ActivityMain main = ActivityMainTest.start();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) dialog.dismiss();   // the start-up offers
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // and the permission request
        click(main.findViewById(R.id.buttonSettings));
        return main;
    }

    /** Taps a row of the settings list. */
    public static void option(ActivityMain main, int row) {
        ListView list = main.findViewById(R.id.listSettings);
        list.performItemClick(null, row, row);
        ShadowLooper.idleMainLooper();
    }

    /** The intent that the last click started, or null. */
    public static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen that the last click started, as Android would. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = started();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The dialog on top, or null. */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    public static void click(View view) {
        assertTrue(view.isShown() && view.isClickable());
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Clicks a view of the dialog on top. */
    public static void click(int id) {
        click(dialog().findViewById(id));
    }

    public static String text(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    public static SharedPreferences prefs() {
        return new Function(RuntimeEnvironment.getApplication()).getSharedPreferences();
    }

    // ---- the jobs ----

    @Test
    public void currencyFormatShowsInHomeBalance() {
        Function func = new Function(RuntimeEnvironment.getApplication());
        ActivityMain main = openSettings();
        new Database(main).writeMovement(0, func.getCurrentAccount(), "Salary", "1234.5", "+", "", func.getDate(), "10:00:00");
        option(main, 2);
        click(R.id.buttonMore1);                        // symbol "$"
        click(R.id.buttonMore2);                        // after the amount
        assertEquals("6,785.99 $", text(R.id.textSample));
        click(R.id.buttonMore3);                        // 1.000,00
        click(R.id.buttonSave);
        click(ActivityMain.imageToolbar);               // back to Home
        assertEquals("1.234,50 $", ((TextView) main.findViewById(R.id.textBalance)).getText().toString());
    }

    @Test
    public void dateFormatShowsOnDatabaseScreen() {
        ActivityMain main = openSettings();
        option(main, 3);
        ((RadioGroup) dialog().findViewById(R.id.radioDate)).check(R.id.radioDate3);
        ((RadioGroup) dialog().findViewById(R.id.radioTime)).check(R.id.radioTime2);
        click(R.id.buttonClose);
        assertEquals("24:00 hrs", prefs().getString("time_format", ""));

        prefs().edit().putString("date_last_backup", "05/03/2018").apply();
        option(main, 6);
        Activity database = next(ActivityDatabase.class);
        assertEquals("2018/03/05", ((TextView) database.findViewById(R.id.textLastBackup)).getText().toString());
    }

    @Test
    public void freeUserKeepsThreeColours() {
        ActivityMain main = openSettings();
        option(main, 4);
        assertFalse(dialog().findViewById(R.id.buttonSolidBlue).isClickable());
        assertFalse(dialog().findViewById(R.id.buttonGradientRed).isClickable());
        click(R.id.buttonSolidWhite);
        assertEquals("solid_white", prefs().getString("color_app", ""));

        ActivityMainTest.installLicence();
        main = openSettings();
        option(main, 4);
        click(R.id.buttonSolidBlue);
        assertEquals("solid_blue", prefs().getString("color_app", ""));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        ActivityMain main = openSettings();
        option(main, 9);
        assertEquals(new Function(main).getAppNameAndVersion(), text(R.id.textLine1));
    }

    @Test
    public void rateOpensStorePage() {
        ActivityMain main = openSettings();
        option(main, 8);
        click(R.id.buttonOk);
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=mic.app.gastosdiarios_clasico", intent.getDataString());
    }

    @Test
    public void aboutProBuyOpensLicencePage() {
        option(openSettings(), 10);
        ActivityAboutPRO about = next(ActivityAboutPRO.class);
        click(about.findViewById(R.id.buttonBuy));
        assertEquals("market://details?id=mic.app.gastosdiarios_licencia", started().getDataString());

        ActivityMainTest.installLicence();
        option(openSettings(), 10);
        assertFalse(next(ActivityAboutPRO.class).findViewById(R.id.layoutControls).isShown());
    }

    @Test
    public void developmentOpensFaqAndMails() {
        option(openSettings(), 11);
        ActivityDevelopment development = next(ActivityDevelopment.class);
        click(development.findViewById(R.id.buttonFAQ));
        assertEquals(Intent.ACTION_VIEW, started().getAction());

        click(development.findViewById(R.id.buttonSuggestions));
        click(R.id.buttonOk);                                               // "read the FAQ first?" -> go on
        assertFalse(dialog().findViewById(R.id.buttonSend).isEnabled());
        ((TextView) dialog().findViewById(R.id.editBody)).setText("More colours");
        click(R.id.buttonSend);
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("More colours\n \n"));

        click(development.findViewById(R.id.buttonTranslations));
        click(R.id.buttonSend);                                             // nothing picked
        assertEquals(development.getString(R.string.message_attention_36), text(R.id.textLine1));
        click(R.id.buttonOk);
        click(R.id.buttonString);
        ListView strings = dialog().findViewById(R.id.listView);
        String original = (String) strings.getAdapter().getItem(0);
        strings.performItemClick(null, 0, 0);
        click(R.id.buttonSend);                                             // unchanged
        assertEquals(development.getString(R.string.message_attention_15), text(R.id.textLine1));
        click(R.id.buttonOk);
        ((TextView) dialog().findViewById(R.id.editString)).setText("Otro texto");
        click(R.id.buttonSend);
        mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("sugerencia de traducci\u00f3n"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("'" + original + "' \n->\n'Otro texto'"));
    }

    @Test
    public void helpHidesFilterSwitch() {
        option(openSettings(), 12);
        ActivityHelp help = next(ActivityHelp.class);
        View text9 = help.findViewById(R.id.text9);
        click(text9);
        click(text9);
        assertNull(dialog());
        click(text9);
        click(R.id.buttonCancel);                                          // "Disable"
        assertEquals("no", prefs().getString("filters_list", ""));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletLandscapeOpensOptionsInline() {
        ActivityMain main = openSettings();
        int[] rows = {6, 10, 11, 12};
        int[] inner = {R.id.buttonBackup, R.id.buttonBuy, R.id.buttonFAQ, R.id.text9};
        for (int i = 0; i < rows.length; i++) {
            option(main, rows[i]);
            assertNull(started());
            assertNotNull(dialog().findViewById(R.id.frameContainer).findViewById(inner[i]));
            click(R.id.buttonOk);
        }
        option(main, 11);
        click(dialog().findViewById(R.id.buttonTranslations));
        ((TextView) dialog().findViewById(R.id.editString)).setText("Otro texto");   // typed, none picked
        click(R.id.buttonSend);
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
    }
}
