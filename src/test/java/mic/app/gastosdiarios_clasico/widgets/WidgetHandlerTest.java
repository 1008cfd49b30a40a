/*
 * Runs the balance widget against the main screen under Robolectric. A widget placed through the
 * shadow AppWidgetManager first shows account Cash at 0.00. A movement is then written straight to
 * Database, and the widget is expected to show it after the activity is paused and resumed. Last,
 * a click on the widget is expected to start ActivityPassword.
 */
package mic.app.gastosdiarios_clasico.widgets;

import android.app.Instrumentation;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.activities.ActivityMainTest;
import mic.app.gastosdiarios_clasico.activities.ActivityPassword;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetHandlerTest {

    /**
     * Joins the widget's account text and balance text with a space, as in "Cash 250.00".
     */
    private static String shown(View widget) {
        return ((TextView) widget.findViewById(R.id.textAccount)).getText() + " "
                + ((TextView) widget.findViewById(R.id.textBalance)).getText();
    }

    @Test
    public void resumeShowsNewBalanceInWidget() {
        ActivityMain activity = ActivityMainTest.start();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(activity));
        int id = widgets.createWidget(WidgetBalance.class, R.layout.widget_balance);
        assertEquals("Cash 0.00", shown(widgets.getViewFor(id)));

        Function func = new Function(activity);
        // The row is written straight to Database with today's date. The widget's new text is
        // therefore expected to come from the pause and resume that follow.
        new Database(activity).writeMovement(0, "Cash", "Salary", "250", "+", "", func.getDate(), "08:00:00");
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        assertEquals("Cash 250.00", shown(widgets.getViewFor(id)));

        widgets.getViewFor(id).performClick();
        // Runs what the click posted to the main looper before the next started activity is read.
        ShadowLooper.idleMainLooper();
        assertEquals(ActivityPassword.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
