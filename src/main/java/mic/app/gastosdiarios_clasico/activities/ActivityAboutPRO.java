package mic.app.gastosdiarios_clasico.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.fragments.FragmentAboutPRO;

/**
 * About PRO screen opened from the settings: it only shows FragmentAboutPRO.
 */
public class ActivityAboutPRO extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        // On a restart the fragment manager restores the fragment itself
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, new FragmentAboutPRO()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The settings open this screen with left_in/left_out
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }
}
