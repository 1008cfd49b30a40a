/*
 * Builds and shows the app's dialogs for one activity: plain messages, the about box, date and
 * time pickers, the licence prompt and the offer to create default categories. Each dialog is made
 * by buildDialog, which sets a new Theme over its content view. The set* helpers work through that
 * Theme, so they can only be called after a buildDialog call. Every method that shows a dialog
 * first returns when the activity is finishing, and the chosen date is kept in the shared
 * preference real_date.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;

/**
 * Builds themed dialogs. buildDialog remembers the dialog it built, and the set* methods look up
 * and style views of that last built dialog with the matching Theme setter.
 */
public class CustomDialog {

    private Context context;
    private Activity activity;
    /**
     * Supplies the preferences and the date and time helpers that the dialogs read and write.
     */
    private Function func;
    /**
     * Null until the first buildDialog and replaced by each later call, so views of an earlier
     * dialog can no longer be styled through the set* helpers.
     */
    private Theme theme;

    public CustomDialog(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.func = new Function(context);
    }

    // Same frame as ActivityLogin.dialogSuccess; the caller shows the dialog.
    public Dialog buildDialog(int layout) {
        // Built on the activity, since showing a Dialog needs an activity window.
        Dialog dlg = new Dialog(activity);
        // The title feature has to be requested before setContentView, which is why this call
        // comes first.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(layout);
        // The Theme is created only after setContentView has filled the content view, so its
        // lookups find this layout's views.
        theme = new Theme(context, dlg.getWindow().getDecorView().findViewById(android.R.id.content));
        theme.setTitleDialog(R.id.titleDialog);
        theme.setDialogLayout(R.id.layoutMain);
        theme.setDialogRelativeLayout(R.id.relativeLayoutMain);
        return dlg;
    }

    // Shows a message (dialog_information or dialog_attention); extra is a second line, if any.
    public void createDialog(int message, String extra, int layout) {
        // Showing a dialog on a finishing activity can fail for lack of a valid window, so nothing
        // is shown then.
        if (activity.isFinishing()) return;
        final Dialog dlg = buildDialog(layout);
        setTextDialog(R.id.textLine1).setText(message);
        TextView textLine2 = setTextDialog(R.id.textLine2);
        // A null extra and an empty extra both hide the second line instead of leaving a blank
        // gap; dialogDeveloping passes "" to get a single line.
        if (extra == null || extra.isEmpty()) {
            textLine2.setVisibility(View.GONE);
        } else {
            textLine2.setText(extra);
        }
        // The listener captures this final dlg, so OK dismisses the right dialog even after a
        // later buildDialog has replaced theme.
        setButtonDialog(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    public TextView setTitleDialog(int id) {
        return theme.setTitleDialog(id);
    }

    public TextView setTextDialog(int id) {
        return theme.setTextDialog(id);
    }

    public TextView setDateTimeDialog(int id) {
        return theme.setDateTime(id);
    }

    public TextView setTotalText(int id) {
        return theme.setTotalText(id);
    }

    public TextView setHeaderDialog(int id) {
        return theme.setHeaderText(id);
    }

    public TextView setCellDialog(int id) {
        return theme.setCellNormal(id);
    }

    public Button setButtonDialog(int id) {
        return theme.setButtonDialog(id);
    }

    public Button setSpinnerDialog(int id) {
        return theme.setSpinner(id);
    }

    public Button setButtonNumber(int id) {
        return theme.setButtonNumber(id);
    }

    public Button setButtonOperator(int id) {
        return theme.setButtonOperator(id);
    }

    public ImageButton setImageButtonDialog(int id) {
        return theme.setImageButtonDialog(id);
    }

    public CheckBox setCheckBoxDialog(int id) {
        return theme.setCheckBoxDialog(id);
    }

    public RadioButton setRadioButtonDialog(int id) {
        return theme.setRadioButtonDialog(id);
    }

    public ListView setListviewDialog(int id) {
        return theme.setListView(id);
    }

    public GridView setGridviewDialog(int id) {
        return theme.setGridView(id);
    }

    // The date (dd/MM/yyyy) that the next save uses.
    public void updateRealDate(String date) {
        // apply writes to disk in the background, but later reads of the preferences in this
        // process see the new value at once.
        func.getSharedPreferences().edit().putString("real_date", date).apply();
    }

    // Date picker starting at "real_date"; OK stores the date there and shows it in textDate.
    public void Calendar(final TextView textDate) {
        if (activity.isFinishing()) return;
        final Dialog dlg = buildDialog(R.layout.dialog_date);
        // Looked up on the dialog directly rather than through Theme, so the picker is not
        // restyled.
        final DatePicker datePicker = (DatePicker) dlg.findViewById(R.id.datePicker);
        Button buttonOk = setButtonDialog(R.id.buttonOk);
        Button buttonCancel = setButtonDialog(R.id.buttonCancel);

        // Falls back to today's date from Function when no date has been stored. The value must be
        // in dd/MM/yyyy form, because fixed positions are cut from it below.
        String realDate = func.getSharedPreferences().getString("real_date", func.getDate());
        // Year, month and day come from positions 6-10, 3-5 and 0-2. One is subtracted from the
        // month because DatePicker months start at 0, so month text 03 becomes 2.
        datePicker.updateDate(func.strToInt(realDate.substring(6, 10)),
                func.strToInt(realDate.substring(3, 5)) - 1, func.strToInt(realDate.substring(0, 2)));

        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The +1 turns DatePicker's 0-based month back into the calendar month before the
                // date is stored.
                String date = func.doubleDigit(datePicker.getDayOfMonth()) + "/"
                        + func.doubleDigit(datePicker.getMonth() + 1) + "/" + datePicker.getYear();
                // The preference is written before the label changes, so the next Calendar call
                // opens on this date.
                updateRealDate(date);
                textDate.setText(func.getDateToDisplay(date));
                dlg.dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    // Time picker starting at the shown time; the chosen time is shown per pref time_format.
    public void dialogTime(final TextView textTime) {
        if (activity.isFinishing()) return;
        // The picker starts from the time already shown, turned by getTimeApp into a string whose
        // first five characters are read as hours and minutes.
        String time = func.getTimeApp(textTime.getText().toString());
        // Only the exact value "24:00 hrs" selects a 24-hour picker; a missing preference counts
        // as 12-hour.
        boolean is24 = func.getSharedPreferences().getString("time_format", "12:00 pm").equals("24:00 hrs");
        new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hour, int minute) {
                // The picker gives only hours and minutes, so the seconds are written as 00 before
                // the time is formatted for display.
                textTime.setText(func.getTimeToDisplay(func.doubleDigit(hour) + ":" + func.doubleDigit(minute) + ":00"));
            }
        }, func.strToInt(time.substring(0, 2)), func.strToInt(time.substring(3, 5)), is24).show();
    }

    public void dialogAbout() {
        if (activity.isFinishing()) return;
        final Dialog dlg = buildDialog(R.layout.dialog_information);
        setTitleDialog(R.id.titleDialog).setText(R.string.dialog_about);
        setTextDialog(R.id.textLine1).setText(func.getAppNameAndVersion());
        setTextDialog(R.id.textLine2).setText(R.string.developer_email);
        setButtonDialog(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    // The function needs the licence; OK opens the licence's store page.
    public void dialogLicenseRequired() {
        if (activity.isFinishing()) return;
        final Dialog dlg = buildDialog(R.layout.dialog_confirm);
        setTextDialog(R.id.textBody).setText(R.string.message_license_required);
        setButtonDialog(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The store app is tried first. When no activity handles the market scheme, the
                // same page is opened through the web address instead.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + func.getPackageLicense())));
                } catch (ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/" + func.getPackageLicense())));
                }
                dlg.dismiss();
            }
        });
        setButtonDialog(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    public void dialogDeveloping() {
        // Goes through createDialog, so it gets the finishing check and the single OK button.
        createDialog(R.string.message_developing, "", R.layout.dialog_information);
    }

    // The account has no categories: OK creates the default ones.
    public void dialogCreateCategories(final String account) {
        if (activity.isFinishing()) return;
        final Dialog dlg = buildDialog(R.layout.dialog_confirm);
        setTextDialog(R.id.textBody).setText(R.string.message_create_categories);
        setButtonDialog(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Categories are created only on OK and only for this account; Cancel leaves the
                // account without categories.
                new Database(context).createCategories(account);
                dlg.dismiss();
            }
        });
        setButtonDialog(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }
}
