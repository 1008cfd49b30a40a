/*
 * Shows the rows of the automaticas table in a list and lets the user create, edit, delete or
 * switch each one on and off through a chain of dialogs. A tap on a row moves the shared cursor to
 * that row and stores its id in pointer. The action list, the edit form and the delete
 * confirmation then read the row through that cursor and write by that id. editRecord keeps its
 * type radio and three picker buttons in fields, so the period, account and category pickers
 * opened from the form can read and set them. Each write ends in updateAdapter, which requeries
 * the table and hands the new cursor to the list adapter.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.adapters.AdapterImageText;
import mic.app.gastosdiarios_clasico.adapters.AdapterOperations;
import mic.app.gastosdiarios_clasico.analytics.SetAnalytics;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.rows.RowImageText;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.FrequentRecords;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * List of the frequent (scheduled) records: add, edit, delete and switch on or off. The shedule
 * button opens their projections.
 */
public class FragmentFrequentRecords extends Fragment {

    /**
     * Set in onAttach and checked with isFinishing by every dialog method, so no dialog is built
     * or shown for a closing activity.
     */
    private Activity activity;
    private Context context;
    private Function func;
    private Database database;
    private CustomDialog dialog;
    private FrequentRecords frequentRecords;
    private AdapterOperations adapter;
    /**
     * Cursor over the whole automaticas table sorted by titulo; getText reads from whatever row it
     * sits on, and updateAdapter replaces it after each write.
     */
    private Cursor cursor;
    /**
     * Controls of the edit form that is open now, kept as fields so the picker dialogs opened from
     * it can read and set them; each editRecord call replaces them.
     */
    private RadioButton radioExpense;
    private Button spinnerPeriod;
    private Button spinnerAccount;
    private Button spinnerCategory;
    /**
     * Period names from FrequentRecords: a new record starts at index 3, and the period picker
     * sets the button from the tapped position.
     */
    private List<String> listPeriods;
    /**
     * Id of the record the dialogs act on, taken from the tapped row, or set to 0 when a new
     * record is opened; it is the first argument of writeFrequentRecord and the key of the update
     * and the deletes.
     */
    private int pointer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // context is set in onCreateView, which the fragment lifecycle runs before onResume.
        new SetAnalytics(context, activity, getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_frequent_records, container, false);
        // Every helper below is built on this context, so the dialog methods only work after
        // onCreateView has run.
        context = container.getContext();
        func = new Function(context);
        database = new Database(context);
        dialog = new CustomDialog(context, activity);
        frequentRecords = new FrequentRecords(context);
        listPeriods = frequentRecords.getListPeriods();

        // The toolbar image leads home only when ActivityMain has set it and the layout is not
        // tablet landscape.
        if (ActivityMain.imageToolbar != null && !func.isTabletLandscape()) {
            // Captured in a final local because inside the anonymous listener this refers to the
            // listener, not the fragment.
            final Fragment records = this;
            ActivityMain.imageToolbar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ActivityMain.goHome(getFragmentManager(), records);
                }
            });
        }

        Theme appTheme = new Theme(context, view);
        appTheme.setRelativeLayout(R.id.relativeLayoutMain);
        view.findViewById(R.id.layoutToolBar).setBackgroundResource(appTheme.getToolBarBackground());
        ImageButton imageShedule = (ImageButton) view.findViewById(R.id.imageShedule);
        // The schedule icon shows its disabled look on this screen and its enabled look on the
        // projections screen; a tap switches between the two.
        imageShedule.setImageResource(appTheme.getSheduleDisabled());
        Button buttonNewRecord = appTheme.setButtonNormal(R.id.buttonNewRecord);
        ListView listRecords = (ListView) view.findViewById(R.id.listRecords);

        // Every column is selected because the list adapter and getText read the columns by name
        // from this cursor.
        cursor = database.getCursor("SELECT * FROM automaticas ORDER BY titulo");
        adapter = new AdapterOperations(context, cursor);
        listRecords.setAdapter(adapter);

        buttonNewRecord.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editRecord(true);
            }
        });

        listRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View rowView, int position, long longId) {
                // The actions read the tapped record from the list cursor.
                cursor.moveToPosition(position);
                // The row id the list reports is narrowed to int and used as the _id in the update
                // and the deletes.
                pointer = (int) longId;
                getListActions();
            }
        });

        imageShedule.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!func.isTabletLandscape()) {
                    // On tablet landscape the toolbar title is left alone, as the home tap above
                    // is.
                    ActivityMain.setToolbarTitle(R.string.title_activity_projections, false);
                }
                // Replaces this fragment in frameContainer without adding to the back stack, so
                // back does not return here.
                getFragmentManager().beginTransaction()
                        .replace(R.id.frameContainer, new FragmentProjections(), "FRAGMENT_PROJECTIONS").commit();
            }
        });

        return view;
    }

    /**
     * Reads a column by name from the current cursor row, so callers rely on the item click having
     * moved the cursor to the tapped record.
     */
    private String getText(String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }

    private void getListActions() {
        if (!activity.isFinishing()) {
            // The activo column holds the text si or no; any value other than si counts as off and
            // offers the switch on.
            final boolean active = getText("activo").equals("si");
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
            // Positions 0 and 1 of the list Function returns are handled below as edit and delete.
            List<RowImageText> listImageText = func.getListActions(false);
            // Position 2, after edit and delete, switches the record off or on.
            if (active) listImageText.add(new RowImageText(func.getstr(R.string.frequent_text_04), R.drawable.switch_off));
            else listImageText.add(new RowImageText(func.getstr(R.string.frequent_text_03), R.drawable.switch_on));
            ListView listView = (ListView) dlg.findViewById(R.id.listView);
            listView.setAdapter(new AdapterImageText(context, listImageText, true));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long longId) {
                    switch (position) {
                        case 0:
                            editRecord(false);
                            break;
                        case 1:
                            deleteRecord();
                            break;
                        case 2:
                            ContentValues values = new ContentValues();
                            // Writes the opposite of the state read when the dialog opened: si
                            // becomes no and no becomes si.
                            values.put("activo", active ? "no" : "si");
                            database.getWritableDatabase().update("automaticas", values, "_id = ?",
                                    new String[]{String.valueOf(pointer)});
                            updateAdapter();
                            break;
                    }
                    // Edit and delete have already shown their own dialogs by now, so only this
                    // action list is closed.
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    /**
     * Builds one form for both cases: newRecord chooses whether it is filled with defaults or from
     * the current cursor row.
     */
    private void editRecord(final boolean newRecord) {
        if (activity.isFinishing()) return;
        final Dialog dlg = dialog.buildDialog(R.layout.dialog_frequent_record);
        TextView textTitle = dialog.setTitleDialog(R.id.titleDialog);
        final EditText editTitle = (EditText) dlg.findViewById(R.id.editTitle);
        final EditText editAmount = (EditText) dlg.findViewById(R.id.editAmount);
        final EditText editRepeat = (EditText) dlg.findViewById(R.id.editRepeat);
        final EditText editDetail = (EditText) dlg.findViewById(R.id.editDetail);
        RadioButton radioIncome = dialog.setRadioButtonDialog(R.id.radioIncome);
        radioExpense = dialog.setRadioButtonDialog(R.id.radioExpense);
        spinnerPeriod = dialog.setSpinnerDialog(R.id.spinnerPeriod);
        spinnerAccount = dialog.setSpinnerDialog(R.id.spinnerAccount);
        spinnerCategory = dialog.setSpinnerDialog(R.id.spinnerCategory);
        final TextView textDate = dialog.setDateTimeDialog(R.id.textDate);
        LinearLayout layoutAccount = (LinearLayout) dlg.findViewById(R.id.layoutAccount);
        Button buttonSave = dialog.setButtonDialog(R.id.buttonSave);
        Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
        // Ties the save button to the title field through Function's watcher; for a new record
        // save also starts disabled below.
        editTitle.addTextChangedListener(func.getWatcher(editTitle, buttonSave));
        // The account row is hidden without a PRO screen, but the account button still holds a
        // value and that value is saved.
        if (!func.isScreenPRO()) layoutAccount.setVisibility(View.GONE);

        String date;
        if (newRecord) {
            // Clears any id left from an earlier tap, so writeFrequentRecord gets 0 for a new
            // record.
            pointer = 0;
            String account = func.getCurrentAccount();
            // A record posts into one account, so "all" gives way to the first one.
            if (account.equals(func.getstr(R.string.all))) account = database.getAccounts().get(0);
            textTitle.setText(R.string.frequent_text_01);
            radioExpense.setChecked(true);
            // Defaults for a new record: the period at index 3 of listPeriods and a repeat count
            // of 1.
            spinnerPeriod.setText(listPeriods.get(3));
            editRepeat.setText("1");
            spinnerAccount.setText(account);
            spinnerCategory.setText(R.string.spinner_text);
            date = func.getDate();
            buttonSave.setEnabled(false);
        } else {
            textTitle.setText(R.string.frequent_text_02);
            editTitle.setText(getText("titulo"));
            // The tipo column holds the localized expense or income text, so the radio is chosen
            // by comparing with R.string.expense.
            if (getText("tipo").equals(func.getstr(R.string.expense))) radioExpense.setChecked(true);
            else radioIncome.setChecked(true);
            // The amount is read as a double and shown through roundDouble rather than as raw
            // column text.
            editAmount.setText(func.roundDouble(cursor.getDouble(cursor.getColumnIndex("cantidad"))));
            spinnerPeriod.setText(getText("periodo"));
            editRepeat.setText(getText("repetir"));
            spinnerAccount.setText(getText("cuenta"));
            spinnerCategory.setText(getText("categoria"));
            editDetail.setText(getText("detalle"));
            date = getText("fecha_inicio");
        }
        // The start date is kept in real_date, where the date picker leaves the chosen one.
        dialog.updateRealDate(date);
        textDate.setText(func.getDateToDisplay(date));

        // Categories belong to a sign, so a change of type clears the chosen one.
        radioExpense.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                spinnerCategory.setText(R.string.spinner_text);
            }
        });

        spinnerPeriod.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getListPeriods();
            }
        });

        spinnerAccount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getListAccounts();
            }
        });

        spinnerCategory.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getListCategories();
            }
        });

        textDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The calendar is given textDate, the view where the chosen date is displayed.
                dialog.Calendar(textDate);
            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An amount of zero or less stops the save with an attention message, and the form
                // stays open.
                double amount = func.strToDouble(editAmount.getText().toString());
                String category = spinnerCategory.getText().toString();
                if (amount <= 0) {
                    dialog.createDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
                } else if (category.equals(func.getstr(R.string.spinner_text))) {
                    dialog.createDialog(R.string.message_attention_33, "", R.layout.dialog_attention);
                } else {
                    String title = editTitle.getText().toString();
                    // The type is stored as the localized string, the same text the edit branch
                    // compares against.
                    String type = func.getstr(radioExpense.isChecked() ? R.string.expense : R.string.income);
                    // Repeat counts below 1, such as 0 or -2, become 1; values of 1 and above are
                    // used as parsed.
                    int repeat = Math.max(1, func.strToInt(editRepeat.getText().toString()));
                    // Falls back to today when real_date is not in the preferences.
                    String dateStart = func.getSharedPreferences().getString("real_date", func.getDate());
                    database.writeFrequentRecord(pointer, title, type, spinnerPeriod.getText().toString(), repeat,
                            dateStart, spinnerAccount.getText().toString(), category, amount,
                            editDetail.getText().toString());
                    // Dates that have already come are posted now rather than at the next start.
                    frequentRecords.updateShedule(title);
                    func.toast(R.string.message_toast_01);
                    // Requeries before closing the form, so the list shows the new or changed
                    // title in its sorted place.
                    updateAdapter();
                    dlg.dismiss();
                }
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        dlg.show();
    }

    /**
     * Picker for the period: createListToChoose gets the current button text, and a tap writes the
     * name at that position of listPeriods back to the button.
     */
    private void getListPeriods() {
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
            ListView listView = func.createListToChoose(dlg, spinnerPeriod.getText().toString(), listPeriods);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    spinnerPeriod.setText(listPeriods.get(position));
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    private void getListAccounts() {
        // Without PRO only the license dialog is shown, so the account stays as it was when the
        // form opened.
        if (func.isPRO()) {
            if (!activity.isFinishing()) {
                final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
                final List<RowImageText> listImageText = database.getAccountsImagesText();
                ListView listView = (ListView) dlg.findViewById(R.id.listView);
                listView.setAdapter(new AdapterImageText(context, listImageText, false));

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        spinnerAccount.setText(listImageText.get(position).getText());
                        // Categories belong to an account, so the chosen one is cleared.
                        spinnerCategory.setText(R.string.spinner_text);
                        dlg.dismiss();
                    }
                });

                dlg.show();
            }
        } else dialog.dialogLicenseRequired();
    }

    private void getListCategories() {
        String account = spinnerAccount.getText().toString();
        // Categories are looked up by sign, - for an expense and + for an income, and by the
        // account on the account button.
        final List<String> list = database.getCategories(radioExpense.isChecked() ? "-" : "+", account);

        // When that account has no category of that sign, the dialog for creating categories for
        // that account opens instead of the list.
        if (!list.isEmpty()) {
            if (!activity.isFinishing()) {
                final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
                ListView listView = func.createListToChoose(dlg, spinnerCategory.getText().toString(), list);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        spinnerCategory.setText(list.get(position));
                        dlg.dismiss();
                    }
                });

                dlg.show();
            }
        } else dialog.dialogCreateCategories(account);
    }

    /**
     * Asks yes or no; only yes deletes, by pointer, which still holds the id of the row tapped
     * before the action list opened.
     */
    private void deleteRecord() {
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);
            TextView text = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            text.setText(func.getstr(R.string.message_question_01));
            buttonOk.setText(func.getstr(R.string.button_yes));
            buttonCancel.setText(func.getstr(R.string.button_no));

            buttonOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The movements it posted stay; the notes of its dates go with it.
                    String[] id = {String.valueOf(pointer)};
                    database.getWritableDatabase().delete("automaticas", "_id = ?", id);
                    // Rows in registros are matched by their automatica column holding the same id
                    // as the deleted record.
                    database.getWritableDatabase().delete("registros", "automatica = ?", id);
                    func.toast(R.string.message_toast_02);
                    updateAdapter();
                    dlg.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    /**
     * Runs the same query as onCreateView, so the rows stay sorted by titulo and the cursor field
     * matches the cursor the list shows.
     */
    private void updateAdapter() {
        cursor = database.getCursor("SELECT * FROM automaticas ORDER BY titulo");
        adapter.changeCursor(cursor);
        adapter.notifyDataSetChanged();
    }
}
