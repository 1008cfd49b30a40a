/*
 * Downloads one file from the app's Dropbox folder to a local file on a background thread, then
 * offers to import it as the app's database. The constructor builds and shows a progress dialog,
 * so the task must be created on the UI thread. doInBackground fetches the metadata and streams
 * the file, and onPostExecute reports the result and asks about importing. Importing copies the
 * downloaded file over the database file, and closing the progress dialog also finishes
 * ActivityLogin when one is alive.
 */
package mic.app.gastosdiarios_clasico.dropbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;

public class DownloadFile extends AsyncTask<Void, Long, Boolean> {

    private final static String ACCESS_TOKEN = "ACCESS_KEY";

    private DbxClientV2 client;
    private Context context;
    private Activity activity;
    private Dialog dlgProgress;
    private TextView textMessage;
    private Button buttonClose;
    private ProgressBar progressAction;

    private File fileOutput;
    private String fileName;
    /**
     * Error text built in doInBackground and shown by onPostExecute; it stays null when the app
     * directory is missing.
     */
    private String message;
    private Function func;
    /**
     * Remote folder path, "/" + app folder name + "/", put before fileName.
     */
    private String dropboxDir;

    public DownloadFile(Context context, Activity activity, DbxClientV2 client, File fileOutput, String fileName) {
        this.context = context;
        this.activity = activity;
        this.client = client;
        this.fileOutput = fileOutput;
        this.fileName = fileName;
        this.func = new Function(context);
        this.dropboxDir = "/" + func.getstr(R.string.app_folder) + "/";

        dlgProgress = new Dialog(context);
        dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgProgress.setContentView(R.layout.dialog_connection_dropbox);

        progressAction = dlgProgress.findViewById(R.id.progressAction);
        textMessage = dlgProgress.findViewById(R.id.textMessage);
        textMessage.setText(R.string.message_dropbox_02);

        buttonClose = dlgProgress.findViewById(R.id.buttonClose);
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button calls onCancelled directly and is shown only after onPostExecute, so
                // it just closes the dialog and the login screen.
                onCancelled();
            }
        });
        dlgProgress.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File appDirectory = func.createAppDirectory();
        if (func.existAppDirectory(appDirectory)) {

            try {
                // With fileName "backup.db", the request path is "/<app_folder>/backup.db".
                Metadata metadata = client.files().getMetadata(dropboxDir + fileName);

                if (metadata != null) {
                    try (OutputStream outputStream = new FileOutputStream(fileOutput)) {
                        // The download uses the lower-case path from the metadata. If the metadata
                        // is null, nothing is written, yet the task still returns true.
                        client.files().download(metadata.getPathLower()).download(outputStream);
                    }
                }
                return true;
            } catch (IOException | DbxException e) {
                // The text is matched below to spot token errors. On a match, the token and the
                // "dropbox" flag are cleared so the next attempt signs in again.
                message = func.getstr(R.string.message_dropbox_04) + "\n" + e.getMessage();
                if (message.contains("token is malformed")) clearKeyToken();
                if (message.contains("oauth2-access-token")) clearKeyToken();
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            textMessage.setText(func.getstr(R.string.message_dropbox_06));
            dialogConfirm();
        } else {
            textMessage.setText(message);
        }
        // Both branches end here, showing the close button and hiding the progress bar.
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
     * Asks whether to import and is skipped when the activity is finishing. On yes, it copies
     * fileOutput over the database file named "database" and reports the result in the progress
     * dialog, which stays open behind it.
     */
    private void dialogConfirm() {
        CustomDialog customDialog = new CustomDialog(context, activity);
        if (!activity.isFinishing()) {
            final Dialog dlg = customDialog.buildDialog(R.layout.dialog_confirm);
            TextView text = customDialog.setTextDialog(R.id.textBody);
            Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

            text.setText(func.getstr(R.string.message_question_04));
            buttonOk.setText(func.getstr(R.string.button_yes));
            buttonCancel.setText(func.getstr(R.string.button_no));

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismiss Dialog
                    dlg.dismiss();

                    // Import Database
                    File currentDB = context.getDatabasePath("database");
                    if (copyFile(fileOutput, currentDB)) {
                        textMessage.setText(func.getstr(R.string.message_information_02));
                    } else {
                        textMessage.setText(func.getstr(R.string.message_attention_04));
                    }
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismiss Dialog
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    /**
     * Copies src to dst through file channels, creating dst if it is missing. FileOutputStream
     * truncates an existing dst, so no old bytes remain past the new length. Writability is
     * checked on the external storage root, not on dst. Any exception returns false and shows its
     * message in a toast.
     */
    public boolean copyFile(File src, File dst) {
        boolean result = true;
        try {
            File sd = Environment.getExternalStorageDirectory();
            if (sd.canWrite()) {
                if (!dst.exists()) {
                    dst.createNewFile();
                }

                try (FileChannel src_channel = new FileInputStream(src).getChannel();
                     FileChannel dst_channel = new FileOutputStream(dst).getChannel()) {
                    // Transfers from position 0, asking for the full size of src.
                    dst_channel.transferFrom(src_channel, 0, src_channel.size());
                }
            } else {
                result = false;
                textMessage.setText(func.getstr(R.string.message_attention_07));
            }
        } catch (Exception e) {
            result = false;
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Finishes the login screen if it is still alive, and does nothing when getInstance returns
     * null.
     */
    private void killActivityLogin() {
        Activity activity = ActivityLogin.getInstance();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Uses the same keys as ActivityLogin, so both classes see the cleared token.
     */
    private void clearKeyToken() {
        SharedPreferences preferences = func.getSharedPreferences();
        preferences.edit().putInt("dropbox", 0).apply();
        preferences.edit().remove(ACCESS_TOKEN).apply();
    }
}
