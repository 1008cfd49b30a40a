/*
 * Uploads a local file to Google Drive once the Drive client connects, into a folder at the Drive
 * root named by R.string.app_folder. onConnected reads the file settings and starts a chain of
 * asynchronous Drive calls, each one started from the result callback of the one before. The chain
 * finds or creates the folder, looks inside it for a file with the same title, then either
 * overwrites that file or creates a new one. Both write paths copy the local bytes through
 * uploadOutputStream and attach the metadata from createMetadata, and each outcome ends in
 * updateMessage.
 */
package mic.app.gastosdiarios_clasico.drive;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Function;

public class UploadToDrive extends GoogleDriveApi {

    private static final String TAG = "GastosDiarios";

    private String fileName;
    private String fileSource;
    /**
     * MIME type that createMetadata sets on the Drive file; it defaults to "text/plain" when the
     * preference is missing.
     */
    private String mimeType;

    private TextView textMessage;
    private Button buttonClose;
    /**
     * These views are assigned in onConnected before searchFolderOnRoot starts the first Drive
     * call, so every callback that reaches updateMessage finds them set.
     */
    private ProgressBar progressAction;

    /**
     * While this is false, each updateMessage call hides the progress bar and shows the close
     * button.
     */
    private boolean update = false;

    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);
        // The layout is set only after the connection succeeds, so the views looked up below exist
        // only from here on.
        setContentView(R.layout.dialog_connection_drive);
        Function func = new Function(this);

        SharedPreferences preferences = func.getSharedPreferences();

        // fileName is the title used on Drive, while fileSource is the device path that
        // uploadOutputStream opens; both default to "database.db".
        fileName = preferences.getString("file_drive", "database.db");
        fileSource = preferences.getString("file_device", "database.db");
        mimeType = preferences.getString("file_mime_type", "text/plain");

        progressAction = findViewById(R.id.progressAction);
        textMessage = findViewById(R.id.textMessage);
        buttonClose = findViewById(R.id.buttonClose);

        // The close button is not offered while the upload runs; updateMessage reveals it with the
        // result, and pressing it finishes the activity.
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(view -> {
            finish();
        });
        // Starts the asynchronous chain, so onConnected returns before any Drive work has been
        // done.
        searchFolderOnRoot(func.getstr(R.string.app_folder));
    }

    /**
     * Queries the root's children by exact title and takes the first match that is a folder and
     * not trashed. A trashed folder or a plain file with the same title is skipped, so if only
     * those exist a new folder is created beside them.
     */
    private void searchFolderOnRoot(final String folder_name) {
        final DriveFolder rootFolder = Drive.DriveApi.getRootFolder(getGoogleApiClient());

        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, folder_name))
                .build();

        rootFolder.queryChildren(getGoogleApiClient(), query).setResultCallback(
                new ResultCallback<DriveApi.MetadataBufferResult>() {
                    @Override
                    public void onResult(DriveApi.MetadataBufferResult result) {
                        // A failed query ends the chain with message_drive_03, and no folder is
                        // created.
                        if (!result.getStatus().isSuccess()) {
                            updateMessage(R.string.message_drive_03);
                            return;
                        }

                        boolean exist = false;
                        DriveId folderId = null;

                        MetadataBuffer metadataBuffer = result.getMetadataBuffer();
                        for (int i = 0; i < metadataBuffer.getCount(); i++) {
                            Metadata item = metadataBuffer.get(i);
                            if (item.isFolder() && !item.isTrashed()) {
                                folderId = item.getDriveId();
                                exist = true;
                                break;
                            }
                        }

                        if (exist) {
                            searchFileOnFolder(folderId);
                        } else {
                            createFolder(folder_name, rootFolder);
                        }
                    }
                });
    }

    /**
     * Creates the app folder at the root and on success goes straight to newFileInFolder without
     * searching, since a folder created just now holds no file yet. On failure the chain stops
     * with message_drive_04.
     */
    private void createFolder(String folder_name, DriveFolder rootFolder) {
        Log.i(TAG, "Folder doesn't exist, App will create the Folder");
        MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder().setTitle(folder_name).build();

        rootFolder.createFolder(getGoogleApiClient(), metadataChangeSet).setResultCallback(
                new ResultCallback<DriveFolder.DriveFolderResult>() {
                    @Override
                    public void onResult(DriveFolder.DriveFolderResult result) {
                        if (!result.getStatus().isSuccess()) {
                            updateMessage(R.string.message_drive_04);
                            return;
                        }

                        DriveFolder folder = result.getDriveFolder();
                        newFileInFolder(folder.getDriveId());
                    }
                });
    }

    /**
     * Searches the app folder for children titled fileName and overwrites the first one that is
     * not trashed. If there is no such child, a new file is created. Unlike the folder search, the
     * item is not checked for being a folder.
     */
    private void searchFileOnFolder(final DriveId folderId) {
        Log.i(TAG, "Folder exist, App will create a File inside");
        DriveFolder folder = Drive.DriveApi.getFolder(getGoogleApiClient(), folderId);

        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, fileName))
                .build();

        folder.queryChildren(getGoogleApiClient(), query).setResultCallback(
                new ResultCallback<DriveApi.MetadataBufferResult>() {
                    @Override
                    public void onResult(DriveApi.MetadataBufferResult result) {
                        // message_drive_05 ends the chain without writing anything.
                        if (!result.getStatus().isSuccess()) {
                            updateMessage(R.string.message_drive_05);
                            return;
                        }

                        boolean exist = false;
                        DriveId fileId = null;

                        MetadataBuffer metadataBuffer = result.getMetadataBuffer();
                        for (int i = 0; i < metadataBuffer.getCount(); i++) {
                            Metadata item = metadataBuffer.get(i);
                            if (!item.isTrashed()) {
                                fileId = item.getDriveId();
                                exist = true;
                                break;
                            }
                        }

                        if (exist) {
                            overwriteFileInFolder(fileId);
                        } else {
                            newFileInFolder(folderId);
                        }
                    }
                });
    }

    /**
     * Asks Drive for empty contents, fills them from the local file, then creates the file in the
     * folder with those contents and the metadata. The messages are 06 when no contents are
     * obtained, 09 when the local file cannot be read, 08 when creation fails, and 10 on success.
     */
    private void newFileInFolder(final DriveId folderId) {
        Log.i(TAG, "File doesn't exist, App will create the file");
        Drive.DriveApi.newDriveContents(getGoogleApiClient()).setResultCallback(
                new ResultCallback<DriveApi.DriveContentsResult>() {
                    @Override
                    public void onResult(DriveApi.DriveContentsResult result) {
                        if (!result.getStatus().isSuccess()) {
                            updateMessage(R.string.message_drive_06);
                            return;
                        }

                        OutputStream oos = result.getDriveContents().getOutputStream();
                        // The bytes are written before createFile, so the file appears on Drive
                        // already holding its data. If the copy fails, createFile is never called
                        // and no file is made.
                        if (uploadOutputStream(oos)) {
                            DriveFolder folder = Drive.DriveApi.getFolder(getGoogleApiClient(), folderId);
                            folder.createFile(getGoogleApiClient(), createMetadata(fileName), result.getDriveContents()).setResultCallback(
                                    new ResultCallback<DriveFolder.DriveFileResult>() {
                                        @Override
                                        public void onResult(DriveFolder.DriveFileResult result) {
                                            if (!result.getStatus().isSuccess()) {
                                                updateMessage(R.string.message_drive_08);
                                            } else {
                                                updateMessage(R.string.message_drive_10);
                                            }
                                        }
                                    });
                        } else {
                            updateMessage(R.string.message_drive_09);
                        }
                    }
                });
    }

    /**
     * Opens the found Drive file write-only, writes the local bytes into it, then commits them
     * together with the same metadata, which sets the title and MIME type again and stars the
     * file. Message 07 means opening failed; otherwise the outcomes are the same 09, 08 and 10 as
     * in newFileInFolder.
     */
    private void overwriteFileInFolder(final DriveId fileId) {
        Log.i(TAG, "File exist, App will update the file");
        DriveFile fileDrive = Drive.DriveApi.getFile(getGoogleApiClient(), fileId);

        fileDrive.open(getGoogleApiClient(), DriveFile.MODE_WRITE_ONLY, null).setResultCallback(
                new ResultCallback<DriveApi.DriveContentsResult>() {
                    @Override
                    public void onResult(DriveApi.DriveContentsResult result) {
                        if (!result.getStatus().isSuccess()) {
                            updateMessage(R.string.message_drive_07);
                            return;
                        }

                        OutputStream oos = result.getDriveContents().getOutputStream();
                        if (uploadOutputStream(oos)) {
                            result.getDriveContents().commit(getGoogleApiClient(), createMetadata(fileName)).setResultCallback(
                                    new ResultCallback<Status>() {
                                        @Override
                                        public void onResult(Status result) {
                                            if (!result.isSuccess()) {
                                                updateMessage(R.string.message_drive_08);
                                            } else {
                                                updateMessage(R.string.message_drive_10);
                                            }
                                        }

                                    });
                        } else {
                            updateMessage(R.string.message_drive_09);
                        }
                    }
                });
    }

    /**
     * Copies the file at fileSource into the given Drive stream in 256-byte chunks; a 600-byte
     * file is read as 256, 256 and 88 bytes before read returns -1. It returns true only when the
     * whole file was copied. A missing file or any read or write error sets message_drive_09 and
     * returns false. Only the input stream is closed here, and the output stream stays open for
     * the caller's createFile or commit.
     */
    private boolean uploadOutputStream(OutputStream oos) {
        boolean result = false;

        File fileSource = new File(this.fileSource);
        try (InputStream stream = new FileInputStream(fileSource)) {
            byte[] buffer = new byte[256];
            for (int readBytes; (readBytes = stream.read(buffer)) != -1; ) {
                oos.write(buffer, 0, readBytes);
            }
            result = true;
        } catch (FileNotFoundException e) {
            updateMessage(R.string.message_drive_09);
            Log.i(TAG, e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            updateMessage(R.string.message_drive_09);
            Log.i(TAG, e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The parameter hides the field of the same name, but both callers pass that field, so the
     * Drive title always equals fileName.
     */
    private MetadataChangeSet createMetadata(String fileName) {
        return new MetadataChangeSet.Builder()
                .setTitle(fileName)
                .setMimeType(mimeType)
                .setStarred(true)
                .build();
    }

    /**
     * Shows the given string resource as the result text. Each call replaces the previous text, so
     * when both uploadOutputStream and its caller report message_drive_09, the user sees that
     * message once.
     */
    private void updateMessage(int message) {
        textMessage.setText(message);

        if (!update) {
            buttonClose.setVisibility(View.VISIBLE);
            progressAction.setVisibility(View.GONE);
        } else {
            update = true;
        }
    }
}
