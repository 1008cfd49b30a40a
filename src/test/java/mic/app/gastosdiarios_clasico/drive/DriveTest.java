/*
 * Drives the Drive upload and download activities from the database screen of a licensed user,
 * with "My Drive" as a folder under the app's files directory. Each upload shares a backup to the
 * Drive row, builds the activity that the share dialog started, and returns its result message.
 * The tests then compare the bytes of the sent copy with the file in the folder. Restore instead
 * goes through the "drive" row of the backup list.
 */
package mic.app.gastosdiarios_clasico.drive;

import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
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
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Function;

import static mic.app.gastosdiarios_clasico.activities.UserSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Google Drive on its stand-in ("My Drive" is a local folder): upload a backup, restore it. */
@RunWith(RobolectricTestRunner.class)
public class DriveTest {

    private File folder;
    private ActivityDatabase screen;

    @Before
    public void setUp() {
        folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "My Drive/ExpenseTracker");
        screen = databaseScreen(true);
    }

    private String upload() {
        shareBackup(screen, DRIVE);
        return text(next(UploadToDrive.class).findViewById(R.id.textMessage));
    }

    private void addMovement() {
        new Database(screen).writeMovement(0, "Cash", "Food", "12.5", "-", "", "05/03/2018", "10:00:00");
    }

    private static String movements() {
        return rows("SELECT COUNT(*) FROM movimientos");
    }

    @Test
    public void backupCreatesFolderThenOverwritesFile() throws Exception {
        // The backup step writes this copy into the app directory's temp folder before sending,
        // and rewrites it on each backup, so it is read again after every upload.
        File sent = new File(new Function(screen).createAppDirectory(), "temp/database.db");
        assertEquals(screen.getString(R.string.message_drive_10), upload());
        assertArrayEquals(bytes(sent), bytes(new File(folder, "database.db")));

        // The folder is there now: the file in it is replaced, no second one is made.
        addMovement();
        byte[] first = bytes(sent);
        assertEquals(screen.getString(R.string.message_drive_10), upload());
        // Proves that the added movement changed the backup, so the equality on the next line
        // shows the folder's file was replaced and not left as the first copy.
        assertTrue(!java.util.Arrays.equals(first, bytes(sent)));
        assertArrayEquals(bytes(sent), bytes(new File(folder, "database.db")));
        assertEquals(1, folder.list().length);
    }

    @Test
    public void plainFileWithFolderNameStopsUpload() throws Exception {
        // A plain file sits at the folder's path, so the upload cannot make the folder there; it
        // must end on message_drive_04 and leave the file as it was.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        assertEquals(screen.getString(R.string.message_drive_04), upload());
        assertTrue(folder.isFile());
    }

    @Test
    public void restoreFromDriveRow() throws Exception {
        // Seeds the folder with the database as it is now, with no movements; the movement added
        // next takes the count from 1, and the restore must bring it back to 0.
        folder.mkdirs();
        Files.copy(database().toPath(), new File(folder, "database.db").toPath());
        addMovement();
        assertEquals("1", movements());

        restoreFrom(screen, "drive");
        DownloadFromDrive download = next(DownloadFromDrive.class);
        assertEquals(download.getString(R.string.message_question_04), text(R.id.textBody));
        click(R.id.buttonOk);
        assertEquals(download.getString(R.string.message_information_02), text(R.id.textLine1));
        assertEquals("0", movements());
    }

    @Test
    public void fileMadeMeanwhileIsNotReportedAsUploaded() {
        shareBackup(screen, DRIVE);
        // Created and started but not resumed, so the runnable below is queued on the main looper
        // before resume() sets off the upload.
        ActivityController<UploadToDrive> drive = Robolectric.buildActivity(UploadToDrive.class, started()).create().start();
        // Another upload puts its database.db there once this one has made the folder.
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            int tries;

            @Override
            public void run() {
                // Makes database.db a directory as soon as the folder exists; while the folder is
                // missing, mkdir fails and the runnable posts itself again, for at most 9 runs.
                if (!new File(folder, "database.db").mkdir() && ++tries < 9) main.post(this);
            }
        });
        drive.resume();
        ShadowLooper.idleMainLooper();
        // With database.db already present as a directory, the upload must report message_drive_08
        // instead of message_drive_10.
        assertEquals(screen.getString(R.string.message_drive_08), text(drive.get().findViewById(R.id.textMessage)));
    }
}
