/*
 * Exercises the database screen reached from Settings: backup to the phone, restore from the
 * backup list, reset, the hidden test-data switch, and the automatic backup on quit with its
 * restore offer at the next start. A shared Function on the application gives the app directory
 * where backups are counted and the current account for the movement that tests write. Data is
 * checked both through the screen's textTable1 count and directly through Database cursors.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityDatabase;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.activities.ActivityMainTest;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.rows.RowFileBackup;
import mic.app.gastosdiarios_clasico.utils.Function;

import static mic.app.gastosdiarios_clasico.activities.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings row 6, the database screen: backups, restore, reset, test data; and the backup at exit and the restore offer at start. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseScreenTest {

    private final Function func = new Function(RuntimeEnvironment.getApplication());
    private ActivityDatabase screen;

    private void addMovement() {
        new Database(RuntimeEnvironment.getApplication()).writeMovement(0, func.getCurrentAccount(), "Food", "12.5", "-", "", "05/03/2018", "10:00:00");
    }

    private String movements() {
        // The screen's first table line: its label, a space, then the movement count, for example
        // the label plus " 1" after one addMovement.
        return ((TextView) screen.findViewById(R.id.textTable1)).getText().toString();
    }

    private String firstMovement(Database database) {
        Cursor c = database.getCursor("SELECT categoria, cantidad FROM movimientos");
        String row = c.moveToFirst() ? c.getString(0) + " " + c.getString(1) : "";
        c.close();
        return row;
    }

    private File[] backups() {
        // Counts only .db files at the top of the app directory; listFiles does not descend, so
        // the copy under temp/ is left out.
        return func.createAppDirectory().listFiles((dir, name) -> name.endsWith(".db"));
    }

    @Test
    public void freeBackupThenRestoreGivesBackRows() {
        // The app is started before addMovement, which writes to the current account;
        // databaseScreen then starts it again, and the screen's count shows the movement.
        ActivityMainTest.start();
        addMovement();
        screen = databaseScreen(false);
        assertEquals(screen.getString(R.string.database_table_1) + " 1", movements());

        click(screen.findViewById(R.id.buttonBackup));
        click(R.id.buttonSend);
        assertEquals(screen.getString(R.string.message_information_04), text(R.id.textLine1));
        assertTrue(new File(func.createAppDirectory(), "database.db").exists());
        assertEquals(func.getDate(), prefs().getString("date_last_backup", ""));
        click(R.id.buttonOk);

        // Kept open across the restore, so firstMovement shows that a Database created before the
        // file was replaced still sees the restored rows.
        Database open = new Database(screen);                               // as the app's screens hold it
        open.delete("movimientos", null);
        click(screen.findViewById(R.id.buttonRestore));
        ListView list = dialog().findViewById(R.id.listShedule);
        // The list holds the phone backup first and then a dropbox row; clicking position 0
        // restores the phone backup.
        assertEquals("user", ((RowFileBackup) list.getItemAtPosition(0)).getType());
        assertEquals("dropbox", ((RowFileBackup) list.getItemAtPosition(1)).getType());
        list.performItemClick(null, 0, 0);
        click(R.id.buttonOk);                                               // replace the data? yes
        assertEquals(screen.getString(R.string.message_information_02), text(R.id.textLine1));
        assertEquals("Food 12.5", firstMovement(open));
        assertEquals(screen.getString(R.string.database_table_1) + " 1", movements());
    }

    @Test
    public void proBackupGoesThroughShareDialog() {
        screen = databaseScreen(true);
        click(screen.findViewById(R.id.buttonBackup));
        assertTrue(new File(func.createAppDirectory(), "temp/database.db").exists());
        // After the backup click, the temp copy exists and the format button is hidden, so Send
        // goes to the phone by default.
        assertFalse(view(R.id.buttonFormat).isShown());                     // only the database copy is offered
        click(R.id.buttonSend);                                             // to the phone, the default way
        assertEquals(screen.getString(R.string.message_information_04), text(R.id.textLine1));
        assertTrue(new File(func.createAppDirectory(), "database.db").exists());
    }

    @Test
    public void deleteAllBackupsEmptiesTheList() {
        screen = databaseScreen(false);
        click(screen.findViewById(R.id.buttonBackup));
        click(R.id.buttonSend);
        click(R.id.buttonOk);
        click(screen.findViewById(R.id.buttonRestore));
        ListView list = dialog().findViewById(R.id.listShedule);
        click(R.id.buttonCleanAll);
        click(R.id.buttonOk);
        // After cleaning everything, the dropbox row moves to the top and no .db file is left in
        // the directory.
        assertEquals("dropbox", ((RowFileBackup) list.getItemAtPosition(0)).getType());
        assertEquals(0, backups().length);
    }

    @Test
    public void resetEmptiesTheData() {
        ActivityMainTest.start();
        addMovement();
        screen = databaseScreen(false);
        click(screen.findViewById(R.id.buttonReset));
        click(R.id.buttonOk);
        Database database = new Database(screen);
        assertTrue(database.isEmpty("movimientos"));
        assertFalse(database.isEmpty("categorias"));                        // seeded again as on the first run
        assertEquals(screen.getString(R.string.database_table_1) + " 0", movements());
    }

    @Test
    public void testDataOnlyIntoEmptyDatabase() {
        screen = databaseScreen(false);
        View hidden = screen.findViewById(R.id.textActivateTest);
        // Three taps on the hidden textActivateTest view bring up the question; OK fills the empty
        // database with test movements.
        click(hidden);
        click(hidden);
        click(hidden);
        click(R.id.buttonOk);                                               // "Activate test mode?"
        assertFalse(new Database(screen).isEmpty("movimientos"));
        assertFalse(movements().endsWith(" 0"));

        // A fourth tap, now with movements present, shows message_attention_20 instead of adding
        // data again.
        click(hidden);
        assertEquals(screen.getString(R.string.message_attention_20), text(R.id.textLine1));
    }

    @Test
    public void exitMakesAutomaticBackupThatStartOffersBack() {
        screen = databaseScreen(false);
        CheckBox automatic = screen.findViewById(R.id.checkBackup);
        // Ticking the box stores "si" as backup_automatic at once, before any quit.
        click(automatic);
        assertEquals("si", prefs().getString("backup_automatic", ""));

        ActivityMain main = ActivityMainTest.start();
        addMovement();
        // Quitting from Home and confirming finishes the activity and writes exactly one file
        // whose name starts with backup_.
        click(main.findViewById(R.id.imageQuit));
        click(R.id.buttonOk);
        assertTrue(main.isFinishing());
        assertEquals(1, backups().length);
        assertTrue(backups()[0].getName().startsWith("backup_"));

        new Database(main).delete("movimientos", null);
        prefs().edit().putString("show_about_pro", "no").apply();          // so the restore offer is on top
        ActivityMainTest.start();
        // OK on the start-up offer restores the newest backup and brings back the movement deleted
        // above.
        click(R.id.buttonOk);                                               // restore the newest backup
        assertEquals("Food 12.5", firstMovement(new Database(main)));
    }
}
