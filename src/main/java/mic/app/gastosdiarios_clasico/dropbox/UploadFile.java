/*
 * Uploads a local file to Dropbox on an AsyncTask, with a progress dialog that the constructor
 * builds and shows. doInBackground streams the file into the app folder in overwrite mode. On
 * failure it keeps an error message, and for token errors it clears the stored Dropbox
 * credentials. onPostExecute swaps the progress bar for the result text and reveals the close
 * button. That button dismisses the dialog through onCancelled and finishes ActivityLogin if it is
 * still open.
 */
package mic.app.gastosdiarios_clasico.dropbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Function;

/**
 * Uploads file into dropboxDir + file name on a background thread, replacing a file of that name.
 */
public class UploadFile extends AsyncTask<Void, Long, Boolean> {

    /**
     * Key of the shared preference that clearKeyToken removes.
     */
    private final static String ACCESS_TOKEN = "ACCESS_KEY";

    private DbxClientV2 client;
    private Dialog dlgProgress;
    private TextView textMessage;
    private Button buttonClose;
    private ProgressBar progressAction;

    private File file;
    private String message;
    private Function func;
    private String dropboxDir;

    public UploadFile(Context context, DbxClientV2 client, File file) {
        this.client = client;
        this.file = file;
        this.func = new Function(context);
        // Leading and trailing slashes, so doInBackground can append the file name directly.
        this.dropboxDir = "/" + func.getstr(R.string.app_folder) + "/";

        dlgProgress = new Dialog(context);
        dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgProgress.setContentView(R.layout.dialog_connection_dropbox);

        progressAction = dlgProgress.findViewById(R.id.progressAction);
        textMessage = dlgProgress.findViewById(R.id.textMessage);
        textMessage.setText(R.string.message_dropbox_01);

        buttonClose = dlgProgress.findViewById(R.id.buttonClose);
        // Hidden until onPostExecute, so the dialog has no close button while the upload runs.
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses the dialog and finishes ActivityLogin.
                onCancelled();
            }
        });
        dlgProgress.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // try-with-resources closes the stream whether the upload returns or throws.
        try (InputStream inputStream = new FileInputStream(file)) {
            // For example, the file ".../backup.db" goes to "/<app_folder>/backup.db".
            client.files().uploadBuilder(dropboxDir + file.getName())
                    .withMode(WriteMode.OVERWRITE)
                    .uploadAndFinish(inputStream);
            return true;
        } catch (IOException | DbxException e) {
            // Set only on failure and read by onPostExecute, which runs after this method returns.
            message = func.getstr(R.string.message_dropbox_05) + "\n" + e.getMessage();
            // Either text in the error means a token problem; the dropbox pref is reset to 0 and
            // the stored token removed.
            if (message.contains("token is malformed")) clearKeyToken();
            if (message.contains("oauth2-access-token")) clearKeyToken();
            e.printStackTrace();
        }
        // Reached only after a caught exception.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            textMessage.setText(func.getstr(R.string.message_dropbox_07));
        } else {
            textMessage.setText(message);
        }
        // Both outcomes end with the bar hidden and the close button shown.
        buttonClose.setVisibility(View.VISIBLE);
        progressAction.setVisibility(View.GONE);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dlgProgress.dismiss();

        // Kill Activity Login
        killActivityLogin();
    }

    /**
     * getInstance() is null when the upload was started directly from DropboxV2 with a stored
     * token.
     */
    private void killActivityLogin() {
        Activity activity = ActivityLogin.getInstance();
        if (activity != null) {
            activity.finish();
        }
    }

    private void clearKeyToken() {
        SharedPreferences preferences = func.getSharedPreferences();
        // Two separate edits, each applied on its own.
        preferences.edit().putInt("dropbox", 0).apply();
        preferences.edit().remove(ACCESS_TOKEN).apply();
    }
}
