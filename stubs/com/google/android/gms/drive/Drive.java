// Stand-in for com.google.android.gms.drive.Drive (Google Play services Drive API, no longer
// served): "My Drive" is a local folder, named by the Java system property "drive.folder" or else
// the folder "My Drive" in the app's files dir.
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.io.File;

public class Drive {

    public static final Api API = new Api() {
        @Override
        public boolean canConnect(Context context) {
            File root = myDrive(context);
            return root.isDirectory() || root.mkdirs();
        }
    };

    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");

    public static final DriveApi DriveApi = new DriveApi();

    static File myDrive(Context context) {
        String folder = System.getProperty("drive.folder");
        return folder != null ? new File(folder) : new File(context.getFilesDir(), "My Drive");
    }

    static File myDrive(GoogleApiClient client) {
        return myDrive(client.getContext());
    }
}
