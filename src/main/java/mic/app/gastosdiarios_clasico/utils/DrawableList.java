package mic.app.gastosdiarios_clasico.utils;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;

/**
 * Icon tables: the name stored in cuentas.icono / categorias.icono and its drawable, in the order
 * the icon grids show them. "empty_image" is the stored name of a category without an icon.
 */
public class DrawableList {

    private static final String[] ACCOUNT_NAMES = {"cash", "cards"};
    private static final int[] ACCOUNT_DRAWABLES = {R.drawable.acc_cash_01, R.drawable.acc_cards};

    private static final String[] CATEGORY_NAMES = {"symbol_1", "symbol_2", "symbol_3", "symbol_4",
            "symbol_5", "symbol_6", "symbol_7", "symbol_8", "symbol_9", "symbol_10"};
    private static final int[] CATEGORY_DRAWABLES = {R.drawable.symbol_1, R.drawable.symbol_2,
            R.drawable.symbol_3, R.drawable.symbol_4, R.drawable.symbol_5, R.drawable.symbol_6,
            R.drawable.symbol_7, R.drawable.symbol_8, R.drawable.symbol_9, R.drawable.symbol_10};

    public List<Integer> getListAccountDrawables() {
        return toList(ACCOUNT_DRAWABLES);
    }

    public int getAccountDrawable(int position) {
        return ACCOUNT_DRAWABLES[position];
    }

    public String getAccountName(int position) {
        return ACCOUNT_NAMES[position];
    }

    // An unknown name shows the cash icon.
    public int getAccountDrawableByName(String name) {
        int index = indexOf(ACCOUNT_NAMES, name);
        return index == -1 ? R.drawable.acc_cash_01 : ACCOUNT_DRAWABLES[index];
    }

    public List<Integer> getListCategoryDrawables() {
        return toList(CATEGORY_DRAWABLES);
    }

    public String getCategoryName(int position) {
        return CATEGORY_NAMES[position];
    }

    // "empty_image" and unknown names show the empty icon.
    public int getCategoryDrawableByName(String name) {
        int index = indexOf(CATEGORY_NAMES, name);
        return index == -1 ? R.drawable.category_empty : CATEGORY_DRAWABLES[index];
    }

    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) return i;
        }
        return -1;
    }

    private static List<Integer> toList(int[] drawables) {
        List<Integer> list = new ArrayList<>();
        for (int drawable : drawables) list.add(drawable);
        return list;
    }
}
