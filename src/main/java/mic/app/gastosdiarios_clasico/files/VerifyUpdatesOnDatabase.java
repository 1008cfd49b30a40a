package mic.app.gastosdiarios_clasico.files;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Function;

/**
 * Brings data saved by an older version (or restored from an older backup) up to date, once:
 * rows saved before accounts existed go to the cash account, and every account name in use
 * gets its row in cuentas. The prefs verify_* mark each step as done; a new database starts
 * with them done (ActivityMain.openDatabase) and Database.onDatabaseChanged clears them.
 */
public class VerifyUpdatesOnDatabase {

    private final Database database;
    private final String cash;

    public VerifyUpdatesOnDatabase(Context context) {
        Function func = new Function(context);
        SharedPreferences preferences = func.getSharedPreferences();
        database = new Database(context);
        cash = func.getstr(R.string.cash);

        if (!preferences.getString("verify_categories", "no").equals("si")) {
            setDefaultAccount("categorias");
            preferences.edit().putString("verify_categories", "si").apply();
        }

        if (!preferences.getString("verify_accounts", "no").equals("si")) {
            setDefaultAccount("movimientos");
            database.createAccounts(false);
            preferences.edit().putString("verify_accounts", "si").apply();
        }

        if (!preferences.getBoolean("verify_frequent_records", false)) {
            setDefaultAccount("automaticas");
            setDefaultAccount("registros");
            preferences.edit().putBoolean("verify_frequent_records", true).apply();
        }
        database.close();
    }

    private void setDefaultAccount(String table) {
        ContentValues values = new ContentValues();
        values.put("cuenta", cash);
        database.getWritableDatabase().update(table, values, "cuenta IS NULL OR cuenta = ''", null);
    }
}
