package mic.app.gastosdiarios_clasico.widgets;

import android.app.Activity;
import android.content.Context;

/**
 * Updates the home screen widgets with the current values.
 */
public class WidgetHandler {

    private Context context;
    private Activity activity;

    public WidgetHandler(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void getValues() {
    }

    public void update() {
    }
}
