/*
 * Shows RowChoice items as single lines of dialog-styled text, each with a radio icon on its right
 * that is on or off according to the item's checked state. Rows are recycled and fully reset on
 * each call.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.rows.RowChoice;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * AdapterChoiceArray
 */
public class AdapterChoiceArray extends ArrayAdapter<RowChoice> {

	// Variables.
	private Context context;

	public AdapterChoiceArray(Context context, List<RowChoice> objects) {

		super(context, R.layout.row_choice, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Asigna layout.
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated only when the list has no row to recycle.
			view = inflater.inflate(R.layout.row_choice, null);
		}

		// Fila de la lista.
		RowChoice row = getItem(position);

		// Control.
		Theme appTheme = new Theme(context,view);
		TextView text = appTheme.setTextDialog(R.id.textSimple);
		text.setText(row.getText());

		// Both branches set the right-hand drawable, so a recycled row never keeps the icon of the
		// item it showed before.
		if (row.isChecked()) {
			text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_on, 0);
		} else {
			text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_off, 0);
		}

		return view;
	}

}
