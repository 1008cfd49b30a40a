package mic.app.gastosdiarios_clasico.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Records what the user does: a screen view when built, events through setTracker.
 * Stand-in for the Google Analytics client (not available here): each hit is written to the log.
 */
public class SetAnalytics {

    private static final String TAG = "Analytics";

    private final String screenName;

    public SetAnalytics(Context context, Activity activity, String screenName) {
        this.screenName = screenName;
        Log.i(TAG, "screen view: " + screenName);
    }

    public void setTracker(String action, String category) {
        Log.i(TAG, "event: category=" + category + " action=" + action + " screen=" + screenName);
    }
}
