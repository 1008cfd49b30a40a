/*
 * Exercises Dropbox linking, backup upload and restore, with the "dropbox.folder" system property
 * pointing at a JUnit temporary folder that each test gets fresh. Linking and uploads go through
 * ActivityLogin, which starts the SDK's AuthActivity; signIn plays both activities and the return
 * from the browser by hand. The token is checked in the app's shared preferences under
 * "ACCESS_KEY" and the linked state under the "dropbox" int. Uploads are checked by comparing the
 * temp backup copy with expensetracker/database.db in the temporary folder.
 */
package mic.app.gastosdiarios_clasico.dropbox;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RadioButton;

import com.dropbox.core.android.AuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityDatabase;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Function;

import static mic.app.gastosdiarios_clasico.activities.UserSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dropbox against its replacement (a local folder): link the account, upload a backup, restore it. */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {

    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    private SharedPreferences preferences;

    @Before
    public void setUp() {
        // Set before any screen opens and cleared in tearDown, so the property never carries over
        // to another test.
        System.setProperty("dropbox.folder", server.getRoot().getPath());
        preferences = new Function(RuntimeEnvironment.getApplication()).getSharedPreferences();
    }

    @After
    public void tearDown() {
        System.clearProperty("dropbox.folder");
    }

    /**
     * ActivityLogin has started the SDK's AuthActivity; it sends the user to the Dropbox web page,
     * which comes back with the token (or, token null, the user comes back without signing in).
     */
    private ActivityController<ActivityLogin> signIn(String token) {
        // Each started() takes the next queued intent in start order: first the one the last click
        // sent to ActivityLogin, then the one ActivityLogin sent to AuthActivity.
        ActivityController<ActivityLogin> login = Robolectric.buildActivity(ActivityLogin.class,
                started()).setup();
        ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class,
                started()).setup();
        ShadowLooper.idleMainLooper();
        // Once AuthActivity has run, the next intent opens the sign-in page in the browser; its
        // state parameter is copied into the reply built below.
        Uri web = started().getData();
        assertEquals("www.dropbox.com", web.getHost());
        if (token != null) {
            // The reply comes back as a new intent on the app's redirect scheme, carrying the
            // token as oauth_token_secret; with no token, AuthActivity is only paused and resumed,
            // as when the user returns without signing in.
            auth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("db-DROPBOX_APP_KEY://1/connect?oauth_token=oauth2:&oauth_token_secret="
                    + token + "&uid=7&state=" + web.getQueryParameter("state"))));
        } else {
            auth.pause().resume();
        }
        // ActivityLogin is paused and resumed as when AuthActivity closes, and the looper is idled
        // so its dialogs and uploads are done before the controller is returned.
        login.pause().resume();
        ShadowLooper.idleMainLooper();
        return login;
    }

    @Test
    public void linkAccountFromSettings() {
        ActivityMain main = openSettings(true);
        // Settings row 5; enabling its radio starts ActivityLogin, whose intent signIn then picks
        // up.
        pick(R.id.listSettings, 5);
        click(R.id.radioEnabled);

        signIn(null);
        assertEquals(main.getString(R.string.message_dropbox_03), text(R.id.textLine1));
        // A cancelled sign-in stores "dropbox" as 0; the -1 default would show that nothing was
        // stored.
        assertEquals(0, preferences.getInt("dropbox", -1));
        click(R.id.buttonOk);

        pick(main.findViewById(R.id.listSettings), 5);
        click(R.id.radioEnabled);
        signIn("token-1");
        assertEquals(main.getString(R.string.message_drive_01), text(R.id.textLine1));
        assertEquals("token-1", preferences.getString("ACCESS_KEY", null));
        assertEquals(1, preferences.getInt("dropbox", 0));
    }

    @Test
    public void backupWithoutTokenLogsInThenUploads() throws Exception {
        ActivityDatabase screen = databaseScreen(true);
        shareBackup(screen, DROPBOX);
        signIn("token-2");

        assertEquals(screen.getString(R.string.message_dropbox_07), text(R.id.textMessage));
        File sent = new File(new Function(screen).createAppDirectory(), "temp/database.db");
        File uploaded = new File(server.getRoot(), "expensetracker/database.db");
        assertArrayEquals(bytes(sent), bytes(uploaded));

        // With the token kept, the next backup goes up at once and replaces the file.
        uploaded.delete();
        click(R.id.buttonClose);
        // Drops any queued intents, so the assertNull below shows that the second backup, with the
        // token kept, started no login.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shareBackup(screen, DROPBOX);
        assertNull(started());
        assertEquals(screen.getString(R.string.message_dropbox_07), text(R.id.textMessage));
        assertArrayEquals(bytes(sent), bytes(uploaded));
    }

    @Test
    public void restoreFromDropboxRow() throws Exception {
        ActivityDatabase screen = databaseScreen(true);
        preferences.edit().putString("ACCESS_KEY", "token-3").apply();
        File backup = new File(server.getRoot(), "expensetracker/database.db");
        backup.getParentFile().mkdirs();
        // Places the current database, with no movements, where the restore reads from; the
        // movement written next is what the restore must undo, taking the count from 1 to 0.
        Files.copy(database().toPath(), backup.toPath());
        new Database(screen).writeMovement(0, "Cash", "Food", "12.5", "-", "", "05/03/2018", "10:00:00");
        assertEquals("1", rows("SELECT COUNT(*) FROM movimientos"));

        restoreFrom(screen, "dropbox");
        assertEquals(screen.getString(R.string.message_question_04), text(R.id.textBody));
        click(R.id.buttonOk);
        assertEquals(screen.getString(R.string.message_information_02), text(R.id.textMessage));
        assertEquals("0", rows("SELECT COUNT(*) FROM movimientos"));
    }

    @Test
    public void missingBackupShowsDropboxError() {
        ActivityDatabase screen = databaseScreen(true);
        preferences.edit().putString("ACCESS_KEY", "token-4").apply();
        restoreFrom(screen, "dropbox");

        String message = text(R.id.textMessage);
        // The error text is message_dropbox_04, a newline, then the failure detail, which for a
        // missing file contains "not_found".
        assertTrue(message, message.startsWith(screen.getString(R.string.message_dropbox_04) + "\n"));
        assertTrue(message, message.contains("not_found"));
    }

    @Test
    public void resumeAfterLoginDoesNotUploadAgain() {
        shareBackup(databaseScreen(true), DROPBOX);
        ActivityController<ActivityLogin> login = signIn("token-5");
        File uploaded = new File(server.getRoot(), "expensetracker/database.db");
        // Removes the file that the sign-in uploaded, so a second upload on the next resume would
        // make it reappear.
        assertTrue(uploaded.delete());

        login.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(!uploaded.exists());
    }
}
