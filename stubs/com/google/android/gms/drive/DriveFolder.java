// Stand-in for com.google.android.gms.drive.DriveFolder (Google Play services Drive API): a folder
// of the local "My Drive" (see Drive). Its trashed children lie in its subfolder ".trash".
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps each folder call to file work on its directory: queries list the directory and its trash
 * subfolder, and creation makes the child named by the change set's title.
 */
public class DriveFolder {

    static final String TRASH = ".trash";

    public static class DriveFolderResult implements Result {

        private final DriveFolder folder;

        DriveFolderResult(DriveFolder folder) {
            this.folder = folder;
        }

        @Override
        public Status getStatus() {
            return folder != null ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR;
        }

        public DriveFolder getDriveFolder() {
            return folder;
        }
    }

    public static class DriveFileResult implements Result {

        private final Status status;

        DriveFileResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    private final File folder;

    DriveFolder(File folder) {
        this.folder = folder;
    }

    public DriveId getDriveId() {
        return new DriveId(folder);
    }

    /**
     * The children, trashed ones included, whose title the query matches.
     */
    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        List<Metadata> items = new ArrayList<>();
        File[] children = folder.listFiles();
        if (children == null) {
            return new PendingResult<>(new DriveApi.MetadataBufferResult(Status.RESULT_INTERNAL_ERROR, new MetadataBuffer(items)));
        }
        for (File child : children) {
            if (!child.getName().equals(TRASH) && query.matches(child.getName())) {
                items.add(new Metadata(child, false));
            }
        }
        File[] trashed = new File(folder, TRASH).listFiles();
        if (trashed != null) {
            for (File child : trashed) {
                if (query.matches(child.getName())) {
                    items.add(new Metadata(child, true));
                }
            }
        }
        return new PendingResult<>(new DriveApi.MetadataBufferResult(Status.RESULT_SUCCESS, new MetadataBuffer(items)));
    }

    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
        File child = new File(folder, changeSet.title);
        return new PendingResult<>(new DriveFolderResult(child.mkdir() ? new DriveFolder(child) : null));
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        File child = new File(folder, changeSet.title);
        // Creation fails when the title already names a child here, as mkdir does for folders,
        // whereas real Drive allows several items with one title in a folder.
        boolean created = !child.exists() && contents.writeTo(child);
        return new PendingResult<>(new DriveFileResult(created ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR));
    }
}
