/*
 * Entry point for a Dropbox upload or download. With a stored token, it builds a client and starts
 * the task at once. Without one, it saves the action and file details to preferences and opens
 * ActivityLogin, which reads them back after sign-in and runs the same task.
 */
package mic.app.gastosdiarios_clasico.dropbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.DropboxFolderRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;

import java.io.File;

import mic.app.gastosdiarios_clasico.utils.Function;

public class DropboxV2 {

    private static final String ACCESS_TOKEN = "ACCESS_KEY";
    private static final int UPLOAD_FILE = 0;
    private static final int DOWNLOAD_FILE = 1;
    private static SharedPreferences preferences;

    /**
     * action must be 0 for upload or 1 for download; with a token, any other value starts nothing.
     */
    public DropboxV2(Context context, Activity activity, int action, File savedFile, String saveName) {
        Function func = new Function(context);
        preferences = func.getSharedPreferences();

        String token = preferences.getString(ACCESS_TOKEN, null);
        if (token == null) {
            // Execute Activity Login
            saveFileData(action, savedFile, saveName);
            activity.startActivity(new Intent(activity, ActivityLogin.class));
        } else {
            DbxClientV2 client = getClient();
            switch (action) {
                case UPLOAD_FILE:
                    new UploadFile(context, client, savedFile).execute();
                    break;

                case DOWNLOAD_FILE:
                    new DownloadFile(context, activity, client, savedFile, saveName).execute();
                    break;
            }
        }
    }

    /**
     * saveName is stored as both the upload and the download name, since only one of them applies
     * per action. savedFile keeps only its name, because ActivityLogin rebuilds the download
     * target under the app folder and looks for uploads under its temp/ folder.
     */
    private void saveFileData(int dropboxAction, File savedFile, String saveName) {
        preferences.edit().putInt("dropbox_action", dropboxAction).apply();
        preferences.edit().putString("file_upload", saveName).apply();
        preferences.edit().putString("file_download", saveName).apply();
        preferences.edit().putString("file_output", savedFile.getName()).apply();
    }

    /**
     * Reads the token from the static preferences set by the constructor.
     */
    private static DbxClientV2 getClient() {
        String token = preferences.getString(ACCESS_TOKEN, null);
        DbxRequestConfig config = new DbxRequestConfig("dropbox", "en_US", DropboxFolderRequestor.orElse(StandardHttpRequestor.INSTANCE));
        return new DbxClientV2(config, token);
    }
}
