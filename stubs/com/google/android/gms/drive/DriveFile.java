// Stand-in for com.google.android.gms.drive.DriveFile (Google Play services Drive API): a file of
// the local "My Drive" (see Drive).
package com.google.android.gms.drive;

import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.io.File;

public class DriveFile {

    public static final int MODE_READ_ONLY = ParcelFileDescriptor.MODE_READ_ONLY;
    public static final int MODE_WRITE_ONLY = ParcelFileDescriptor.MODE_WRITE_ONLY;

    public interface DownloadProgressListener {

        void onProgress(long bytesDownloaded, long bytesExpected);
    }

    private final File file;

    DriveFile(File file) {
        this.file = file;
    }

    /**
     * MODE_READ_ONLY: the contents read the file (none if it cannot be read). MODE_WRITE_ONLY: the
     * contents start empty and replace the file's on commit.
     */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, DownloadProgressListener listener) {
        if (mode == MODE_READ_ONLY) return new PendingResult<>(new DriveApi.DriveContentsResult(DriveContents.read(file)));
        return new PendingResult<>(new DriveApi.DriveContentsResult(new DriveContents(file)));
    }
}
