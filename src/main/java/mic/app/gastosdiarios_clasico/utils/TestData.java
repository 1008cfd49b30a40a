/*
 * A background task that writes random sample movements into one account for each day from about
 * six months ago up to today, then on the main thread refreshes the file manager's counters and
 * shows a toast. It uses the current account when the database has it, else the first account or
 * the localized cash label, and first makes sure that account has income and expense categories.
 * Every movement gets a random category, amount and time of day and the text "test", and all are
 * written within one transaction.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileManager;

/**
 * Test mode: fills the (empty) movements table with random sample movements of the last
 * months in the current account: an income on the 1st of each month and a few expenses a day.
 */
public class TestData extends AsyncTask<Void, Void, Void> {

    /**
     * Days walked back from today; the loop runs DAYS + 1 times and ends on today.
     */
    private static final int DAYS = 180;

    private final Context context;
    private final FileManager fileManager;
    private final Function func;

    public TestData(Context context, FileManager fileManager) {
        this.context = context;
        this.fileManager = fileManager;
        this.func = new Function(context);
    }

    @Override
    protected Void doInBackground(Void... params) {
        Database database = new Database(context);
        List<String> accounts = database.getAccounts();
        String account = func.getCurrentAccount();
        if (!accounts.contains(account)) {
            // With no accounts at all, the localized cash label is used even though no such
            // account exists.
            account = accounts.isEmpty() ? func.getstr(R.string.cash) : accounts.get(0);
        }
        // Categories are created when either sign has none, and both lists are read again
        // afterwards; each must be non-empty, or nextInt(0) throws IllegalArgumentException.
        if (database.getCategories("+", account).isEmpty() || database.getCategories("-", account).isEmpty()) {
            database.createCategories(account);
        }
        List<String> incomes = database.getCategories("+", account);
        List<String> expenses = database.getCategories("-", account);

        Random random = new Random();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        // Keeps the current time of day; only the date part is formatted.
        calendar.add(Calendar.DAY_OF_MONTH, -DAYS);

        SQLiteDatabase db = database.getWritableDatabase();
        // endTransaction in the finally block rolls back unless setTransactionSuccessful was
        // reached, for example when a write throws.
        db.beginTransaction();
        try {
            for (int day = 0; day <= DAYS; day++) {
                String date = dateFormat.format(calendar.getTime());
                // One income only on the first day of each month, so about six per run.
                if (calendar.get(Calendar.DAY_OF_MONTH) == 1) {
                    database.writeMovement(0, account, incomes.get(random.nextInt(incomes.size())),
                            amount(1000 + random.nextInt(2000)), "+", "test", date, time(random));
                }
                // Zero, one or two expenses a day.
                for (int i = random.nextInt(3); i > 0; i--) {
                    database.writeMovement(0, account, expenses.get(random.nextInt(expenses.size())),
                            amount(1 + random.nextInt(9900) / 100.0), "-", "test", date, time(random));
                }
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        database.close();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the main thread once every write has finished.
        fileManager.updateDatabaseCounters();
        func.toast(R.string.message_toast_01);
    }

    private String amount(double value) {
        // Locale.US keeps a dot as decimal separator, e.g. 12.3 gives "12.30".
        return String.format(Locale.US, "%.2f", value);
    }

    private String time(Random random) {
        // Hours 8 to 21, so times fall between 08:00:00 and 21:59:59.
        return String.format(Locale.US, "%02d:%02d:%02d", 8 + random.nextInt(14), random.nextInt(60), random.nextInt(60));
    }
}
