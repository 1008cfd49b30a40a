/*
 * Drives the Home settings list under Robolectric and checks each option by what the user ends up
 * with: preferences written, text shown on other screens, and the intents started. The steps come
 * from UserSteps. openSettings takes a flag for the PRO variant; only with true does the blue
 * colour button write its preference. Every test picks R.id.listSettings rows by position, so the
 * list order is assumed throughout: 2 currency, 3 date, 4 colours, 6 database, 8 rate, 9 about, 10
 * about PRO, 11 development, 12 help.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityAboutPRO;
import mic.app.gastosdiarios_clasico.activities.ActivityDatabase;
import mic.app.gastosdiarios_clasico.activities.ActivityDevelopment;
import mic.app.gastosdiarios_clasico.activities.ActivityHelp;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Function;

import static mic.app.gastosdiarios_clasico.activities.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The settings options (currency, date, colours, rate, about, about PRO, development, help) as the user runs them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsOptionsTest {

    @Test
    public void currencyFormatShowsInHomeBalance() {
        Function func = new Function(RuntimeEnvironment.getApplication());
        ActivityMain main = openSettings(false);
        // One income of 1234.5 gives Home's balance a known figure, so the saved currency format
        // can later be checked there.
        new Database(main).writeMovement(0, func.getCurrentAccount(), "Salary", "1234.5", "+", "", func.getDate(), "10:00:00");
        pick(R.id.listSettings, 2);
        click(R.id.buttonMore1);                        // symbol "$"
        click(R.id.buttonMore2);                        // after the amount
        // The dialog's sample figure is 6785.99 whatever the database holds; with the symbol moved
        // after the amount it reads "6,785.99 $".
        assertEquals("6,785.99 $", text(R.id.textSample));
        // This swaps the separators: dot for thousands, comma for decimals.
        click(R.id.buttonMore3);                        // 1.000,00
        assertEquals("6.785,99 $", text(R.id.textSample));
        click(R.id.buttonSave);
        // Home must redraw the balance from the saved format, so 1234.5 has to appear as "1.234,50
        // $".
        click(ActivityMain.imageToolbar);               // back to Home
        assertEquals("1.234,50 $", ((TextView) main.findViewById(R.id.textBalance)).getText().toString());
    }

    @Test
    public void dateFormatShowsOnDatabaseScreen() {
        openSettings(false);
        pick(R.id.listSettings, 3);
        ((RadioGroup) dialog().findViewById(R.id.radioDate)).check(R.id.radioDate3);
        ((RadioGroup) dialog().findViewById(R.id.radioTime)).check(R.id.radioTime2);
        click(R.id.buttonClose);
        // The time choice is stored as the literal text "24:00 hrs" under time_format.
        assertEquals("24:00 hrs", prefs().getString("time_format", ""));

        // The backup date is written in dd/MM/yyyy after the dialog has closed, so the database
        // screen must apply the chosen format as it displays the date: 05/03/2018 becomes
        // 2018/03/05.
        prefs().edit().putString("date_last_backup", "05/03/2018").apply();
        pick(R.id.listSettings, 6);
        Activity database = next(ActivityDatabase.class);
        assertEquals("2018/03/05", ((TextView) database.findViewById(R.id.textLastBackup)).getText().toString());
    }

    @Test
    public void freeUserKeepsThreeColours() {
        openSettings(false);
        pick(R.id.listSettings, 4);
        // For a free user the solid blue and gradient red buttons are not clickable, but solid
        // white still writes its preference.
        assertFalse(dialog().findViewById(R.id.buttonSolidBlue).isClickable());
        assertFalse(dialog().findViewById(R.id.buttonGradientRed).isClickable());
        click(R.id.buttonSolidWhite);
        assertEquals("solid_white", prefs().getString("color_app", ""));

        // Reopening with the PRO flag makes the same blue button write color_app.
        openSettings(true);
        pick(R.id.listSettings, 4);
        click(R.id.buttonSolidBlue);
        assertEquals("solid_blue", prefs().getString("color_app", ""));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        ActivityMain main = openSettings(false);
        pick(R.id.listSettings, 9);
        // The expected line comes from Function itself, so the test does not depend on a fixed
        // version string.
        assertEquals(new Function(main).getAppNameAndVersion(), text(R.id.textLine1));
    }

    @Test
    public void rateOpensStorePage() {
        openSettings(false);
        pick(R.id.listSettings, 8);
        // OK in the rate dialog must start an ACTION_VIEW intent whose market: URI names the app's
        // own package.
        click(R.id.buttonOk);
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=mic.app.gastosdiarios_clasico", intent.getDataString());
    }

    @Test
    public void aboutProBuyOpensLicencePage() {
        openSettings(false);
        pick(R.id.listSettings, 10);
        ActivityAboutPRO about = next(ActivityAboutPRO.class);
        click(about.findViewById(R.id.buttonBuy));
        // Buy points at the store page of a separate licence package, not the app's own.
        assertEquals("market://details?id=mic.app.gastosdiarios_licencia", started().getDataString());

        openSettings(true);
        pick(R.id.listSettings, 10);
        // With PRO, the about-PRO screen keeps its controls layout hidden.
        assertFalse(next(ActivityAboutPRO.class).findViewById(R.id.layoutControls).isShown());
    }

    @Test
    public void developmentOpensFaqAndMails() {
        openSettings(false);
        pick(R.id.listSettings, 11);
        ActivityDevelopment development = next(ActivityDevelopment.class);
        click(development.findViewById(R.id.buttonFAQ));
        assertEquals(Intent.ACTION_VIEW, started().getAction());

        click(development.findViewById(R.id.buttonSuggestions));
        // Suggestions first asks about the FAQ; OK goes on to the compose dialog.
        click(R.id.buttonOk);                                               // "read the FAQ first?" -> go on
        // Send stays disabled until body text has been typed.
        assertFalse(dialog().findViewById(R.id.buttonSend).isEnabled());
        ((TextView) dialog().findViewById(R.id.editBody)).setText("More colours");
        click(R.id.buttonSend);
        // The started intent wraps the mail intent in EXTRA_INTENT, so the rfc822 type and the
        // text are read from the inner intent.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        // The body starts with the typed text, followed by "\n \n" and further text.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("More colours\n \n"));

        click(development.findViewById(R.id.buttonTranslations));
        // Sending with no string picked gives attention message 36.
        click(R.id.buttonSend);                                             // nothing picked
        assertEquals(development.getString(R.string.message_attention_36), text(R.id.textLine1));
        click(R.id.buttonOk);
        click(R.id.buttonString);
        ListView strings = dialog().findViewById(R.id.listView);
        // The picked string's current text is kept, so the mail body can be checked for the
        // before/after pair.
        String original = (String) strings.getAdapter().getItem(0);
        strings.performItemClick(null, 0, 0);
        // Sending a picked string unchanged gives attention message 15.
        click(R.id.buttonSend);                                             // unchanged
        assertEquals(development.getString(R.string.message_attention_15), text(R.id.textLine1));
        click(R.id.buttonOk);
        ((TextView) dialog().findViewById(R.id.editString)).setText("Otro texto");
        click(R.id.buttonSend);
        mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("sugerencia de traducci\u00f3n"));
        // The body holds the old text and the new text in quotes, with "\n->\n" between them.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("'" + original + "' \n->\n'Otro texto'"));
    }

    @Test
    public void helpHidesFilterSwitch() {
        openSettings(false);
        pick(R.id.listSettings, 12);
        ActivityHelp help = next(ActivityHelp.class);
        View text9 = help.findViewById(R.id.text9);
        // Two taps on text9 leave no dialog open; the third shows one, whose cancel button writes
        // "no" to filters_list.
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
        openSettings(false);
        // rows and inner are parallel arrays: row 6 must show buttonBackup, 10 buttonBuy, 11
        // buttonFAQ and 12 text9 inside frameContainer.
        int[] rows = {6, 10, 11, 12};
        int[] inner = {R.id.buttonBackup, R.id.buttonBuy, R.id.buttonFAQ, R.id.text9};
        for (int i = 0; i < rows.length; i++) {
            pick(R.id.listSettings, rows[i]);
            assertNull(started());
            assertNotNull(dialog().findViewById(R.id.frameContainer).findViewById(inner[i]));
            // OK closes each inline dialog before the next row is picked.
            click(R.id.buttonOk);
        }
        pick(R.id.listSettings, 11);
        click(dialog().findViewById(R.id.buttonTranslations));
        ((TextView) dialog().findViewById(R.id.editString)).setText("Otro texto");   // typed, none picked
        click(R.id.buttonSend);
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
    }
}
