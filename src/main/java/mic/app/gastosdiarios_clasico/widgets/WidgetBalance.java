package mic.app.gastosdiarios_clasico.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The home screen widget: the current account and its balance, kept by WidgetHandler.
 */
public class WidgetBalance extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Shows the figures that the application kept when it was last opened.
        new WidgetHandler(context, null).update();
    }
}
