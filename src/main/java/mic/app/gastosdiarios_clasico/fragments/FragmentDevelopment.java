/*
 * Builds a contact screen with three buttons. One opens a link through Function, one leads to an
 * email form for suggestions, and one leads to a form for proposing a translation of a single
 * string. Both forms send mail by starting an ACTION_SEND chooser addressed to the developer_email
 * resource, with a subject built from the app name and version. The dialogs share the activity
 * from onAttach and the context, func and dialog helpers set in onCreateView, and each is built
 * only while the activity is not finishing. originalString carries the string picked in the
 * translation list over to the Send check.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.analytics.SetAnalytics;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentDevelopment extends Fragment {
    /**
     * Static, so every instance of this fragment shares it, and each onCreateView overwrites it.
     */
    private  static Context context;

    /**
     * Holds the text picked from the list in dialogTranslations. It stays null until a pick is
     * made and keeps its value across later openings of that dialog.
     */
    private String originalString;

    private Function func;
    private CustomDialog dialog;
    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached for CustomDialog and the isFinishing checks made before each dialog is built.
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // context is assigned in onCreateView, which the lifecycle runs before onResume.
        new SetAnalytics(context, activity,this.getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_development, container, false);
        context = container.getContext();
        func = new Function(context);
        dialog = new CustomDialog(context,activity);
        Theme appTheme = new Theme(context, view);

        appTheme.setScrollMain(R.id.scrollMain);
        appTheme.setTextNormal(R.id.text0);
        appTheme.setTextNormal(R.id.text1);
        appTheme.setTextNormal(R.id.text2);
        appTheme.setTextNormal(R.id.text3);
        appTheme.setTextNormal(R.id.text4);

        Button buttonFAQ = appTheme.setButtonNormal(R.id.buttonFAQ);
        Button buttonSuggestions = appTheme.setButtonNormal(R.id.buttonSuggestions);
        Button buttonTranslations = appTheme.setButtonNormal(R.id.buttonTranslations);

        // textContributions gets header styling, while the nine textElment cells below get cell
        // styling.
        appTheme.setHeaderText(R.id.textContributions);

        appTheme.setCellNormal(R.id.textElment1);
        appTheme.setCellNormal(R.id.textElment2);
        appTheme.setCellNormal(R.id.textElment3);
        appTheme.setCellNormal(R.id.textElment4);
        appTheme.setCellNormal(R.id.textElment5);
        appTheme.setCellNormal(R.id.textElment6);
        appTheme.setCellNormal(R.id.textElment7);
        appTheme.setCellNormal(R.id.textElment8);
        appTheme.setCellNormal(R.id.textElment9);


        buttonFAQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The FAQ button goes straight to the link, while the Suggestions button first
                // goes through dialogReadFAQ.
                func.openLink();
            }
        });

        buttonSuggestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    dialogReadFAQ();
            }
        });

        buttonTranslations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogTranslations();
            }
        });


        return view;
    }

    /**
     * A confirmation step in front of the suggestion form. OK moves on to dialogSuggestions, while
     * Cancel opens the same link as the FAQ button.
     */
    private void dialogReadFAQ(){

        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);
            TextView text = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            text.setText(R.string.message_question_14);

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    dialogSuggestions();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    func.openLink();
                }
            });
            dlg.show();
        }
    }

    /**
     * Email form with the recipient fixed and read-only and the subject row hidden, because the
     * subject is filled in from the app name and version when the mail is sent.
     */
    private void dialogSuggestions(){

        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_send_gmail);

            dialog.setTextDialog(R.id.textSendTo);


            // Configurar la vista para enviar correo
            dlg.findViewById(R.id.layoutSubject).setVisibility(View.GONE);
            EditText editSendTo = (EditText)dlg.findViewById(R.id.editSendTo);
            editSendTo.setText(R.string.developer_email);
            editSendTo.setEnabled(false);


            final EditText editBody = (EditText)dlg.findViewById(R.id.editBody);
            Button buttonSend = dialog.setButtonDialog(R.id.buttonSend);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            // Send starts disabled. The watcher from func.getWatcher is attached to the body and
            // is given the button to control.
            buttonSend.setEnabled(false);
            editBody.addTextChangedListener(func.getWatcher(editBody,buttonSend));

            buttonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The body text is followed by a separator and func.getDeviceInfo. For the
                    // input "Hi", the mail text is "Hi", then a line holding a single space, then
                    // the device info.
                    String text = editBody.getText().toString() + "\n \n" + func.getDeviceInfo();

                    // Enviar correo
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{func.getstr(R.string.developer_email)});
                    email.putExtra(Intent.EXTRA_SUBJECT, (func.getAppNameAndVersion()));
                    email.putExtra(Intent.EXTRA_TEXT, text);
                    // The message/rfc822 type steers the chooser toward email apps.
                    email.setType("message/rfc822");
                    startActivity(Intent.createChooser(email, func.getstr(R.string.app_name)));
                    dlg.dismiss();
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
     * Translation proposal form. A picker fills the edit box with an existing string, the user
     * changes it, and Send mails the old and new text together after two checks.
     */
    private void dialogTranslations(){

        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_translate);
            dialog.setTextDialog(R.id.text1);
            dialog.setTextDialog(R.id.text2);

            // setSpinnerDialog returns a Button that works as the picker trigger. Tapping it opens
            // a second dialog on top of this one.
            Button spinnerString = dialog.setSpinnerDialog(R.id.buttonString);
            final EditText editString = (EditText)dlg.findViewById(R.id.editString);
            Button buttonSend = dialog.setButtonDialog(R.id.buttonSend);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            spinnerString.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!activity.isFinishing()) {
                        final Dialog dlg2 = dialog.buildDialog(R.layout.dialog_listview);
                        // Entries come from func.getFieldList, and the tapped position indexes
                        // into this same list.
                        final List<String> list = func.getFieldList();
                        final ListView listChoice = (ListView) dlg2.findViewById(R.id.listView);
                        listChoice.setAdapter(new ArrayAdapter(dlg2.getContext(), android.R.layout.simple_list_item_1, list));
                        listChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Stores the pick as the baseline for the Send check and fills the
                                // edit box, so the user starts editing from the current text.
                                originalString = list.get(position);
                                editString.setText(originalString);
                                dlg2.dismiss();
                            }
                        });
                        dlg2.show();
                    }
                }
            });


            buttonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The checks run in this order: empty text shows attention_36, text equal to
                    // originalString shows attention_15, and anything else is mailed. With no
                    // pick, originalString is null, equals returns false, and any non-empty text
                    // is mailed.
                    String newString = editString.getText().toString();

                    // Validaciones
                    if (newString.isEmpty()){
                        dialog.createDialog(R.string.message_attention_36,"",R.layout.dialog_attention);

                    }else if (newString.equals(originalString)){
                        dialog.createDialog(R.string.message_attention_15,"",R.layout.dialog_attention);
                    }else{
                        // The mail text is the lenguage resource, then the quoted original, a line
                        // with ->, then the quoted new text. Picking Save and typing Guardar gives
                        // the lines 'Save' , -> and 'Guardar' after the language line.
                        String text = func.getstr(R.string.lenguage)+"\n'"+originalString+"' \n->\n'"+ editString.getText().toString()+"'";

                        // Enviar correo
                        Intent email = new Intent(Intent.ACTION_SEND);
                        email.putExtra(Intent.EXTRA_EMAIL, new String[]{func.getstr(R.string.developer_email)});
                        email.putExtra(Intent.EXTRA_SUBJECT, (func.getAppNameAndVersion()+" sugerencia de traducción"));
                        email.putExtra(Intent.EXTRA_TEXT, text);
                        email.setType("message/rfc822");
                        startActivity(Intent.createChooser(email, func.getstr(R.string.app_name)));
                        // The dialog closes only after a send. When a check fails, it stays open
                        // with the typed text.
                        dlg.dismiss();
                    }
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
}
