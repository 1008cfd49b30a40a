// Stand-in for com.google.android.gms.drive.DriveId (Google Play services Drive API): names a
// file or folder of the local "My Drive" by its path.
package com.google.android.gms.drive;

import java.io.File;

public class DriveId {

    final File file;

    DriveId(File file) {
        this.file = file;
    }
}
