package mic.app.gastosdiarios_clasico.activities;

import android.app.Activity;
import android.os.Bundle;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.graphics.ViewGraphics;

/**
 * Shows the graph of a report. ViewGraphics reads the prefs title_graph and type_graph, which the
 * caller writes before starting this activity.
 */
public class ActivityGraph extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ViewGraphics(this, this));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reports open this screen with left_in/left_out
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }
}
