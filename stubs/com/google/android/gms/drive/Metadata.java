// Stand-in for com.google.android.gms.drive.Metadata (Google Play services Drive API): what a
// query tells of one file or folder of the local "My Drive".
package com.google.android.gms.drive;

import java.io.File;

public class Metadata {

    private final File file;
    private final boolean trashed;

    Metadata(File file, boolean trashed) {
        this.file = file;
        this.trashed = trashed;
    }

    public boolean isFolder() {
        return file.isDirectory();
    }

    public boolean isTrashed() {
        return trashed;
    }

    public DriveId getDriveId() {
        return new DriveId(file);
    }
}
