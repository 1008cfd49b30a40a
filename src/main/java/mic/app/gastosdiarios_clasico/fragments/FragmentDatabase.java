/*
 * Builds the database settings screen. It shows record counters, the database version and the
 * last-backup date, and wires buttons that back up, list and restore, delete backups or reset the
 * database through FileManager. The automatic-backup checkbox mirrors the "backup_automatic"
 * preference as "si" or "no". The fields set in onAttach and onCreateView (activity, context,
 * func, dialog, fileManager and preferences) are shared by every dialog method, so those methods
 * rely on onCreateView having run first. Tapping a hidden text several times can seed test data,
 * but only while no movements exist.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterFileBackup;
import mic.app.gastosdiarios_clasico.analytics.SetAnalytics;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileManager;
import mic.app.gastosdiarios_clasico.files.FileShare;
import mic.app.gastosdiarios_clasico.rows.RowFileBackup;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.TestData;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentDatabase extends Fragment {

    /**
     * Created in onCreateView and reused by every dialog for backups, restores, counters and the
     * last-backup date.
     */
    private FileManager fileManager;
    private SharedPreferences preferences;
    /**
     * Tap count for the hidden test trigger. It starts at 1, so taps one and two raise it to 2 and
     * then 3, and the third tap is the first to pass the gate in activateTest. It is never reset.
     */
    private int counter = 1;

    private Function func;
    private CustomDialog dialog;
    private Context context;
    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached here for CustomDialog, FileManager and the isFinishing checks. The context field
        // is only assigned later, in onCreateView.
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView in the fragment lifecycle, so context has already been assigned
        // when it is passed here.
        new SetAnalytics(context, activity,this.getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_database, container, false);
        // Every helper below is built from this context. preferences comes from func, and
        // fileManager also needs the activity captured in onAttach.
        context = container.getContext();
        func = new Function(context);
        dialog = new CustomDialog(context,activity);
        Theme appTheme = new Theme(context, view);

        preferences = func.getSharedPreferences();
        fileManager = new FileManager(context,activity);
        appTheme.setScrollMain(R.id.scrollMain);
        appTheme.setTextNormal(R.id.text1);
        final CheckBox checkBackup = appTheme.setCheckBoxNormal(R.id.checkBackup);

        // Any stored value other than "si" leaves the box unchecked, including the "no" default
        // used when the key is missing.
        if (preferences.getString("backup_automatic","no").equals("si")){
            checkBackup.setChecked(true);
        }else{
            checkBackup.setChecked(false);
        }

        // Cargar los contadores de movimientos y otros registros
        fileManager.setDatabaseCounters(appTheme);

        Button buttonBackUp = appTheme.setButtonNormal(R.id.buttonBackup);
        Button buttonRestore = appTheme.setButtonNormal(R.id.buttonRestore);
        Button buttonReset = appTheme.setButtonNormal(R.id.buttonReset);
        TextView textVersion = appTheme.setTextNormal(R.id.textVersion);

        textVersion.setText(func.getDatabaseVersion());

        final TextView textLastBackup = appTheme.setTextNormal(R.id.textLastBackup);
        // Read once here. dialogBackup and the free-version Send button read it again after a
        // backup so the label stays current.
        textLastBackup.setText(fileManager.getDateLastBackup());

       final TextView textActivateTest = (TextView)view.findViewById(R.id.textActivateTest);
        // Each tap goes to activateTest, which counts taps before offering test data.
        textActivateTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activateTest();
            }
        });

        // Registered after the initial setChecked, so restoring the saved state does not write the
        // preference back.
        checkBackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String value = "no";
                if (isChecked) {
                    value = "si";
                }

               preferences.edit().putString("backup_automatic", value).apply();
            }
        });


        buttonBackUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialogBackup(textLastBackup);
            }
        });

        buttonRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            dialogListBackups();
            }
        });

        buttonReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset goes straight to FileManager, with no confirmation step in this fragment.
                fileManager.resetDatabase();
            }
        });

        return view;
    }


    /**
     * PRO opens the share flow for the backup file. The free version shows a fixed single-option
     * dialog instead, whose Send rereads the label once the backup exists. In both cases the
     * last-backup label is reread afterwards.
     */
    private void dialogBackup(final TextView textLastBackup){
        if (func.isPRO()) {
            // Menu compartir archivo
            FileShare fileShare = new FileShare(context,activity);
            fileShare.setFileBackup();
        }else{
            dialogShare(textLastBackup);
        }

        // In the free version this runs as soon as the dialog is shown, because Dialog.show
        // returns at once, before Send is pressed. That is why the Send handler updates the label
        // a second time.
        textLastBackup.setText(fileManager.getDateLastBackup());
    }


    // Mostrar este diálogo, solo en la versión gratis
    private void dialogShare(final TextView textLastBackup){
        // The dialog is built only while the activity is not finishing, since showing a Dialog on
        // a finishing activity can fail.
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_share);
            // These setTextDialog calls are made for their styling only; the returned views are
            // not kept.
            dialog.setTextDialog(R.id.text1);
            dialog.setTextDialog(R.id.text2);
            dialog.setTextDialog(R.id.text3);

            final TextView textFileName = (TextView) dlg.findViewById(R.id.textFileName);
            final ImageView imageFormat = (ImageView) dlg.findViewById(R.id.imageFile);
            final ImageView imageShare = (ImageView) dlg.findViewById(R.id.imageShare);
            final LinearLayout layoutFormat = (LinearLayout) dlg.findViewById(R.id.layoutFormat);
            final LinearLayout layoutShare = (LinearLayout) dlg.findViewById(R.id.layoutShare);
            Button buttonSend = dialog.setButtonDialog(R.id.buttonSend);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            textFileName.setText("database.db");
            imageFormat.setImageResource(R.drawable.database);
            imageShare.setImageResource(R.drawable.cellphone);
            // The format and share choices are hidden, so the dialog offers only the database file
            // with one fixed action.
            layoutFormat.setVisibility(View.GONE);
            layoutShare.setVisibility(View.GONE);
            imageFormat.setEnabled(false);

            buttonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The backup is created first and the label is read afterwards, so the label
                    // shows the new backup's date.
                    fileManager.createBackup();
                    textLastBackup.setText(fileManager.getDateLastBackup());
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


    // Mostrar los respaldos disponibles
    private void dialogListBackups() {

        if (!activity.isFinishing()) {
            // Fetched once when the dialog opens. The item click handler below indexes into this
            // same list by position.
            final List<RowFileBackup> list = fileManager.getListBackups(true);

            final Dialog dlg = dialog.buildDialog(R.layout.dialog_shedule);
            TextView titleDialog = dialog.setTitleDialog(R.id.titleDialog);
            TextView textInfo = dialog.setTextDialog(R.id.textInfo);

            final ListView listBackups = (ListView) dlg.findViewById(R.id.listShedule);
            Button buttonCleanAll = dialog.setButtonDialog(R.id.buttonCleanAll);
            Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);

            textInfo.setVisibility(View.GONE);
            titleDialog.setText(R.string.dialog_backup);
            listBackups.setAdapter(new AdapterFileBackup(context, list));
            listBackups.setClickable(false);

            listBackups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long _id) {
                    RowFileBackup row = list.get(position);
                    // Restores from the tapped row's file and type. The dialog stays open, and the
                    // counters are refreshed only when Close runs updateDatabase.
                    fileManager.restoreDatabase(row.getFile(),row.getType());
                }
            });

            buttonCleanAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a confirmation dialog on top of this one. On Yes it replaces the
                    // adapter of the passed ListView.
                    deleteAllBackups(listBackups);
                }
            });

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refreshes the database state and counters before closing, so a restore made
                    // from the list shows on this screen.
                    updateDatabase();
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    /**
     * Asks before deleting every backup. On Yes the backups are deleted, read again and set on the
     * passed ListView, so the open restore dialog shows the result.
     */
    private void deleteAllBackups(final ListView listBackups) {
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);
            TextView text = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            text.setText(func.getstr(R.string.message_question_10));
            buttonOk.setText(func.getstr(R.string.button_yes));
            buttonCancel.setText(func.getstr(R.string.button_no));

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fileManager.deleteAllBackups();
                    final List<RowFileBackup> list = fileManager.getListBackups(true);
                    listBackups.setAdapter(new AdapterFileBackup(context, list));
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
     * Opens a writable handle, passes it to Database.onDatabaseChanged, then recounts records
     * through fileManager. It runs when the backup list dialog is closed.
     */
    private void updateDatabase() {
        Database database = new Database(context);
        SQLiteDatabase db = database.getWritableDatabase();
        database.onDatabaseChanged(db);

        fileManager.updateDatabaseCounters();
    }


    private void activateTest() {

        // Taps one and two only move counter from 1 to 3. From the third tap on, every tap goes
        // through the checks below.
        if (counter < 3) {
            counter++;

            // Solo sí no hay movimientos agregados
        } else if (!new Database(context).isEmpty("movimientos")) {
            // A non-empty movimientos table blocks test data and shows an attention message
            // instead of the confirmation.
            dialog.createDialog(R.string.message_attention_20,"",R.layout.dialog_attention);

            // Crear datos para testear
        } else {

            if (!activity.isFinishing()) {
                final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);
                TextView text = dialog.setTextDialog(R.id.textBody);
                Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
                Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

                text.setText("Activate test mode?");

                buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                        // The dialog is dismissed before TestData starts; TestData is given the
                        // shared fileManager.
                        new TestData(context,fileManager).execute();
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
    }


}
