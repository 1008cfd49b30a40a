/*
 * Maps a theme name kept in shared preferences under the key "color_app" to drawables, colour
 * resources and colour values, and applies them to widgets found inside one root view. The name is
 * read when the object is built and cached in the public color field. Every getter compares that
 * cached string with the eight gradient_ and eight solid_ names and falls back to a default for
 * any other string. The set... methods find a child view by id, push the matching getters' results
 * onto it and return the view so the caller can keep configuring it. Switching theme goes through
 * setNewTheme or update, which refresh the cached name and invalidate the root view.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;

/**
 * One instance is bound to a single root view, but the getters do not touch that view, so callers
 * can also use them alone to pick an icon, drawable or colour for a widget they build themselves.
 */
public class Theme {
    /**
     * Root that every set... method searches with findViewById, so only widgets inside this
     * hierarchy can be styled through this object.
     */
    private View view;
    /**
     * Used to reach the preferences helper, to resolve colour resources in getColor and to read
     * the display density in getDP.
     */
    private Context context;
    private SharedPreferences preferences;
    /**
     * Cached theme name that drives every getter. It is public, so writing to it changes later
     * results without touching the stored preference.
     */
    public String color;
    /**
     * Opaque dark grey as a packed ARGB int, used in place of pure black for text on the two white
     * themes by the row, spinner, total and Sunday-cell text getters.
     */
    private int darkBlack = Color.rgb(40, 40, 40);

    /**
     * Reads the stored theme name at once, so a preference change made elsewhere after
     * construction is not seen until update or setNewTheme runs.
     */
    public Theme(Context context, View view) {

        this.view = view;
        this.context = context;
        Function func = new Function(context);
        preferences = func.getSharedPreferences();
        // With nothing stored, the black gradient theme is used, which also matches the default
        // branch of most getters.
        color = preferences.getString("color_app", "gradient_black");
        if (color.equals("gradient_black")) color = "gradient_black";
        if (color.equals("gradient_blue")) color = "gradient_blue";
        if (color.equals("gradient_green")) color = "gradient_green";
        if (color.equals("gradient_pink")) color = "gradient_pink";
        if (color.equals("gradient_purple")) color = "gradient_purple";
        if (color.equals("gradient_red")) color = "gradient_red";
        if (color.equals("gradient_white")) color = "gradient_white";
        if (color.equals("gradient_yellow")) color = "gradient_yellow";
    }

    /**
     * Re-reads the stored name and schedules a redraw. Invalidation only repaints, so backgrounds
     * and text colours already pushed onto widgets keep the old theme until the relevant set...
     * methods are called again.
     */
    public void update() {
        color = preferences.getString("color_app", "gradient_black");
        view.invalidate();
    }

    /**
     * Stores the name and caches it in the same call. apply writes to disk in the background, but
     * the field is assigned directly, so this object's getters use the new theme at once. No check
     * is made that newColor is a known name; an unknown value makes every getter return its
     * default.
     */
    public void setNewTheme(String newColor) {
        preferences.edit().putString("color_app", newColor).apply();
        this.color = newColor;
        view.invalidate();
    }

    public String getColor() {
        return color;
    }

    /**
     * The set... methods that are not null-guarded share one contract. The id must name a view of
     * the cast type inside the root view. Otherwise findViewById gives null and the style call
     * throws NullPointerException, or the cast throws ClassCastException.
     */
    public LinearLayout setToolbar(int resource) {
        LinearLayout layoutToolbar;
        layoutToolbar = (LinearLayout) view.findViewById(resource);
        layoutToolbar.setBackgroundResource(getToolBarBackground());
        return layoutToolbar;
    }

    /**
     * Uses the toolbar drawable rather than the header one, so the title background matches the
     * strip set by setToolbar. Text is black on the two white themes and white on every other
     * name.
     */
    public TextView setToolbarTitle(int resource) {
        TextView textTitle;
        textTitle = (TextView) view.findViewById(resource);
        textTitle.setTextColor(getHeaderTextColor());
        textTitle.setBackgroundResource(getToolBarBackground());
        return textTitle;
    }

    /**
     * The image swaps to the black variant on the two white themes through getImageToolBar, while
     * the background matches setToolbar.
     */
    public ImageButton setToolbarImage(int resource) {
        ImageButton imageButton;
        imageButton = (ImageButton) view.findViewById(resource);
        imageButton.setImageResource(getImageToolBar());
        imageButton.setBackgroundResource(getToolBarBackground());
        return imageButton;
    }

    /**
     * Header text pairs the header text colour with getHeaderBackground, which is a separate
     * drawable family from the toolbar one.
     */
    public TextView setHeaderText(int resource) {
        TextView textTitle;
        textTitle = (TextView) view.findViewById(resource);
        textTitle.setTextColor(getHeaderTextColor());
        textTitle.setBackgroundResource(getHeaderBackground());
        return textTitle;
    }

    /**
     * Header image buttons take the Sunday cell drawable, the same accent used by operator keys
     * and list buttons, rather than the header background.
     */
    public ImageButton setHeaderImageButton(int resource) {
        ImageButton imageButton;
        imageButton = (ImageButton) view.findViewById(resource);
        imageButton.setBackgroundResource(getCellSunday());
        return imageButton;
    }

    /**
     * Header images receive only a background; the image content is left as the layout defines it.
     */
    public ImageView setHeaderImage(int resource) {
        ImageView image;
        image = (ImageView) view.findViewById(resource);
        image.setBackgroundResource(getHeaderBackground());
        return image;
    }

    /**
     * getTextColor already resolves its colour resource to an ARGB int, which is what setTextColor
     * needs. Only the text colour is set; the background stays as the layout defines it.
     */
    public TextView setTextNormal(int resource) {
        TextView text;
        text = (TextView) view.findViewById(resource);
        text.setTextColor(getTextColor());
        return text;
    }

    /**
     * Dialog text is black only on the two white themes and white on any other name.
     */
    public TextView setTextDialog(int resource) {
        TextView textTitle;
        textTitle = (TextView) view.findViewById(resource);
        textTitle.setTextColor(getDialogTextColor());
        return textTitle;
    }

    /**
     * Dialog radio buttons and check boxes follow the dialog text rule, while setCheckBoxNormal
     * follows the screen text rule from getTextColor.
     */
    public RadioButton setRadioButtonDialog(int resource) {
        RadioButton radio;
        radio = (RadioButton) view.findViewById(resource);
        radio.setTextColor(getDialogTextColor());
        return radio;
    }

    public CheckBox setCheckBoxDialog(int resource) {
        CheckBox check;
        check = (CheckBox) view.findViewById(resource);
        check.setTextColor(getDialogTextColor());
        return check;
    }

    public CheckBox setCheckBoxNormal(int resource) {
        CheckBox check;
        check = (CheckBox) view.findViewById(resource);
        check.setTextColor(getTextColor());
        return check;
    }

    /**
     * Normal cells get the lighter cell drawable with the screen text colour; setCellSunday below
     * gives the stronger accent pair of drawable and text colour.
     */
    public TextView setCellNormal(int resource) {
        TextView textCell;
        textCell = (TextView) view.findViewById(resource);
        textCell.setTextColor(getTextColor());
        textCell.setBackgroundResource(getCellNormal());
        return textCell;
    }

    /**
     * Accent cells pair getCellSunday with getCellSundayTextColor, which gives magenta text on the
     * purple themes and dark grey on the white ones.
     */
    public TextView setCellSunday(int resource) {
        TextView textCell;
        textCell = (TextView) view.findViewById(resource);
        textCell.setTextColor(getCellSundayTextColor());
        textCell.setBackgroundResource(getCellSunday());
        return textCell;
    }

    /**
     * Cell images take only the accent background, so an image cell sits alongside accent text
     * cells.
     */
    public ImageView setCellImage(int resource) {
        ImageView image;
        image = (ImageView) view.findViewById(resource);
        image.setBackgroundResource(getCellSunday());
        return image;
    }

    /**
     * This setter checks for the id first and returns null when it is absent, so one call can
     * serve layouts with and without the frame. Callers must null-check the result. A view with
     * that id but of another type still throws ClassCastException.
     */
    public FrameLayout setCellFrameLayout(int resource) {
        FrameLayout framelayout = null;
        if (view.findViewById(resource) != null) {
            framelayout = (FrameLayout) view.findViewById(resource);
            framelayout.setBackgroundResource(getCellNormal());
        }
        return framelayout;
    }

    /**
     * Row text pairs the row text colour with the row drawable; the same drawable goes on row
     * images, row layouts and row frames, so a whole row shares one background.
     */
    public TextView setRowText(int resource) {
        TextView textRow;
        textRow = (TextView) view.findViewById(resource);
        textRow.setTextColor(getRowTextColor());
        textRow.setBackgroundResource(getRowBackground());
        return textRow;
    }

    /**
     * Row images take only the row background, unguarded, so the id must exist.
     */
    public ImageView setRowImage(int resource) {
        ImageView image;
        image = (ImageView) view.findViewById(resource);
        image.setBackgroundResource(getRowBackground());
        return image;
    }

    public RelativeLayout setRowRelativeLayout(int resource) {
        RelativeLayout layout;
        layout = (RelativeLayout) view.findViewById(resource);
        layout.setBackgroundResource(getRowBackground());
        return layout;
    }

    /**
     * Null-tolerant like setCellFrameLayout: returns null when the root view has no view with this
     * id.
     */
    public FrameLayout setRowFrameLayout(int resource) {
        FrameLayout framelayout = null;
        if (view.findViewById(resource) != null) {
            framelayout = (FrameLayout) view.findViewById(resource);
            framelayout.setBackgroundResource(getRowBackground());
        }
        return framelayout;
    }

    /**
     * Uses the textured or solid full-screen drawable from getBackgroundMain, not the flat colour
     * used by setLayoutMain and setRelativeLayout. Returns null when the id is absent.
     */
    public RelativeLayout setLayoutMainScreen(int resource) {
        RelativeLayout layoutMain = null;
        if (view.findViewById(resource) != null) {
            layoutMain = (RelativeLayout) view.findViewById(resource);
            layoutMain.setBackgroundResource(getBackgroundMain());
        }
        return layoutMain;
    }

    /**
     * getColorBackground returns a colour resource id, which setBackgroundResource accepts and
     * draws as a flat fill. Returns null when the id is absent.
     */
    public LinearLayout setLayoutMain(int resource) {
        LinearLayout layoutMain = null;
        if (view.findViewById(resource) != null) {
            layoutMain = (LinearLayout) view.findViewById(resource);
            layoutMain.setBackgroundResource(getColorBackground());
        }
        return layoutMain;
    }

    public RelativeLayout setRelativeLayout(int resource) {
        RelativeLayout layoutMain = null;
        if (view.findViewById(resource) != null) {
            layoutMain = (RelativeLayout) view.findViewById(resource);
            layoutMain.setBackgroundResource(getColorBackground());
        }
        return layoutMain;
    }

    /**
     * Scroll containers get the same flat colour as setLayoutMain, so a scrolled page and a plain
     * page look alike. Returns null when absent.
     */
    public ScrollView setScrollMain(int resource) {
        ScrollView scrollMain = null;
        if (view.findViewById(resource) != null) {
            scrollMain = (ScrollView) view.findViewById(resource);
            scrollMain.setBackgroundResource(getColorBackground());
        }
        return scrollMain;
    }

    /**
     * Performs only the lookup and cast with no theming, so it returns null rather than throwing
     * when the id is absent; a view of another type still throws ClassCastException.
     */
    public EditText setEditText(int resource) {
        EditText editText;
        editText = (EditText) view.findViewById(resource);
        return editText;
    }

    /**
     * Lookup only, like setEditText; the list keeps its layout look and may come back null.
     */
    public ListView setListView(int resource) {
        ListView listView;
        listView = (ListView) view.findViewById(resource);
        return listView;
    }

    /**
     * Padding is set after the background because a background drawable with its own padding can
     * replace the view's padding. getDP keeps the 5 dp inset the same physical size on every
     * screen; at density 2.0 it is 10 px on each side.
     */
    public Button setButtonNormal(int resource) {
        Button button;
        button = (Button) view.findViewById(resource);
        button.setTextColor(getButtonTextColor());
        button.setBackgroundResource(getButtonBackground());
        button.setPadding(getDP(5), getDP(5), getDP(5), getDP(5));
        return button;
    }

    /**
     * Same styling as setButtonNormal with wider 20 dp side padding; at density 2.0 that is 40 px
     * left and right and 10 px top and bottom.
     */
    public Button setButtonDialog(int resource) {
        Button button;
        button = (Button) view.findViewById(resource);
        button.setTextColor(getButtonTextColor());
        button.setBackgroundResource(getButtonBackground());
        button.setPadding(getDP(20), getDP(5), getDP(20), getDP(5));
        return button;
    }

    /**
     * List buttons take the Sunday accent pair and taller 10 dp vertical padding, so they look
     * like accent cells rather than normal buttons.
     */
    public Button setButtonList(int resource) {
        Button button;
        button = (Button) view.findViewById(resource);
        button.setTextColor(getCellSundayTextColor());
        button.setBackgroundResource(getCellSunday());
        button.setPadding(getDP(5), getDP(10), getDP(5), getDP(10));
        return button;
    }

    public GridView setGridView(int resource) {
        GridView gridView;
        gridView = (GridView) view.findViewById(resource);
        return gridView;
    }

    /**
     * The spinner is a Button styled with the spinner pair: dark grey text on the white themes,
     * pure black on all other names, over a light drawable from getSpinnerBackground.
     */
    public Button setSpinner(int resource) {
        Button button;
        button = (Button) view.findViewById(resource);
        button.setTextColor(getSpinnerTextColor());
        button.setBackgroundResource(getSpinnerBackground());
        return button;
    }

    /**
     * Date and time fields reuse the row text colour but take their own light button drawable from
     * getDateTime.
     */
    public TextView setDateTime(int resource) {
        TextView textView;
        textView = (TextView) view.findViewById(resource);
        textView.setTextColor(getRowTextColor());
        textView.setBackgroundResource(getDateTime());
        return textView;
    }

    /**
     * Totals pair the total text colour with getTotalBackground, which matches the spinner
     * drawable except for the white themes and solid_yellow.
     */
    public TextView setTotalText(int resource) {
        TextView textTotal;
        textTotal = (TextView) view.findViewById(resource);
        textTotal.setTextColor(getTotalTextColor());
        textTotal.setBackgroundResource(getTotalBackground());
        return textTotal;
    }

    /**
     * Dialog titles use the flat colour resource from getBackgroundColor with the header text
     * colour. Returns null when the id is absent.
     */
    public TextView setTitleDialog(int resource) {
        TextView textTitle = null;
        if (view.findViewById(resource) != null) {
            textTitle = (TextView) view.findViewById(resource);
            textTitle.setTextColor(getHeaderTextColor());
            textTitle.setBackgroundResource(getBackgroundColor());
        }
        return textTitle;
    }

    /**
     * One dialog drawable per theme from the private getBackgroundDialog; the RelativeLayout
     * variant below applies the same drawable. Returns null when absent.
     */
    public LinearLayout setDialogLayout(int resource) {
        LinearLayout layoutMain = null;
        if (view.findViewById(resource) != null) {
            layoutMain = (LinearLayout) view.findViewById(resource);
            layoutMain.setBackgroundResource(getBackgroundDialog());
        }
        return layoutMain;
    }

    public RelativeLayout setDialogRelativeLayout(int resource) {
        RelativeLayout layoutMain = null;
        if (view.findViewById(resource) != null) {
            layoutMain = (RelativeLayout) view.findViewById(resource);
            layoutMain.setBackgroundResource(getBackgroundDialog());
        }
        return layoutMain;
    }

    /**
     * Dialog images share the flat title colour so an icon beside a title blends with it. Returns
     * null when absent.
     */
    public ImageView setImageDialog(int resource) {
        ImageView imageTitle = null;
        if (view.findViewById(resource) != null) {
            imageTitle = (ImageView) view.findViewById(resource);
            imageTitle.setBackgroundResource(getBackgroundColor());
        }
        return imageTitle;
    }

    /**
     * Dialog image buttons take the Sunday accent drawable, like header image buttons. Returns
     * null when absent.
     */
    public ImageButton setImageButtonDialog(int resource) {
        ImageButton imageButton = null;
        if (view.findViewById(resource) != null) {
            imageButton = (ImageButton) view.findViewById(resource);
            imageButton.setBackgroundResource(getCellSunday());
        }
        return imageButton;
    }

    /**
     * Keypad digits look like normal cells and operators like Sunday cells, so the two kinds of
     * key differ only in these getters.
     */
    public Button setButtonNumber(int resource) {
        Button button;
        button = (Button) view.findViewById(resource);
        button.setTextColor(getTextColor());
        button.setBackgroundResource(getCellNormal());
        return button;
    }

    public Button setButtonOperator(int resource) {
        Button button;
        button = (Button) view.findViewById(resource);
        button.setTextColor(getCellSundayTextColor());
        button.setBackgroundResource(getCellSunday());
        return button;
    }

    /**
     * Image operator keys take the accent background only; the icon itself is not tinted.
     */
    public ImageButton setImageButtonOperator(int resource) {
        ImageButton button;
        button = (ImageButton) view.findViewById(resource);
        button.setBackgroundResource(getCellSunday());
        return button;
    }

    /**
     * Returns a drawable id. The white image is the default, and only gradient_white and
     * solid_white switch to the black image.
     */
    public int getImageToolBar() {
        int resource = R.drawable.image_white_back;
        if (color.equals("gradient_white") || color.equals("solid_white")) {
            resource = R.drawable.image_black_back;
        }
        return resource;
    }

    /**
     * Enabled icons have one drawable for every theme; only the disabled ones below switch with
     * the theme.
     */
    public int getIncomeEnabled() {
        return R.drawable.simple_income_enabled;
    }

    public int getExpenseEnabled() {
        return R.drawable.simple_expense_enabled;
    }

    /**
     * The icon getters from here down to getSheduleDisabled share one rule: the _black drawable
     * for gradient_white or solid_white, the plain drawable for any other name, unknown names
     * included.
     */
    public int getIncomeDisabled() {
        return color.equals("gradient_white") || color.equals("solid_white") ? R.drawable.simple_income_black : R.drawable.simple_income;
    }

    public int getExpenseDisabled() {
        return color.equals("gradient_white") || color.equals("solid_white") ? R.drawable.simple_expense_black : R.drawable.simple_expense;
    }

    public int getSearch() {
        return color.equals("gradient_white") || color.equals("solid_white") ? R.drawable.simple_search_black : R.drawable.simple_search;
    }

    public int getShare() {
        return color.equals("gradient_white") || color.equals("solid_white") ? R.drawable.simple_share_black : R.drawable.simple_share;
    }

    public int getOrder1() {
        return color.equals("gradient_white") || color.equals("solid_white") ? R.drawable.simple_order_1_black : R.drawable.simple_order_1;
    }

    public int getOrder2() {
        return color.equals("gradient_white") || color.equals("solid_white") ? R.drawable.simple_order_2_black : R.drawable.simple_order_2;
    }

    public int getAgenda() {
        return color.equals("gradient_white") || color.equals("solid_white") ? R.drawable.simple_agenda_black : R.drawable.simple_agenda;
    }

    public int getAgendaList() {
        return color.equals("gradient_white") || color.equals("solid_white") ? R.drawable.simple_agenda_list_black : R.drawable.simple_agenda_list;
    }

    /**
     * Like the income and expense pair, the enabled shedule icon ignores the theme.
     */
    public int getSheduleEnabled() {
        return R.drawable.simple_shedule_enabled;
    }

    public int getSheduleDisabled() {
        return color.equals("gradient_white") || color.equals("solid_white") ? R.drawable.simple_shedule_black : R.drawable.simple_shedule;
    }

    /**
     * Unlike getTextColor, these text colour getters return packed ARGB ints straight from Color
     * constants, with no resource lookup. Only the two white themes give black; every other name,
     * the purple ones included, gives white.
     */
    public int getDialogTextColor() {
        int resource = Color.WHITE;
        if (color.equals("gradient_white")) resource = Color.BLACK;
        if (color.equals("gradient_purple")) resource = Color.WHITE;
        if (color.equals("solid_white")) resource = Color.BLACK;
        if (color.equals("solid_purple")) resource = Color.WHITE;
        return resource;
    }

    /**
     * Same mapping as getDialogTextColor, kept as a separate method, so changing one does not
     * change the other.
     */
    public int getHeaderTextColor() {
        int resource = Color.WHITE;
        if (color.equals("gradient_white")) resource = Color.BLACK;
        if (color.equals("gradient_purple")) resource = Color.WHITE;
        if (color.equals("solid_white")) resource = Color.BLACK;
        if (color.equals("solid_purple")) resource = Color.WHITE;
        return resource;
    }

    /**
     * Rows, spinners and totals share this rule: dark grey on the two white themes, pure black on
     * every other name.
     */
    public int getRowTextColor() {
        int resource = Color.BLACK;
        if (color.equals("gradient_white")) resource = darkBlack;
        if (color.equals("solid_white")) resource = darkBlack;
        return resource;
    }

    /**
     * Button text is black on the two white themes and white elsewhere, meant to sit on the
     * drawable from getButtonBackground.
     */
    public int getButtonTextColor() {
        int resource = Color.WHITE;
        if (color.equals("gradient_white")) resource = Color.BLACK;
        if (color.equals("solid_white")) resource = Color.BLACK;
        return resource;
    }

    public int getSpinnerTextColor() {
        int resource = Color.BLACK;
        if (color.equals("gradient_white")) resource = darkBlack;
        if (color.equals("solid_white")) resource = darkBlack;
        return resource;
    }

    public int getTotalTextColor() {
        int resource = Color.BLACK;
        if (color.equals("gradient_white")) resource = darkBlack;
        if (color.equals("solid_white")) resource = darkBlack;
        return resource;
    }

    /**
     * Three outcomes: dark grey on the white themes, magenta on the purple themes, white on every
     * other name.
     */
    public int getCellSundayTextColor() {
        int resource = Color.WHITE;
        if (color.equals("gradient_white")) resource = darkBlack;
        if (color.equals("gradient_purple")) resource = Color.MAGENTA;
        if (color.equals("solid_white")) resource = darkBlack;
        if (color.equals("solid_purple")) resource = Color.MAGENTA;
        return resource;
    }

    /**
     * Picks a colour resource id for the theme and resolves it through getColor, so unlike the
     * background getters it returns an ARGB int ready for setTextColor. Each name matches at most
     * one branch, so the order of the checks does not change the result. Unknown names get white.
     * For example, solid_yellow gives white while gradient_yellow gives brown.
     */
    public int getTextColor() {

        int resource = R.color.white;
        if (color.equals("gradient_black")) resource = R.color.white;
        if (color.equals("gradient_blue")) resource = R.color.light_blue;
        if (color.equals("gradient_green")) resource = R.color.end_green;
        if (color.equals("gradient_pink")) resource = R.color.end_purple;
        if (color.equals("gradient_purple")) resource = R.color.white;
        if (color.equals("gradient_red")) resource = R.color.white;
        if (color.equals("gradient_white")) resource = R.color.darkBlack;
        if (color.equals("gradient_yellow")) resource = R.color.brown;
        if (color.equals("solid_black")) resource = R.color.white;
        if (color.equals("solid_blue")) resource = R.color.light_blue;
        if (color.equals("solid_green")) resource = R.color.end_green;
        if (color.equals("solid_pink")) resource = R.color.end_purple;
        if (color.equals("solid_purple")) resource = R.color.white;
        if (color.equals("solid_red")) resource = R.color.white;
        if (color.equals("solid_white")) resource = R.color.darkBlack;
        if (color.equals("solid_yellow")) resource = R.color.white;

        return getColor(resource);
    }

    /**
     * Returns a colour resource id, not a colour value, for use with setBackgroundResource; a
     * caller that needs an int colour must resolve it first. Gradient and solid variants of a hue
     * share one resource except yellow, where gradient gives start_yellow and solid gives
     * end_yellow.
     */
    public int getColorBackground() {

        int resource = R.color.end_black;
        if (color.equals("gradient_black")) resource = R.color.end_black;
        if (color.equals("gradient_blue")) resource = R.color.end_blue;
        if (color.equals("gradient_green")) resource = R.color.light_green;
        if (color.equals("gradient_pink")) resource = R.color.start_pink;
        if (color.equals("gradient_purple")) resource = R.color.end_purple;
        if (color.equals("gradient_red")) resource = R.color.end_red;
        if (color.equals("gradient_white")) resource = R.color.end_white;
        if (color.equals("gradient_yellow")) resource = R.color.start_yellow;
        if (color.equals("solid_black")) resource = R.color.end_black;
        if (color.equals("solid_blue")) resource = R.color.end_blue;
        if (color.equals("solid_green")) resource = R.color.light_green;
        if (color.equals("solid_pink")) resource = R.color.start_pink;
        if (color.equals("solid_purple")) resource = R.color.end_purple;
        if (color.equals("solid_red")) resource = R.color.end_red;
        if (color.equals("solid_white")) resource = R.color.end_white;
        if (color.equals("solid_yellow")) resource = R.color.end_yellow;

        return resource;
    }

    /**
     * Builds a translucent ARGB int directly. An alpha of 100 out of 255 is about 39 percent
     * opacity. Gradient and solid variants of a hue give the same value; for example, either blue
     * name gives argb(100, 0, 37, 86). Unknown names get the dark grey default.
     */
    public int getColorBalance() {
        int transparence = 100;

        int resource = Color.argb(transparence, 45, 45, 45);
        if (color.equals("gradient_black") || color.equals("solid_black"))
            resource = Color.argb(transparence, 45, 45, 45);
        if (color.equals("gradient_blue") || color.equals("solid_blue"))
            resource = Color.argb(transparence, 0, 37, 86);
        if (color.equals("gradient_green") || color.equals("solid_green"))
            resource = Color.argb(transparence, 162, 224, 143);
        if (color.equals("gradient_pink") || color.equals("solid_pink"))
            resource = Color.argb(transparence, 255, 206, 249);
        if (color.equals("gradient_purple") || color.equals("solid_purple"))
            resource = Color.argb(transparence, 42, 3, 66);
        if (color.equals("gradient_red") || color.equals("solid_red"))
            resource = Color.argb(transparence, 73, 0, 0);
        if (color.equals("gradient_white") || color.equals("solid_white"))
            resource = Color.argb(transparence, 216, 216, 216);
        if (color.equals("gradient_yellow") || color.equals("solid_yellow"))
            resource = Color.argb(transparence, 242, 182, 62);

        return resource;
    }

    /**
     * Returns a colour resource id. Here the two families differ: gradient names map to a full
     * hue, and most solid names map to a light_ resource. solid_black gives black, while
     * gradient_black gives lightGrey.
     */
    public int getColorLine() {

        int resource = R.color.lightGrey;
        if (color.equals("gradient_black")) resource = R.color.lightGrey;
        if (color.equals("gradient_blue")) resource = R.color.navyBlue;
        if (color.equals("gradient_green")) resource = R.color.green;
        if (color.equals("gradient_pink")) resource = R.color.pink;
        if (color.equals("gradient_purple")) resource = R.color.purple;
        if (color.equals("gradient_red")) resource = R.color.red;
        if (color.equals("gradient_white")) resource = R.color.white;
        if (color.equals("gradient_yellow")) resource = R.color.brown;
        if (color.equals("solid_black")) resource = R.color.black;
        if (color.equals("solid_blue")) resource = R.color.light_blue;
        if (color.equals("solid_green")) resource = R.color.light_green;
        if (color.equals("solid_pink")) resource = R.color.light_pink;
        if (color.equals("solid_purple")) resource = R.color.light_purple;
        if (color.equals("solid_red")) resource = R.color.light_red;
        if (color.equals("solid_white")) resource = R.color.light_white;
        if (color.equals("solid_yellow")) resource = R.color.light_yellow;


        return resource;
    }

    /**
     * Returns a drawable id. Each gradient name takes a button_gradient_light_ drawable and its
     * solid twin takes the button_solid_light_ drawable of the same hue. The hue is not always the
     * theme's own: black themes get light blue, blue themes light black and red themes light
     * yellow.
     */
    public int getDateTime() {
        int resource = R.drawable.button_gradient_light_blue;
        if (color.equals("gradient_black")) resource = R.drawable.button_gradient_light_blue;
        if (color.equals("gradient_blue")) resource = R.drawable.button_gradient_light_black;
        if (color.equals("gradient_green")) resource = R.drawable.button_gradient_light_green;
        if (color.equals("gradient_pink")) resource = R.drawable.button_gradient_light_pink;
        if (color.equals("gradient_purple")) resource = R.drawable.button_gradient_light_purple;
        if (color.equals("gradient_red")) resource = R.drawable.button_gradient_light_yellow;
        if (color.equals("gradient_white")) resource = R.drawable.button_gradient_light_white;
        if (color.equals("gradient_yellow")) resource = R.drawable.button_gradient_light_yellow;
        if (color.equals("solid_black")) resource = R.drawable.button_solid_light_blue;
        if (color.equals("solid_blue")) resource = R.drawable.button_solid_light_black;
        if (color.equals("solid_green")) resource = R.drawable.button_solid_light_green;
        if (color.equals("solid_pink")) resource = R.drawable.button_solid_light_pink;
        if (color.equals("solid_purple")) resource = R.drawable.button_solid_light_purple;
        if (color.equals("solid_red")) resource = R.drawable.button_solid_light_yellow;
        if (color.equals("solid_white")) resource = R.drawable.button_solid_light_white;
        if (color.equals("solid_yellow")) resource = R.drawable.button_solid_light_yellow;

        return resource;
    }

    /**
     * Returns a drawable id. Most names get light white; green, pink and purple get yellow, purple
     * and pink respectively. Yellow differs by family: gradient_yellow gives light green and
     * solid_yellow gives light white.
     */
    public int getSpinnerBackground() {

        int resource = R.drawable.button_gradient_light_white;
        if (color.equals("gradient_black")) resource = R.drawable.button_gradient_light_white;
        if (color.equals("gradient_blue")) resource = R.drawable.button_gradient_light_white;
        if (color.equals("gradient_green")) resource = R.drawable.button_gradient_light_yellow;
        if (color.equals("gradient_pink")) resource = R.drawable.button_gradient_light_purple;
        if (color.equals("gradient_purple")) resource = R.drawable.button_gradient_light_pink;
        if (color.equals("gradient_red")) resource = R.drawable.button_gradient_light_white;
        if (color.equals("gradient_white")) resource = R.drawable.button_gradient_light_white;
        if (color.equals("gradient_yellow")) resource = R.drawable.button_gradient_light_green;
        if (color.equals("solid_black")) resource = R.drawable.button_solid_light_white;
        if (color.equals("solid_blue")) resource = R.drawable.button_solid_light_white;
        if (color.equals("solid_green")) resource = R.drawable.button_solid_light_yellow;
        if (color.equals("solid_pink")) resource = R.drawable.button_solid_light_purple;
        if (color.equals("solid_purple")) resource = R.drawable.button_solid_light_pink;
        if (color.equals("solid_red")) resource = R.drawable.button_solid_light_white;
        if (color.equals("solid_white")) resource = R.drawable.button_solid_light_white;
        if (color.equals("solid_yellow")) resource = R.drawable.button_solid_light_white;

        return resource;
    }

    /**
     * Matches getSpinnerBackground except that both white themes give light blue and solid_yellow
     * gives solid light green, so on those themes totals and spinners get different drawables.
     */
    public int getTotalBackground() {

        int resource = R.drawable.button_gradient_light_white;
        if (color.equals("gradient_black")) resource = R.drawable.button_gradient_light_white;
        if (color.equals("gradient_blue")) resource = R.drawable.button_gradient_light_white;
        if (color.equals("gradient_green")) resource = R.drawable.button_gradient_light_yellow;
        if (color.equals("gradient_pink")) resource = R.drawable.button_gradient_light_purple;
        if (color.equals("gradient_purple")) resource = R.drawable.button_gradient_light_pink;
        if (color.equals("gradient_red")) resource = R.drawable.button_gradient_light_white;
        if (color.equals("gradient_white")) resource = R.drawable.button_gradient_light_blue;
        if (color.equals("gradient_yellow")) resource = R.drawable.button_gradient_light_green;
        if (color.equals("solid_black")) resource = R.drawable.button_solid_light_white;
        if (color.equals("solid_blue")) resource = R.drawable.button_solid_light_white;
        if (color.equals("solid_green")) resource = R.drawable.button_solid_light_yellow;
        if (color.equals("solid_pink")) resource = R.drawable.button_solid_light_purple;
        if (color.equals("solid_purple")) resource = R.drawable.button_solid_light_pink;
        if (color.equals("solid_red")) resource = R.drawable.button_solid_light_white;
        if (color.equals("solid_white")) resource = R.drawable.button_solid_light_blue;
        if (color.equals("solid_yellow")) resource = R.drawable.button_solid_light_green;

        return resource;
    }

    /**
     * Lighter cell drawable for ordinary cells. Gradient names take cell_gradient_ drawables and
     * solid names take cell_solid_ drawables, with grey for the black themes. Unknown names get
     * the grey gradient cell.
     */
    public int getCellNormal() {

        int resource = R.drawable.cell_gradient_grey;
        if (color.equals("gradient_black")) resource = R.drawable.cell_gradient_grey;
        if (color.equals("gradient_blue")) resource = R.drawable.cell_gradient_light_blue;
        if (color.equals("gradient_green")) resource = R.drawable.cell_gradient_light_green;
        if (color.equals("gradient_pink")) resource = R.drawable.cell_gradient_light_pink;
        if (color.equals("gradient_purple")) resource = R.drawable.cell_gradient_light_purple;
        if (color.equals("gradient_red")) resource = R.drawable.cell_gradient_light_red;
        if (color.equals("gradient_white")) resource = R.drawable.cell_gradient_light_white;
        if (color.equals("gradient_yellow")) resource = R.drawable.cell_gradient_light_yellow;
        if (color.equals("solid_black")) resource = R.drawable.cell_solid_grey;
        if (color.equals("solid_blue")) resource = R.drawable.cell_solid_light_blue;
        if (color.equals("solid_green")) resource = R.drawable.cell_solid_light_green;
        if (color.equals("solid_pink")) resource = R.drawable.cell_solid_purple;
        if (color.equals("solid_purple")) resource = R.drawable.cell_solid_pink;
        if (color.equals("solid_red")) resource = R.drawable.cell_solid_light_red;
        if (color.equals("solid_white")) resource = R.drawable.cell_solid_light_white;
        if (color.equals("solid_yellow")) resource = R.drawable.cell_solid_light_yellow;

        return resource;
    }

    /**
     * Accent cell drawable in the theme's own hue, one per name. It backs Sunday cells and also
     * operator keys, list buttons and several image buttons, so changing it restyles all of those.
     */
    public int getCellSunday() {

        int resource = R.drawable.cell_gradient_black;
        if (color.equals("gradient_black")) resource = R.drawable.cell_gradient_black;
        if (color.equals("gradient_blue")) resource = R.drawable.cell_gradient_blue;
        if (color.equals("gradient_green")) resource = R.drawable.cell_gradient_green;
        if (color.equals("gradient_pink")) resource = R.drawable.cell_gradient_pink;
        if (color.equals("gradient_purple")) resource = R.drawable.cell_gradient_purple;
        if (color.equals("gradient_red")) resource = R.drawable.cell_gradient_red;
        if (color.equals("gradient_white")) resource = R.drawable.cell_gradient_white;
        if (color.equals("gradient_yellow")) resource = R.drawable.cell_gradient_yellow;
        if (color.equals("solid_black")) resource = R.drawable.cell_solid_black;
        if (color.equals("solid_blue")) resource = R.drawable.cell_solid_blue;
        if (color.equals("solid_green")) resource = R.drawable.cell_solid_green;
        if (color.equals("solid_pink")) resource = R.drawable.cell_solid_pink;
        if (color.equals("solid_purple")) resource = R.drawable.cell_solid_purple;
        if (color.equals("solid_red")) resource = R.drawable.cell_solid_red;
        if (color.equals("solid_white")) resource = R.drawable.cell_solid_white;
        if (color.equals("solid_yellow")) resource = R.drawable.cell_solid_yellow;

        return resource;
    }

    /**
     * Each gradient name has its own focused drawable, while all eight solid names share the
     * single cell_focused drawable.
     */
    public int getCellFocused() {
        int resource = R.drawable.cell_focused_black;
        if (color.equals("gradient_black")) resource = R.drawable.cell_focused_black;
        if (color.equals("gradient_blue")) resource = R.drawable.cell_focused_blue;
        if (color.equals("gradient_green")) resource = R.drawable.cell_focused_green;
        if (color.equals("gradient_pink")) resource = R.drawable.cell_focused_pink;
        if (color.equals("gradient_purple")) resource = R.drawable.cell_focused_purple;
        if (color.equals("gradient_red")) resource = R.drawable.cell_focused_red;
        if (color.equals("gradient_white")) resource = R.drawable.cell_focused_white;
        if (color.equals("gradient_yellow")) resource = R.drawable.cell_focused_yellow;
        if (color.equals("solid_black")) resource = R.drawable.cell_focused;
        if (color.equals("solid_blue")) resource = R.drawable.cell_focused;
        if (color.equals("solid_green")) resource = R.drawable.cell_focused;
        if (color.equals("solid_pink")) resource = R.drawable.cell_focused;
        if (color.equals("solid_purple")) resource = R.drawable.cell_focused;
        if (color.equals("solid_red")) resource = R.drawable.cell_focused;
        if (color.equals("solid_white")) resource = R.drawable.cell_focused;
        if (color.equals("solid_yellow")) resource = R.drawable.cell_focused;

        return resource;
    }

    /**
     * Row drawables mostly use another hue than the theme's own: black themes get blue rows, green
     * and red get yellow, pink gets purple and purple gets pink. White themes get white rows;
     * gradient_yellow gets yellow rows and solid_yellow gets white rows.
     */
    public int getRowBackground() {
        int resource = R.drawable.row_gradient_blue;
        if (color.equals("gradient_black")) resource = R.drawable.row_gradient_blue;
        if (color.equals("gradient_blue")) resource = R.drawable.row_gradient_blue;
        if (color.equals("gradient_green")) resource = R.drawable.row_gradient_yellow;
        if (color.equals("gradient_pink")) resource = R.drawable.row_gradient_purple;
        if (color.equals("gradient_purple")) resource = R.drawable.row_gradient_pink;
        if (color.equals("gradient_red")) resource = R.drawable.row_gradient_yellow;
        if (color.equals("gradient_white")) resource = R.drawable.row_gradient_white;
        if (color.equals("gradient_yellow")) resource = R.drawable.row_gradient_yellow;
        if (color.equals("solid_black")) resource = R.drawable.row_solid_blue;
        if (color.equals("solid_blue")) resource = R.drawable.row_solid_blue;
        if (color.equals("solid_green")) resource = R.drawable.row_solid_yellow;
        if (color.equals("solid_pink")) resource = R.drawable.row_solid_purple;
        if (color.equals("solid_purple")) resource = R.drawable.row_solid_pink;
        if (color.equals("solid_red")) resource = R.drawable.row_solid_yellow;
        if (color.equals("solid_white")) resource = R.drawable.row_solid_white;
        if (color.equals("solid_yellow")) resource = R.drawable.row_solid_white;

        return resource;

    }

    /**
     * Returns a colour resource id used as a flat fill for dialog titles and dialog images. White
     * and yellow differ by family: gradient_white gives end_white and solid_white gives grey;
     * gradient_yellow gives end_yellow and solid_yellow gives middle_yellow.
     */
    public int getBackgroundColor() {
        int resource = R.color.black;
        if (color.equals("gradient_black")) resource = R.color.black;
        if (color.equals("gradient_blue")) resource = R.color.navyBlue;
        if (color.equals("gradient_green")) resource = R.color.green;
        if (color.equals("gradient_pink")) resource = R.color.pink;
        if (color.equals("gradient_purple")) resource = R.color.purple;
        if (color.equals("gradient_red")) resource = R.color.red;
        if (color.equals("gradient_white")) resource = R.color.end_white;
        if (color.equals("gradient_yellow")) resource = R.color.end_yellow;
        if (color.equals("solid_black")) resource = R.color.black;
        if (color.equals("solid_blue")) resource = R.color.navyBlue;
        if (color.equals("solid_green")) resource = R.color.green;
        if (color.equals("solid_pink")) resource = R.color.pink;
        if (color.equals("solid_purple")) resource = R.color.purple;
        if (color.equals("solid_red")) resource = R.color.red;
        if (color.equals("solid_white")) resource = R.color.grey;
        if (color.equals("solid_yellow")) resource = R.color.middle_yellow;

        return resource;
    }

    /**
     * Private because only setDialogLayout and setDialogRelativeLayout use it. Returns one dialog
     * drawable per name, and the black gradient dialog for an unknown name.
     */
    private int getBackgroundDialog() {
        int resource = R.drawable.dialog_gradient_black;
        if (color.equals("gradient_black")) resource = R.drawable.dialog_gradient_black;
        if (color.equals("gradient_blue")) resource = R.drawable.dialog_gradient_blue;
        if (color.equals("gradient_green")) resource = R.drawable.dialog_gradient_green;
        if (color.equals("gradient_pink")) resource = R.drawable.dialog_gradient_pink;
        if (color.equals("gradient_purple")) resource = R.drawable.dialog_gradient_purple;
        if (color.equals("gradient_red")) resource = R.drawable.dialog_gradient_red;
        if (color.equals("gradient_white")) resource = R.drawable.dialog_gradient_white;
        if (color.equals("gradient_yellow")) resource = R.drawable.dialog_gradient_yellow;
        if (color.equals("solid_black")) resource = R.drawable.dialog_solid_black;
        if (color.equals("solid_blue")) resource = R.drawable.dialog_solid_blue;
        if (color.equals("solid_green")) resource = R.drawable.dialog_solid_green;
        if (color.equals("solid_pink")) resource = R.drawable.dialog_solid_pink;
        if (color.equals("solid_purple")) resource = R.drawable.dialog_solid_purple;
        if (color.equals("solid_red")) resource = R.drawable.dialog_solid_red;
        if (color.equals("solid_white")) resource = R.drawable.dialog_solid_white;
        if (color.equals("solid_yellow")) resource = R.drawable.dialog_solid_yellow;

        return resource;
    }

    /**
     * Gradient names map to a texture_ drawable and solid names to a background_solid_ drawable,
     * so the main screen's look depends on the family as well as the hue.
     */
    public int getBackgroundMain() {
        int resource = R.drawable.texture_black;
        if (color.equals("gradient_black")) resource = R.drawable.texture_black;
        if (color.equals("gradient_blue")) resource = R.drawable.texture_blue;
        if (color.equals("gradient_green")) resource = R.drawable.texture_green;
        if (color.equals("gradient_pink")) resource = R.drawable.texture_pink;
        if (color.equals("gradient_purple")) resource = R.drawable.texture_purple;
        if (color.equals("gradient_red")) resource = R.drawable.texture_red;
        if (color.equals("gradient_white")) resource = R.drawable.texture_white;
        if (color.equals("gradient_yellow")) resource = R.drawable.texture_yellow;
        if (color.equals("solid_black")) resource = R.drawable.background_solid_black;
        if (color.equals("solid_blue")) resource = R.drawable.background_solid_blue;
        if (color.equals("solid_green")) resource = R.drawable.background_solid_green;
        if (color.equals("solid_pink")) resource = R.drawable.background_solid_pink;
        if (color.equals("solid_purple")) resource = R.drawable.background_solid_purple;
        if (color.equals("solid_red")) resource = R.drawable.background_solid_red;
        if (color.equals("solid_white")) resource = R.drawable.background_solid_white;
        if (color.equals("solid_yellow")) resource = R.drawable.background_solid_yellow;

        return resource;
    }

    /**
     * Returns a colour resource id. Gradient names give plain black, except pink and white, which
     * give white. Solid names give the end_ colour of their own hue.
     */
    public int getScreenColor() {
        int resource = R.color.black;
        if (color.equals("gradient_black")) resource = R.color.black;
        if (color.equals("gradient_blue")) resource = R.color.black;
        if (color.equals("gradient_green")) resource = R.color.black;
        if (color.equals("gradient_pink")) resource = R.color.white;
        if (color.equals("gradient_purple")) resource = R.color.black;
        if (color.equals("gradient_red")) resource = R.color.black;
        if (color.equals("gradient_white")) resource = R.color.white;
        if (color.equals("gradient_yellow")) resource = R.color.black;
        if (color.equals("solid_black")) resource = R.color.end_black;
        if (color.equals("solid_blue")) resource = R.color.end_blue;
        if (color.equals("solid_green")) resource = R.color.end_green;
        if (color.equals("solid_pink")) resource = R.color.end_pink;
        if (color.equals("solid_purple")) resource = R.color.end_purple;
        if (color.equals("solid_red")) resource = R.color.end_red;
        if (color.equals("solid_white")) resource = R.color.end_white;
        if (color.equals("solid_yellow")) resource = R.color.end_yellow;

        return resource;
    }

    /**
     * Button drawable in the theme's own hue, one per name. setButtonNormal and setButtonDialog
     * pair it with getButtonTextColor.
     */
    public int getButtonBackground() {
        int resource = R.drawable.button_gradient_black;
        if (color.equals("gradient_black")) resource = R.drawable.button_gradient_black;
        if (color.equals("gradient_blue")) resource = R.drawable.button_gradient_blue;
        if (color.equals("gradient_green")) resource = R.drawable.button_gradient_green;
        if (color.equals("gradient_pink")) resource = R.drawable.button_gradient_pink;
        if (color.equals("gradient_purple")) resource = R.drawable.button_gradient_purple;
        if (color.equals("gradient_red")) resource = R.drawable.button_gradient_red;
        if (color.equals("gradient_white")) resource = R.drawable.button_gradient_white;
        if (color.equals("gradient_yellow")) resource = R.drawable.button_gradient_yellow;
        if (color.equals("solid_black")) resource = R.drawable.button_solid_black;
        if (color.equals("solid_blue")) resource = R.drawable.button_solid_blue;
        if (color.equals("solid_green")) resource = R.drawable.button_solid_green;
        if (color.equals("solid_pink")) resource = R.drawable.button_solid_pink;
        if (color.equals("solid_purple")) resource = R.drawable.button_solid_purple;
        if (color.equals("solid_red")) resource = R.drawable.button_solid_red;
        if (color.equals("solid_white")) resource = R.drawable.button_solid_white;
        if (color.equals("solid_yellow")) resource = R.drawable.button_solid_yellow;

        return resource;
    }

    /**
     * Header drawable in the theme's own hue, one per name, used behind header text and header
     * images.
     */
    public int getHeaderBackground() {
        int resource = R.drawable.header_gradient_black;
        if (color.equals("gradient_black")) resource = R.drawable.header_gradient_black;
        if (color.equals("gradient_blue")) resource = R.drawable.header_gradient_blue;
        if (color.equals("gradient_green")) resource = R.drawable.header_gradient_green;
        if (color.equals("gradient_pink")) resource = R.drawable.header_gradient_pink;
        if (color.equals("gradient_purple")) resource = R.drawable.header_gradient_purple;
        if (color.equals("gradient_red")) resource = R.drawable.header_gradient_red;
        if (color.equals("gradient_white")) resource = R.drawable.header_gradient_white;
        if (color.equals("gradient_yellow")) resource = R.drawable.header_gradient_yellow;
        if (color.equals("solid_black")) resource = R.drawable.header_solid_black;
        if (color.equals("solid_blue")) resource = R.drawable.header_solid_blue;
        if (color.equals("solid_green")) resource = R.drawable.header_solid_green;
        if (color.equals("solid_pink")) resource = R.drawable.header_solid_pink;
        if (color.equals("solid_purple")) resource = R.drawable.header_solid_purple;
        if (color.equals("solid_red")) resource = R.drawable.header_solid_red;
        if (color.equals("solid_white")) resource = R.drawable.header_solid_white;
        if (color.equals("solid_yellow")) resource = R.drawable.header_solid_yellow;


        return resource;
    }

    /**
     * Each known name maps to a toolbar_ drawable, while an unrecognised name gets the black
     * header drawable instead.
     */
    public int getToolBarBackground() {
        int resource = R.drawable.header_gradient_black;
        if (color.equals("gradient_black")) resource = R.drawable.toolbar_gradient_black;
        if (color.equals("gradient_blue")) resource = R.drawable.toolbar_gradient_blue;
        if (color.equals("gradient_green")) resource = R.drawable.toolbar_gradient_green;
        if (color.equals("gradient_pink")) resource = R.drawable.toolbar_gradient_pink;
        if (color.equals("gradient_purple")) resource = R.drawable.toolbar_gradient_purple;
        if (color.equals("gradient_red")) resource = R.drawable.toolbar_gradient_red;
        if (color.equals("gradient_white")) resource = R.drawable.toolbar_gradient_white;
        if (color.equals("gradient_yellow")) resource = R.drawable.toolbar_gradient_yellow;
        if (color.equals("solid_black")) resource = R.drawable.toolbar_solid_black;
        if (color.equals("solid_blue")) resource = R.drawable.toolbar_solid_blue;
        if (color.equals("solid_green")) resource = R.drawable.toolbar_solid_green;
        if (color.equals("solid_pink")) resource = R.drawable.toolbar_solid_pink;
        if (color.equals("solid_purple")) resource = R.drawable.toolbar_solid_purple;
        if (color.equals("solid_red")) resource = R.drawable.toolbar_solid_red;
        if (color.equals("solid_white")) resource = R.drawable.toolbar_solid_white;
        if (color.equals("solid_yellow")) resource = R.drawable.toolbar_solid_yellow;

        return resource;
    }

    /**
     * Tints whatever drawable the image view shows now. SRC_ATOP keeps the drawable's alpha shape
     * and paints newColor over its visible pixels. newColor must be an ARGB int, such as a Color
     * value, not a resource id. The view must already hold a drawable, because getDrawable returns
     * null otherwise and the filter call throws.
     */
    public void changeDrawableColor(ImageView imageView, int newColor) {
        Drawable drawable = imageView.getDrawable();
        drawable.setColorFilter(new PorterDuffColorFilter(newColor, PorterDuff.Mode.SRC_ATOP));
        imageView.setImageDrawable(drawable);
    }

    /**
     * The input is a dp count and the result is in pixels.
     */
    public int getDP(int dp) {
        // Density is the scale from dp to pixels, 1.0 at the baseline. The cast truncates, so 5 dp
        // at density 1.5 is 7.5 and becomes 7 px, while at 2.0 it gives 10 px.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Resolves a colour resource id to a packed ARGB int through the context's resources.
     * getTextColor relies on this step because setTextColor needs a colour value, not an id.
     */
    private int getColor(int resource) {
        return context.getResources().getColor(resource);
    }
}
