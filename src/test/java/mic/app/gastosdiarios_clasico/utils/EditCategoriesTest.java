/*
 * Drives the category editor from Settings, from the add-expense screen and in PRO mode, and
 * checks the tables directly with SQL through rows(), whose output joins columns with spaces and
 * rows with "; ". start() builds fixed data, so a rename can be traced through movimientos,
 * automaticas and registros while Bank's Food shows what must stay untouched. As used here, the
 * item menu of listView has 0 edit, 1 delete, 2 remove icon and 3 change icon.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;

import static mic.app.gastosdiarios_clasico.activities.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EditCategoriesTest {

    // Cash has the default categories (expenses: Food, Health, Home, Leisure, Others, Transport)
    // and records in Food; Bank has its own Food with a movement.
    private void start(boolean pro) {
        open(pro, false);
        Database database = new Database(activity);
        // A second account, Bank, with its own Food expense category and one movement of 5, so
        // changes made in Cash can be seen to leave Bank alone.
        database.writeAccount(0, "Bank", "Income", "", "+", "cash", "0", "0", "0", "no", "", "no", "");
        database.writeCategory(0, "Food", "symbol_1", "-", "Bank", "no");
        database.writeMovement(0, "Bank", "Food", "5", "-", "", "10/03/2025", "10:00:00");
        database.writeMovement(0, "Cash", "Food", "9", "-", "", "10/03/2025", "10:00:00");
        database.getWritableDatabase().execSQL("INSERT INTO automaticas (titulo, cuenta, categoria) VALUES ('Lunch', 'Cash', 'Food')");
        // The registros row points at automatica _id 1, which relies on the insert above being the
        // first row of a fresh table.
        database.getWritableDatabase().execSQL("INSERT INTO registros (automatica, cuenta, categoria) VALUES (1, 'Cash', 'Food')");
    }

    // Home > Settings, row 0 (income) or 1 (expense categories).
    private void openFromSettings(int row) {
        click(R.id.buttonSettings);
        pick(R.id.listSettings, row);
    }

    private String categories(String sign) {
        // Gives "name icon" pairs for Cash in name order; splitting on "; " yields one category
        // each.
        return rows("SELECT categoria, icono FROM categorias WHERE cuenta = 'Cash' AND signo = ? ORDER BY categoria", sign);
    }

    private void save(String name) {
        type(R.id.editCategory, name);
        click(R.id.buttonSave);
    }

    @Test
    public void addRefuseAndDeleteFromSettings() {
        start(false);
        openFromSettings(1);
        assertEquals(activity.getString(R.string.dialog_categories_expense), text(R.id.titleDialog));
        click(R.id.buttonAdd);
        // A leading space is refused with attention 03, an apostrophe with 19 and an existing name
        // with 14; a trailing space is accepted.
        save(" Pets");
        assertEquals(activity.getString(R.string.message_attention_03), attention());
        save("Pet's");
        assertEquals(activity.getString(R.string.message_attention_19), attention());
        save("Food");
        assertEquals(activity.getString(R.string.message_attention_14), attention());
        save("Pets ");
        // The single space between name and icon shows "Pets " was stored trimmed, with
        // empty_image as its icon.
        assertEquals("Pets empty_image", rows("SELECT categoria, icono FROM categorias WHERE categoria LIKE 'Pets%'"));
        // Six default expense categories plus Pets.
        assertEquals(7, ((ListView) view(R.id.listCategorias)).getCount());

        // In name order (Food, Health, Home, Leisure, Others, Pets, Transport), Pets is row 5.
        pick(R.id.listCategorias, 5);
        pick(R.id.listView, 1);
        click(R.id.buttonOk);
        assertEquals("", rows("SELECT categoria FROM categorias WHERE categoria = 'Pets'"));
        // In the free version the list has no long-click listener, so multi-selection is
        // unavailable.
        assertNull(((ListView) view(R.id.listCategorias)).getOnItemLongClickListener());
    }

    @Test
    public void renameCarriesToTheRecordsOfTheAccount() {
        start(false);
        openFromSettings(1);
        pick(R.id.listCategorias, 0);
        pick(R.id.listView, 0);
        assertEquals("Food", text(R.id.editCategory));
        save("Meals");
        // Renaming Cash's Food must reach its movement, its frequent record and its registros row.
        assertEquals("Meals Meals Meals", rows("SELECT (SELECT categoria FROM movimientos WHERE cuenta = 'Cash'),"
                + " (SELECT categoria FROM automaticas), (SELECT categoria FROM registros)"));
        // Bank's category and movement keep the name Food.
        assertEquals("Food; Food", rows("SELECT (SELECT categoria FROM categorias WHERE cuenta = 'Bank') UNION ALL SELECT categoria FROM movimientos WHERE cuenta = 'Bank'"));
        assertEquals("Meals", rows("SELECT categoria FROM categorias WHERE cuenta = 'Cash' AND categoria IN ('Food', 'Meals')"));
    }

    @Test
    public void changeAndRemoveIcon() {
        start(false);
        openFromSettings(0);
        // Row 0 of the income list is Others; change icon, then grid cell 2, stores symbol_3.
        assertEquals(activity.getString(R.string.dialog_categories_income), text(R.id.titleDialog));
        pick(R.id.listCategorias, 0);
        pick(R.id.listView, 3);
        pick(R.id.gridView, 2);
        assertEquals("Others symbol_3", categories("+").split("; ")[0]);
        pick(R.id.listCategorias, 0);
        // Remove icon followed by OK sets the icon back to empty_image.
        pick(R.id.listView, 2);
        click(R.id.buttonOk);
        assertEquals("Others empty_image", categories("+").split("; ")[0]);
    }

    @Test
    public void newCategoryFromTheAddExpenseScreenFillsItsCategory() {
        start(false);
        click(R.id.buttonAddExpenses);
        click(R.id.buttonCategories);
        click(R.id.buttonAdd);
        save("Pets");
        // Closing the editor returns to the expense screen with the new category filled in.
        click(R.id.buttonClose);
        assertEquals("Pets", text(R.id.buttonCategory));
    }

    // Licence and the PRO screen (its account row), then the expense categories.
    private void openPro() {
        start(true);
        click(R.id.imageCertificate);
        click(R.id.buttonOk);
        openFromSettings(1);
    }

    @Test
    public void renameInAllAccountsCarriesToEveryAccount() {
        openPro();
        click(R.id.buttonAccount);
        // The third entry of the account list makes the header read "Food - (...", and the rename
        // then applies to every account.
        pick(R.id.listView, 2);
        assertTrue(text(R.id.textSimple).startsWith("Food - ("));
        pick(R.id.listCategorias, 0);
        pick(R.id.listView, 0);
        save("Meals");
        assertEquals("", rows("SELECT categoria FROM categorias WHERE categoria = 'Food' UNION SELECT categoria FROM movimientos WHERE categoria = 'Food'"));
        // Both Food categories (Cash and Bank) and both Food movements (9 and 5) now carry Meals.
        assertEquals("2 2", rows("SELECT (SELECT COUNT(*) FROM categorias WHERE categoria = 'Meals'), (SELECT COUNT(*) FROM movimientos WHERE categoria = 'Meals')"));
    }

    @Test
    public void proSelectionCopiesToAnotherAccountAndDeletes() {
        openPro();
        // A long press starts a selection with Food, a tap adds Health, and the copy button then
        // appears.
        longPick(R.id.listCategorias, 0);
        pick(R.id.listCategorias, 1);
        assertEquals(View.VISIBLE, view(R.id.buttonCopy).getVisibility());
        click(R.id.buttonCopy);
        // The confirm body lists the selected names joined by ", ".
        assertEquals("Food, Health", text(R.id.textBody));
        click(R.id.buttonTarget);
        // Target row 0 is Bank; after copying, the editor switches to Bank.
        pick(R.id.listView, 0);
        click(R.id.buttonOk);
        assertEquals("Food; Health", rows("SELECT categoria FROM categorias WHERE cuenta = 'Bank' ORDER BY categoria"));
        assertEquals("Bank", text(R.id.buttonAccount));

        // In Bank's list, row 1 is Health; deleting it leaves Bank with Food, and Cash still has
        // its six expense categories.
        longPick(R.id.listCategorias, 1);
        click(R.id.buttonDelete);
        click(R.id.buttonOk);
        assertEquals("Food", rows("SELECT categoria FROM categorias WHERE cuenta = 'Bank'"));
        assertEquals(6, categories("-").split("; ").length);
    }

    @Test
    public void renameMovedToAnotherAccountCarriesToItsOwnRecords() {
        start(false);
        openFromSettings(1);
        pick(R.id.listCategorias, 0);
        pick(R.id.listView, 0);
        click(R.id.spinnerAccount);
        pick(R.id.listView, 0);   // Bank, Cash
        save("Meals");
        // The Cash movement takes the new name Meals, while Bank's movement stays Food.
        assertEquals("Bank Food; Cash Meals", rows("SELECT cuenta, categoria FROM movimientos ORDER BY cuenta"));
    }
}
