/*
 * Lists the rows of the cuentas table with balances recomputed from the movimientos table. It lets
 * the user add, edit, delete and inspect an account, or move an amount from one account to
 * another. Taps open dialogs built through CustomDialog, and their views and the chosen account
 * (pointer, cursorAccountName, imageName, signAccount, typeAccount) live in fields that the dialog
 * code sets and the save methods later read. A transfer writes two opposite movements, a rename
 * rewrites the account name in four other tables on a background thread, and a delete can remove
 * the account's rows elsewhere. Each change ends in updateAccountBalances, which writes back the
 * sums, sets the grand total and swaps a fresh cursor into the list adapter.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.adapters.AdapterAccounts;
import mic.app.gastosdiarios_clasico.adapters.AdapterImageText;
import mic.app.gastosdiarios_clasico.adapters.AdapterImages;
import mic.app.gastosdiarios_clasico.analytics.SetAnalytics;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.rows.RowImageText;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.DrawableList;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Dialog views are kept in fields rather than locals because listeners and the save methods read
 * them after the building method has returned; each newly built dialog overwrites them.
 */
public class FragmentAccounts extends Fragment {

    /**
     * Static, so all instances share one reference; every onCreateView replaces it with a Database
     * built on the current context, while the static isExist takes its Database as a parameter
     * instead.
     */
    private static Database database;

    private Context context;
    /**
     * Backs the list adapter and is the cursor getText reads. updateAdapter replaces it, and
     * onDestroyView closes whichever one it holds last.
     */
    private Cursor cursor;
    private Activity activity;
    private CustomDialog dialog;
    private Function func;
    private SharedPreferences preferences;
    private AdapterAccounts adapter;
    /**
     * Links icon names stored with an account, positions in the icon grid and drawable resources.
     */
    private final DrawableList drawableList = new DrawableList();

    private Button buttonSource, buttonTarget;
    private CheckBox checkLimitNegative, checkLimitPositive, checkDelete;
    private EditText editAmount, editDescription, editName, editDetail, editLimitNegative, editLimitPositive;
    private ImageView imageAccount;
    private LinearLayout layoutNegative, layoutPositive;
    private RadioGroup radioType;
    /**
     * cursorAccountName is written by several paths: the edit dialog, the transfer account picker,
     * delete and getAccountInfo. Readers such as saveAccount and updateCurrentAccount see
     * whichever of these ran last.
     */
    private String cursorAccountName, imageName, realDate, signAccount, accountType;
    private TextView textTotalBalance, textDate, textTime;

    /**
     * Set per account inside the updateAccountBalances loop, so afterwards they hold the figures
     * of the last account in name order; saveAccount passes them to writeAccount.
     */
    private double accountIncomes, accountExpenses, accountBalance;
    /**
     * Filled by getAccountInfo for the details dialog: the limit, the stored saldo and the amount
     * between them.
     */
    private double limitAccount, currentBalance, balanceAccount;

    /**
     * typeAccount is 1 for an income account and 2 for an expense account. pointer is the _id of
     * the account row a dialog works on, or 0 while a new account is being created.
     */
    private int typeAccount, pointer;

    /**
     * getActivity is captured here so the dialog methods can check isFinishing and CustomDialog
     * and SetAnalytics receive it; onCreateView runs later and relies on this field.
     */
    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        this.activity = getActivity();

    }

    /**
     * context is assigned in onCreateView, which runs before onResume, so the analytics call gets
     * this class's simple name on every resume.
     */
    @Override
    public void onResume() {

        super.onResume();
        new SetAnalytics(context, activity, this.getClass().getSimpleName());

    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // The list cursor goes with the view; onCreateView opens a new one.
        cursor.close();

    }

    /**
     * Builds the helpers every other method uses, so no dialog or listener may run before it. The
     * container must be non-null, since the context is taken from it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_accounts, container, false);

        context = container.getContext();
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        database = new Database(context);
        Theme appTheme = new Theme(context, view);
        preferences = func.getSharedPreferences();

        // imageToolbar is a static view of ActivityMain; this listener replaces any earlier one,
        // and a tap resets the title and swaps FragmentHome into frameContainer.
        if (ActivityMain.imageToolbar != null) {
            // Set Menu Toolbar Click
            ActivityMain.imageToolbar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Update Title
                    ActivityMain.setToolbarTitle(R.string.title_activity_main, true);

                    // Go Home
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Fragment fragment = new FragmentHome();
                    ft.replace(R.id.frameContainer, fragment).commit();

                }

            });
        }

        appTheme.setRelativeLayout(R.id.relativeLayoutMain);

        Button buttonNew = appTheme.setButtonNormal(R.id.buttonNewAccount);
        Button buttonTransfer = appTheme.setButtonNormal(R.id.buttonTransfer);

        textTotalBalance = appTheme.setTotalText(R.id.textTotalBalance);

        // Same query and order as updateAdapter and getFirstAccount, so list positions follow the
        // alphabetical order of cuenta.
        cursor = database.getCursor("SELECT * FROM cuentas ORDER BY cuenta");
        adapter = new AdapterAccounts(context, cursor);
        ListView listAccounts = view.findViewById(R.id.listAccounts);

        // Open Accounts List
        listAccounts.setAdapter(adapter);
        listAccounts.setClickable(true);
        // Runs before the user sees the list, so the sums stored in cuentas and the grand total
        // match the movements; through updateAdapter it also swaps a fresh cursor into the
        // adapter.
        updateAccountBalances();

        // position moves the list cursor for getText, and longId, the adapter's item id, becomes
        // pointer for the queries by _id in delete, getAccountCount and getAccountInfo.
        listAccounts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View rowView, int position, long longId) {

                // The edit reads the tapped account from the list cursor.
                cursor.moveToPosition(position);
                getListActions(rowView, longId);

            }

        });

        // Add New Account
        buttonNew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                editAccount(true);

            }

        });

        // Transfer Between Accounts
        buttonTransfer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                dialogTransfer();

            }

        });

        return view;

    }

    // Get Dialog Actions
    private void getListActions(View rowView, long longId) {

        // The id is narrowed to int; the later queries compare _id with this value.
        pointer = (int) longId;

        // Every dialog method checks isFinishing first, so no dialog is shown on an activity that
        // is closing.
        if (!activity.isFinishing()) {

            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);

            // The action rows are matched by position in the switch below: 0 edits, 1 deletes, 2
            // shows details.
            List<RowImageText> listImageText = func.getListActions(true);

            ListView listView = dlg.findViewById(R.id.listView);
            listView.setAdapter(new AdapterImageText(context, listImageText, true));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long longId) {

                    // Any other position runs no action but still closes the menu.
                    switch (position) {

                        case 0:
                            // Edit Account
                            editAccount(false);
                            break;
                        case 1:
                            // Delete Account
                            deleteAccount(rowView);
                            break;
                        case 2:
                            // Show Account Details
                            detailsAccount();
                            break;

                    }

                    // The chosen action has already opened its own dialog, so the menu closes
                    // behind it.
                    dlg.dismiss();

                }

            });

            dlg.show();

        }

    }

    // Transfer between Accounts
    private void dialogTransfer() {

        // Views are fetched through the CustomDialog helpers by id only, right after buildDialog.
        // They go into fields because saveTransfer reads the source, target, amount, description
        // and time from them.
        if (!activity.isFinishing()) {

            final Dialog dlg = dialog.buildDialog(R.layout.dialog_transfer);

            buttonSource = dialog.setSpinnerDialog(R.id.buttonSource);
            buttonTarget = dialog.setSpinnerDialog(R.id.buttonTarget);
            editAmount = dlg.findViewById(R.id.editAmount);
            editDescription = dlg.findViewById(R.id.editDescription);

            dialog.setTextDialog(R.id.text1);
            dialog.setTextDialog(R.id.text2);
            dialog.setTextDialog(R.id.text3);

            textDate = dialog.setDateTimeDialog(R.id.textDate);
            textTime = dialog.setDateTimeDialog(R.id.textTime);

            final Button buttonSave = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            // realDate starts as today. saveTransfer takes the date from the real_date preference,
            // falling back to today, and not from this field or textDate.
            realDate = func.getDate();
            dialog.updateRealDate(realDate);
            textDate.setText(func.getDateToDisplay(realDate));
            textTime.setText(func.getTimeToDisplay(func.getTime()));

            // Disable Transaction without Amount
            editAmount.addTextChangedListener(func.getWatcher(editAmount, buttonSave));
            // Save starts disabled and the watcher on editAmount toggles it, so a transfer needs
            // an amount.
            buttonSave.setEnabled(false);

            // Both pickers open the same account list. The chosen name becomes the button text,
            // which saveTransfer compares with the placeholder and with the other button.
            buttonSource.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    getListAccounts(buttonSource);

                }

            });

            buttonTarget.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    getListAccounts(buttonTarget);

                }

            });

            // textDate and textTime are handed to the CustomDialog pickers, which update their
            // text.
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

            // Confirm Save
            buttonSave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    saveTransfer(dlg);

                }

            });

            // Cancel Save
            buttonCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    dlg.dismiss();

                }

            });

            dlg.show();

        }

    }

    // Save Transfer
    private void saveTransfer(Dialog dlg) {

        // Checks run as an else-if chain, so only the first failing rule shows its message: source
        // chosen, target chosen, source differs from target, then funds. description is the typed
        // text followed by a bracketed note naming source and target joined by " -> ", and the
        // same note goes on both movements.
        boolean ok = true;

        String source = buttonSource.getText().toString();
        String target = buttonTarget.getText().toString();
        String amount = editAmount.getText().toString();
        String description = editDescription.getText().toString() + " (" + func.getstr(R.string.dialog_transfer) + " " +
                func.getstr(R.string.account_text_05) + " " + buttonSource.getText().toString() + " -> " +
                func.getstr(R.string.account_text_06) + " " + buttonTarget.getText().toString() + ")";

        // spinner_text is the label a picker button keeps until an account is chosen, so equality
        // with it means nothing was picked.
        if (source.equals(func.getstr(R.string.spinner_text))) {

            // If No Selected Source
            ok = false;
            dialog.createDialog(R.string.message_attention_16, "", R.layout.dialog_attention);

        } else if (target.equals(func.getstr(R.string.spinner_text))) {

            // If No Selected Target
            ok = false;
            dialog.createDialog(R.string.message_attention_17, "", R.layout.dialog_attention);

        } else if (source.equals(target)) {

            // If Equals
            ok = false;
            dialog.createDialog(R.string.message_attention_18, "", R.layout.dialog_attention);

        } else if (isSufficientFunds(source, amount)) {

            // If not sufficient funds
            ok = false;
            // isSufficientFunds returns true for the refusing case: an income-sign source whose
            // balance is below the amount.
            dialog.createDialog(R.string.message_attention_32, "", R.layout.dialog_attention);

        }

        // Both movements share amount, type label, description, date and time and differ only in
        // account and sign. The grand total is therefore unchanged: moving 50 from A to B lowers
        // A's balance by 50 and raises B's by 50.
        if (ok) {

            realDate = preferences.getString("real_date", func.getDate());

            // Converts the displayed time text with getTimeApp before it is written with both
            // movements.
            String timeApp = func.getTimeApp(textTime.getText().toString());

            // Write Movement with Minus Sign on Source
            database.writeMovement(0, buttonSource.getText().toString(), func.getstr(R.string.dialog_transfer),
                    amount, "-", description, realDate, timeApp);

            // Write Movement with Plus Sign on Target
            database.writeMovement(0, buttonTarget.getText().toString(), func.getstr(R.string.dialog_transfer),
                    amount, "+", description, realDate, timeApp);

            // Reset Time
            textTime.setText(func.getTimeToDisplay(func.getTime()));

            func.toast(R.string.message_toast_01);
            updateAccountBalances();
            // Only a successful save closes the dialog; after a failed check it stays open with
            // the typed values.
            dlg.dismiss();

        }

    }

    // Verify if the amount reaches the balance of an Income Account (not sufficient funds)
    private boolean isSufficientFunds(String account, String value) {

        // The balance is computed from movimientos rather than read from the stored saldo. Incomes
        // 300 and expenses 120 give 180, so an amount of 200 returns true when the account's signo
        // is "+" and false when it is "-".
        boolean ok = false;

        double amount = func.strToDouble(value);
        double balance = getSum(account, "AND signo = '+'") - getSum(account, "AND signo = '-'");

        // Returns true, which blocks the transfer, only when the source account's sign is "+" and
        // the amount exceeds its balance (incomes minus expenses). 100 against 100 passes.
        if (amount > balance && isIncomeAccount(account)) {

            ok = true;

        }

        return ok;

    }

    // Verify if is an Income Account
    private boolean isIncomeAccount(String account) {

        // Decides by the signo column, not by tipo, and returns false when no row has that name.
        boolean ok = false;

        // The name is placed between quotes as it is; saveAccount refuses names with an
        // apostrophe, which keeps the literal well formed for names saved there.
        Cursor c = database.getCursor("SELECT * FROM cuentas WHERE cuenta = '" + account + "'");

        if (c.moveToFirst()) {

            if (c.getString(c.getColumnIndex("signo")).equals("+")) {

                ok = true;

            }

        }

        c.close();

        return ok;

    }

    // Add, Edit Account Dialog
    private void editAccount(boolean isNewAccount) {

        // isNewAccount picks between defaults and values read from the list cursor. For an edit
        // the cursor must already sit on the tapped row, which the list's item click sets before
        // the action menu opens.
        if (!activity.isFinishing()) {

            final Dialog dlg = dialog.buildDialog(R.layout.dialog_edit_account);

            TextView textTitle = dialog.setTitleDialog(R.id.titleDialog);

            editName = dlg.findViewById(R.id.editName);
            radioType = dlg.findViewById(R.id.radioType);
            imageAccount = dlg.findViewById(R.id.imageAccount);
            editDetail = dlg.findViewById(R.id.editDetail);

            dialog.setRadioButtonDialog(R.id.radioIncome);
            dialog.setRadioButtonDialog(R.id.radioExpense);

            layoutNegative = dlg.findViewById(R.id.layoutNegative);
            editLimitNegative = dlg.findViewById(R.id.editLimitNegative);
            editLimitPositive = dlg.findViewById(R.id.editLimitPositive);
            layoutPositive = dlg.findViewById(R.id.layoutPositive);

            checkLimitPositive = dialog.setCheckBoxDialog(R.id.checkLimitPositive);
            checkLimitNegative = dialog.setCheckBoxDialog(R.id.checkLimitNegative);

            final Button buttonSave = dialog.setButtonDialog(R.id.buttonSave);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            if (isNewAccount) {

                // New Account
                pointer = 0;
                // New accounts use pointer 0, the cash icon, sign "+" and income type, with both
                // limits empty and off.
                imageName = "cash";
                signAccount = "+";
                textTitle.setText(R.string.account_text_01);
                editName.setText("");
                editDetail.setText("");
                typeAccount = 1;
                radioType.check(R.id.radioIncome);
                editLimitNegative.setText("");
                editLimitPositive.setText("");
                checkLimitNegative.setChecked(false);
                checkLimitPositive.setChecked(false);
                // Only new accounts start with save disabled; the name watcher added below changes
                // it as the name is typed.
                buttonSave.setEnabled(false);
                layoutNegative.setVisibility(View.GONE);
                editLimitNegative.setEnabled(false);
                editLimitPositive.setEnabled(false);

            } else {

                // Edit Account
                cursorAccountName = getText("cuenta");
                // These values come from the list cursor row. cursorAccountName keeps the old name
                // so saveAccount can tell a rename from an unchanged name.
                imageName = getText("icono");
                signAccount = getText("signo");

                textTitle.setText(R.string.account_text_02);
                editName.setText(cursorAccountName);

                // tipo holds the localized income or expense label; anything but the income label
                // is treated as type 2.
                if (getText("tipo").equals(func.getstr(R.string.income))) {

                    typeAccount = 1;

                } else {

                    typeAccount = 2;

                }

                editDetail.setText(getText("detalle"));
                editLimitNegative.setText(getText("maximo_negativo"));
                editLimitPositive.setText(getText("maximo_positivo"));

                // The limit flags are stored as "si"; any other value, "no" included, leaves the
                // box unchecked and its field disabled.
                boolean min = getText("limite_negativo").equals("si");
                boolean max = getText("limite_positivo").equals("si");

                checkLimitNegative.setChecked(min);
                editLimitNegative.setEnabled(min);

                checkLimitPositive.setChecked(max);
                editLimitPositive.setEnabled(max);

                // updateAccount derives signAccount from typeAccount, replacing the signo read
                // above, and clears the limit on the hidden side. For an expense account the sign
                // becomes "-", the positive limit text is emptied and its box unchecked, and only
                // the negative limit row shows.
                updateAccount();

            }

            // Shows the default or stored icon; later picks come from getListImages, which also
            // updates imageName.
            imageAccount.setImageResource(drawableList.getAccountDrawableByName(imageName));

            // Disable Save without Name
            editName.addTextChangedListener(func.getWatcher(editName, buttonSave));

            // Create Icon Choices
            imageAccount.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    getListImages(imageAccount);

                }

            });

            // Each box only enables or disables its field; saveAccount writes the field's text
            // whether or not the box is checked.
            checkLimitNegative.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {

                        editLimitNegative.setEnabled(true);

                    } else {

                        editLimitNegative.setEnabled(false);

                    }

                }

            });

            checkLimitPositive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {

                        editLimitPositive.setEnabled(true);

                    } else {

                        editLimitPositive.setEnabled(false);

                    }

                }

            });

            // Attached after the initial radioType.check calls, so building the dialog does not
            // trigger updateAccount through it; a user change does, and that clears the other
            // side's limit.
            radioType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    switch (checkedId) {

                        case R.id.radioIncome:
                            typeAccount = 1;
                            updateAccount();
                            break;
                        case R.id.radioExpense:
                            typeAccount = 2;
                            updateAccount();
                            break;

                    }

                }

            });

            // Confirm Save
            buttonSave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // isNewAccount is captured from the enclosing call, so a dialog always saves
                    // in the mode it was opened with.
                    saveAccount(isNewAccount, dlg);

                }

            });

            // Cancel Save
            buttonCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    dlg.dismiss();

                }

            });

            dlg.show();

        }

    }

    // Save Account
    private void saveAccount(boolean isNewAccount, Dialog dlg) {

        // Unlike saveTransfer, each rule is checked on its own, so several attention dialogs can
        // open for one save. Any failure leaves ok false and the edit dialog open.
        boolean ok = true;

        String minimum = "no";
        String maximum = "no";
        String firstChar = "";

        String newAccountName = editName.getText().toString();

        // An empty name leaves firstChar empty, and it then passes the leading-space rule.
        if (newAccountName.length() >= 1) {

            firstChar = newAccountName.substring(0, 1);

        }

        if (checkLimitNegative.isChecked()) {

            minimum = "si";

            // A checked limit must be non-zero; zero shows the message and blocks the save.
            if (func.strToDouble(editLimitNegative.getText().toString()) == 0) {

                // If no Value to limit
                dialog.createDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
                ok = false;

            }

        }

        if (checkLimitPositive.isChecked()) {

            maximum = "si";

            if (func.strToDouble(editLimitPositive.getText().toString()) == 0) {

                // If no Value to limit
                dialog.createDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
                ok = false;

            }

        }

        // New and renamed accounts are checked for duplicates. The match is exact, so names that
        // differ only in letter case pass.
        if ((isNewAccount || !newAccountName.equals(cursorAccountName)) && isExist(newAccountName, database)) {

            // New Account Check Exist
            dialog.createDialog(R.string.message_attention_14, "", R.layout.dialog_attention);
            ok = false;

        }

        // Apostrophes are refused because account names are placed between single quotes in the
        // SQL built throughout this class.
        if (newAccountName.contains("'")) {

            // If don't allow character
            dialog.createDialog(R.string.message_attention_27, "", R.layout.dialog_attention);
            ok = false;

        }

        // If Space
        if (firstChar.equals(" ")) {

            // Only a leading space is refused; a name with a trailing space such as "Cash "
            // passes.
            dialog.createDialog(R.string.message_attention_31, "", R.layout.dialog_attention);
            ok = false;

        }

        if (ok) {

            // Write Account Name
            String type = func.getstr(R.string.expense);

            // tipo is stored as the localized label, which editAccount, detailsAccount and
            // getAccountInfo later compare with R.string.income.
            if (typeAccount == 1) {

                type = func.getstr(R.string.income);

            }

            // pointer is 0 for a new account and the edited row's _id otherwise. The limit texts
            // are written even when their boxes are unchecked, with minimum and maximum as "si" or
            // "no".
            database.writeAccount(pointer, newAccountName, type, editDetail.getText().toString(),
                    signAccount, imageName, String.valueOf(accountIncomes),
                    String.valueOf(accountExpenses), String.valueOf(accountBalance),
                    minimum, editLimitNegative.getText().toString(),
                    maximum, editLimitPositive.getText().toString());

            // Edits only. Other tables refer to the account by name, so a changed name is copied
            // into them, and the preferences that hold the old name follow it.
            if (!isNewAccount) {

                // Update Account Name
                if (!cursorAccountName.equals(newAccountName)) {

                    updateAccountNameFromTables(newAccountName, cursorAccountName);

                }

                // Update Current Account if Is Itself
                updateCurrentAccount(newAccountName);

            }

            func.toast(R.string.message_toast_01);
            // Recomputes the sums and reloads the list so the new or edited row appears.
            updateAccountBalances();
            dlg.dismiss();

        }

    }

    // Set Sign and Limit Fields by Account Type
    private void updateAccount() {

        // Income type shows only the positive limit and uses sign "+"; expense type shows only the
        // negative limit and uses "-". The hidden side's text and box are cleared, so saveAccount
        // writes an empty limit and "no" for it.
        if (typeAccount == 1) {

            signAccount = "+";
            radioType.check(R.id.radioIncome);
            editLimitNegative.setText("");
            checkLimitNegative.setChecked(false);
            layoutNegative.setVisibility(View.GONE);
            layoutPositive.setVisibility(View.VISIBLE);

        } else {

            signAccount = "-";
            radioType.check(R.id.radioExpense);
            editLimitPositive.setText("");
            checkLimitPositive.setChecked(false);
            layoutNegative.setVisibility(View.VISIBLE);
            layoutPositive.setVisibility(View.GONE);

        }

    }

    // Get Column Value from Cursor
    private String getText(String colName) {

        // Reads the list cursor at its current position. An edit relies on the position set in the
        // list's item click, and on the cursor not having been swapped since.
        return cursor.getString(cursor.getColumnIndex(colName));

    }

    // Update Current Account if Is Itself
    private void updateCurrentAccount(String newAccountName) {

        // current_account follows the rename. In tablet landscape the menu fragment is also
        // detached and re-attached so it redraws with the new name.
        if (cursorAccountName.equals(func.getCurrentAccount())) {

            preferences.edit().putString("current_account", newAccountName).apply();
            Fragment fragmentMenu = getFragmentManager().findFragmentByTag("FRAGMENT_MENU");

            if (fragmentMenu != null && func.isTabletLandscape()) {

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.detach(fragmentMenu).attach(fragmentMenu).commit();

            }

        }

        // account_name is a second preference, defaulting to the cash label. When it names the
        // renamed or deleted account it follows the new name; delete passes the "all" label, and
        // then the first account by name is stored instead, or "" when none remain.
        String accountName = preferences.getString("account_name", func.getstr(R.string.cash));

        if (cursorAccountName.equals(accountName)) {

            String s = newAccountName.equals(func.getstr(R.string.all)) ? getFirstAccount() : newAccountName;
            preferences.edit().putString("account_name", s).apply();

        }

    }

    /**
     * Returns the first cuenta in alphabetical order, or "" on an empty table. When called from
     * delete the removed row is already gone, so it is not returned.
     */
    private String getFirstAccount() {

        String account = "";

        Cursor c = database.getCursor("SELECT * FROM cuentas ORDER BY cuenta");

        if (c.moveToFirst()) {

            account = c.getString(c.getColumnIndex("cuenta"));

        }

        c.close();

        return account;

    }

    // Delete Account
    private void deleteAccount(View rowView) {

        if (!activity.isFinishing()) {

            // The movement count picks the wording. With movements the message shows the count
            // next to a checkbox that, when checked, makes delete also remove the account's rows
            // in other tables; with none the checkbox is hidden but keeps its space.
            int count = getAccountCount(pointer);

            final Dialog dlg = dialog.buildDialog(R.layout.dialog_delete_account);

            dialog.setTextDialog(R.id.textBody);

            TextView text1 = dialog.setTextDialog(R.id.textMessage1);
            TextView text2 = dialog.setTextDialog(R.id.textMessage2);

            // Kept in a field because delete reads it when the user confirms.
            checkDelete = dialog.setCheckBoxDialog(R.id.checkDelete);

            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            // Verify if Must Show Checkbox
            if (count > 0) {

                text1.setText(func.getstr(R.string.message_attention_25));
                text2.setText(func.getstr(R.string.database_table_1) + " " + count);

            } else {

                checkDelete.setVisibility(View.INVISIBLE);
                text1.setText(func.getstr(R.string.message_attention_24));
                text2.setText("");

            }

            buttonOk.setText(func.getstr(R.string.button_yes));
            buttonCancel.setText(func.getstr(R.string.button_no));

            buttonOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Delete Account
                    delete(pointer);
                    func.toast(R.string.message_toast_02);
                    dlg.dismiss();

                    // Animation Delete Account
                    final Animation animation = AnimationUtils.loadAnimation(context, R.anim.delete);
                    rowView.startAnimation(animation);

                    // The row animates in place, and the list is reloaded only after the 750 ms
                    // delay, so the animation plays on the old row before updateAccountBalances
                    // swaps the cursor.
                    Handler handle = new Handler();
                    handle.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            updateAccountBalances();
                            animation.cancel();

                        }

                    }, 750);

                }

            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    dlg.dismiss();

                }

            });

            dlg.show();

        }

    }

    /**
     * Looks up the name for id first, because the other tables match by name; with no such row
     * nothing is deleted. checkDelete must already be set by deleteAccount. The name stays in
     * cursorAccountName for updateCurrentAccount.
     */
    public void delete(int id) {

        Cursor c = database.getCursor("SELECT cuenta FROM cuentas WHERE _id = '" + id + "' ORDER BY cuenta");

        if (c.moveToFirst()) {

            cursorAccountName = c.getString(c.getColumnIndex("cuenta"));

            database.delete("cuentas", "_id = '" + id + "'");

            // Delete Records from Categories, Movements, Registry Table if CheckBox is Checked
            if (checkDelete.isChecked()) {

                // Related rows go only when the box is checked. Otherwise movements keep the old
                // name, and since updateAccountBalances loops over cuentas rows only, they no
                // longer count in the grand total.
                database.delete("categorias", "cuenta = '" + cursorAccountName + "'");
                database.delete("movimientos", "cuenta = '" + cursorAccountName + "'");
                database.delete("registros", "cuenta = '" + cursorAccountName + "'");

            }

            // Passing the "all" label moves current_account to it and account_name to the first
            // remaining account, for whichever of the two pointed at the deleted one.
            updateCurrentAccount(func.getstr(R.string.all));

        }

        c.close();

    }

    // Show Accounts Dialog
    private void getListAccounts(final Button button) {

        // The picked name goes to the button, which saveTransfer reads, and also to
        // cursorAccountName, replacing any name left there by an earlier dialog.
        if (!activity.isFinishing()) {

            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);

            final List<RowImageText> listImageText = database.getAccountsImagesText();

            ListView listChoice = dlg.findViewById(R.id.listView);
            listChoice.setAdapter(new AdapterImageText(context, listImageText, false));

            listChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    cursorAccountName = listImageText.get(position).getText();
                    button.setText(cursorAccountName);
                    dlg.dismiss();

                }

            });

            dlg.show();

        }

    }

    // Show Images Dialog
    private void getListImages(final ImageView imageView) {

        // One grid position selects both the drawable shown and the icon name saved with the
        // account, so the two DrawableList lookups must agree on positions.
        if (!activity.isFinishing()) {

            final Dialog dlg = dialog.buildDialog(R.layout.dialog_gridview);

            List<Integer> list = drawableList.getListAccountDrawables();
            AdapterImages adapterImages = new AdapterImages(context, list);

            GridView listImages = dlg.findViewById(R.id.gridView);
            listImages.setAdapter(adapterImages);

            listImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    imageView.setImageResource(drawableList.getAccountDrawable(position));
                    imageName = drawableList.getAccountName(position);
                    dlg.dismiss();

                }

            });

            dlg.show();

        }

    }

    // Update Account Name on Tables in a Background Thread
    private void updateAccountNameFromTables(final String newAccountName, final String oldAccountName) {

        // The progress dialog shows while the updates of categorias, movimientos, automaticas and
        // registros run off the main thread. The thread dismisses it whether or not an update
        // threw, so the dismiss listener refreshes the balances either way.
        final ProgressDialog dlg = ProgressDialog.show(context, func.getstr(R.string.dialog_progress),
                func.getstr(R.string.message_progress_03));
        // The balances read the movements by account name, so they are recomputed once the
        // rename is done.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                updateAccountBalances();

            }

        });
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    database.update("categorias", "cuenta", newAccountName,
                            "cuenta ='" + oldAccountName + "'");

                    database.update("movimientos", "cuenta", newAccountName,
                            "cuenta ='" + oldAccountName + "'");

                    database.update("automaticas", "cuenta", newAccountName,
                            "cuenta ='" + oldAccountName + "'");

                    database.update("registros", "cuenta", newAccountName,
                            "cuenta ='" + oldAccountName + "'");

                } catch (Exception e) {

                    e.printStackTrace();

                }

                // Reached after success or a caught exception; a failure part-way leaves the
                // earlier tables with the new name and the later ones with the old.
                dlg.dismiss();

            }

        }).start();

    }

    // Count Number of Movements of the Account
    public int getAccountCount(int id) {

        // Two steps: the name for id, then the movimientos rows with that name. The local cursor
        // shadows the list cursor field, so closing it leaves the list untouched. An empty result
        // fails moveToFirst and count stays 0.
        String account = "";
        int count = 0;

        Cursor cursor = database.getCursor("SELECT cuenta FROM cuentas WHERE _id = '" + id + "'");

        if (cursor.moveToFirst()) {

            account = cursor.getString(0);

        }

        cursor.close();
        cursor = database.getCursor("SELECT * FROM movimientos WHERE cuenta = '" + account + "'");

        if (cursor.moveToFirst()) {

            count = cursor.getCount();

        }

        cursor.close();

        return count;

    }

    // Check Exist Account on Table
    public static boolean isExist(String cursorAccountName, Database database) {

        boolean exist = false;

        // Apostrophes are doubled for SQL, so "Car's" is searched as 'Car''s' and matched
        // literally. The comparison is exact, and one matching row is enough for true.
        Cursor c = database.getCursor("SELECT cuenta FROM cuentas" + " WHERE cuenta = '" + cursorAccountName.replace("'", "''") + "' ORDER BY cuenta");

        if (c.moveToFirst()) {

            exist = true;

        }

        c.close();

        return exist;

    }

    // Update Only Balances Values on Table
    private void updateAccountBalances() {

        // For each account the incomes and expenses are summed from movimientos and written back
        // by name with their difference, and the grand total adds the differences. A with +500 and
        // -200 gives 300, B with only -80 gives -80, and the total shows 220. An empty table shows
        // 0.
        Cursor c = database.getCursor("SELECT * FROM cuentas ORDER BY cuenta");
        double totalBalance = 0;

        if (c.moveToFirst()) {

            do {

                String account = c.getString(c.getColumnIndex("cuenta"));

                accountIncomes = getSum(account, "AND signo = '+'");
                accountExpenses = getSum(account, "AND signo = '-'");
                accountBalance = accountIncomes - accountExpenses;
                totalBalance = totalBalance + accountBalance;

                database.writeAccount(account, String.valueOf(accountIncomes), String.valueOf(accountExpenses),
                        String.valueOf(accountBalance));

            } while (c.moveToNext());

        }

        c.close();

        textTotalBalance.setText(func.formatDouble(totalBalance));

        // Reloads the list so its rows show the figures just written.
        updateAdapter();

    }

    // Update New Cursor on Adapter
    private void updateAdapter() {

        // The adapter receives the new cursor, and the field now points to it, so getText and
        // onDestroyView use the current one.
        cursor = database.getCursor("SELECT * FROM cuentas ORDER BY cuenta");
        adapter.changeCursor(cursor);
        adapter.notifyDataSetChanged();

    }

    // Show Account Details
    private void detailsAccount() {

        // Four period rows follow, each incomes minus expenses: today by fecha, this week by
        // semana and year, this month by mes and year, and this year.
        if (!activity.isFinishing()) {

            final Dialog dlg = dialog.buildDialog(R.layout.dialog_account_details);

            Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);

            TextView textAccountName = dialog.setHeaderDialog(R.id.textAccountName);

            dialog.setHeaderDialog(R.id.details_header_1);
            dialog.setHeaderDialog(R.id.details_header_2);
            dialog.setHeaderDialog(R.id.details_header_3);
            dialog.setHeaderDialog(R.id.details_header_4);

            dialog.setCellDialog(R.id.details_name_1);
            dialog.setCellDialog(R.id.details_name_2);
            dialog.setCellDialog(R.id.details_name_3);
            dialog.setCellDialog(R.id.details_name_4);

            TextView textExpenses1 = dialog.setCellDialog(R.id.details_expenses_1);
            TextView textExpenses2 = dialog.setCellDialog(R.id.details_expenses_2);
            TextView textExpenses3 = dialog.setCellDialog(R.id.details_expenses_3);
            TextView textExpenses4 = dialog.setCellDialog(R.id.details_expenses_4);

            TextView textIncomes1 = dialog.setCellDialog(R.id.details_incomes_1);
            TextView textIncomes2 = dialog.setCellDialog(R.id.details_incomes_2);
            TextView textIncomes3 = dialog.setCellDialog(R.id.details_incomes_3);
            TextView textIncomes4 = dialog.setCellDialog(R.id.details_incomes_4);

            TextView textBalance1 = dialog.setCellDialog(R.id.details_balance_1);
            TextView textBalance2 = dialog.setCellDialog(R.id.details_balance_2);
            TextView textBalance3 = dialog.setCellDialog(R.id.details_balance_3);
            TextView textBalance4 = dialog.setCellDialog(R.id.details_balance_4);

            TextView textAccountInfo1 = dialog.setCellDialog(R.id.textName1);
            dialog.setCellDialog(R.id.textName2);
            TextView textAccountInfo3 = dialog.setCellDialog(R.id.textName3);

            TextView textValue1 = dialog.setCellDialog(R.id.textValue1);
            TextView textValue2 = dialog.setCellDialog(R.id.textValue2);
            TextView textValue3 = dialog.setCellDialog(R.id.textValue3);

            double incomes;
            double expenses;
            double balance;
            // Must run before the figures: it sets cursorAccountName, accountType and the limit
            // fields from pointer, and accountType is set only when that row exists.
            getAccountInfo();

            String today = func.getDate();

            textAccountName.setText(cursorAccountName);

            // Only the labels differ by type: income accounts get account_text_04 and an empty
            // third label, other accounts account_text_03. All three values are filled either way.
            if (accountType.equals(func.getstr(R.string.income))) {

                textAccountInfo1.setText(func.getstr(R.string.account_text_04));
                textAccountInfo3.setText("");

            } else {

                textAccountInfo1.setText(func.getstr(R.string.account_text_03));

            }

            // 1st: Today
            incomes = getSum(cursorAccountName, "AND fecha = '" + today + "' AND signo = '+'");
            expenses = getSum(cursorAccountName, "AND fecha = '" + today + "' AND signo = '-'");
            balance = incomes - expenses;

            textExpenses1.setText(func.formatDouble(expenses));
            textIncomes1.setText(func.formatDouble(incomes));
            textBalance1.setText(func.formatDouble(balance));

            // 2nd: Week
            incomes = getSum(cursorAccountName, "AND semana = '" + func.getWeek(today) + "' AND year = '" + func.getYear(today) + "' AND signo = '+'");
            // semana numbers repeat every year, so the week and month rows also match year.
            expenses = getSum(cursorAccountName, "AND semana = '" + func.getWeek(today) + "' AND year = '" + func.getYear(today) + "' AND signo = '-'");
            balance = incomes - expenses;

            textExpenses2.setText(func.formatDouble(expenses));
            textIncomes2.setText(func.formatDouble(incomes));
            textBalance2.setText(func.formatDouble(balance));

            // 3rd: Month
            incomes = getSum(cursorAccountName, "AND mes = '" + func.getMonth(today) + "' AND year = '" + func.getYear(today) + "' AND signo = '+'");
            expenses = getSum(cursorAccountName, "AND mes = '" + func.getMonth(today) + "' AND year = '" + func.getYear(today) + "' AND signo = '-'");
            balance = incomes - expenses;

            textExpenses3.setText(func.formatDouble(expenses));
            textIncomes3.setText(func.formatDouble(incomes));
            textBalance3.setText(func.formatDouble(balance));

            // 4th: Year
            incomes = getSum(cursorAccountName, "AND year = '" + func.getYear(today) + "' AND signo = '+'");
            expenses = getSum(cursorAccountName, "AND year = '" + func.getYear(today) + "' AND signo = '-'");
            balance = incomes - expenses;

            textExpenses4.setText(func.formatDouble(expenses));
            textIncomes4.setText(func.formatDouble(incomes));
            textBalance4.setText(func.formatDouble(balance));

            // The three values are the limit, the stored saldo and the remainder computed by
            // getAccountInfo.
            textValue1.setText(func.formatDouble(limitAccount));
            textValue2.setText(func.formatDouble(currentBalance));
            textValue3.setText(func.formatDouble(balanceAccount));

            // Close Dialog
            buttonClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dlg.dismiss();

                }

            });

            dlg.show();

        }

    }

    // Get Account Type, Limit and Balances
    private void getAccountInfo() {

        // Reset first so a missing row yields zeros and an empty name; accountType is not reset.
        // For an expense account the limit is maximo_negativo and the remainder is limit plus
        // saldo, so 1000 and -300 give 700. Income accounts switch to maximo_positivo and subtract
        // instead: 1000 and 300 give 700.
        cursorAccountName = "";
        limitAccount = 0;
        currentBalance = 0;
        balanceAccount = 0;

        Cursor c = database.getCursor("SELECT * FROM cuentas WHERE _id = '" + pointer + "'");

        if (c.moveToFirst()) {

            accountType = c.getString(c.getColumnIndex("tipo"));
            cursorAccountName = c.getString(c.getColumnIndex("cuenta"));
            limitAccount = c.getDouble(c.getColumnIndex("maximo_negativo"));
            currentBalance = c.getDouble(c.getColumnIndex("saldo"));

            if (accountType.equals(func.getstr(R.string.income))) {

                limitAccount = c.getDouble(c.getColumnIndex("maximo_positivo"));
                balanceAccount = limitAccount - currentBalance;

            } else {

                balanceAccount = limitAccount + currentBalance;

            }

        }

        c.close();

    }

    /**
     * sql is appended straight after the closing quote of the account, so it must start with a
     * condition joined by AND. getSum("Cash", "AND signo = '+'") queries WHERE cuenta = 'Cash'AND
     * signo = '+'. SUM returns a single row, which is read as a double.
     */
    private double getSum(String account, String sql) {

        double total = 0;

        Cursor c = database.getCursor("SELECT SUM(cantidad) FROM movimientos WHERE cuenta = '" + account + "'" + sql);

        if (c.moveToFirst()) {

            total = c.getDouble(0);

        }

        c.close();

        return total;

    }

}
