package mic.app.gastosdiarios_clasico.gmail;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.Base64;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.GmailFolderTransport;
import com.google.api.services.gmail.GmailScopes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class GmailApi extends Activity implements EasyPermissions.PermissionCallbacks {

    private static final String TAG = "Gmail";
    private static final String[] SCOPES = {GmailScopes.GMAIL_SEND};
    private static final int REQUEST_ACCOUNT_PICKER = 1000;
    private static final int REQUEST_AUTHORIZATION = 1001;
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    private static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;
    private GoogleAccountCredential credential;
    private String sendTo;
    private String subject;
    private String body;
    private String accountName;
    private String attachment;
    private SharedPreferences preferences;
    private Function func;
    private CustomDialog dialog;
    private boolean isEditSendTo;
    private boolean isEditSubject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new CustomDialog(this, this);
        func = new Function(this);
        preferences = func.getSharedPreferences();
        // Generate credentials
        credential = getGoogleAccountCredential();
        // Get SharedPreferences
        sendTo = preferences.getString("mail_send_to", "");
        subject = preferences.getString("mail_subject", func.getstr(R.string.app_name));
        body = preferences.getString("mail_body", "");
        attachment = preferences.getString("mail_attachment", "");
        isEditSendTo = preferences.getBoolean("mail_edit_send_to", true);
        isEditSubject = preferences.getBoolean("mail_edit_subject", true);
        // Defaults to false, so with no stored settings the mail is sent at once without a dialog.
        // resetProperties() sets it back to true after each send.
        boolean isVisible = preferences.getBoolean("mail_visible", false);
        // Send mail or show dialog send mail
        if (isVisible) {
            dialogSendMail();
        } else {
            sendMail();
        }
    }

    // Dialog send mail.
    private void dialogSendMail() {
        // Skips the dialog when the activity is already finishing, since a window cannot be shown
        // for it then.
        if (!isFinishing()) {
            // View xml layout
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_send_gmail);
            // Initialize the buttons and elements of the mail
            final EditText editSendTo = (EditText) dlg.findViewById(R.id.editSendTo);
            final EditText editSubject = (EditText) dlg.findViewById(R.id.editSubject);
            final EditText editBody = (EditText) dlg.findViewById(R.id.editBody);
            // Fill in the items on the dialog
            editSendTo.setText(sendTo);
            editSubject.setText(subject);
            editBody.setText(body);
            editSendTo.setEnabled(isEditSendTo);
            editSubject.setEnabled(isEditSubject);
            // Buttons to send mail and cancel
            Button buttonSend = dialog.setButtonDialog(R.id.buttonSend);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
            // Disable the button to send the mail initially
            buttonSend.setEnabled(false);
            // Add a Watcher to the body of the mail to enable or disable the send mail button
            editBody.addTextChangedListener(func.getWatcher(editBody, buttonSend));
            // Click to send the mail with the entered values
            buttonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendTo = editSendTo.getText().toString();
                    subject = editSubject.getText().toString();
                    body = editBody.getText().toString();
                    // sendMail() runs before dismiss. Any prompts or progress dialog it opens are
                    // separate windows and stay open when this one closes.
                    sendMail();
                    dlg.dismiss();
                }
            });
            // Click for canceling and closing the activity
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    finish();
                }
            });
            dlg.show();
        }
    }

    // Create instance for authorization
    private GoogleAccountCredential getGoogleAccountCredential() {
        // The only scope is GMAIL_SEND, so the token can send mail and nothing else. The back-off
        // spaces out retries when a token is fetched.
        return GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());
    }

    // Start the function to send mail
    private void sendMail() {
        // Stays true only if every requirement for sending is met
        boolean online = true;
        // All three checks run even after one fails, so several prompts can start at once. Each
        // prompt that succeeds calls sendMail() again, and the task only starts on a pass that
        // finds network, Play Services and an account all present.
        Log.i(TAG, "Start the function sendMail()");
        // Check if the device is connected to the Internet
        if (!isDeviceOnline()) {
            online = false;
            Log.i(TAG, "Device is not online!");
            dialogOffLine();
        }
        // Check if Google Play Services is available
        if (!isGooglePlayServicesAvailable()) {
            online = false;
            Log.i(TAG, "Google Play Services is not available!");
            // A dialog appears only when the error is user-resolvable. Otherwise there is no
            // prompt and no retry.
            getGooglePlayServices();
        }
        // Check if the current user account is available
        if (credential.getSelectedAccountName() == null) {
            online = false;
            Log.i(TAG, "credential.getSelectedAccountName() == null");
            getUserAccount();
        }
        // Send Mail
        if (online) {
            // The task reads the selected account and may fill an empty recipient when it is
            // built, so it must be created only after the checks above have passed.
            new TaskSendGmail(this).execute();
        }
    }

    // Device is offline
    private void dialogOffLine() {
        // View xml layout
        final Dialog dlg = dialog.buildDialog(R.layout.dialog_attention);
        // Initialize the TextView and Button
        TextView text = dialog.setTextDialog(R.id.textLine1);
        Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
        // Fill the item with the information of the dialog
        text.setText(R.string.message_gmail_03);
        // Click to close the mail and the dialog
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                finish();
            }
        });
        dlg.show();
    }

    // Check if Google Play Services is available
    private boolean isGooglePlayServicesAvailable() {
        // Create an instance
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // Check the connection status
        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // state return is ConnectionResult.SUCCESS
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    // Show dialog for Google Play Services
    private void getGooglePlayServices() {
        // Create an instance
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // Check the connection status
        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // State resolved by the user
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            // Google Play Services error
            showErrorDialog(connectionStatusCode);
        }

    }

    // Get default user account
    @AfterPermissionGranted(REQUEST_PERMISSION_GET_ACCOUNTS)
    private void getUserAccount() {
        // When the permission is missing, the request below returns at once. Because the request
        // code matches, EasyPermissions calls this method again through @AfterPermissionGranted
        // once it is granted. On denial only onPermissionsDenied() runs, and it just logs.
        Log.i(TAG, "getUserAccount()");
        if (EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS)) {
            Log.i(TAG, "EasyPermissions.hasPermissions()");
            accountName = preferences.getString("mail_user_account", null);
            Log.i(TAG, "accountName: " + accountName);
            if (accountName != null) {
                Log.i(TAG, "credential.setSelectedAccountName(accountName)");
                credential.setSelectedAccountName(accountName);
                // The pass that called this has already shown the offline or Play Services prompt.
                if (isDeviceOnline() && isGooglePlayServicesAvailable()) sendMail();
            } else {
                Log.i(TAG, "startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);");
                try {
                    startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    // Problem getting or using user data
                    dialogError();
                }
            }
        } else {
            Log.i(TAG, "EasyPermissions.requestPermissions()");
            EasyPermissions.requestPermissions(
                    this,
                    func.getstr(R.string.message_gmail_04),
                    REQUEST_PERMISSION_GET_ACCOUNTS,
                    Manifest.permission.GET_ACCOUNTS);
        }
    }

    // Problem getting or using user data
    private void dialogError() {
        // View xml layout
        final Dialog dlg = dialog.buildDialog(R.layout.dialog_attention);
        // Initialize the TextView and Button
        TextView textLine1 = dialog.setTextDialog(R.id.textLine1);
        TextView textLine2 = dialog.setTextDialog(R.id.textLine2);
        Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
        // Fill the item with the information of the dialog
        textLine1.setText(R.string.message_gmail_05);
        textLine2.setText(R.string.message_attention_12);
        // Click to close the mail
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        dlg.show();
    }

    // Check if the device is connected to the Internet
    private boolean isDeviceOnline() {
        // Check the network status of the device
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Get information from the active network
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Check if the device is connected to the Internet
        return networkInfo != null && networkInfo.isConnected();
    }

    // Override onActivityResult
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult()");
        // requestCode
        switch (requestCode) {
            case REQUEST_ACCOUNT_PICKER:
                Log.i(TAG, "REQUEST_ACCOUNT_PICKER");
                // A cancelled or empty picker result leaves the account unset, and nothing more
                // runs.
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        // Save user's mail
                        saveAccountName(accountName);
                        credential.setSelectedAccountName(accountName);
                        sendMail();
                    }
                }
                break;
            case REQUEST_AUTHORIZATION:
                Log.i(TAG, "REQUEST_AUTHORIZATION");
                if (resultCode == Activity.RESULT_OK) {
                    sendMail();
                } else {
                    finish();
                }
                break;
            case REQUEST_GOOGLE_PLAY_SERVICES:
                Log.i(TAG, "REQUEST_GOOGLE_PLAY_SERVICES");
                // A failed Play Services fix is only logged, and no retry follows.
                if (resultCode != RESULT_OK) {
                    Log.i(TAG, func.getstr(R.string.message_gmail_05));
                } else {
                    sendMail();
                }
                break;
        }
    }

    // Save user's mail
    private void saveAccountName(String accountName) {
        // Passing null removes the key, which getUserAccount() then reads as no stored account.
        preferences.edit().putString("mail_user_account", accountName).apply();
    }

    // Collect the results of the requestPermissions
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(TAG, "onRequestPermissionsResult()");
        // requestPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    // Success of requestPermissions
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        Log.i(TAG, "onPermissionsGranted()");
    }

    // Error of requestPermissions
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        Log.i(TAG, "onPermissionsDenied()");
    }

    // Display Google Play Services available dialog
    void showErrorDialog(int connectionStatusCode) {
        // Create an instance
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // Create dialog
        Dialog dialog = apiAvailability.getErrorDialog(GmailApi.this, connectionStatusCode, REQUEST_GOOGLE_PLAY_SERVICES);
        // Show dialog
        dialog.show();
    }

    // TaskSendGmail AsyncTask
    class TaskSendGmail extends AsyncTask<Void, Long, Boolean> {

        private Gmail service = null;
        /**
         * Read when the task is built, and sendMail() builds it only once an account name is set,
         * so this is the sender address.
         */
        private String sendFrom = credential.getSelectedAccountName();
        private Dialog dlgProgress;
        private TextView textMessage;
        private ProgressBar progressAction;
        private Button buttonClose;
        private Exception exception;
        private String messageError;

        // Constructor
        private TaskSendGmail(Context context) {
            // If there is no SendTo email
            if (sendTo.isEmpty()) {
                // An empty recipient sends the mail to the selected account itself. This writes
                // the outer sendTo field, so the dialog value is replaced too.
                Log.i(TAG, "SendTo.isEmpty(), sendTo = " + sendFrom);
                sendTo = sendFrom;
            }
            // Generate mail service
            HttpTransport transport = GmailFolderTransport.orElse(AndroidHttp.newCompatibleTransport());
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            Gmail.Builder builder = new Gmail.Builder(transport, jsonFactory, credential);
            service = builder.setApplicationName(func.getstr(R.string.app_name)).build();
            // Initialize dialog and object
            dlgProgress = new Dialog(context);
            dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlgProgress.setContentView(R.layout.dialog_connection_gmail);
            progressAction = (ProgressBar) dlgProgress.findViewById(R.id.progressAction);
            textMessage = (TextView) dlgProgress.findViewById(R.id.textMessage);
            // Set message
            textMessage.setText(R.string.message_gmail_01);
            // Initialize, set visibility and click button
            buttonClose = (Button) dlgProgress.findViewById(R.id.buttonClose);
            // Set visibility button
            buttonClose.setVisibility(View.GONE);
            // Click button
            buttonClose.setOnClickListener(new View.OnClickListener() {
                // Close calls onCancelled() directly rather than through cancel(). That is where
                // the dialog is dismissed, the properties are reset, and a recoverable error is
                // handed to its resolution screen or else the activity is finished.
                @Override
                public void onClick(View view) {
                    onCancelled();
                }
            });
        }

        // doInBackground to send mail
        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean sent;
            try {
                MimeMessage message;
                // Any non-empty mail_attachment value is treated as a file path.
                if (!attachment.isEmpty()) {
                    message = createEmailWithAttachment(sendTo, sendFrom, subject, body, attachment);
                } else {
                    message = createEmail(sendTo, sendFrom, subject, body);
                }
                sendMessage(service, message);
                sent = true;
            } catch (Exception e) {
                // Kept so onCancelled() can tell a Play Services or authorization error, which it
                // can resolve, from any other failure.
                exception = e;
                messageError = e.getMessage();
                sent = false;
            }
            return sent;
        }

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "TaskSendGmail() has started!");
            dlgProgress.show();
        }

        // Show the result returned by doInBackground
        @Override
        protected void onPostExecute(Boolean sent) {
            // On failure the stored account is dropped, so the next getUserAccount() shows the
            // account picker again. The mail properties are also reset to their defaults.
            if (sent) {
                textMessage.setText(R.string.message_gmail_02);
                Log.i(TAG, func.getstr(R.string.message_gmail_02));
            } else {
                // Logout as selected account
                saveAccountName(null);
                // Reset the SharedPreferences
                resetProperties();
                // Error message
                textMessage.setText(messageError);
                Log.i(TAG, "onPostExecute(): " + messageError);
            }
            // Show close button and hide progress bar
            buttonClose.setVisibility(View.VISIBLE);
            progressAction.setVisibility(View.GONE);
        }

        // Close the dialog, then hand a recoverable error to its resolution or finish
        @Override
        protected void onCancelled() {
            // Runs on every close, after success or failure, so the stored mail request is always
            // replaced by the defaults in resetProperties().
            dlgProgress.dismiss();
            resetProperties();
            Log.i(TAG, "Close button was pressed!");
            if (exception != null) {
                // The activity stays open for the result of a resolution, which onActivityResult()
                // receives.
                if (exception instanceof GooglePlayServicesAvailabilityIOException) {
                    showErrorDialog(((GooglePlayServicesAvailabilityIOException) exception).getConnectionStatusCode());
                    return;
                } else if (exception instanceof UserRecoverableAuthIOException) {
                    // A granted authorization comes back as REQUEST_AUTHORIZATION in
                    // onActivityResult(), which retries sendMail(); a refused one finishes.
                    startActivityForResult(((UserRecoverableAuthIOException) exception).getIntent(), REQUEST_AUTHORIZATION);
                    return;
                } else {
                    textMessage.setText(messageError);
                }
            }
            finish();
        }

        // Create a MimeMessage using the parameters provided.
        private MimeMessage createEmail(String to, String from, String subject, String bodyText) throws MessagingException {
            Log.i(TAG, "createEmail()");
            // Session properties object
            Session session = Session.getDefaultInstance(new Properties(), null);
            // Mail message
            MimeMessage email = new MimeMessage(session);
            // Set fields mail
            email.setFrom(new InternetAddress(from));
            email.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(to));
            email.setSubject(subject);
            email.setText(bodyText);
            return email;
        }

        /**
         * fileName is a file path taken from mail_attachment. The text body becomes the first part
         * of the multipart and the file the second.
         */
        private MimeMessage createEmailWithAttachment(String to, String from, String subject, String bodyText, String fileName) throws MessagingException, IOException {
            Log.i(TAG, "createEmailWithAttachment(): " + fileName);
            // Session properties object
            Session session = Session.getDefaultInstance(new Properties(), null);
            // Mail message
            MimeMessage email = new MimeMessage(session);
            // Set fields mail
            email.setFrom(new InternetAddress(from));
            email.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(to));
            email.setSubject(subject);
            // Text body
            MimeBodyPart mimeBodyPart = new MimeBodyPart();
            mimeBodyPart.setContent(bodyText, "text/plain");
            Multipart multipart = new MimeMultipart();
            multipart.addBodyPart(mimeBodyPart);
            // File attachment
            File file = new File(fileName);
            mimeBodyPart = new MimeBodyPart();
            // The file is read only when the message is written out in sendMessage(). A missing or
            // unreadable path therefore fails there and is caught in doInBackground().
            DataSource source = new FileDataSource(file);
            mimeBodyPart.setDataHandler(new DataHandler(source));
            // Only the last path segment is used as the attachment name, e.g. a path ending in
            // /backup.csv arrives as backup.csv.
            mimeBodyPart.setFileName(file.getName());
            multipart.addBodyPart(mimeBodyPart);
            // Set content
            email.setContent(multipart);
            return email;
        }

        // Send an email
        private com.google.api.services.gmail.model.Message sendMessage(Gmail service, MimeMessage mimeMessage) throws MessagingException, IOException {
            // The Gmail API takes the full message in the raw field as URL-safe Base64. "me" names
            // the account the credential was authorized for.
            Log.i(TAG, "sendMessage()");
            // The whole message, attachment included, is held in memory and then Base64 encoded,
            // which grows it by about a third. For example, a 3 MB attachment gives a raw string
            // of roughly 4 MB.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // Write content
            mimeMessage.writeTo(buffer);
            // Convert mimeMessage to byte[]
            byte[] bytes = buffer.toByteArray();
            // URL-safe Base64 encoding
            String encodedEmail = Base64.encodeBase64URLSafeString(bytes);
            // Instance message
            com.google.api.services.gmail.model.Message message = new com.google.api.services.gmail.model.Message();
            // Set encoded message
            message.setRaw(encodedEmail);
            // Send
            message = service.users().messages().send("me", message).execute();
            // Display message to debug mode
            System.out.println("Message id: " + message.getId());
            System.out.println(message.toPrettyString());
            return message;
        }

        // Reset the properties to send mail
        private void resetProperties() {
            // Defaults for the next launch: the editable dialog is shown, addressed to the
            // developer_email string, with the app name and version as subject, an empty body and
            // no attachment.
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean("mail_visible", true);
            edit.putBoolean("mail_edit_send_to", true);
            edit.putBoolean("mail_edit_subject", true);
            edit.putString("mail_send_to", func.getstr(R.string.developer_email));
            edit.putString("mail_subject", func.getAppNameAndVersion());
            edit.putString("mail_body", "");
            edit.putString("mail_attachment", "");
            edit.apply();
        }
    }
}
