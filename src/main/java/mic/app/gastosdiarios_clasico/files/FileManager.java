/*
 * Copies the app's database file to and from backup files in the app directory, and runs the
 * confirmation dialogs and screen refresh around a restore or a reset. The copies in this class
 * all go through copyFile, and a successful backup stamps date_last_backup in the shared
 * preferences. getBackupFiles lists backup files newest first by modification time, and
 * cleanDirectoryBackup, deleteAllBackups and getListBackups rely on that order. After the database
 * is overwritten or emptied, databaseReplaced refreshes the table counters bound by
 * setDatabaseCounters and the balance shown in ActivityMain.
 */
package mic.app.gastosdiarios_clasico.files;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.drive.DownloadFromDrive;
import mic.app.gastosdiarios_clasico.dropbox.DropboxV2;
import mic.app.gastosdiarios_clasico.rows.RowFileBackup;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Backups of the database file on external storage, in /<app_folder>/:
 * "database.db" is the user's backup (also where FileShare saves it to the phone),
 * "backup_<yyyyMMddHHmmss>.db" are the automatic ones made at exit, and /temp holds the copy
 * that FileShare sends.
 */
public class FileManager {

    private static final String TAG = "FileManager";
    private static final String USER_BACKUP = "database.db";
    private static final String AUTOMATIC_PREFIX = "backup_";
    private static final String DROPBOX_DOWNLOAD = "dropbox.db";
    /**
     * cleanDirectoryBackup keeps this many automatic backups: with seven found, indices 5 and 6,
     * the two oldest, are deleted.
     */
    private static final int AUTOMATIC_BACKUPS_KEPT = 5;
    /**
     * Passed to DropboxV2 together with the local target file when a restore comes from Dropbox.
     */
    private static final int DOWNLOAD_FILE = 1;

    // The counters of fragment_database: one text per table of Database.TABLES.
    private static final int[] COUNTER_IDS = {R.id.textTable1, R.id.textTable2, R.id.textTable3,
            R.id.textTable4, R.id.textTable5, R.id.textTable6};
    /**
     * Index i labels counter i and also picks Database.TABLES[i] in updateDatabaseCounters, so the
     * three arrays must keep the same order.
     */
    private static final int[] COUNTER_LABELS = {R.string.database_table_1, R.string.database_table_2,
            R.string.database_table_3, R.string.database_table_4, R.string.database_table_5,
            R.string.database_table_6};

    private final Context context;
    private final Activity activity;
    private final Function func;
    private final CustomDialog dialog;
    private final SharedPreferences preferences;
    /**
     * Stays empty until setDatabaseCounters runs; while it is empty, updateDatabaseCounters
     * returns before opening the database, so refreshes after a restore or reset then skip the
     * counts.
     */
    private final List<TextView> counters = new ArrayList<>();

    public FileManager(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        preferences = func.getSharedPreferences();
    }

    /**
     * Overwrites target with source; false when either cannot be opened.
     */
    public boolean copyFile(File source, File target) {
        // Try-with-resources closes both streams on success and on failure; opening the output
        // truncates an existing target before any byte is copied.
        try (FileInputStream in = new FileInputStream(source); FileOutputStream out = new FileOutputStream(target)) {
            FileChannel channel = in.getChannel();
            // Copies the whole source in one transfer, sized by the source channel at this moment.
            out.getChannel().transferFrom(channel, 0, channel.size());
            return true;
        } catch (IOException e) {
            // Any IOException, such as a missing source or an unwritable target, becomes false;
            // each caller chooses its own dialog or silence.
            Log.e(TAG, "copyFile: " + e.getMessage());
            return false;
        }
    }

    public void createAutomaticBackup() {
        // Runs only when the preference equals "si"; a missing preference reads as "no".
        if (preferences.getString("backup_automatic", "no").equals("si")) {
            // The fourteen-digit stamp goes down to the second, so two backups made within the
            // same second share a name and the later copy overwrites the earlier.
            String name = AUTOMATIC_PREFIX + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".db";
            if (copyFile(getDatabaseFile(), new File(func.createAppDirectory(), name))) {
                // The last-backup date moves only when the copy succeeded.
                setDateLastBackup();
            }
        }
    }

    public void createBackup() {
        // The fixed name means each user backup replaces the previous one.
        File file = new File(func.createAppDirectory(), USER_BACKUP);
        if (copyFile(getDatabaseFile(), file)) {
            setDateLastBackup();
            dialog.createDialog(R.string.message_information_04, file.toString(), R.layout.dialog_information);
        } else {
            dialog.createDialog(R.string.message_attention_21, file.toString(), R.layout.dialog_attention);
        }
    }

    public void createTemporalBackup() {
        File directory = new File(func.createAppDirectory(), "temp");
        // mkdirs does no harm when temp already exists; the copy below needs the directory to be
        // there.
        directory.mkdirs();
        copyFile(getDatabaseFile(), new File(directory, USER_BACKUP));
    }

    /**
     * Keeps the newest automatic backups only.
     */
    public void cleanDirectoryBackup() {
        // false leaves out database.db, so the user's backup is never removed here; the list comes
        // newest first.
        List<File> files = getBackupFiles(false);
        // Starting at the kept count deletes everything older than the newest five; with five or
        // fewer files the loop does not run.
        for (int i = AUTOMATIC_BACKUPS_KEPT; i < files.size(); i++) {
            files.get(i).delete();
        }
    }

    public void cleanDirectoryTemporal() {
        // listFiles gives null when temp does not exist yet, hence the check.
        File[] files = new File(func.createAppDirectory(), "temp").listFiles();
        if (files != null) {
            for (File file : files) file.delete();
        }
    }

    public void deleteAllBackups() {
        for (File file : getBackupFiles(true)) file.delete();
        // The Dropbox download copy goes too; the temp folder is left as it is.
        new File(func.createAppDirectory(), DROPBOX_DOWNLOAD).delete();
    }

    /**
     * Asks, then empties every table and seeds it as on the first run.
     */
    public void resetDatabase() {
        // Nothing is asked or reset while the activity is finishing.
        if (activity.isFinishing()) return;
        final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);
        dialog.setTextDialog(R.id.textBody).setText(R.string.message_question_03);
        Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Database database = new Database(context);
                // The first element of each TABLES entry is taken as the table name, with a null
                // filter for every row.
                for (String[] table : Database.TABLES) database.delete(table[0], null);
                database.createCategories(func.getstr(R.string.cash));
                database.createAccounts(true);
                database.close();
                // current_account is pointed at the cash name given to createCategories just
                // above.
                preferences.edit().putString("current_account", func.getstr(R.string.cash)).apply();
                databaseReplaced();
                func.toast(R.string.message_toast_02);
                dlg.dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    public String getDateLastBackup() {
        String date = preferences.getString("date_last_backup", "");
        // The stored value is in func.getDate's form; with no backup yet the empty string comes
        // back as it is.
        return date.isEmpty() ? "" : func.getDateToDisplay(date);
    }

    /**
     * Local backups, newest first, then (includeCloud) the Dropbox and Drive copies that FileShare uploads.
     */
    public List<RowFileBackup> getListBackups(boolean includeCloud) {
        List<RowFileBackup> list = new ArrayList<>();
        for (File file : getBackupFiles(true)) {
            Date date = new Date(file.lastModified());
            // Only database.db counts as "user"; every other file here matches the automatic
            // backup pattern and is shown as "device".
            String type = file.getName().equals(USER_BACKUP) ? "user" : "device";
            list.add(new RowFileBackup(file.getAbsolutePath(), type,
                    func.getDateToDisplay(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date)),
                    func.getTimeToDisplay(new SimpleDateFormat("HH:mm:ss", Locale.US).format(date))));
        }
        if (includeCloud) {
            // Cloud rows carry just the backup name in place of a path and a time; restoreDatabase
            // passes that name on to DropboxV2.
            list.add(new RowFileBackup(USER_BACKUP, "dropbox", "", USER_BACKUP));
            list.add(new RowFileBackup(USER_BACKUP, "drive", "", USER_BACKUP));
        }
        return list;
    }

    /**
     * "dropbox" downloads the file (DownloadFile then asks and copies it), "drive" too (through
     * DownloadFromDrive, then as a local file); a local file replaces
     * the database after a confirmation, or at once for "older_version" (ActivityMain has asked).
     */
    public void restoreDatabase(String file, String type) {
        if (type.equals("dropbox")) {
            // The download lands in dropbox.db in the app directory, the file that
            // deleteAllBackups removes.
            new DropboxV2(context, activity, DOWNLOAD_FILE, new File(func.createAppDirectory(), DROPBOX_DOWNLOAD), file);
        } else if (type.equals("drive")) {
            activity.startActivity(new Intent(activity, DownloadFromDrive.class));
        } else if (type.equals("older_version")) {
            // No confirmation on this path; the file replaces the database at once.
            restore(new File(file));
        } else if (!activity.isFinishing()) {
            final File source = new File(file);
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);
            dialog.setTextDialog(R.id.textBody).setText(R.string.message_question_04);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
            buttonOk.setText(R.string.button_yes);
            buttonCancel.setText(R.string.button_no);

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissed before restoring, so the result dialog opened by restore is the
                    // one left on screen.
                    dlg.dismiss();
                    restore(source);
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    public void setDatabaseCounters(Theme theme) {
        // Clearing first keeps a second call, for example on a recreated screen, from adding views
        // from an old layout after the current ones.
        counters.clear();
        for (int id : COUNTER_IDS) counters.add(theme.setTextNormal(id));
        updateDatabaseCounters();
    }

    public void updateDatabaseCounters() {
        if (counters.isEmpty()) return;
        Database database = new Database(context);
        for (int i = 0; i < counters.size(); i++) {
            // Counts the rows of TABLES[i][0]; counters.size() is six, from COUNTER_IDS, so TABLES
            // needs at least six entries.
            long count = DatabaseUtils.queryNumEntries(database.getWritableDatabase(), Database.TABLES[i][0]);
            counters.get(i).setText(func.getstr(COUNTER_LABELS[i]) + " " + count);
        }
        database.close();
    }

    private void restore(File source) {
        // The target is the live database path, so a successful copy replaces the app's data
        // completely.
        if (copyFile(source, getDatabaseFile())) {
            // Open the new file: its tables are completed and its data verified.
            Database database = new Database(context);
            // This runs before databaseReplaced so that the counters and the balance read the
            // completed tables.
            database.onDatabaseChanged(database.getWritableDatabase());
            database.close();
            databaseReplaced();
            dialog.createDialog(R.string.message_information_02, "", R.layout.dialog_information);
        } else {
            dialog.createDialog(R.string.message_attention_04, source.toString(), R.layout.dialog_attention);
        }
    }

    // Shows the new content where it is on screen.
    private void databaseReplaced() {
        updateDatabaseCounters();
        // balanceView is null when the main balance is not on screen, and then there is nothing to
        // update.
        if (ActivityMain.balanceView != null) ActivityMain.updateBalance();
    }

    private void setDateLastBackup() {
        // Stored in func.getDate's form, which getDateLastBackup converts back for display.
        preferences.edit().putString("date_last_backup", func.getDate()).apply();
    }

    private File getDatabaseFile() {
        // The path of the database named "database"; copyFile reads from it for backups and writes
        // to it on restore.
        return context.getDatabasePath("database");
    }

    /**
     * The automatic backups (and the user's one when withUser), newest first.
     */
    private List<File> getBackupFiles(boolean withUser) {
        List<File> list = new ArrayList<>();
        File[] files = func.createAppDirectory().listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                // Automatic backups need both the prefix and the .db suffix; dropbox.db and the
                // temp folder match neither test.
                if ((name.startsWith(AUTOMATIC_PREFIX) && name.endsWith(".db")) || (withUser && name.equals(USER_BACKUP))) {
                    list.add(file);
                }
            }
        }
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Arguments are swapped to sort by descending modification time; Collections.sort
                // is stable, so ties keep the listing order.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return list;
    }
}
