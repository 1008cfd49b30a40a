/*
 * Shows the action menu for one movement in a list and carries out the chosen edit, delete or copy
 * against the movimientos table. The constructor takes the adapter's current cursor, and every
 * field the dialogs prefill comes from whatever row that cursor is positioned on, while id names
 * the row to change. Saves go through database.writeMovement and deletes through database.delete,
 * and rows in the transfer category are kept in step with the other rows sharing their fecha_idx.
 * After each change updateAdapter re-runs sqlCode, hands the new cursor to the adapter and, when
 * setTextTotal was called first, recomputes a total from the same query.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterImageText;
import mic.app.gastosdiarios_clasico.adapters.AdapterList;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.rows.RowImageText;

public class EditRecords {
    private Activity activity;
    private Context context;
    private Database database;
    private AdapterList adapterList;
    private CustomDialog dialog;
    private Function func;
    /**
     * Read by getString, getDouble and both transfer helpers at its current row; updateAdapter
     * replaces it, so reads of the old row must happen before any refresh.
     */
    private Cursor cursor;
    private SharedPreferences preferences;

    private TextView textDate, textTime, textTotal;
    /**
     * filterSign "*" makes getTotal compute income minus expense, and any other value sums the
     * query as it stands; realDate and accountName start from the record and change through the
     * preference and the account picker.
     */
    private String filterSign, realDate, accountName;
    private String signEdit, sqlCode;
    /**
     * Narrowed from the long list id; a copy sets it to 0, which is then passed to writeMovement
     * and makes updateTransferBrother skip moving the partner rows.
     */
    private int id;
    private View view;

    /**
     * view is the list row animated on delete, and sqlCode is the list's own query, reused both to
     * refresh the list and to build the total query.
     */
    public EditRecords(Activity activity, Context context, View view, AdapterList adapterList, String sqlCode, long id) {
        this.activity = activity;
        this.adapterList = adapterList;
        this.context = context;
        this.view = view;

        this.sqlCode = sqlCode;
        this.id = (int)id;

        database = new Database(context);
        dialog = new CustomDialog(context, activity);
        func = new Function(context);
        cursor = adapterList.getCursor();
        preferences = func.getSharedPreferences();
    }

    // *********************************************************************************************

    public void dialogList() {
        // No dialog is built once the activity is finishing, because its window can no longer host
        // one.
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);

            List<RowImageText> listImageText = func.getListActions(false);
            // Copy is appended after the entries from getListActions, and the click handler below
            // treats position 0 as edit, 1 as delete and 2 as copy.
            listImageText.add(new RowImageText(func.getstr(R.string.copy), R.drawable.white_copy));

            ListView listView = (ListView) dlg.findViewById(R.id.listView);

            listView.setAdapter(new AdapterImageText(context, listImageText, true));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long longId) {
                    // Any other position runs no action, but the menu is still dismissed.
                    switch (position) {
                        case 0: editRecord(false); break;
                        case 1: deleteRecord(); break;
                        case 2: editRecord(true); break;
                    }

                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    /**
     * Optional; without it updateAdapter skips the total, and when textTotal is set filterSign
     * must not be null because getTotal calls equals on it.
     */
    public void setTextTotal(TextView textTotal, String filterSign) {
        this.textTotal = textTotal;
        this.filterSign = filterSign;
    }

    // *********************************************************************************************

    private void editRecord(boolean copyRecord) {
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_edit_movement);

            TextView title = dialog.setTitleDialog(R.id.titleDialog);
            final TextView text = dialog.setTextDialog(R.id.text1);
            dialog.setTextDialog(R.id.text2);
            dialog.setTextDialog(R.id.text3);
            dialog.setTextDialog(R.id.text4);

            final EditText editAmount = (EditText) dlg.findViewById(R.id.editAmount);
            final EditText editDetail = (EditText) dlg.findViewById(R.id.editDetail);

            final TextView spinnerCategory = dialog.setSpinnerDialog(R.id.buttonCategory);
            final TextView spinnerAccount = dialog.setSpinnerDialog(R.id.buttonAccount);

            textDate = dialog.setDateTimeDialog(R.id.textDate);
            textTime = dialog.setDateTimeDialog(R.id.textTime);

            ImageView imageCalculator = (ImageView) dlg.findViewById(R.id.imageCalculator);
            Button buttonSave = dialog.setButtonDialog(R.id.buttonSave);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            // The edit dialog is prefilled from the cursor's current row, using these Spanish
            // column names.
            signEdit = getString("signo");
            realDate = getString("fecha");
            accountName = getString("cuenta");

            editAmount.setText(func.roundDouble(getDouble("cantidad")));
            spinnerAccount.setText(accountName);
            spinnerCategory.setText(getString("categoria"));
            editDetail.setText(getString("detalle"));
            textDate.setText(func.getDateToDisplay(realDate));
            textTime.setText(func.getTimeToDisplay(getString("hora")));
            // Seeds the date helper with the stored date; the save handler reads the date back
            // from the "real_date" preference rather than from textDate.
            dialog.updateRealDate(realDate); // Date in dialog.

            if (copyRecord) {
                // Only the id changes for a copy; every prefilled value is kept, so saving writes
                // the same data under id 0.
                id = 0;
                title.setText(R.string.copy);
            }

            // The sign cannot be changed in this dialog, so signEdit is written back unchanged.
            if (signEdit.equals("+")) { // Income or Expense ?
                text.setText(func.getstr(R.string.add_income));
            } else {
                text.setText(func.getstr(R.string.add_expense));
            }

            // Transfer. Only edit detail, date and time.
            if (spinnerCategory.getText().toString().equals(func.getstr(R.string.dialog_transfer))) {
                editAmount.setEnabled(false);
                spinnerCategory.setEnabled(false);
                spinnerAccount.setEnabled(false);
                editDetail.setEnabled(true);
                textDate.setEnabled(true);
                textTime.setEnabled(true);
                buttonSave.setEnabled(true);
            }

            // Dialogs
            imageCalculator.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens a Calculator tied to editAmount, so its result goes into the amount
                    // field.
                    new Calculator(editAmount, context, activity);
                }
            });

            // *************************************************************************************

            buttonSave.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Amount
                    String amount = func.roundString(editAmount.getText().toString());
                    // Converts the displayed time back into the stored form that writeMovement
                    // receives.
                    String timeApp = func.getTimeApp(textTime.getText().toString());
                    String category = spinnerCategory.getText().toString();
                    String detail = editDetail.getText().toString();

                    // Falls back to today's date from func.getDate when the preference is missing.
                    realDate = preferences.getString("real_date", func.getDate());

                    // An empty or zero amount shows a warning and saves nothing.
                    if (amount.equals("") || func.strToDouble(amount) == 0) {
                        dialog.createDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
                        return;
                    } else {
                        // accountName is the field, so an account picked through getListAccounts
                        // is the one saved.
                        database.writeMovement(id, accountName, category, amount, signEdit, detail, realDate, timeApp);
                    }

                    func.toast(R.string.message_toast_01);
                    // Both rows of a transfer share categoria and fecha_idx, so the new amount,
                    // date and time are written to the other row too. This reads fecha_idx from
                    // the old cursor, so it must run before updateAdapter replaces that cursor.
                    updateTransferBrother(category, amount, realDate, timeApp);
                    updateAdapter();

                    dlg.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });

            // The category list is filtered by the record's sign and by the currently chosen
            // account.
            spinnerCategory.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
                    final List<String> list = database.getCategories(signEdit, accountName);
                    ListView listChoice = func.createListToChoose(dlg, spinnerCategory.getText().toString(), list);

                    listChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Only the label changes; the save handler reads the category from
                            // this text.
                            spinnerCategory.setText(list.get(position));
                            dlg.dismiss();
                        }
                    });

                    dlg.show();
                }
            });

            spinnerAccount.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getListAccounts(spinnerAccount);
                }
            });

            textDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.Calendar(textDate);
                }
            });

            textTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dialogTime(textTime);
                }
            });

            dlg.show();
        }
    }

    private void getListAccounts(final TextView textView) {
        // Changing the account requires the PRO license; otherwise the license dialog opens and
        // the account stays as it was.
        if (func.isPRO()) {
            if (!activity.isFinishing()) {
                final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
                final List<String> list = database.getAccounts();
                ListView listChoice = func.createListToChoose(dlg, textView.getText().toString(), list);

                listChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Updating the field also changes the account used at save and the account
                        // used to filter the category list.
                        accountName = list.get(position);
                        textView.setText(accountName);
                        dlg.dismiss();
                    }
                });

                dlg.show();
            }
        } else {
            dialog.dialogLicenseRequired();
        }
    }

    /**
     * Asks for confirmation first; only the Yes button deletes anything.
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
                public void onClick(View v) {
                    // Deletes the row by id, then deleteTransferBrother removes its transfer
                    // partners using values still held by the old cursor, which is not replaced
                    // until updateAdapter runs.
                    database.delete("movimientos", "_id = '" + id + "'");
                    func.toast(R.string.message_toast_02);
                    deleteTransferBrother();

                    dlg.dismiss();

                    // Animation in row before updating listview.
                    int delay = context.getResources().getInteger(R.integer.animation_delete_delay);
                    final Animation animation = AnimationUtils.loadAnimation(context, R.anim.delete);
                    view.startAnimation(animation);

                    Handler handle = new Handler();
                    handle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateAdapter();
                            // Cancelled after the refresh so the animation does not stay on a row
                            // view that may be reused.
                            animation.cancel();
                        }
                    }, delay);
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    // *********************************************************************************************

    private void updateTransferBrother(String category, String value, String date, String time) {
        // category comes from the dialog, but the category control is disabled for transfers, so a
        // transfer keeps that category when saved.
        String transfer = func.getstr(R.string.dialog_transfer);

        if (category.equals(transfer)) {
            // The fecha_idx comes from the cursor row the dialog was opened on, the original
            // record even when saving a copy.
            String dateIdx = cursor.getString(cursor.getColumnIndex("fecha_idx"));
            // Sets cantidad on every transfer row sharing that fecha_idx, so all rows of the pair
            // carry the same amount.
            database.update("movimientos", "cantidad", value, "categoria = '" + transfer +
                    "' AND fecha_idx = '" + dateIdx + "'");

            // An edited (not copied) row takes the other row of its pair to its new date and time
            if (id != 0) {
                // Bound arguments select the other rows of the pair by excluding the edited _id;
                // each is rewritten with its own account, sign and detail but the new amount, date
                // and time.
                Cursor brother = database.getReadableDatabase().rawQuery("SELECT * FROM movimientos WHERE categoria = ? " +
                        "AND fecha_idx = ? AND _id <> ?", new String[]{transfer, dateIdx, String.valueOf(id)});
                while (brother.moveToNext()) {
                    database.writeMovement(brother.getInt(brother.getColumnIndex("_id")), brother.getString(brother.getColumnIndex("cuenta")),
                            transfer, value, brother.getString(brother.getColumnIndex("signo")),
                            brother.getString(brother.getColumnIndex("detalle")), date, time);
                }
                brother.close();
            }
        }
    }

    private void deleteTransferBrother() {
        // The category is read from the cursor row, so only a stored transfer triggers the wider
        // delete.
        String category = cursor.getString(cursor.getColumnIndex("categoria"));
        String dateIdx = cursor.getString(cursor.getColumnIndex("fecha_idx"));
        String transfer = func.getstr(R.string.dialog_transfer);

        if (category.equals(transfer)) {
            // Removes every transfer row with that fecha_idx, including the row already deleted by
            // id.
            database.delete("movimientos", "categoria = '" + transfer + "' AND fecha_idx = '" + dateIdx + "'");
        }
    }

    /**
     * The total is recomputed before the new cursor is fetched; both run the current sqlCode
     * against the database as changed.
     */
    private void updateAdapter() {
        if (textTotal != null) {
            textTotal.setText(getTotal());
        }

        cursor = database.getCursor(sqlCode);

        adapterList.changeCursor(cursor);
        adapterList.notifyDataSetChanged();
    }

    private String getTotal() {
        double total = 0, income = 0, expense = 0;
        Cursor c;

        // For example, "SELECT * FROM movimientos WHERE cuenta = 'a' ORDER BY fecha" puts cut on
        // the O of ORDER, and cut-- drops the space before it.
        int cut = sqlCode.indexOf("ORDER");

        if (cut > 0) {
            cut--;
        } else {
            // An indexOf of -1 (no ORDER) keeps the whole query; an ORDER found at index 0 is
            // handled the same way.
            cut = sqlCode.length();
        }

        // Reuse the list query without its leading "SELECT *" and ORDER clause.
        String sqlSum = "SELECT SUM(cantidad)" + sqlCode.substring(8, cut);

        Log.i("GastosDiarios", sqlCode);
        Log.i("GastosDiarios", sqlSum);

        // Net Income & Expense.
        if (filterSign.equals("*")) {
            c = database.getCursor(sqlSum + " AND signo = '+'");
            if (c.moveToFirst()) {
                income = c.getDouble(0);
            }
            c.close();

            c = database.getCursor(sqlSum + " AND signo = '-'");
            if (c.moveToFirst()) {
                expense = c.getDouble(0);
            }
            c.close();

            total = income - expense;
        } else {
            // A single sign filter is already part of sqlCode here, so the plain sum is the total.
            c = database.getCursor(sqlSum);
            if (c.moveToFirst()) {
                total = c.getDouble(0);
            }
            c.close();
        }

        c.close();

        // The total is formatted by func.formatDouble for display in textTotal.
        return func.formatDouble(total);
    }

    // *********************************************************************************************

    private String getString(String colName) {
        // Reads the named column at the cursor's current row; the column must exist in the list
        // query's result set.
        return cursor.getString(cursor.getColumnIndex(colName));
    }

    private double getDouble(String colName) {
        return cursor.getDouble(cursor.getColumnIndex(colName));
    }
}
