/*
 * Once the Drive client connects, finds the first untrashed folder named app_folder under the
 * Drive root, then the first untrashed file database.db inside it. It copies that file to drive.db
 * in the app directory and passes the copy to FileManager.restoreDatabase. The two lookups and the
 * download are asynchronous, so control passes from one result callback to the next: folder
 * search, file search, then download. A failed request or a missing folder or file ends the chain
 * in updateMessage, which shows a message, hides the progress bar and reveals the close button.
 */
package mic.app.gastosdiarios_clasico.drive;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.FileManager;
import mic.app.gastosdiarios_clasico.utils.Function;

/**
 * The Drive row of the backup list: once connected, this finds the backup that UploadToDrive keeps
 * in the folder app_folder under the Drive root, downloads it beside the device backups and
 * offers to restore the database from it.
 */
public class DownloadFromDrive extends GoogleDriveApi {

    /**
     * Title of the backup file looked up inside the app folder.
     */
    private static final String FILE_NAME = "database.db";
    /**
     * Local name of the downloaded copy; each download overwrites the previous one.
     */
    private static final String DOWNLOAD = "drive.db";

    private Function func;
    private TextView textMessage;
    private Button buttonClose;
    private ProgressBar progressAction;

    @Override
    public void onConnected(Bundle connectionHint) {
        // GoogleDriveApi disconnects on pause and connects on resume, so every reconnection sets
        // this layout again and restarts the search from the root.
        super.onConnected(connectionHint);
        setContentView(R.layout.dialog_connection_drive);
        func = new Function(this);

        progressAction = findViewById(R.id.progressAction);
        textMessage = findViewById(R.id.textMessage);
        buttonClose = findViewById(R.id.buttonClose);
        // The close button stays hidden until the chain ends with a message, so the screen can
        // only be closed once a result is shown.
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(view -> {
            finish();
        });
        search(Drive.DriveApi.getRootFolder(getGoogleApiClient()), func.getstr(R.string.app_folder), true);
    }

    /**
     * Looks for the first untrashed folder (isFolder) or file of that title in the folder; the
     * folder found is searched for the backup, the file found is downloaded.
     */
    private void search(DriveFolder folder, String title, final boolean isFolder) {
        // The query matches on the exact title only; whether the result is a folder or a file, and
        // whether it is trashed, is checked on the results.
        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, title))
                .build();

        folder.queryChildren(getGoogleApiClient(), query).setResultCallback(
                new ResultCallback<DriveApi.MetadataBufferResult>() {
                    @Override
                    public void onResult(DriveApi.MetadataBufferResult result) {
                        if (!result.getStatus().isSuccess()) {
                            // A failed query ends the chain at either level, folder or file.
                            updateMessage(R.string.message_drive_05);
                            return;
                        }
                        MetadataBuffer metadataBuffer = result.getMetadataBuffer();
                        for (int i = 0; i < metadataBuffer.getCount(); i++) {
                            Metadata item = metadataBuffer.get(i);
                            // Only the first suitable match counts. For example, a trashed
                            // database.db is skipped and a later untrashed one is taken.
                            if (item.isFolder() == isFolder && !item.isTrashed()) {
                                if (isFolder) {
                                    // This second search is chained from here, so the file is
                                    // looked up only inside the folder that was found.
                                    search(Drive.DriveApi.getFolder(getGoogleApiClient(), item.getDriveId()), FILE_NAME, false);
                                } else {
                                    download(item.getDriveId());
                                }
                                // Returning here stops the loop, so at most one further search or
                                // download starts.
                                return;
                            }
                        }
                        // Reached when no result qualifies, whether the missing item is the folder
                        // or the file.
                        updateMessage(R.string.message_drive_11);
                    }
                });
    }

    private void download(DriveId fileId) {
        DriveFile fileDrive = Drive.DriveApi.getFile(getGoogleApiClient(), fileId);

        fileDrive.open(getGoogleApiClient(), DriveFile.MODE_READ_ONLY, null).setResultCallback(
                new ResultCallback<DriveApi.DriveContentsResult>() {
                    @Override
                    public void onResult(DriveApi.DriveContentsResult result) {
                        // createAppDirectory gives the folder that also holds the device backups;
                        // an existing drive.db there is replaced.
                        File file = new File(func.createAppDirectory(), DOWNLOAD);
                        // copy runs only after a successful open. Both kinds of failure lead to
                        // the same message.
                        if (result.getStatus().isSuccess() && copy(result.getDriveContents().getInputStream(), file)) {
                            updateMessage(R.string.message_drive_12);
                            // Asks, then replaces the database, as for a backup on the device.
                            new FileManager(DownloadFromDrive.this, DownloadFromDrive.this).restoreDatabase(file.getAbsolutePath(), "user");
                        } else {
                            updateMessage(R.string.message_drive_07);
                        }
                    }
                });
    }

    private boolean copy(InputStream stream, File file) {
        // try-with-resources closes both streams, including the Drive input stream passed in, even
        // when the copy fails.
        try (InputStream in = stream; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[256];
            // Copies in 256-byte chunks until read returns -1 at the end of the stream.
            for (int readBytes; (readBytes = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, readBytes);
            }
            return true;
        } catch (IOException e) {
            // On an I/O error a partial drive.db may be left behind, but the caller then shows an
            // error and does not restore from it.
            return false;
        }
    }

    private void updateMessage(int message) {
        // The only place where the chain ends: the message is shown, the close button appears and
        // the spinner is removed.
        textMessage.setText(message);
        buttonClose.setVisibility(View.VISIBLE);
        progressAction.setVisibility(View.GONE);
    }
}
