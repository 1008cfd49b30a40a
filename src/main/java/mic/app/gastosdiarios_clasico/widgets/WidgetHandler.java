package mic.app.gastosdiarios_clasico.widgets;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityPassword;
import mic.app.gastosdiarios_clasico.utils.BalanceView;
import mic.app.gastosdiarios_clasico.utils.Function;

/**
 * Updates the home screen widgets with the current values.
 */
public class WidgetHandler {

    private Context context;
    private Activity activity;
    private Function func;
    private SharedPreferences preferences;

    public WidgetHandler(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        func = new Function(context);
        preferences = func.getSharedPreferences();
    }

    /**
     * The current account and its balance as the balance panel of Home counts it (a BalanceView
     * in a frame of its own). They are kept so the widget provider can show them on its own.
     */
    public void getValues() {
        FrameLayout frame = new FrameLayout(context);
        new BalanceView(activity, context, frame, frame);
        TextView textBalance = frame.findViewById(R.id.textBalance);

        preferences.edit()
                .putString("widget_account", func.getCurrentAccount())
                .putString("widget_balance", textBalance.getText().toString())
                .apply();
    }

    /**
     * Writes the kept values into every placed widget; a tap opens the application.
     */
    public void update() {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, WidgetBalance.class));

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_balance);
        views.setTextViewText(R.id.textAccount, preferences.getString("widget_account", func.getstr(R.string.app_name)));
        views.setTextViewText(R.id.textBalance, preferences.getString("widget_balance", ""));
        Intent intent = new Intent(context, ActivityPassword.class);
        views.setOnClickPendingIntent(R.id.layoutWidget, PendingIntent.getActivity(context, 0, intent, 0));

        manager.updateAppWidget(ids, views);
    }
}
