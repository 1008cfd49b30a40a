/*
 * Builds a file to share, either the database backup or a spreadsheet of movements or report rows,
 * and runs the dialog where the user picks its format and the way to send it. Each public entry
 * point fills the shared fields (title, fileName, from, listHeaders, listExport, listCSV), sets
 * the file paths through setFileExcel or directly, and then opens dialogShare. On Send,
 * isEverythingOK writes tmpFile for exports: listCSV feeds the CSV writer and listExport feeds the
 * XLS writer. sendFile then copies tmpFile or hands it to Gmail, Dropbox or Drive according to
 * shareWay. The chosen way, label and format are kept in SharedPreferences, so the next dialog
 * opens with them.
 */
package mic.app.gastosdiarios_clasico.files;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import jxl.SheetSettings;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.DateFormats;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterImageText;
import mic.app.gastosdiarios_clasico.drive.UploadToDrive;
import mic.app.gastosdiarios_clasico.dropbox.DropboxV2;
import mic.app.gastosdiarios_clasico.gmail.GmailApi;
import mic.app.gastosdiarios_clasico.rows.RowExport;
import mic.app.gastosdiarios_clasico.rows.RowImageText;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;

public class FileShare {

    /**
     * Values of shareWay. They equal the row positions in the list built by getListWaysToShare, so
     * a clicked position can be stored as it is.
     */
    private final static int SHARE_CELLPHONE = 0, SHARE_MAIL = 1, SHARE_DROPBOX = 2, SHARE_GOOGLE_DRIVE = 3;
    /**
     * Passed as the third argument to DropboxV2 in uploadToDropbox.
     */
    private final static int UPLOAD_FILE = 0;

    private SharedPreferences preferences;
    private ImageView imageFormat, imageShare;
    private Button buttonSendTo, buttonFormat;
    private TextView textFileName;

    /**
     * One String[] per row, written cell by cell by exportFileCSV.
     */
    private List<String[]> listCSV = new ArrayList<String[]>();
    /**
     * Typed rows for exportFileXLS; which getters are read depends on from.
     */
    private List<RowExport> listExport = new ArrayList<RowExport>();
    /**
     * Column headers. Their count also sets how many columns the title, account and date rows are
     * merged across in the XLS sheet.
     */
    private List<String> listHeaders;

    /**
     * tmpFile, in the temp subfolder, is the file that gets written and sent. sdFile is where the
     * cellphone way copies it. root is the external storage directory.
     */
    private File sdFile, sdDir, tmpFile, tmpDir, root;
    /**
     * format is "XLS" or "CSV". from picks the XLS row layout. sendTo is the label shown on the
     * send-to button.
     */
    private String title, fileName, sendTo, format, from;
    private int shareWay = 0;
    /**
     * True for spreadsheets. When false (the backup), isEverythingOK writes no file and sendFile
     * records date_last_backup.
     */
    private boolean exportFile;
    /**
     * When empty, writeCurrentDate fills it with today's full date and keeps that value in this
     * field, so a later export on the same instance reuses it unless an entry point sets subtitle
     * again.
     */
    private String subtitle = "";

    private Context context;
    private Activity activity;
    private Function func;
    private CustomDialog dialog;
    private FileManager fileManager;

    /**
     * Restores the last share label and way from preferences. With no saved label, the first entry
     * of ways_to_share is used, which pairs with the default SHARE_CELLPHONE.
     */
    public FileShare(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;

        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        preferences = func.getSharedPreferences();
        sendTo = preferences.getString("share_send_to", getShareDefault());
        shareWay = preferences.getInt("share_way", SHARE_CELLPHONE);
        fileManager = new FileManager(context, activity);

        root = Environment.getExternalStorageDirectory();
    }

    /**
     * fileManager.createTemporalBackup runs first. The paths then point at database.db in the app
     * folder and in its temp subfolder. The name "database.db" is also what dialogShare checks to
     * show the database icon and hide the share layout.
     */
    public void setFileBackup() {
        fileManager.createTemporalBackup();

        fileName = "database.db";
        sdFile = new File(root, getAppDirectory()+"/"+fileName);
        sdDir = new File(root, getAppDirectory());
        tmpFile = new File(root, getAppDirectory()+"/temp/"+fileName);
        tmpDir = new File(root, getAppDirectory()+"/temp");
        exportFile = false;
        // Only stores the MIME type in preferences under file_mime_type; nothing in this class
        // reads it back.
        setMimeType("application/x-sqlite3");

        dialogShare();
    }

    /**
     * Reads both lists from the same cursor. getListExport puts the cursor back where it was, but
     * getListCSV leaves it after its last row, so the cursor is past its end when this returns.
     */
    public void setFileExcelFromMovementList(Cursor cursor) {
        format = preferences.getString("share_format", "XLS");
        from = "movement_list";
        title = func.getstr(R.string.title_activity_movement_list);
        // The name is the list string, an underscore, the yyyyMMddHHmmss stamp from
        // getDateTimeName, and the format in lower case, for example "<list>_<stamp>.xls".
        fileName = func.getstr(R.string.list)+"_"+getDateTimeName()+"."+format.toLowerCase();
        listHeaders = getHeaders();
        listExport = getListExport(cursor);
        listCSV = getListCSV(cursor);

        setFileExcel();
        dialogShare();
    }

    /**
     * A period of 0 switches to the day layout. Column 1 becomes category and a description column
     * is appended, so ["", period, income, expense] becomes ["", category, income, expense,
     * description]. This matches the five cells exportFileXLS writes for report_date_day.
     */
    public void setFileExcelFromReportByDate(String title, int period, List<String[]> listCSV, List<RowExport> listExport) {

        // The empty first header sits over the counter column that every layout writes at column
        // 0.
        List<String> headers = new ArrayList<String>(Arrays.asList("",
                getHeader(R.string.add_period), getHeader(R.string.add_income), getHeader(R.string.add_expense)));
        if (period == 0) {
            headers.set(1, getHeader(R.string.add_category));
            headers.add(getHeader(R.string.add_description));
            from = "report_date_day";
        } else {
            from = "report_date";
        }

        format = preferences.getString("share_format", "XLS");
        this.title = title;
        fileName = func.getstr(R.string.report)+"_"+getDateTimeName()+"."+format.toLowerCase();
        listHeaders = headers;
        this.listExport = listExport;
        this.listCSV = listCSV;

        setFileExcel();
        dialogShare();
    }

    /**
     * Three columns: counter, category and amount, the same cells exportFileXLS writes for
     * report_category.
     */
    public void setFileExcelFromReportByCategory(String title, List<String[]> listCSV, List<RowExport> listExport) {
        format = preferences.getString("share_format", "XLS");
        from = "report_category";
        this.title = title;
        fileName = func.getstr(R.string.report)+"_"+getDateTimeName()+"."+format.toLowerCase();
        listHeaders = new ArrayList<String>(Arrays.asList("", getHeader(R.string.add_category), getHeader(R.string.add_amount)));
        this.listExport = listExport;
        this.listCSV = listCSV;

        setFileExcel();
        dialogShare();
    }

    /**
     * Four headers. The projections XLS layout writes period, date, income and expense into those
     * four columns.
     */
    public void setFileExcelFromProjections(List<String[]> listCSV, List<RowExport> listExport) {
        format = preferences.getString("share_format", "XLS");
        from = "projections";
        title = func.getstr(R.string.title_activity_projections);
        fileName = func.getstr(R.string.report)+"_"+getDateTimeName()+"."+format.toLowerCase();
        listHeaders = new ArrayList<String>(Arrays.asList(getHeader(R.string.add_period), getHeader(R.string.add_date),
                getHeader(R.string.add_average), getHeader(R.string.add_amount)));
        this.listExport = listExport;
        this.listCSV = listCSV;

        setFileExcel();
        dialogShare();
    }

    /**
     * The subtitle given here replaces the date line of the XLS sheet. The four headers match the
     * agenda layout: day, income, expense and balance.
     */
    public void setFileExcelFromAgenda(String subtitle, List<String[]> listCSV, List<RowExport> listExport) {
        format = preferences.getString("share_format", "XLS");
        from = "agenda";
        title = func.getstr(R.string.title_activity_agenda);
        this.subtitle = subtitle;
        fileName = func.getstr(R.string.month)+"_"+getDateTimeName()+"."+format.toLowerCase();
        listHeaders = new ArrayList<String>(Arrays.asList(getHeader(R.string.day), getHeader(R.string.add_income),
                getHeader(R.string.add_expense), getHeader(R.string.add_balance)));
        this.listExport = listExport;
        this.listCSV = listCSV;

        setFileExcel();
        dialogShare();
    }

    /**
     * Same as setFileExcelFromMovementList but with the agenda detail title and a caller-given
     * subtitle, and it uses the movement_list layout.
     */
    public void setFileExcelAgendaDetail1(String subtitle, Cursor cursor) {
        format = preferences.getString("share_format", "XLS");
        from = "movement_list";
        title = func.getstr(R.string.title_activity_agenda)+" ("+func.getstr(R.string.detail)+")";
        this.subtitle = subtitle;
        fileName = func.getstr(R.string.list)+"_"+getDateTimeName()+"."+format.toLowerCase();
        listHeaders = getHeaders();
        listExport = getListExport(cursor);
        listCSV = getListCSV(cursor);

        setFileExcel();
        dialogShare();
    }

    /**
     * Takes prebuilt lists instead of a cursor. They must have the eight-column movement_list
     * shape, since getHeaders and the movement_list XLS layout both assume it.
     */
    public void setFileExcelAgendaDetail2(String subtitle, List<String[]> listCSV, List<RowExport> listExport) {
        format = preferences.getString("share_format", "XLS");
        from = "movement_list";
        title = func.getstr(R.string.title_activity_agenda)+" ("+func.getstr(R.string.detail)+")";
        this.subtitle = subtitle;
        fileName = func.getstr(R.string.list)+"_"+getDateTimeName()+"."+format.toLowerCase();
        listHeaders = getHeaders();
        this.listExport = listExport;
        this.listCSV = listCSV;

        setFileExcel();
        dialogShare();
    }

    /**
     * Paths are built from the current fileName, so this must run after fileName is set.
     * updateFileFormat calls it again after changing the extension so tmpFile and sdFile follow
     * the new name.
     */
    private void setFileExcel() {
        sdFile = new File(root, getAppDirectory()+"/"+fileName);
        sdDir = new File(root, getAppDirectory());
        tmpFile = new File(root, getAppDirectory()+"/temp/"+fileName);
        tmpDir = new File(root, getAppDirectory()+"/temp");
        exportFile = true;
        setMimeType("application/vnd.ms-excel");
    }

    /**
     * Eight columns, in the order getListCSV fills each String[] and the movement_list branch of
     * exportFileXLS writes its cells.
     */
    private List<String> getHeaders() {

        List<String> headers = new ArrayList<String>(Arrays.asList("",
                getHeader(R.string.add_date), getHeader(R.string.add_time), getHeader(R.string.add_account),
                getHeader(R.string.add_category), getHeader(R.string.add_income), getHeader(R.string.add_expense),
                getHeader(R.string.add_description)));

        return headers;
    }

    /**
     * The counter starts at 1 and becomes column 0. A "+" sign puts the formatted amount in the
     * income cell (5); any other sign puts it in the expense cell (6). The other cell stays "". An
     * empty cursor gives an empty list.
     */
    private List<String[]> getListCSV(Cursor c) {
        List<String[]> list = new ArrayList<String[]>();
        String[] field;
        if (c.moveToFirst()) {
            int counter = 1;
            String sign, amount;
            do {
                sign = c.getString(c.getColumnIndex("signo"));
                amount = func.formatDouble(c.getDouble(c.getColumnIndex("cantidad")));

                field = new String[]{
                        String.valueOf(counter),
                        c.getString(c.getColumnIndex("fecha")),
                        c.getString(c.getColumnIndex("hora")),
                        c.getString(c.getColumnIndex("cuenta")),
                        c.getString(c.getColumnIndex("categoria")),
                        "",
                        "",
                        c.getString(c.getColumnIndex("detalle"))
                };

                if (sign.equals("+")) field[5] = amount;
                else field[6] = amount;

                list.add(field);

                counter++;
            } while (c.moveToNext());
        }
        return list;
    }

    /**
     * Same sign rule as getListCSV: "+" goes to income, any other sign to expense, and the other
     * amount stays 0.
     */
    private List<RowExport> getListExport(Cursor c) {
        List<RowExport> list = new ArrayList<RowExport>();
        // Saved before moveToFirst so the caller's position can be restored afterwards.
        int position = c.getPosition();
        if (c.moveToFirst()) {
            int counter = 1;

            String date, time, sign, account, category, detail;
            double amount, income, expense;

            do {
                date = c.getString(c.getColumnIndex("fecha"));
                time = c.getString(c.getColumnIndex("hora"));
                account = c.getString(c.getColumnIndex("cuenta"));
                category = c.getString(c.getColumnIndex("categoria"));
                sign = c.getString(c.getColumnIndex("signo"));
                amount = c.getDouble(c.getColumnIndex("cantidad"));
                detail = c.getString(c.getColumnIndex("detalle"));

                income = 0;
                expense = 0;

                if (sign.equals("+")) income = amount;
                else                  expense = amount;

                list.add(new RowExport(counter, date, time, account, category, detail, income, expense));

                counter++;
            } while (c.moveToNext());
        }
        // restore the cursor to where it was before reading
        c.moveToPosition(position);
        // Logs the row count under the GastosDiarios tag.
        Log.i("GastosDiarios", "listExport.size(): " + list.size());
        return list;
    }

    /**
     * Picks the file icon. database.db gives the database icon, format "XLS" or "CSV" gives its
     * own icon, and any other format keeps the attention icon.
     */
    private void dialogShare() {

        int resource = R.drawable.icon_attention;

        if (fileName.equals("database.db")) resource = R.drawable.database;
        else {
            if (format.equals("XLS")) resource = R.drawable.xls_file;
            if (format.equals("CSV")) resource = R.drawable.csv_file;
        }

        // No dialog is built for an activity that is already finishing. The same guard is used in
        // both picker dialogs.
        if (!activity.isFinishing()) {

            final Dialog dlg = dialog.buildDialog(R.layout.dialog_share);

            dialog.setTextDialog(R.id.text1);
            dialog.setTextDialog(R.id.text2);
            dialog.setTextDialog(R.id.text3);

            // These views are kept in fields because updateFileFormat and the share-way picker
            // change them after the dialog is shown.
            textFileName = (TextView) dlg.findViewById(R.id.textFileName);

            buttonSendTo = dialog.setSpinnerDialog(R.id.buttonSendTo);
            buttonFormat = dialog.setSpinnerDialog(R.id.buttonFormat);

            imageFormat = (ImageView) dlg.findViewById(R.id.imageFile);
            imageShare = (ImageView) dlg.findViewById(R.id.imageShare);

            LinearLayout layoutShare = (LinearLayout) dlg.findViewById(R.id.layoutShare);

            Button buttonSend = dialog.setButtonDialog(R.id.buttonSend);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            buttonSendTo.setText(sendTo);
            buttonFormat.setText(format);
            textFileName.setText(fileName);
            imageFormat.setImageResource(resource);
            imageShare.setImageResource(getShareResource());

            // For the backup, the share layout is hidden and the format icon disabled, so the
            // database file cannot be switched to XLS or CSV from here.
            if (resource == R.drawable.database) {
                layoutShare.setVisibility(View.GONE);
                imageFormat.setEnabled(false);
            }

            buttonSendTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getListWaysToShare();
                }
            });

            imageFormat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getListFormats();
                }
            });

            buttonFormat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getListFormats();
                }
            });

            imageShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getListWaysToShare();
                }
            });

            // isEverythingOK writes the export to tmpFile before anything is sent; on failure it
            // has already shown its own message. The dialog closes in both cases.
            buttonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEverythingOK()) {
                        sendFile();
                    }
                    dlg.dismiss();
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    /**
     * Offers XLS and CSV. The chosen row's text and icon are passed to updateFileFormat.
     */
    private void getListFormats() {

        if (!activity.isFinishing()) {

            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
            final List<RowImageText> listImageText = new ArrayList<RowImageText>();

            listImageText.add(new RowImageText("XLS", R.drawable.xls_file));
            listImageText.add(new RowImageText("CSV", R.drawable.csv_file));

            ListView listView = (ListView) dlg.findViewById(R.id.listView);
            listView.setAdapter(new AdapterImageText(context, listImageText, false));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    RowImageText row = listImageText.get(position);
                    updateFileFormat(row.getText(), row.getResource());
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    /**
     * The extension is replaced after the first dot. For example, "<name>_<stamp>.xls" with CSV
     * chosen becomes "<name>_<stamp>.csv". saveChanges stores the new format for later exports,
     * and setFileExcel rebuilds the paths from the renamed file.
     */
    private void updateFileFormat(String text, int resource) {
        format = text;
        imageFormat.setImageResource(resource);
        int dot = fileName.indexOf(".");
        fileName = fileName.substring(0, dot + 1) + format.toLowerCase();
        saveChanges();
        setFileExcel();
        textFileName.setText(fileName);
        buttonFormat.setText(format);
    }

    /**
     * Rows are added in SHARE_* order, so the clicked position is stored directly as shareWay. The
     * labels come from entries 0, 2, 3 and 4 of ways_to_share.
     */
    private void getListWaysToShare() {

        if (!activity.isFinishing()) {

            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);

            List<String> list = func.getListFromResource(R.array.ways_to_share);
            final List<RowImageText> listImageText = new ArrayList<RowImageText>();

            listImageText.add(new RowImageText(list.get(0), R.drawable.cellphone));
            listImageText.add(new RowImageText(list.get(2), R.drawable.gmail));
            listImageText.add(new RowImageText(list.get(3), R.drawable.dropbox));
            listImageText.add(new RowImageText(list.get(4), R.drawable.drive));

            ListView listView = (ListView) dlg.findViewById(R.id.listView);
            listView.setAdapter(new AdapterImageText(context, listImageText, false));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    shareWay = position;
                    RowImageText row = listImageText.get(position);
                    imageShare.setImageResource(row.getResource());
                    sendTo = row.getText();
                    buttonSendTo.setText(sendTo);
                    saveChanges();
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    /**
     * Stores all four share settings together. The constructor reads back share_send_to and
     * share_way, and the entry points read share_format.
     */
    private void saveChanges() {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("share_file_name", fileName);
        edit.putString("share_send_to", sendTo);
        edit.putString("share_format", format);
        edit.putInt("share_way", shareWay);
        edit.apply();
    }

    /**
     * A shareWay outside 0 to 3 gives 0, so no share icon is set.
     */
    private int getShareResource() {
        int resource = 0;
        if (shareWay == SHARE_CELLPHONE) resource = R.drawable.cellphone;
        if (shareWay == SHARE_MAIL) resource = R.drawable.gmail;
        if (shareWay == SHARE_DROPBOX) resource = R.drawable.dropbox;
        if (shareWay == SHARE_GOOGLE_DRIVE) resource = R.drawable.drive;
        return resource;
    }

    /**
     * Without PRO only the license dialog is shown: nothing is sent and no backup date is stored.
     * The export file has already been written by isEverythingOK by then.
     */
    private void sendFile() {

        if (!func.isPRO()) dialog.dialogLicenseRequired();
        else {
            switch (shareWay) {
                case SHARE_CELLPHONE:
                    // Only the cellphone way copies the temp file into the app directory. The
                    // other ways hand tmpFile to the sender as it is. A failed copy is no backup.
                    if (!saveTempFile()) return;
                    break;
                case SHARE_MAIL:
                    attachToGmail(tmpFile);
                    break;
                case SHARE_DROPBOX:
                    uploadToDropbox(tmpFile);
                    break;
                case SHARE_GOOGLE_DRIVE:
                    uploadToDrive(tmpFile);
                    break;
                default:
                    break;
            }
            // Written for a backup (not an export) on every share way, once the chosen branch
            // returns, whether or not the upload later succeeds.
            if (!exportFile) preferences.edit().putString("date_last_backup", func.getDate()).apply();
        }
    }

    /**
     * Copies tmpFile into the app folder as sdFile and reports the result in a dialog that shows
     * the destination path.
     */
    private boolean saveTempFile() {
        boolean saved = fileManager.copyFile(tmpFile, sdFile);
        if (saved)
            dialog.createDialog(R.string.message_information_04, sdFile.toString(), R.layout.dialog_information);
         else
            dialog.createDialog(R.string.message_attention_21, sdFile.toString(), R.layout.dialog_attention);
        return saved;
    }

    /**
     * Backups skip every check and return true. For exports, the app folder is created before the
     * temp folder because mkdir makes only one level. A format other than XLS or CSV writes
     * nothing and still returns true.
     */
    private boolean isEverythingOK() {
        boolean result = true;
        if (exportFile) {
            if (!root.canWrite()) {
                dialog.createDialog(R.string.message_attention_07, "", R.layout.dialog_attention);
                return false;
            }
            if (!sdDir.exists()) {
                if (!sdDir.mkdir()) {
                    dialog.createDialog(R.string.message_attention_05, sdDir.getAbsolutePath(), R.layout.dialog_attention);
                    return false;
                }
            }
            if (!tmpDir.exists()) {
                if (!tmpDir.mkdir()) {
                    dialog.createDialog(R.string.message_attention_05, tmpDir.getAbsolutePath(), R.layout.dialog_attention);
                    return false;
                }
            }
            if (format.equals("XLS")) result = exportFileXLS();
            else if (format.equals("CSV")) result = exportFileCSV();
        }
        return result;
    }

    /**
     * Output is the title, a blank line, the quoted headers and then one line per row, all ending
     * in CRLF. Every value is followed by a comma, so each line ends with one. Cell values have
     * inner quotes doubled, so ab"c is written as "ab""c", while headers are quoted without
     * doubling.
     */
    private boolean exportFileCSV() {
        try (FileOutputStream fileOutput = new FileOutputStream(tmpFile);
             OutputStreamWriter writer = new OutputStreamWriter(fileOutput, "UTF8")) {
            tmpFile.createNewFile();

            writer.append(title).append("\r\n").append("\r\n");

            for (int i=0; i<listHeaders.size(); i++) {
                writer.append("\"" + listHeaders.get(i) + "\"").append(',');
            }
            writer.append("\r\n");

            for (int i=0; i<listCSV.size(); i++) {
                String[] row = listCSV.get(i);
                for (int column = 0; column < row.length; column++) {
                    writer.append("\"" + String.valueOf(row[column]).replace("\"", "\"\"") + "\"").append(',');
                }
                writer.append("\r\n");
            }
            writer.flush();
            writer.close();
            fileOutput.close();
        } catch (IOException e) {
            dialog.createDialog(R.string.message_attention_21,
                    fileName,
                    R.layout.dialog_attention);
            return false;
        }
        return true;
    }

    /**
     * Layout by row: 0 title, 1 current account, 2 date or subtitle, 3 empty, 4 headers, and data
     * from row 5. For example, the third listExport element lands on row 7. Each from value has
     * its own branch; a from with no branch writes no cells, but line still advances. Any caught
     * error shows a dialog and returns false.
     */
    private boolean exportFileXLS() {

        boolean result = true;
        WritableWorkbook workbook = null;

        try {
            WorkbookSettings workbookSettings = new WorkbookSettings();
            // The device language, with the network country ISO code as the country.
            workbookSettings.setLocale(new Locale(Locale.getDefault().getLanguage(), getIsoCode()));

            workbook = Workbook.createWorkbook(tmpFile, workbookSettings);
            // The sheet is named after the title as well.
            WritableSheet sheet = workbook.createSheet(title, 0);

            SheetSettings sheetSettings = sheet.getSettings();
            sheetSettings.setShowGridLines(false);
            sheetSettings.setDefaultColumnWidth(12);

            WritableCellFormat textFormat = getCellFormat("text");
            WritableCellFormat moneyFormat = getCellFormat("money");
            WritableCellFormat dateFormat = getCellFormat("date");
            WritableCellFormat timeFormat = getCellFormat("time");
            // getCellFormat returns a new object on each call, so centering periodFormat does not
            // change textFormat.
            WritableCellFormat periodFormat = getCellFormat("text");

            periodFormat.setAlignment(Alignment.CENTRE);

            writeTitle(sheet, 0);
            writeCurrentAccount(sheet, 1);
            writeCurrentDate(sheet, 2);
            writeHeaders(sheet, 4);

            if (!listExport.isEmpty()) {

                int line = 5;
                RowExport row;

                for (int i = 0;  i < listExport.size(); i++) {

                    row = listExport.get(i);

                    if (from.equals("movement_list")) {
                        sheet.addCell(new jxl.write.Number(0, line, row.getPeriod(), periodFormat));
                        sheet.addCell(new DateTime(1, line, row.getDate(), dateFormat));
                        sheet.addCell(new DateTime(2, line, row.getTime(), timeFormat));
                        sheet.addCell(new Label(3, line, row.getAccount(), textFormat));
                        sheet.addCell(new Label(4, line, row.getCategory(), textFormat));
                        sheet.addCell(new jxl.write.Number(5, line, row.getIncome(), moneyFormat));
                        sheet.addCell(new jxl.write.Number(6, line, row.getExpense(), moneyFormat));
                        sheet.addCell(new Label(7, line, row.getDetail(), textFormat));

                        Log.i("GastosDiarios", i+" - "+row.getAccount());
                    }
                    if (from.equals("report_category")) {
                        sheet.addCell(new jxl.write.Number(0, line, row.getPeriod(), periodFormat));
                        sheet.addCell(new Label(1, line, row.getConcept(), textFormat));
                        sheet.addCell(new jxl.write.Number(2, line, row.getAmount(), moneyFormat));
                    }
                    if (from.equals("report_date"))  {
                        sheet.addCell(new jxl.write.Number(0, line, row.getPeriod(), periodFormat));
                        sheet.addCell(new Label(1, line, row.getConcept(), textFormat));
                        sheet.addCell(new jxl.write.Number(2, line, row.getIncome(), moneyFormat));
                        sheet.addCell(new jxl.write.Number(3, line, row.getExpense(), moneyFormat));
                    }
                    if (from.equals("report_date_day")) {
                        sheet.addCell(new jxl.write.Number(0, line, row.getPeriod(), periodFormat));
                        sheet.addCell(new Label(1, line, row.getConcept(), textFormat));
                        sheet.addCell(new jxl.write.Number(2, line, row.getIncome(), moneyFormat));
                        sheet.addCell(new jxl.write.Number(3, line, row.getExpense(), moneyFormat));
                        sheet.addCell(new Label(4, line, row.getDetail(), textFormat));
                    }
                    if (from.equals("agenda"))  {
                        sheet.addCell(new jxl.write.Number(0, line, row.getPeriod(), periodFormat));
                        sheet.addCell(new jxl.write.Number(1, line, row.getIncome(), moneyFormat));
                        sheet.addCell(new jxl.write.Number(2, line, row.getExpense(), moneyFormat));
                        sheet.addCell(new jxl.write.Number(3, line, row.getBalance(), moneyFormat));
                    }
                    if (from.equals("projections")) {
                        sheet.addCell(new jxl.write.Number(0, line, row.getPeriod(), periodFormat));
                        sheet.addCell(new DateTime(1, line, row.getDate(), dateFormat));
                        sheet.addCell(new jxl.write.Number(2, line, row.getIncome(), moneyFormat));
                        sheet.addCell(new jxl.write.Number(3, line, row.getExpense(), moneyFormat));
                    }
                    line++;
                }
            }
            workbook.write();
            workbook.close();
        }
        catch (IOException e) {
            result = false;
            dialog.createDialog(R.string.message_attention_21, fileName + "\n error: " + e.getMessage(), R.layout.dialog_attention);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            result = false;
            dialog.createDialog(R.string.message_attention_29, "ArrayIndexOutOfBoundsException!\nerror: " + e.getMessage(), R.layout.dialog_attention);
        }
        catch (WriteException e) {
            result = false;
            dialog.createDialog(R.string.message_attention_29, "WriteException!\nerror: " + e.getMessage(), R.layout.dialog_attention);
        }
        catch (OutOfMemoryError e) {
            result = false;
            dialog.createDialog(R.string.message_attention_29, "WriteException!\nerror: " + e.getMessage(), R.layout.dialog_attention);
        }
        finally {
            // A failed export still closes the workbook and its temp file.
            if (!result && workbook != null) {
                try {
                    workbook.close();
                } catch (IOException | WriteException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Every format gets Arial 10 and a thin gray border. "date" and "time" use jxl built-in date
     * formats, "money" shows two decimals ("0.00"), and "text" or an unknown type keeps the plain
     * font format. If a WriteException occurs, the format is returned as built so far.
     */
    private WritableCellFormat getCellFormat(String type) {
        WritableFont font = new WritableFont(WritableFont.ARIAL, 10);
        WritableCellFormat cellFormat = new WritableCellFormat(font);
        try {
            // A replacement format is built from a display format without the font, which is why
            // setFont is applied after it.
            if (type.equals("date")) cellFormat = new WritableCellFormat(DateFormats.FORMAT1);
            if (type.equals("time")) cellFormat = new WritableCellFormat(DateFormats.FORMAT7);
            if (type.equals("number")) cellFormat = new WritableCellFormat(NumberFormats.FLOAT);
            if (type.equals("money"))  cellFormat = new WritableCellFormat(new NumberFormat("0.00"));
            cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.GRAY_50);
            cellFormat.setFont(font);
        } catch (WriteException e) {
            e.printStackTrace();
        }
        return cellFormat;
    }

    /**
     * Country code of the current mobile network, used as the country of the workbook locale.
     */
    private String getIsoCode() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkCountryIso();
    }

    /**
     * Merges row line from column 0 to the last header column and writes the title there in bold
     * Tahoma 14, centered. With eight headers the merge covers columns 0 to 7.
     */
    private void writeTitle(WritableSheet sheet, int line) {
        WritableFont font = new WritableFont(WritableFont.TAHOMA, 14, WritableFont.BOLD);
        WritableCellFormat cellFormat = new WritableCellFormat(font);
        try {
            cellFormat.setAlignment(Alignment.CENTRE);
            sheet.mergeCells(0, line, listHeaders.size()-1, line);
            sheet.addCell(new Label(0, line, title, cellFormat));
        } catch (WriteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the saved current_account, or the "all" string when none is saved, centered across
     * the header width.
     */
    private void writeCurrentAccount(WritableSheet sheet, int line) {
        WritableFont font = new WritableFont(WritableFont.TAHOMA, 11, WritableFont.NO_BOLD);
        WritableCellFormat cellFormat = new WritableCellFormat(font);
        try {
            String currentAccount = preferences.getString("current_account", func.getstr(R.string.all));
            cellFormat.setAlignment(Alignment.CENTRE);
            sheet.mergeCells(0, line, listHeaders.size() - 1, line);
            sheet.addCell(new Label(0, line, currentAccount, cellFormat));
        } catch (WriteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the subtitle, or today's full date when the subtitle is empty, centered across the
     * header width.
     */
    private void writeCurrentDate(WritableSheet sheet, int line) {
        WritableFont font = new WritableFont(WritableFont.TAHOMA, 11, WritableFont.NO_BOLD);
        WritableCellFormat cellFormat = new WritableCellFormat(font);
        try {
            if (subtitle.equals("")) subtitle = func.getCompleteDate(func.getDate());

            cellFormat.setAlignment(Alignment.CENTRE);
            sheet.mergeCells(0, line, listHeaders.size() - 1, line);
            sheet.addCell(new Label(0, line, subtitle, cellFormat));
        } catch (WriteException e) {
            e.printStackTrace();
        }
    }

    /**
     * One cell per header on row line, in bold Tahoma 11 on pale blue with a thin black border.
     */
    private void writeHeaders(WritableSheet sheet, int line) {
        WritableFont font = new WritableFont(WritableFont.TAHOMA, 11, WritableFont.BOLD);
        WritableCellFormat cellFormat = new WritableCellFormat(font);
        try {
            cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
            cellFormat.setAlignment(Alignment.CENTRE);
            cellFormat.setBackground(Colour.PALE_BLUE);
            for (int column = 0; column < listHeaders.size(); column++) {
                sheet.addCell(new Label(column, line, listHeaders.get(column), cellFormat));
            }
        } catch (WriteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the mail fields in preferences (hidden flag, recipient from getAccount, subject built
     * from the app folder name, " -> " and the file name, empty body, and the attachment path) and
     * then starts the GmailApi activity.
     */
    private void attachToGmail(File file) {
        SharedPreferences preferences = func.getSharedPreferences();
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("mail_visible", false);
        edit.putString("mail_send_to", getAccount());
        edit.putString("mail_subject", func.getstr(R.string.app_folder)+" -> "+file.getName());
        edit.putString("mail_body", "");
        edit.putString("mail_attachment", file.getAbsolutePath());
        edit.apply();
        context.startActivity(new Intent(activity, GmailApi.class));
    }

    private void uploadToDropbox(File file) {
        // The DropboxV2 instance is created with the file and its name and is not kept.
        new DropboxV2(context, activity, UPLOAD_FILE, file, file.getName());
    }

    private void uploadToDrive(File file) {
        // Stores the file name and device path in preferences for the upload, then starts the
        // UploadToDrive activity.
        preferences.edit().putString("file_drive", file.getName()).apply();
        preferences.edit().putString("file_device", file.getAbsolutePath()).apply();
        context.startActivity(new Intent(activity, UploadToDrive.class));
    }

    /**
     * Returns the last device account whose name matches the email pattern. Returns "" when none
     * match or when a SecurityException is thrown.
     */
    public String getAccount() {
        String result = "";
        try {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(context).getAccounts();
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    result = account.name;
                }
            }
        } catch(SecurityException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The first entry of ways_to_share, which is the label of the cellphone way.
     */
    private String getShareDefault() {
        return func.getListFromResource(R.array.ways_to_share).get(0);
    }

    /**
     * Builds a 14-digit yyyyMMddHHmmss stamp. The month is raised by one because Calendar counts
     * months from 0, so month index 2 becomes "03" through doubleDigit.
     */
    private String getDateTimeName() {
        Calendar calendar = Calendar.getInstance();

        String year = String.valueOf(calendar.get(Calendar.YEAR));
        String month   = func.doubleDigit(calendar.get(Calendar.MONTH) + 1);
        String day     = func.doubleDigit(calendar.get(Calendar.DAY_OF_MONTH));

        String hours   = func.doubleDigit(calendar.get(Calendar.HOUR_OF_DAY));
        String minutes = func.doubleDigit(calendar.get(Calendar.MINUTE));
        String seconds = func.doubleDigit(calendar.get(Calendar.SECOND));

        return year + month + day + hours + minutes + seconds;
    }

    private void setMimeType(String mimeType) {
        preferences.edit().putString("file_mime_type", mimeType).apply();
    }

    private String getHeader(int resource) {
        return func.getHeader(resource);
    }

    /**
     * The leading slash is harmless, because new File(root, child) resolves the child under root.
     */
    private String getAppDirectory() {
        return "/" + func.getstr(R.string.app_folder);
    }
}
