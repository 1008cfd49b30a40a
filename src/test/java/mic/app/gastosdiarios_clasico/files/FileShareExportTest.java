/*
 * Exports the movement list through the share dialog's phone destination. setUp writes one income
 * and one expense dated today. The free-user test expects the licence dialog and only the temp
 * folder in the app's external folder. The PRO test opens the saved XLS with jxl and checks its
 * rows.
 */
package mic.app.gastosdiarios_clasico.files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import jxl.DateCell;
import jxl.Sheet;
import jxl.Workbook;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.utils.Function;

import static mic.app.gastosdiarios_clasico.activities.UserSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The movement list exported through the share dialog to the phone (jobs J-25, J-26). */
@RunWith(RobolectricTestRunner.class)
public class FileShareExportTest {

    private String today;

    @Before
    public void setUp() {
        Function func = new Function(RuntimeEnvironment.getApplication());
        today = func.getDate();
        Database database = new Database(RuntimeEnvironment.getApplication());
        database.writeMovement(0, "Cash", "Salary", "100", "+", "pay", today, "08:30:00");
        database.writeMovement(0, "Cash", "Food", "12.5", "-", "lunch", today, "13:15:00");
    }

    /**
     * The app's folder on external storage, named by the app_folder string; exports to the phone
     * are expected here.
     */
    private static File appFolder(ActivityMain activity) {
        return new File(android.os.Environment.getExternalStorageDirectory(), activity.getString(R.string.app_folder));
    }

    @Test
    public void freeUserGetsTheLicenceDialogAndNoFile() {
        open(false, false);
        // Turns on the PRO screen setting after start for a user without a licence, so the export
        // path is reached and then refused by the licence check.
        new Function(activity).getSharedPreferences().edit().putString("is_screen_pro", "si").commit();
        click(R.id.buttonMovementList);
        click(R.id.imageExport);
        click(R.id.buttonSend);
        assertEquals(activity.getString(R.string.message_license_required), text(R.id.textBody));
        // Only temp is there, so the refused export wrote no file.
        assertArrayEquals(new String[]{"temp"}, appFolder(activity).list());
    }

    @Test
    public void movementListIsSavedOnThePhoneAsXls() throws Exception {
        open(true, true);
        click(R.id.buttonMovementList);
        click(R.id.imageExport);
        assertEquals("XLS", text(R.id.buttonFormat));
        click(R.id.buttonSend);
        // The result dialog's textLine2 holds the path of the saved file.
        File file = new File(text(R.id.textLine2));
        assertEquals(appFolder(activity), file.getParentFile());

        Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
        StringBuilder rows = new StringBuilder();
        // Reading starts at row index 4, the header line; columns 1 and 2 hold date cells, are
        // left out of the text and are checked separately below.
        for (int row = 4; row < sheet.getRows(); row++) {
            for (int column = 0; column < 8; column++) {
                rows.append(column == 1 || column == 2 ? "" : sheet.getCell(column, row).getContents() + "|");
            }
            rows.append("\n");
        }
        assertEquals("|ACCOUNT|CATEGORY|INCOME|EXPENSE|DESCRIPTION|\n1|Cash|Salary|100.00|0.00|pay|\n2|Cash|Food|0.00|12.50|lunch|\n", rows.toString());
        // date and time are date cells holding the day and the time of the movement (read as GMT)
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // jxl gives date cells as GMT instants, so formatting in GMT shows the day at midnight and
        // the time cell as a time on the first day of the epoch. Row 6 is the Food expense.
        assertEquals(today + " 00:00", format.format(((DateCell) sheet.getCell(1, 6)).getDate()));
        assertEquals("01/01/1970 13:15", format.format(((DateCell) sheet.getCell(2, 6)).getDate()));
    }
}
