// Stand-in for com.google.android.gms.drive.DriveContents (Google Play services Drive API): what
// is written to getOutputStream() is kept until it is committed to a file of the local "My Drive".
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DriveContents {

    private final File file;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    DriveContents(File file) {
        this.file = file;
    }

    public OutputStream getOutputStream() {
        return data;
    }

    /**
     * Replaces the file's content with what was written, and renames it to a new title.
     */
    public PendingResult<Status> commit(GoogleApiClient client, MetadataChangeSet changeSet) {
        File target = file;
        if (changeSet != null && changeSet.title != null) {
            target = new File(file.getParentFile(), changeSet.title);
            if (!target.equals(file) && (target.exists() || !file.renameTo(target))) {
                return new PendingResult<>(Status.RESULT_INTERNAL_ERROR);
            }
        }
        return new PendingResult<>(writeTo(target) ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR);
    }

    boolean writeTo(File target) {
        try (OutputStream out = new FileOutputStream(target)) {
            data.writeTo(out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
