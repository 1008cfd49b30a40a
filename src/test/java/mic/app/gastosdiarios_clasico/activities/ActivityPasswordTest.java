/*
 * Drives the password feature through the settings dialog and the lock screen with the UserSteps
 * helpers, which find the open dialog, click, pick list rows and read texts and preferences. One
 * test covers how invalid entries are rejected and a valid pair is saved; another shows that a
 * wrong password keeps the app closed while the right one starts ActivityMain; the last starts
 * ActivityMain at once when no protection is set.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mic.app.gastosdiarios_clasico.R;

import static mic.app.gastosdiarios_clasico.activities.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Settings row 7 sets the password; the launcher screen asks for it before the app opens. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPasswordTest {

    /**
     * dialog() is looked up on each call, so this always types into whichever dialog is open, then
     * saves.
     */
    private void typeAndSave(String password1, String password2) {
        ((TextView) dialog().findViewById(R.id.editPassword1)).setText(password1);
        ((TextView) dialog().findViewById(R.id.editPassword2)).setText(password2);
        click(R.id.buttonSave);
    }

    @Test
    public void settingsSetPasswordWhenValid() {
        ActivityMain main = openSettings(false);
        pick(R.id.listSettings, 7);
        click(dialog().findViewById(R.id.checkActivar));
        // A password containing a space is rejected with attention 08, two different entries with
        // attention 09; each OK click closes the message before the next try.
        typeAndSave("a b", "a b");
        assertEquals(main.getString(R.string.message_attention_08), text(R.id.textLine1));
        click(R.id.buttonOk);
        typeAndSave("abc", "abd");
        assertEquals(main.getString(R.string.message_attention_09), text(R.id.textLine1));
        click(R.id.buttonOk);
        typeAndSave("abc", "abc");
        assertEquals(main.getString(R.string.message_information_03), text(R.id.textLine1));
        // Only the valid pair stores both prefs.
        assertEquals("si", prefs().getString("protection", ""));
        assertEquals("abc", prefs().getString("password", ""));
    }

    @Test
    public void lockScreenOpensAppOnlyWithRightPassword() {
        // Written before the activity is built so its creation already sees protection on.
        prefs().edit().putString("protection", "si").putString("password", "abc").apply();
        ActivityPassword lock = Robolectric.buildActivity(ActivityPassword.class).setup().get();
        TextView edit = lock.findViewById(R.id.editPassword);
        edit.setText("abd");
        click(lock.findViewById(R.id.buttonOk));
        // A wrong password starts nothing, shows the wrong-password text and clears the field.
        assertNull(started());
        assertTrue(lock.findViewById(R.id.textWrong).isShown());
        assertEquals("", edit.getText().toString());

        edit.setText("abc");
        click(lock.findViewById(R.id.buttonOk));
        Intent intent = started();
        assertEquals(ActivityMain.class.getName(), intent.getComponent().getClassName());
        // Right after the right password the lock screen is still open.
        assertFalse(lock.isFinishing());
        ActivityMainTest.start();                                           // the app, once open, closes the lock screen
        assertTrue(lock.isFinishing());
    }

    @Test
    public void withoutProtectionAppOpensStraightAway() {
        // With no protection pref, whose default is "no", the lock screen starts ActivityMain
        // right away.
        Robolectric.buildActivity(ActivityPassword.class).setup();
        assertEquals(ActivityMain.class.getName(), started().getComponent().getClassName());
    }
}
