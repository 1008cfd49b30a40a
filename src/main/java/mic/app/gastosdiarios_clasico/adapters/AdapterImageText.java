/*
 * Shows RowImageText items as an image beside a text. The text always takes the theme's Sunday
 * cell text colour, and the image is tinted with the same colour only when the adapter is built
 * with changeDrawableColor true. A row may carry literal text or a string resource id.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.rows.RowImageText;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * AdapterImageText.
 * Adaptador personalizado
 */
public class AdapterImageText extends ArrayAdapter<RowImageText> {

	// Variables.
	private boolean changeDrawableColor = false;
	private Context context;

	public AdapterImageText(Context context, List<RowImageText> objects, boolean changeDrawableColor) {

		super(context, R.layout.row_image_text, objects);
		this.context = context;
		// Fixed for the adapter's lifetime, since nothing else writes this field.
		this.changeDrawableColor = changeDrawableColor;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Asigna layout.
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.row_image_text, null);
		}

		// Asigna tema.
		Theme appTheme = new Theme(context,view);

		ImageView image = (ImageView)view.findViewById(R.id.imageSimple);
		TextView text = (TextView)view.findViewById(R.id.textSimple);

		RowImageText row = getItem(position);
		String textToDisplay = row.getText();
		// When a row has no literal text it falls back to the string resource id from getString,
		// so each row must provide one of the two.
		if (textToDisplay  == null) {
			textToDisplay = context.getResources().getString(row.getString());
		}

		// One colour serves both the text and the optional icon tint, so the two match.
		int color = appTheme.getCellSundayTextColor();

		// Texto.
		text.setText(textToDisplay);
		text.setTextColor(color);

		// Imagen.
		image.setImageResource(row.getResource());

		// Cambia el color del drawable si lo requiere.
		if (changeDrawableColor) appTheme.changeDrawableColor(image, color);

		return view;
	}

}
