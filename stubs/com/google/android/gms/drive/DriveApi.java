// Stand-in for com.google.android.gms.drive.DriveApi (Google Play services Drive API): the entry
// points to the local "My Drive" (see Drive).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class DriveApi {

    public static class MetadataBufferResult implements Result {

        private final Status status;
        private final MetadataBuffer metadataBuffer;

        MetadataBufferResult(Status status, MetadataBuffer metadataBuffer) {
            this.status = status;
            this.metadataBuffer = metadataBuffer;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public MetadataBuffer getMetadataBuffer() {
            return metadataBuffer;
        }
    }

    public static class DriveContentsResult implements Result {

        private final DriveContents driveContents;

        DriveContentsResult(DriveContents driveContents) {
            this.driveContents = driveContents;
        }

        @Override
        public Status getStatus() {
            return driveContents != null ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR;
        }

        public DriveContents getDriveContents() {
            return driveContents;
        }
    }

    DriveApi() {
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder(Drive.myDrive(client));
    }

    public DriveFolder getFolder(GoogleApiClient client, DriveId id) {
        return new DriveFolder(id.file);
    }

    public DriveFile getFile(GoogleApiClient client, DriveId id) {
        return new DriveFile(id.file);
    }

    /**
     * Contents not yet bound to a file; DriveFolder.createFile writes them into one.
     */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        // The status here is always success, with contents bound to no file, whereas the real call
        // asks the Drive service and can fail.
        return new PendingResult<>(new DriveContentsResult(new DriveContents(null)));
    }
}
