/*
 * Lists backup entries and picks an icon and a label for each row from its type: "device", "user",
 * "dropbox" or "drive". The two local types show date and time on two lines, while the two cloud
 * types show only the value from getfileTime. Each branch sets both the icon and the texts of the
 * row.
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
import mic.app.gastosdiarios_clasico.rows.RowFileBackup;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Adaptador personalizado
 */
public class AdapterFileBackup extends ArrayAdapter<RowFileBackup> {

	// Variables.
	private final Context context;

	public AdapterFileBackup(Context context, List<RowFileBackup> objects) {

		super(context, R.layout.row_file, objects);
		this.context = context;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Asigna layout.
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.row_file, null);
		}
		
		// Supplies the localized labels through getstr.
		Function func = new Function(context);

		// Asigna tema.
		Theme appTheme = new Theme(context,view);
		RowFileBackup row = getItem(position);

		// Control.
		TextView textBackup	= appTheme.setRowText(R.id.textBackup);
		TextView textDateTime	= appTheme.setRowText(R.id.textDateTime);

		// Según el tipo de copia le añade el icono y el texto.
		String type = row.getType();
		// Types are matched by exact string equality, and at most one branch applies; a type
		// outside the four leaves the recycled row's previous icon and text in place.
		if (type.equals("device")) {
			updateDrawable(textBackup, R.drawable.database_cellphone);
			// Texto.
			textBackup.setText(func.getstr(R.string.automatic));
			// Date and time share one TextView, separated by a line break.
			textDateTime.setText(row.getfileDate() + "\n" + row.getfileTime());

		}
		if (type.equals("user")) {
			updateDrawable(textBackup, R.drawable.database_user);
			// Texto.
			textBackup.setText(func.getstr(R.string.user));
			textDateTime.setText(row.getfileDate() + "\n" + row.getfileTime());

		}
		if (type.equals("dropbox")) {
			updateDrawable(textBackup, R.drawable.database_dropbox);
			// Texto.
			textBackup.setText(func.getstr(R.string.search_on_dropbox));
			// Cloud entries show only getfileTime, with no date line.
			textDateTime.setText(row.getfileTime());

		}
		if (type.equals("drive")) {
			updateDrawable(textBackup, R.drawable.database_drive);
			// Texto.
			textBackup.setText(func.getstr(R.string.search_on_drive));
			textDateTime.setText(row.getfileTime());

		}

		return view;
	}

	/**
	 * Asigna el drawable en el control.
	 */
	private void updateDrawable(TextView text, int resource) {
		// The icon goes on the left of the text; the 0 values clear the other slots.
		text.setCompoundDrawablesWithIntrinsicBounds(resource, 0, 0, 0);
	}

}
