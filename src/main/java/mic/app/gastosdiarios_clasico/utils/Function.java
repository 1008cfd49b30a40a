/*
 * Wraps one Context to read the default preferences, string and array resources, and the package
 * manager, so each helper reads the current settings on every call instead of caching them. Money
 * and percentage texts take their sign, side, grouping and decimals from the prefs "symbol",
 * "gravity", "format" and "decimals". Date and time helpers cut the fixed dd/MM/yyyy and HH:mm:ss
 * strings by position and turn them into display forms, week and half-month numbers, and sortable
 * indexes. Account helpers build SQL conditions and sums over the movimientos table through a
 * Database that is opened and closed within each call. The rest answers licence, device and
 * application questions and opens the store page or the app folder.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterChoiceArray;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.rows.RowChoice;
import mic.app.gastosdiarios_clasico.rows.RowImageText;

/**
 * General helpers: preferences, resources, number and date formats, and device checks.
 * Dates are stored as dd/MM/yyyy and times as HH:mm:ss; weeks start on Monday, and week 1 of a
 * year is the one holding 1 January.
 */
public class Function {

    /**
     * The licence application's package name: isRightVersion looks it up and getPackageLicense
     * builds its store path from it.
     */
    private static final String PACKAGE_LICENSE = "mic.app.gastosdiarios_licencia";

    /**
     * Every method goes through it for resources, preferences, the package manager, toasts and
     * starting activities.
     */
    private Context context;

    public Function(Context context) {
        this.context = context;
    }

    /**
     * Asked for anew on each call; it is the same default preferences file for the application, so
     * a value written through one Function is read by any other.
     */
    public SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getstr(int resource) {
        return context.getString(resource);
    }

    public void toast(int resource) {
        Toast.makeText(context, resource, Toast.LENGTH_SHORT).show();
    }

    // ---------------------------------------------------------------------------------------------
    // Lists
    // ---------------------------------------------------------------------------------------------

    public ArrayList<String> getListFromResource(int arrayResource) {
        // Copied into an ArrayList so callers can add or remove items, which the fixed-size list
        // from Arrays.asList would refuse.
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(arrayResource)));
    }

    public String getElementFromResource(int index, int arrayResource) {
        // The index must lie inside the array, or ArrayIndexOutOfBoundsException is thrown;
        // getMonthName passes month "03" as index 2.
        return context.getResources().getStringArray(arrayResource)[index];
    }

    // Position 0 means no symbol (see formatDouble).
    public List<String> getListSymbols() {
        // The pref "symbol" stores an index into this list, so inserting or reordering entries
        // changes the sign shown for saved settings; index 2, for example, gives "€".
        return Arrays.asList("-", "$", "€", "£", "¥", "₹", "R$", "S/", "Bs", "Q", "₡", "₲", "kr", "zł");
    }

    // Every text of the app, for the translation suggestions.
    public List<String> getFieldList() {
        List<String> list = new ArrayList<>();
        // Reflection over the public fields of R.string; field.getInt(null) reads each static
        // resource id.
        for (Field field : R.string.class.getFields()) {
            try {
                String text = context.getString(field.getInt(null));
                // Empty texts and texts already present are skipped, so each text appears once, in
                // the order getFields returns the fields.
                if (!text.isEmpty() && !list.contains(text)) list.add(text);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public String getHeader(int resource) {
        // toUpperCase uses the device's default locale.
        return getstr(resource).toUpperCase();
    }

    // Edit and delete, plus details when asked; callers act on positions 0, 1 and 2.
    public List<RowImageText> getListActions(boolean withDetails) {
        // Position 2 exists only when withDetails is true, so callers must not act on it
        // otherwise.
        List<RowImageText> list = new ArrayList<>();
        list.add(new RowImageText(getstr(R.string.edit), R.drawable.option_change_icon));
        list.add(new RowImageText(getstr(R.string.delete), R.drawable.option_remove_icon));
        if (withDetails) list.add(new RowImageText(getstr(R.string.detail), R.drawable.simple_search));
        return list;
    }

    /**
     * Fills the list view of a dialog_listview dialog with the texts, the selected one marked.
     */
    public ListView createListToChoose(Dialog dialog, String selected, List<String> list) {
        List<RowChoice> rows = new ArrayList<>();
        // Rows are marked by equal text, so two entries equal to selected are both marked.
        for (String text : list) rows.add(new RowChoice(text, text.equals(selected)));
        ListView listView = (ListView) dialog.findViewById(R.id.listView);
        listView.setAdapter(new AdapterChoiceArray(context, rows));
        // Scrolls only when selected is found past the first row: index 0 is already at the top,
        // and -1 (not found) must not be passed to setSelection.
        if (list.indexOf(selected) > 0) listView.setSelection(list.indexOf(selected));
        return listView;
    }

    // Enables the button only while the field holds some text.
    public TextWatcher getWatcher(final EditText editText, final Button button) {
        return new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                // Reads the field instead of s and trims it, so text of only spaces keeps the
                // button disabled.
                button.setEnabled(!editText.getText().toString().trim().isEmpty());
            }
        };
    }

    // ---------------------------------------------------------------------------------------------
    // Numbers
    // ---------------------------------------------------------------------------------------------

    /**
     * Money text from the prefs decimals, symbol, gravity and format, as in
     * FragmentSettings.sampleFormat.
     */
    public String formatDouble(double value) {
        // Trace: symbol 2, gravity 1, format 1 and decimals "si" give pattern "#,##0.00 '€'" with
        // '.' grouping and ',' decimals, so 1234.5 becomes "1.234,50 €".
        SharedPreferences preferences = getSharedPreferences();
        int symbol = preferences.getInt("symbol", 0);
        String pattern = "#,##0.00";
        // Index 0 ("-") or an index past the list keeps the plain pattern with no sign.
        if (symbol > 0 && symbol < getListSymbols().size()) {
            // The sign as quoted text: with a currency pattern (\u00A4) Java 15+ groups by the
            // locale's monetary separator instead of the chosen one.
            String sign = "'" + getListSymbols().get(symbol) + "'";
            // A gravity above 0 puts the sign after the number, otherwise before it; the space in
            // the pattern separates them.
            pattern = preferences.getInt("gravity", 0) > 0 ? "#,##0.00 " + sign : sign + " #,##0.00";
        }
        DecimalFormat df = new DecimalFormat(pattern, getSymbols());
        // Any stored value other than "si" counts as no decimals.
        if (preferences.getString("decimals", "si").equals("si")) {
            df.setMaximumFractionDigits(2);
        } else {
            // Lowering the maximum below the pattern's minimum of two also lowers the minimum, so
            // 1234.56 prints as "1,235" with no fraction.
            df.setMaximumFractionDigits(0);
        }
        return df.format(value);
    }

    public String percentDouble(double value) {
        // Uses the same separators as money with one decimal, e.g. 12.34 with format 1 gives "12,3
        // %".
        return new DecimalFormat("#,##0.0", getSymbols()).format(value) + " %";
    }

    private DecimalFormatSymbols getSymbols() {
        SharedPreferences preferences = getSharedPreferences();
        // Starts from fixed US symbols so only the separators set below depend on the prefs,
        // whatever the device locale.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        int symbol = preferences.getInt("symbol", 0);
        List<String> listSymbols = getListSymbols();
        // The currency symbol only affects patterns that use ¤; formatDouble puts the sign in
        // quotes instead.
        if (symbol > 0 && symbol < listSymbols.size()) symbols.setCurrencySymbol(listSymbols.get(symbol));
        // Format 1 means dot grouping and comma decimals; any other value gives comma grouping and
        // dot decimals.
        boolean dotGroup = preferences.getInt("format", 0) == 1;
        symbols.setGroupingSeparator(dotGroup ? '.' : ',');
        symbols.setDecimalSeparator(dotGroup ? ',' : '.');
        symbols.setMonetaryDecimalSeparator(dotGroup ? ',' : '.');
        return symbols;
    }

    // Plain text with at most two decimals, e.g. 12.5 -> "12.5".
    public String roundDouble(double value) {
        // BigDecimal.valueOf throws NumberFormatException on NaN and infinities, so these are
        // answered first.
        if (Double.isNaN(value) || Double.isInfinite(value)) return "0";
        // valueOf works from the double's shortest decimal text, so 2.675 rounds HALF_UP to 2.68;
        // stripTrailingZeros turns 3.10 into 3.1, and toPlainString keeps 100 as "100" instead of
        // "1E+2".
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    // A typed amount rounded to two decimals; "" when it is no number.
    public String roundString(String value) {
        try {
            // Only a dot is taken as decimal separator, so "12,5" gives ""; "NaN" parses and
            // roundDouble then turns it into "0".
            return roundDouble(Double.parseDouble(value.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
    }

    public double strToDouble(String value) {
        try {
            // Null or unparseable text gives 0, the same as a real "0".
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    public int strToInt(String value) {
        try {
            // Decimal text such as "12.5" is no int and also gives 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    public String doubleDigit(int value) {
        // Only 0 to 9 gain a leading zero; -5 stays "-5".
        return (value >= 0 && value < 10) ? "0" + value : String.valueOf(value);
    }

    public String trimEnd(String value) {
        // Removes trailing whitespace only; leading spaces stay.
        return value.replaceAll("\\s+$", "");
    }

    // ---------------------------------------------------------------------------------------------
    // Dates (dd/MM/yyyy) and times (HH:mm:ss)
    // ---------------------------------------------------------------------------------------------

    public String getDate() {
        // Today in the device's default time zone.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
    }

    public String getTime() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    // yyyyMMddHHmmss, the sortable fecha_idx.
    public String getDateIdx(String date, String time) {
        // The time is padded with zeros and cut to six digits: "14:30" gives "143000" and
        // "14:30:15" gives "143015".
        String hms = (time.replace(":", "") + "000000").substring(0, 6);
        // Year, month, day, then time: "05/03/2018" at "14:30" gives "20180305143000"; the date
        // must have at least ten characters.
        return date.substring(6, 10) + date.substring(3, 5) + date.substring(0, 2) + hms;
    }

    // Per pref date_format: dd/mm/yyyy, mm/dd/yyyy or yyyy/mm/dd.
    public String getDateToDisplay(String date) {
        // Null or shorter text is returned unchanged.
        if (date == null || date.length() < 10) return date;
        String day = date.substring(0, 2), month = date.substring(3, 5), year = date.substring(6, 10);
        String format = getSharedPreferences().getString("date_format", "dd/mm/yyyy");
        if (format.equals("mm/dd/yyyy")) return month + "/" + day + "/" + year;
        if (format.equals("yyyy/mm/dd")) return year + "/" + month + "/" + day;
        // Unknown formats fall back to day first.
        return day + "/" + month + "/" + year;
    }

    // Per pref time_format: "12:00 pm" gives "03:45 pm", "24:00 hrs" gives "15:45 hrs".
    public String getTimeToDisplay(String time) {
        if (time == null || time.length() < 5) return time;
        int hour = strToInt(time.substring(0, 2));
        String minutes = time.substring(3, 5);
        if (getSharedPreferences().getString("time_format", "12:00 pm").equals("24:00 hrs")) {
            return doubleDigit(hour) + ":" + minutes + " hrs";
        }
        // Hours 0 and 12 both show as 12: 00:10 is "12:10 am" and 12:10 is "12:10 pm".
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        return doubleDigit(hour12) + ":" + minutes + (hour < 12 ? " am" : " pm");
    }

    // Inverse of getTimeToDisplay (either form), to HH:mm:00; now when the text is no time.
    public String getTimeApp(String displayedTime) {
        // Splits on a colon or space: "03:45 pm" gives "03", "45", "pm" and "15:45 hrs" gives
        // "15", "45", "hrs".
        String[] parts = displayedTime.trim().split("[: ]");
        // Empty or single-part text yields the current time.
        if (parts.length < 2 || parts[0].isEmpty()) return getTime();
        int hour = strToInt(parts[0]);
        int minutes = strToInt(parts[1]);
        String text = displayedTime.toLowerCase(Locale.US);
        // "03:45 pm" becomes hour 15; "12:xx pm" stays 12.
        if (text.endsWith("pm") && hour < 12) hour += 12;
        // "12:10 am" becomes hour 0, giving "00:10:00".
        if (text.endsWith("am") && hour == 12) hour = 0;
        return doubleDigit(hour) + ":" + doubleDigit(minutes) + ":00";
    }

    // Weekday and date, e.g. "Monday, 05/03/2018".
    public String getCompleteDate(String date) {
        // The weekday name follows the device's default locale; the date part follows the
        // date_format pref.
        String weekday = new SimpleDateFormat("EEEE", Locale.getDefault()).format(toCalendar(date).getTime());
        return weekday + ", " + getDateToDisplay(date);
    }

    public String getDay(String date) {
        // Taken by position without parsing: "05/03/2018" gives "05".
        return date.substring(0, 2);
    }

    // Week of the year, unpadded: week 1 holds 1 January, weeks start on Monday.
    public String getWeek(String date) {
        Calendar calendar = toCalendar(date);
        // Days that 1 January falls after a Monday, which shifts the whole year into Monday-based
        // weeks.
        int offset = daysFromMonday(toCalendar("01/01/" + getYear(date)));
        // Trace for 2019, whose 1 January is a Tuesday (offset 1): 6 January gives (5 + 1) / 7 + 1
        // = 1, and Monday 7 January gives (6 + 1) / 7 + 1 = 2.
        return String.valueOf((calendar.get(Calendar.DAY_OF_YEAR) - 1 + offset) / 7 + 1);
    }

    // Half month, 1..24: (month - 1) * 2 + 1 for days 1-15, + 2 from day 16.
    public String getBiweek(String date) {
        int day = strToInt(date.substring(0, 2));
        int month = strToInt(date.substring(3, 5));
        // "20/03/2018" gives (3 - 1) * 2 + 2 = 6.
        return String.valueOf((month - 1) * 2 + (day <= 15 ? 1 : 2));
    }

    // The 24 half-month labels of the year, index = biweek - 1.
    public List<String> getBiweeks(String year) {
        List<String> list = new ArrayList<>();
        String[] months = context.getResources().getStringArray(R.array.months);
        // Two labels per month name, so the list holds twice the length of R.array.months.
        for (int m = 1; m <= months.length; m++) {
            // getActualMaximum gives the real month end, so February reads "(16-29)" in 2020 and
            // "(16-28)" in 2019.
            int lastDay = toCalendar("01/" + doubleDigit(m) + "/" + year).getActualMaximum(Calendar.DAY_OF_MONTH);
            list.add(months[m - 1] + " (1-15)");
            list.add(months[m - 1] + " (16-" + lastDay + ")");
        }
        return list;
    }

    public String getMonth(String date) {
        // Through strToInt the leading zero goes: "03" gives "3".
        return String.valueOf(strToInt(date.substring(3, 5)));
    }

    public String getMonthName(String date) {
        // Month "03" reads index 2 of R.array.months.
        return getElementFromResource(strToInt(date.substring(3, 5)) - 1, R.array.months);
    }

    public String getYear(String date) {
        return date.substring(6, 10);
    }

    // Monday to Sunday of the date's week, e.g. "05/03 - 11/03" (month first unless dd/mm/yyyy).
    public String getWeekPeriod(String date) {
        Calendar calendar = toCalendar(date);
        // Steps back to Monday: a Wednesday moves back 2 days, a Sunday 6.
        calendar.add(Calendar.DAY_OF_MONTH, -daysFromMonday(calendar));
        String start = getDayMonth(calendar);
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        return start + " - " + getDayMonth(calendar);
    }

    // A date of week `week` of the year (same weekday as 1 January, at most 31 December).
    public String getWeekDate(int week, int year) {
        Calendar calendar = toCalendar("01/01/" + year);
        // Week 1 is 1 January itself and week 2 is 8 January, so the result shares 1 January's
        // weekday rather than Monday's.
        calendar.add(Calendar.DAY_OF_MONTH, (week - 1) * 7);
        // A week past the end of the year, such as week 54 of 2018 landing on 7 January 2019, is
        // clamped to 31 December.
        if (calendar.get(Calendar.YEAR) > year) calendar = toCalendar("31/12/" + year);
        return doubleDigit(calendar.get(Calendar.DAY_OF_MONTH)) + "/"
                + doubleDigit(calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
    }

    private Calendar toCalendar(String date) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time of day and other fields, so the calendar holds midnight
        // of that exact date.
        calendar.clear();
        // Calendar is lenient by default, so an impossible date such as "31/02/2018" rolls over
        // into March.
        calendar.set(strToInt(date.substring(6, 10)), strToInt(date.substring(3, 5)) - 1, strToInt(date.substring(0, 2)));
        return calendar;
    }

    private int daysFromMonday(Calendar calendar) {
        // SUNDAY is 1 and MONDAY 2 in Calendar: Monday gives 0, Sunday (1 - 2 + 7) % 7 = 6 and
        // Saturday 5.
        return (calendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
    }

    private String getDayMonth(Calendar calendar) {
        String day = doubleDigit(calendar.get(Calendar.DAY_OF_MONTH));
        String month = doubleDigit(calendar.get(Calendar.MONTH) + 1);
        // Any format other than dd/mm/yyyy, yyyy/mm/dd included, shows month first.
        boolean dayFirst = getSharedPreferences().getString("date_format", "dd/mm/yyyy").equals("dd/mm/yyyy");
        return dayFirst ? day + "/" + month : month + "/" + day;
    }

    // ---------------------------------------------------------------------------------------------
    // Accounts and sums
    // ---------------------------------------------------------------------------------------------

    public String getCurrentAccount() {
        // The localized cash label is used when the pref was never set.
        return getSharedPreferences().getString("current_account", getstr(R.string.cash));
    }

    // Complete condition on movimientos.cuenta; always true for the "all" account.
    public String getSqlAccount() {
        String account = getCurrentAccount();
        // Compared with the localized "all" label; the trailing space lets callers append further
        // conditions.
        if (account.equals(getstr(R.string.all))) return "1 = 1 ";
        // Single quotes in the name are doubled so the name stays within the SQL string literal.
        return "cuenta = '" + account.replace("'", "''") + "' ";
    }

    public double getSum(String account, String sign) {
        double sum = 0;
        Database database = new Database(context);
        // SUM without GROUP BY always returns one row, so moveToFirst succeeds even when no
        // movement matches.
        Cursor cursor = database.getReadableDatabase().rawQuery(
                "SELECT SUM(cantidad) FROM movimientos WHERE cuenta = ? AND signo = ?", new String[]{account, sign});
        if (cursor.moveToFirst()) sum = cursor.getDouble(0);
        // Cursor and database are closed before returning; each call opens its own Database.
        cursor.close();
        database.close();
        return sum;
    }

    // ---------------------------------------------------------------------------------------------
    // Licence, device and application
    // ---------------------------------------------------------------------------------------------

    // Written by ActivityMain's licence check.
    public boolean isPRO() {
        // False until the pref has been written.
        return getSharedPreferences().getBoolean("is_pro", false);
    }

    public boolean isScreenPRO() {
        // Stored as the text "si", unlike the boolean is_pro.
        return getSharedPreferences().getString("is_screen_pro", "no").equals("si");
    }

    public boolean isPasswordEnabled() {
        return getSharedPreferences().getString("protection", "no").equals("si");
    }

    public boolean isTablet() {
        // The value the resource system picks for the current device configuration.
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public boolean isTabletLandscape() {
        // Landscape alone is not enough; the device must also count as a tablet.
        return isTablet() && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isPackageExisted(String packageName) {
        try {
            // Flags 0 asks for basic info only; NameNotFoundException means the package is not
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // Whether the installed licence application has this version.
    public boolean isRightVersion(String version) {
        try {
            // Exact text match with the installed versionName; false when the licence application
            // is absent.
            return version.equals(context.getPackageManager().getPackageInfo(PACKAGE_LICENSE, 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public String getPackageApp() {
        // Store path suffix; openLink joins it to the store address.
        return "details?id=" + context.getPackageName();
    }

    public String getPackageLicense() {
        return "details?id=" + PACKAGE_LICENSE;
    }

    public String getAppNameAndVersion() {
        return getstr(R.string.app_name) + " " + getVersionName();
    }

    private String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty version leaves getAppNameAndVersion ending in a space.
            return "";
        }
    }

    public String getDeviceInfo() {
        // Three lines: device, Android release with API level, and app name with version.
        return "Device: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\nApp: " + getAppNameAndVersion();
    }

    public String getDatabaseVersion() {
        Database database = new Database(context);
        // Opens the database only to read its schema version, then closes it.
        int version = database.getReadableDatabase().getVersion();
        database.close();
        return getstr(R.string.dialog_database) + " v" + version;
    }

    // The application's store page, where its questions and answers are.
    public void openLink() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + getPackageApp()));
        // Needed because the context may be no Activity, and starting an activity from such a
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public File createAppDirectory() {
        File directory = new File(Environment.getExternalStorageDirectory(), "/" + getstr(R.string.app_folder));
        // The result of mkdirs is ignored, also false when the folder already exists;
        // existAppDirectory checks the outcome.
        directory.mkdirs();
        return directory;
    }

    public boolean existAppDirectory(File directory) {
        // A plain file with the folder's name fails the check.
        return directory.exists() && directory.isDirectory();
    }
}
