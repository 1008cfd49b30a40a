package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.rows.RowImageText;

/**
 * The categories of every account with their icons, read once from categorias when built.
 */
public class CategoryDrawableList {

    private final DrawableList drawableList = new DrawableList();
    private final List<String[]> categories = new ArrayList<>();   // categoria, icono, signo, cuenta

    public CategoryDrawableList(Context context) {
        Database database = new Database(context);
        Cursor cursor = database.getCursor("SELECT categoria, icono, signo, cuenta FROM categorias ORDER BY categoria");
        while (cursor.moveToNext()) {
            categories.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)});
        }
        cursor.close();
    }

    /**
     * Icon of the category with this sign in any account; 0 when it has none.
     */
    public int getIcon(String category, String sign) {
        for (String[] row : categories) {
            if (category.equals(row[0]) && sign.equals(row[2])) {
                if (row[1] == null || row[1].equals("empty_image")) return 0;
                return drawableList.getCategoryDrawableByName(row[1]);
            }
        }
        return 0;
    }

    /**
     * Categories of the account with this sign, by name, each with its icon (or the empty icon).
     */
    public List<RowImageText> getList(String account, String selectedCategory, String sign) {
        List<RowImageText> list = new ArrayList<>();
        for (String[] row : categories) {
            if (account.equals(row[3]) && sign.equals(row[2])) {
                list.add(new RowImageText(row[0], drawableList.getCategoryDrawableByName(row[1])));
            }
        }
        return list;
    }
}
