package mic.app.gastosdiarios_clasico.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Start screen of the application. When the protection is on (prefs protection, password set in
 * FragmentSettings.optionPassword) it asks for the password before ActivityMain opens. ActivityMain
 * finishes this activity through getInstance() once it has started.
 */
public class ActivityPassword extends Activity {

    private static Activity activityPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityPassword = this;

        Function func = new Function(this);
        final SharedPreferences preferences = func.getSharedPreferences();

        // Without protection the application opens straight away
        if (!func.isPasswordEnabled()) {
            startMain();
            return;
        }

        setContentView(R.layout.activity_password);
        Theme appTheme = new Theme(this, getWindow().getDecorView().findViewById(android.R.id.content));
        appTheme.setLayoutMain(R.id.layoutMain);
        appTheme.setTextNormal(R.id.text1);
        final TextView textWrong = appTheme.setTextNormal(R.id.textWrong);
        final EditText editPassword = appTheme.setEditText(R.id.editPassword);
        Button buttonOk = appTheme.setButtonNormal(R.id.buttonOk);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editPassword.getText().toString().equals(preferences.getString("password", ""))) {
                    startMain();
                } else {
                    editPassword.setText("");
                    textWrong.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drop the static reference, unless a newer instance has set it
        if (activityPassword == this) {
            activityPassword = null;
        }
        super.onDestroy();
    }

    private void startMain() {
        startActivity(new Intent(this, ActivityMain.class));
    }

    public static Activity getInstance() {
        return activityPassword;
    }
}
