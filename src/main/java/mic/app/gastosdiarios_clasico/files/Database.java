/*
 * SQLiteOpenHelper for the app's single database file. It declares six tables as lists of columns,
 * creates them, adds any column an existing file lacks, and offers small read and write helpers
 * over them. Creating, upgrading, downgrading and restoring a backup all run createTables, which
 * only adds tables and columns, so a file from any version keeps its rows. The write helpers share
 * one rule through write: id 0 inserts a row, and any other id updates the row with that _id.
 * Reads use raw SQL or query calls on the writable database and return cursors or lists.
 */
package mic.app.gastosdiarios_clasico.files;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.rows.RowImageText;
import mic.app.gastosdiarios_clasico.utils.DrawableList;
import mic.app.gastosdiarios_clasico.utils.Function;

/**
 * The app database, file "database" (the name DownloadFile and FileManager copy over when they
 * restore a backup). Every table has _id, so its rows can back a CursorAdapter.
 */
public class Database extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "database";
    /**
     * onUpgrade and onDowngrade do the same as onCreate, so a file carrying any other version
     * number is brought to the shape of TABLES without dropping data.
     */
    private static final int DATABASE_VERSION = 1;

    // Table name followed by its columns. A column missing from an older file is added with its
    // default, so restored backups get the same shape. FileManager counts and empties them in this order.
    static final String[][] TABLES = {
            {"movimientos", "cuenta TEXT", "categoria TEXT", "cantidad REAL DEFAULT 0", "signo TEXT",
                    "detalle TEXT DEFAULT ''", "fecha TEXT", "hora TEXT", "fecha_idx TEXT", "semana INTEGER",
                    "quincena INTEGER", "mes INTEGER", "year INTEGER"},
            {"cuentas", "cuenta TEXT", "tipo TEXT", "detalle TEXT DEFAULT ''", "signo TEXT DEFAULT '+'",
                    "icono TEXT DEFAULT 'cash'", "ingresos REAL DEFAULT 0", "gastos REAL DEFAULT 0",
                    "saldo REAL DEFAULT 0", "limite_negativo TEXT DEFAULT 'no'", "maximo_negativo TEXT DEFAULT ''",
                    "limite_positivo TEXT DEFAULT 'no'", "maximo_positivo TEXT DEFAULT ''"},
            {"categorias", "categoria TEXT", "icono TEXT DEFAULT 'empty_image'", "signo TEXT", "cuenta TEXT",
                    "selecto TEXT DEFAULT 'no'"},
            {"presupuestos", "cuenta TEXT", "categoria TEXT", "periodo INTEGER DEFAULT 0", "gastado REAL DEFAULT 0",
                    "presupuesto REAL DEFAULT 0", "fecha_inicio TEXT DEFAULT ''", "fecha_final TEXT DEFAULT ''",
                    "aviso TEXT DEFAULT 'no'"},
            {"automaticas", "titulo TEXT", "activo TEXT DEFAULT 'si'", "tipo TEXT", "periodo TEXT",
                    "repetir INTEGER DEFAULT 1", "fecha_inicio TEXT", "cuenta TEXT", "categoria TEXT",
                    "cantidad REAL DEFAULT 0", "detalle TEXT DEFAULT ''"},
            {"registros", "automatica INTEGER", "cuenta TEXT", "categoria TEXT", "fecha TEXT"}
    };

    /**
     * Kept so that onDatabaseChanged can pass it to VerifyUpdatesOnDatabase.
     */
    private final Context context;
    private final Function func;

    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        this.func = new Function(context);
        // Rollback journal: every commit lands in the main file, which is what backups copy.
        setWriteAheadLoggingEnabled(false);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // createTables only adds what is missing, so running it on a database that already exists
        // keeps all of its rows.
        createTables(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A restored file may carry another version number; its data is kept.
        createTables(db);
    }

    /**
     * Called after the database file was replaced by a backup: completes its tables and columns,
     * and checks its data again (VerifyUpdatesOnDatabase) so the app can use it.
     */
    public void onDatabaseChanged(SQLiteDatabase db) {
        // The tables are completed before the verify flags are cleared and the checks are built,
        // so the checks run on a database with the full set of columns.
        createTables(db);
        // The three flags are reset before VerifyUpdatesOnDatabase is constructed, so they already
        // read as unverified when it starts.
        func.getSharedPreferences().edit()
                .putString("verify_accounts", "no")
                .putString("verify_categories", "no")
                .putBoolean("verify_frequent_records", false).apply();
        new VerifyUpdatesOnDatabase(context);
    }

    private static void createTables(SQLiteDatabase db) {
        for (String[] table : TABLES) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table[0]
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            // For registros this builds "CREATE TABLE IF NOT EXISTS registros (_id INTEGER PRIMARY
            // KEY AUTOINCREMENT, automatica INTEGER, cuenta TEXT, categoria TEXT, fecha TEXT)".
            for (int i = 1; i < table.length; i++) sql.append(", ").append(table[i]);
            db.execSQL(sql.append(")").toString());

            List<String> columns = new ArrayList<>();
            Cursor c = db.rawQuery("PRAGMA table_info(" + table[0] + ")", null);
            while (c.moveToNext()) columns.add(c.getString(c.getColumnIndex("name")));
            c.close();
            for (int i = 1; i < table.length; i++) {
                // The column name is the first word of its definition; for example, "detalle TEXT
                // DEFAULT ''" gives detalle. ADD COLUMN receives the whole definition, so existing
                // rows take its default.
                if (!columns.contains(table[i].split(" ")[0])) {
                    db.execSQL("ALTER TABLE " + table[0] + " ADD COLUMN " + table[i]);
                }
            }
        }
    }

    /**
     * The caller owns the returned cursor and has to close it.
     */
    public Cursor getCursor(String sql) {
        return getWritableDatabase().rawQuery(sql, null);
    }

    public boolean isEmpty(String table) {
        // Counts the rows of the table; a table that has only had its rows deleted also counts as
        // empty.
        return DatabaseUtils.queryNumEntries(getWritableDatabase(), table) == 0;
    }

    public void closeDatabase() {
        // After close, the next getWritableDatabase call opens the file again, so a file replaced
        // in between is picked up.
        close();
    }

    public void delete(String table, String where) {
        // where is raw SQL with no arguments; a null where deletes every row of the table.
        getWritableDatabase().delete(table, where, null);
    }

    /**
     * Sets one column to one value in every row that where selects; a null where changes the whole
     * table.
     */
    public void update(String table, String column, String value, String where) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        getWritableDatabase().update(table, values, where, null);
    }

    /**
     * Default income and expense categories of an account.
     */
    public void createCategories(String account) {
        // The names are fixed, except for the localized others entry at the end of each list.
        String[] incomes = {"Salary", "Sales", func.getstr(R.string.others)};
        String[] expenses = {"Food", "Transport", "Home", "Health", "Leisure", func.getstr(R.string.others)};
        DrawableList drawableList = new DrawableList();
        int icons = drawableList.getListCategoryDrawables().size();
        // Icons are assigned in order across both lists and wrap around with %. With 5 icons, the
        // expenses start at index 3, so the fourth expense gets (3 + 3) % 5 = 1. The size is used
        // as the modulus, so the category drawable list must not be empty.
        for (int i = 0; i < incomes.length; i++) {
            writeCategory(0, incomes[i], drawableList.getCategoryName(i % icons), "+", account, "no");
        }
        for (int i = 0; i < expenses.length; i++) {
            writeCategory(0, expenses[i], drawableList.getCategoryName((incomes.length + i) % icons), "-", account, "no");
        }
    }

    /**
     * First run: the cash account. Otherwise an account for every name that movements or
     * categories use and cuentas lacks (the cash account when there is none).
     */
    public void createAccounts(boolean firstRun) {
        List<String> names = new ArrayList<>();
        if (!firstRun) {
            // UNION removes duplicate names; null and empty names are skipped below.
            Cursor c = getCursor("SELECT cuenta FROM categorias UNION SELECT cuenta FROM movimientos");
            while (c.moveToNext()) {
                String name = c.getString(0);
                if (name != null && !name.isEmpty()) names.add(name);
            }
            c.close();
        }
        // The cash account is added only when no names were found and cuentas has no rows, as in
        // the first run on an empty database.
        if (names.isEmpty() && isEmpty("cuentas")) names.add(func.getstr(R.string.cash));

        // Names already in cuentas are skipped, so running this again adds no duplicates.
        List<String> accounts = getAccounts();
        for (String name : names) {
            if (!accounts.contains(name)) {
                // A new account gets the income type, sign "+", the cash icon, zero totals and
                // both limits set to no.
                writeAccount(0, name, func.getstr(R.string.income), "", "+", "cash", "0", "0", "0", "no", "", "no", "");
            }
        }
    }

    public List<String> getAccounts() {
        List<String> list = new ArrayList<>();
        Cursor c = getCursor("SELECT cuenta FROM cuentas ORDER BY cuenta");
        while (c.moveToNext()) list.add(c.getString(0));
        c.close();
        return list;
    }

    public List<RowImageText> getAccountsImagesText() {
        DrawableList drawableList = new DrawableList();
        List<RowImageText> list = new ArrayList<>();
        Cursor c = getCursor("SELECT cuenta, icono FROM cuentas ORDER BY cuenta");
        while (c.moveToNext()) {
            // The icono name stored in the row is mapped to a drawable through DrawableList.
            list.add(new RowImageText(c.getString(0), drawableList.getAccountDrawableByName(c.getString(1))));
        }
        c.close();
        return list;
    }

    // The "all" account lists the categories of every account, each once.
    public List<String> getCategories(String sign, String account) {
        List<String> list = new ArrayList<>();
        // Matched against the localized "all" string, so only that exact text selects every
        // account.
        boolean all = account.equals(func.getstr(R.string.all));
        // A distinct query sorted by categoria, so a name used by several accounts appears only
        // once when every account is chosen.
        Cursor c = getWritableDatabase().query(true, "categorias", new String[]{"categoria"}, all ? "signo = ?" : "signo = ? AND cuenta = ?",
                all ? new String[]{sign} : new String[]{sign, account}, null, null, "categoria", null);
        while (c.moveToNext()) list.add(c.getString(0));
        c.close();
        return list;
    }

    public ArrayList<String> getYears(String order) {
        ArrayList<String> list = new ArrayList<>();
        // order is placed right after ORDER BY year, so "DESC" lists the latest year first. Each
        // year is returned as a string.
        Cursor c = getCursor("SELECT DISTINCT year FROM movimientos ORDER BY year " + order);
        while (c.moveToNext()) list.add(c.getString(0));
        c.close();
        return list;
    }

    /**
     * where is raw SQL; a null where selects or deselects every category.
     */
    public void selectAllCategories(String select, String where) {
        ContentValues values = new ContentValues();
        values.put("selecto", select);
        getWritableDatabase().update("categorias", values, where, null);
    }

    /**
     * Renames a category and sets its icon in every account.
     */
    public void updateCategories(String oldCategory, String newCategory, String icon) {
        ContentValues values = new ContentValues();
        values.put("categoria", newCategory);
        values.put("icono", icon);
        // Every row named oldCategory changes, whatever its account or sign.
        getWritableDatabase().update("categorias", values, "categoria = ?", new String[]{oldCategory});
    }

    public void setTotalSpent(int id, double totalSpent) {
        ContentValues values = new ContentValues();
        values.put("gastado", totalSpent);
        // Overwrites the spent total of one budget row; the budgeted amount and the dates stay as
        // they are.
        getWritableDatabase().update("presupuestos", values, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Inserts (id 0) or updates a movement. The columns that reports filter on are derived from
     * the date: fecha_idx, semana, quincena, mes and year.
     */
    public void writeMovement(int id, String account, String category, String amount, String sign, String detail,
                              String date, String time) {
        ContentValues values = new ContentValues();
        values.put("cuenta", account);
        values.put("categoria", category);
        values.put("cantidad", amount);
        values.put("signo", sign);
        values.put("detalle", detail);
        values.put("fecha", date);
        values.put("hora", time);
        // These derived columns are recomputed on every write, so editing the date of a movement
        // also moves it to its new week, biweek, month and year.
        values.put("fecha_idx", func.getDateIdx(date, time));
        values.put("semana", func.getWeek(date));
        values.put("quincena", func.getBiweek(date));
        values.put("mes", func.getMonth(date));
        values.put("year", func.getYear(date));
        write("movimientos", id, values);
    }

    public void writeCategory(int id, String category, String icon, String sign, String account, String select) {
        ContentValues values = new ContentValues();
        values.put("categoria", category);
        values.put("icono", icon);
        values.put("signo", sign);
        values.put("cuenta", account);
        values.put("selecto", select);
        write("categorias", id, values);
    }

    /**
     * Updates only the totals of the named account.
     */
    public void writeAccount(String account, String incomes, String expenses, String balance) {
        // Every row with that name is updated, and the other columns stay as they are.
        ContentValues values = new ContentValues();
        values.put("ingresos", incomes);
        values.put("gastos", expenses);
        values.put("saldo", balance);
        getWritableDatabase().update("cuentas", values, "cuenta = ?", new String[]{account});
    }

    public void writeAccount(int id, String account, String type, String detail, String sign, String icon,
                             String incomes, String expenses, String balance, String limitNegative,
                             String maxNegative, String limitPositive, String maxPositive) {
        ContentValues values = new ContentValues();
        values.put("cuenta", account);
        values.put("tipo", type);
        values.put("detalle", detail);
        values.put("signo", sign);
        values.put("icono", icon);
        values.put("ingresos", incomes);
        values.put("gastos", expenses);
        values.put("saldo", balance);
        values.put("limite_negativo", limitNegative);
        values.put("maximo_negativo", maxNegative);
        values.put("limite_positivo", limitPositive);
        values.put("maximo_positivo", maxPositive);
        write("cuentas", id, values);
    }

    public void writeBudget(int id, String account, String category, int period, double spent, double budget,
                            String dateStart, String dateEnd, boolean flag) {
        ContentValues values = new ContentValues();
        values.put("cuenta", account);
        values.put("categoria", category);
        values.put("periodo", period);
        values.put("gastado", spent);
        values.put("presupuesto", budget);
        values.put("fecha_inicio", dateStart);
        values.put("fecha_final", dateEnd);
        // aviso is stored as the text si or no, not as a number.
        values.put("aviso", flag ? "si" : "no");
        write("presupuestos", id, values);
    }

    /**
     * Inserts (id 0, switched on) or updates a frequent record; activo is left as it is.
     */
    public void writeFrequentRecord(int id, String title, String type, String period, int repeat, String dateStart,
                                    String account, String category, double amount, String detail) {
        ContentValues values = new ContentValues();
        values.put("titulo", title);
        values.put("tipo", type);
        values.put("periodo", period);
        values.put("repetir", repeat);
        values.put("fecha_inicio", dateStart);
        values.put("cuenta", account);
        values.put("categoria", category);
        values.put("cantidad", amount);
        values.put("detalle", detail);
        write("automaticas", id, values);
    }

    /**
     * Notes that the frequent record was posted into movimientos for the date.
     */
    public void writeRecord(String automatic, String account, String category, String date) {
        ContentValues values = new ContentValues();
        values.put("automatica", automatic);
        values.put("cuenta", account);
        values.put("categoria", category);
        values.put("fecha", date);
        // Always an insert: id 0 takes the insert branch of write.
        write("registros", 0, values);
    }

    private void write(String table, int id, ContentValues values) {
        // When no row has the given id, the update changes nothing and raises no error.
        if (id == 0) {
            getWritableDatabase().insert(table, null, values);
        } else {
            getWritableDatabase().update(table, values, "_id = ?", new String[]{String.valueOf(id)});
        }
    }
}
