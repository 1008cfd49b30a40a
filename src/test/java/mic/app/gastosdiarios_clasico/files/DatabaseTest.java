/*
 * Checks Database directly against the app's SQLite store: inserting, rewriting and deleting a
 * movement, and seeding categories and accounts. Each test opens a Database on the Robolectric
 * application. row() prints chosen movement columns as space-separated text, one line per row.
 */
package mic.app.gastosdiarios_clasico.files;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private Database database;

    @Before
    public void open() {
        database = new Database(RuntimeEnvironment.getApplication());
    }

    private String row(String where) {
        // Prints the eight selected columns with spaces between them and a newline after index 7,
        // the last one; adding a column to the query means changing that 7.
        Cursor c = database.getCursor("SELECT cuenta, categoria, cantidad, fecha_idx, semana, quincena, mes, year FROM movimientos WHERE " + where);
        StringBuilder text = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) text.append(c.getString(i)).append(i < 7 ? " " : "\n");
        }
        c.close();
        return text.toString();
    }

    @Test
    public void writeMovementInsertsWithItsDateColumnsThenUpdatesById() {
        assertTrue(database.isEmpty("movimientos"));
        // Id 0 inserts; the next call with id 1 rewrites that same row, so row("1 = 1") still
        // returns a single line.
        database.writeMovement(0, "Cash", "Food", "12.5", "-", "lunch", "16/02/2025", "13:05:00");
        assertFalse(database.isEmpty("movimientos"));
        // fecha_idx is the date and time as digits, year first, then month, day, hours, minutes
        // and seconds; the last four values are also derived from the date.
        assertEquals("Cash Food 12.5 20250216130500 7 4 2 2025\n", row("1 = 1"));

        database.writeMovement(1, "Cash", "Home", "30.25", "-", "", "03/01/2025", "08:00:00");
        assertEquals("Cash Home 30.25 20250103080000 1 1 1 2025\n", row("1 = 1"));

        database.delete("movimientos", "_id = '1'");
        assertTrue(database.isEmpty("movimientos"));
    }

    @Test
    public void seedingCategoriesOfAllAccountsAndRecreatingAccountsInUse() {
        database.createCategories("Cash");
        database.createAccounts(true);
        assertEquals(Arrays.asList("Cash"), database.getAccounts());
        assertFalse(database.getCategories("+", "Cash").isEmpty());
        assertFalse(database.getCategories("-", "Cash").isEmpty());

        database.createCategories("Bank");
        database.writeCategory(0, "Pets", "empty_image", "-", "Bank", "no");
        List<String> all = database.getCategories("-", RuntimeEnvironment.getApplication().getString(R.string.all));
        // Asking with the all string merges the expense categories of every account, so names that
        // Cash and Bank share count once and only Pets is extra.
        assertEquals(database.getCategories("-", "Cash").size() + 1, all.size());   // each name once
        assertTrue(all.contains("Pets"));
        database.delete("categorias", "cuenta = 'Bank'");

        database.writeMovement(0, "Bank", "Food", "5", "-", "", "01/03/2025", "10:00:00");
        database.delete("cuentas", "1 = 1");
        database.createAccounts(false);
        // Both accounts are rebuilt: Bank appears only in movimientos, and Cash only in
        // categorias.
        assertEquals(Arrays.asList("Bank", "Cash"), database.getAccounts());
    }
}
