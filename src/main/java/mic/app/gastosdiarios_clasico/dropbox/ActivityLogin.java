/*
 * Dropbox sign-in screen that, once a token arrives, carries out an upload or download saved in
 * preferences before it opened. onCreate starts the OAuth flow. Each onResume reads the token and
 * stores or clears it in preferences, then either runs the saved action once or, after repeated
 * resumes without a token, shows an error dialog. The tasks get a client built from the stored
 * token, and a static reference to the live instance lets DownloadFile close this screen when it
 * ends.
 */
package mic.app.gastosdiarios_clasico.dropbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.http.DropboxFolderRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;

import java.io.File;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class ActivityLogin extends Activity {

    /**
     * Preference key for the token; DownloadFile, DropboxV2 and this class use the same key to
     * share it.
     */
    private static final String ACCESS_TOKEN = "ACCESS_KEY";
    private static final int UPLOAD_FILE = 0;
    /**
     * These codes must match the values DropboxV2 writes under "dropbox_action".
     */
    private static final int DOWNLOAD_FILE = 1;

    /**
     * Static so that the static getClient can read the token; it is set in onCreate, so getClient
     * works only after that.
     */
    private static SharedPreferences preferences;
    /**
     * Current instance, returned by getInstance and cleared in onDestroy.
     */
    private static Activity activityLogin;
    private Function func;
    private int counterIntents = 0;
    private boolean actionDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activityLogin = this;

        func = new Function(this);
        preferences = func.getSharedPreferences();

        Theme appTheme = new Theme(this, this.getWindow().getDecorView().findViewById(android.R.id.content));
        appTheme.setLayoutMain(R.id.layoutMain);

        // Opens the Dropbox authorization outside this activity; the result is read in onResume
        // through Auth.getOAuth2Token when the user comes back.
        Auth.startOAuth2Authentication(getApplicationContext(), "DROPBOX_APP_KEY");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs straight after onCreate, before authentication finishes. Each
        // getAccessToken call raises counterIntents, so the first resume without a token (count 1)
        // is ignored. The second one (count 2) shows the error dialog. The saved action runs on the
        // first resume with a token only, so coming back to this screen does not start it again.
        if (getAccessToken() != null) {
            if (!actionDone) {
                actionDone = true;
                doActions();
            }
        } else {
            if (counterIntents >= 2) {
                dialogErrorGettingToken();
            }
        }
    }

    /**
     * Reads the token from the Dropbox auth result and mirrors it in preferences. With a token,
     * the "dropbox" flag becomes 1 and the token is stored; without one, the flag becomes 0 and
     * any stored token is removed. Each call counts one attempt in counterIntents, so it must run
     * once per resume for the count in onResume to hold.
     */
    private String getAccessToken() {
        String accessToken = Auth.getOAuth2Token();
        counterIntents++;

        if (accessToken != null) {
            preferences.edit().putInt("dropbox", 1).apply();
            preferences.edit().putString(ACCESS_TOKEN, accessToken).apply();
        } else {
            preferences.edit().putInt("dropbox", 0).apply();
            preferences.edit().remove(ACCESS_TOKEN).apply();
        }

        return accessToken;
    }

    /**
     * Runs the action saved under "dropbox_action". With no saved action, the default 3 matches
     * neither code, so only the success dialog is shown.
     */
    private void doActions() {
        int action = preferences.getInt("dropbox_action", 3);

        switch (action) {
            case UPLOAD_FILE:
                String fileUpload = preferences.getString("file_upload", null);
                // FileShare writes the file to send under temp/.
                new UploadFile(this, getClient(), getFile("temp/" + fileUpload)).execute();
                break;
            case DOWNLOAD_FILE:
                String fileDownload = preferences.getString("file_download", null);
                String fileOutput = preferences.getString("file_output", null);

                File appDirectory = func.createAppDirectory();
                // When the app directory cannot be made, no download starts, no dialog appears and
                // the screen stays open.
                if (func.existAppDirectory(appDirectory)) {
                    new DownloadFile(this, this, getClient(), getFile(fileOutput), fileDownload).execute();
                }
                break;
            default:
                dialogSuccess();
                break;
        }
    }

    /**
     * Builds a client from the stored token, so it must run after getAccessToken has saved one.
     */
    private static DbxClientV2 getClient() {
        String token = preferences.getString(ACCESS_TOKEN, null);
        DbxRequestConfig config = new DbxRequestConfig("dropbox", "en_US", DropboxFolderRequestor.orElse(StandardHttpRequestor.INSTANCE));
        return new DbxClientV2(config, token);
    }

    /**
     * Resolves a name under the app folder on external storage; "temp/a.db" becomes <external
     * storage>/<app_folder>/temp/a.db.
     */
    private File getFile(String fileName) {
        File sdCard = Environment.getExternalStorageDirectory();
        return new File(sdCard, "/" + func.getstr(R.string.app_folder) + "/"+ fileName);
    }

    private void dialogSuccess() {
        // No dialog is built for an activity that is already finishing.
        if (!isFinishing()) {

            // Generate Dialog
            final Dialog dlg = new Dialog(this);
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlg.setContentView(R.layout.dialog_information);

            Theme appTheme = new Theme(this, dlg.getWindow().getDecorView().findViewById(android.R.id.content));
            appTheme.setTitleDialog(R.id.titleDialog);
            appTheme.setDialogLayout(R.id.layoutMain);
            appTheme.setDialogRelativeLayout(R.id.relativeLayoutMain);

            TextView textLine1 = appTheme.setTextDialog(R.id.textLine1);
            TextView textLine2 = appTheme.setTextDialog(R.id.textLine2);

            textLine1.setText(R.string.message_drive_01);
            textLine2.setVisibility(View.GONE);

            // Controls Dialog
            Button buttonClose = appTheme.setButtonDialog(R.id.buttonOk);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismiss Dialog
                    dlg.dismiss();
                    finish();
                }
            });

            dlg.show();
        }
    }

    private void dialogErrorGettingToken() {
        if (!isFinishing()) {
            // Generate Dialog
            final Dialog dlg = new Dialog(this);
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlg.setContentView(R.layout.dialog_attention);

            Theme appTheme = new Theme(this, dlg.getWindow().getDecorView().findViewById(android.R.id.content));
            appTheme.setTitleDialog(R.id.titleDialog);
            appTheme.setDialogLayout(R.id.layoutMain);
            appTheme.setDialogRelativeLayout(R.id.relativeLayoutMain);

            TextView textLine1 = appTheme.setTextDialog(R.id.textLine1);
            TextView textLine2 = appTheme.setTextDialog(R.id.textLine2);

            textLine1.setText(R.string.message_dropbox_03);
            textLine2.setVisibility(View.GONE);

            // The token is cleared before the dialog shows, so the next Dropbox action through
            // DropboxV2 finds no token and opens sign-in again.
            clearKeyToken();

            // Controls Dialog
            Button buttonClose = appTheme.setButtonDialog(R.id.buttonOk);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismiss Dialog
                    dlg.dismiss();
                    finish();
                }
            });

            dlg.show();
        }
    }

    @Override
    protected void onDestroy() {
        // The reference is cleared only if it still points to this instance, so a newer
        // ActivityLogin that has already replaced it is kept.
        if (activityLogin == this) {
            activityLogin = null;
        }
        super.onDestroy();
    }

    /**
     * Returns null when no instance is alive, so callers must check.
     */
    public static Activity getInstance() {
        return activityLogin;
    }

    /**
     * Does the same clearing as getAccessToken's no-token branch, through a fresh preferences
     * lookup.
     */
    private void clearKeyToken() {
        SharedPreferences preferences = func.getSharedPreferences();
        preferences.edit().putInt("dropbox", 0).apply();
        preferences.edit().remove(ACCESS_TOKEN).apply();
    }
}
