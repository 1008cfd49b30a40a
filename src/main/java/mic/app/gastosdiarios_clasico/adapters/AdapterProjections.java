/*
 * Lists projection rows, each with a count and a full date in its header and the amount and
 * subtotal below. Amount and subtotal pass through Double.valueOf and are then formatted by
 * Function before display.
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
import mic.app.gastosdiarios_clasico.rows.RowProjections;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * AdapterProjections.
 */
public class AdapterProjections extends ArrayAdapter<RowProjections> {

	// Variables.
	private final Context context;

	public AdapterProjections(Context context, List<RowProjections> objects) {

		super(context, R.layout.row_projections, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Asigna layout.
		View view = convertView;
		// Inflates only when no recycled view is given; every control is filled below, so a
		// recycled row keeps no earlier values.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.row_projections, null);
		}

		// Fila de proyecciones.
		RowProjections row = getItem(position);

		// Temas & Funciones.
		Theme appTheme = new Theme(context, view);
		Function func  = new Function(context);
		
		// Control.
		TextView textCount 		= appTheme.setHeaderText(R.id.textCount);
		TextView textDate		= appTheme.setHeaderText(R.id.textDate);
		TextView textAmount 	= appTheme.setRowText(R.id.textAmount);
		TextView textSubtotal	= appTheme.setRowText(R.id.textSubtotal);
		
		// Variables númericas.
		double amount		= Double.valueOf(row.getAmount());
		double subtotal		= Double.valueOf(row.getSubtotal());

		// Asigna texto a controles.
		textCount.setText(row.getCount());
		// The row's date is expanded by getCompleteDate for the header.
		textDate.setText(func.getCompleteDate(row.getDate()));
		textAmount.setText(func.formatDouble(amount));
		textSubtotal.setText(func.formatDouble(subtotal));

		return view;
	}

}
