/*
 * Runs the Gmail screen against a message folder named by the gmail.folder system property, then
 * reads the only file written there back as a MIME message to check sender, recipient, subject and
 * body. setUp must run before any screen is built, so that the property, a Google account for USER
 * and the GET_ACCOUNTS permission are in place; tearDown clears the property. One test shares a
 * database backup through the account picker; the other sends from the compose dialog with a saved
 * account.
 */
package mic.app.gastosdiarios_clasico.gmail;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityDatabase;
import mic.app.gastosdiarios_clasico.utils.Function;

import static mic.app.gastosdiarios_clasico.activities.UserSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Gmail against its replacement, which keeps each sent message as a .eml file. */
@RunWith(RobolectricTestRunner.class)
public class GmailApiTest {

    /**
     * One address acts as the Google account, the sender and the expected recipient in both tests.
     */
    private static final String USER = "user@example.com";

    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    @Before
    public void setUp() {
        // The folder belongs to the TemporaryFolder rule, so each test starts empty and the rule
        // removes the folder afterwards.
        System.setProperty("gmail.folder", server.getRoot().getPath());
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(USER, "com.google"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    }

    @After
    public void tearDown() {
        // Clearing the property keeps this test's folder path from reaching later tests in the
        // same JVM.
        System.clearProperty("gmail.folder");
    }

    /** The one message that arrived. */
    private MimeMessage sent() throws Exception {
        File[] files = server.getRoot().listFiles();
        // Requiring exactly one file makes a missing or repeated send fail here, before any
        // parsing.
        assertEquals(1, files.length);
        return new MimeMessage(Session.getDefaultInstance(new Properties()), new FileInputStream(files[0]));
    }

    @Test
    public void backupGoesByGmailFromChosenAccount() throws Exception {
        ActivityDatabase screen = databaseScreen(true);
        shareBackup(screen, GMAIL);
        GmailApi gmail = next(GmailApi.class);

        // The screen first asks for an account for a result; answering RESULT_OK with
        // KEY_ACCOUNT_NAME is how USER is chosen.
        ShadowActivity.IntentForResult picker = shadowOf(gmail).getNextStartedActivityForResult();
        shadowOf(gmail).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, USER));
        // Running the queued main-looper work lets the send finish before the message is checked.
        ShadowLooper.idleMainLooper();

        assertEquals(gmail.getString(R.string.message_gmail_02), text(R.id.textMessage));
        MimeMessage mail = sent();
        assertEquals(USER, mail.getFrom()[0].toString());
        assertEquals(USER, mail.getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("ExpenseTracker -> database.db", mail.getSubject());
        // The second body part is the attachment, named after the database file.
        javax.mail.BodyPart attachment = ((Multipart) mail.getContent()).getBodyPart(1);
        assertEquals("database.db", attachment.getFileName());
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        attachment.getDataHandler().writeTo(data);
        // The attached bytes must equal the temp/database.db copy under the app directory.
        assertArrayEquals(bytes(new File(new Function(screen).createAppDirectory(), "temp/database.db")), data.toByteArray());
    }

    @Test
    public void composeDialogSendsToSenderWhenRecipientEmpty() throws Exception {
        // The saved mail_visible flag and account let this test send without going through the
        // picker.
        new Function(RuntimeEnvironment.getApplication()).getSharedPreferences().edit()
                .putBoolean("mail_visible", true).putString("mail_user_account", USER).apply();
        // Running AsyncTask work inline on the calling thread means the message file exists as
        // soon as the click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        GmailApi gmail = Robolectric.buildActivity(GmailApi.class).setup().get();

        // An empty recipient still sends, and the message goes to USER, the sender.
        type(R.id.editSendTo, "");
        type(R.id.editSubject, "Hello");
        type(R.id.editBody, "A line");
        click(R.id.buttonSend);

        assertEquals(gmail.getString(R.string.message_gmail_02), text(R.id.textMessage));
        MimeMessage mail = sent();
        assertEquals(USER, mail.getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("Hello", mail.getSubject());
        // With no attachment the content is the plain string itself.
        assertEquals("A line", mail.getContent());
    }
}
