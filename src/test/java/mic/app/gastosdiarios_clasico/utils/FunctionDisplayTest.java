/*
 * Checks, under Robolectric, that Function shows stored 24-hour times as 12-hour text and reads
 * that text back into 24-hour form.
 */
package mic.app.gastosdiarios_clasico.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The rule the money screens rest on: 12-hour times shown and read back (midnight and noon). */
@RunWith(RobolectricTestRunner.class)
public class FunctionDisplayTest {

    private final Function func = new Function(RuntimeEnvironment.getApplication());

    @Test
    public void twelveHourTimesShownAndReadBack() {
        // The hour 00 shows as 12 am, the hour 12 stays 12 pm, and the seconds are dropped from
        // the shown text.
        assertEquals("12:05 am 12:30 pm 11:59 pm", func.getTimeToDisplay("00:05:00") + " "
                + func.getTimeToDisplay("12:30:59") + " " + func.getTimeToDisplay("23:59:00"));
        // Reading back gives 00 seconds, so a stored 12:30:59 comes back as 12:30:00.
        assertEquals("00:05:00 12:30:00 23:59:00", func.getTimeApp("12:05 am") + " " + func.getTimeApp("12:30 pm") + " " + func.getTimeApp("11:59 pm"));
    }
}
