// Stand-in for com.google.android.gms.drive.DriveContents (Google Play services Drive API): what
// is written to getOutputStream() is kept until it is committed to a file of the local "My Drive";
// contents opened to read give the file through getInputStream().
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {

    private final File file;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private InputStream input;

    DriveContents(File file) {
        this.file = file;
    }

    /**
     * Contents that read the file, or null if it cannot be opened.
     */
    static DriveContents read(File file) {
        DriveContents contents = new DriveContents(file);
        try {
            contents.input = new FileInputStream(file);
            return contents;
        } catch (IOException e) {
            return null;
        }
    }

    public InputStream getInputStream() {
        return input;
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
