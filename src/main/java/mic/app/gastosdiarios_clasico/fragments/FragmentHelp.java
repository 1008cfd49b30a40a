/*
 * Builds the help screen, styling its text views through Theme and hiding the PRO help section
 * unless func.isScreenPRO is true. Tapping the text9 entry three or more times opens a dialog that
 * writes "si" or "no" to the "filters_list" preference. The preferences field carries the
 * SharedPreferences from onCreateView into that dialog.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.analytics.SetAnalytics;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentHelp extends Fragment {

    /**
     * Counts taps on text9. It is never reset, so from the third tap on, every tap reopens the
     * filter dialog.
     */
    private int filterCount = 0;
    private SharedPreferences preferences;

    private CustomDialog dialog;
    private Context context;
    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        new SetAnalytics(context, activity, this.getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        context = container.getContext();
        Function func = new Function(context);
        dialog = new CustomDialog(context, activity);
        // Kept in a field because filterDialog writes to it long after onCreateView returns.
        preferences = func.getSharedPreferences();
        Theme appTheme = new Theme(context, view);

        appTheme.setScrollMain(R.id.scrollMain);
        appTheme.setTextNormal(R.id.text1);
        appTheme.setTextNormal(R.id.text2);
        appTheme.setTextNormal(R.id.text3);
        appTheme.setTextNormal(R.id.text4);
        appTheme.setTextNormal(R.id.text5);
        appTheme.setTextNormal(R.id.text6);
        appTheme.setTextNormal(R.id.text7);
        appTheme.setTextNormal(R.id.text8);
        // text9 is not styled in this list; it is styled further down, where its view is kept for
        // the click listener.
        appTheme.setTextNormal(R.id.text10);
        appTheme.setTextNormal(R.id.text11);
        appTheme.setTextNormal(R.id.text12);
        appTheme.setTextNormal(R.id.text13);
        appTheme.setTextNormal(R.id.text14);
        appTheme.setTextNormal(R.id.text15);
        appTheme.setTextNormal(R.id.text16);
        appTheme.setTextNormal(R.id.text17);
        appTheme.setTextNormal(R.id.text18);
        appTheme.setTextNormal(R.id.text19);
        appTheme.setTextNormal(R.id.text20);
        appTheme.setTextNormal(R.id.text21);
        appTheme.setTextNormal(R.id.text22);
        appTheme.setTextNormal(R.id.text23);

        LinearLayout layoutHelpPRO = (LinearLayout)view.findViewById(R.id.layoutHelpPRO);

        // Hidden only when the PRO screen flag is false; otherwise it keeps the visibility set in
        // the layout.
        if (!func.isScreenPRO()){
            layoutHelpPRO.setVisibility(View.GONE);
        }

        TextView textList = appTheme.setTextNormal(R.id.text9);

        textList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                filterCount++;
                if (filterCount >= 3){
                    filterDialog();
                }
            }
        });

        return view;
    }

    /**
     * Each button writes the preference before dismissing, so either choice is stored. Closing the
     * dialog without a button leaves the stored value unchanged.
     */
    private void filterDialog(){
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);
            TextView text = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            buttonOk.setText("Enable");
            buttonCancel.setText("Disable");

            text.setText("Enable or disable filters from the list of movements?");

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Activar los filtros de la lista de movimientos
                    preferences.edit().putString("filters_list", "si").apply();
                    dlg.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Desactivar los filtros de la lista de movimientos
                    preferences.edit().putString("filters_list", "no").apply();
                    dlg.dismiss();
                }
            });

            dlg.show();

        }
    }

}
