/*
 * Shows each RowReportSimple as a row with its concept and its formatted amount. The amount
 * carries the income icon when the sign is "+" and the expense icon for any other sign. The row
 * view is reused when the list provides one, and it is styled through Theme on each call.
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
import mic.app.gastosdiarios_clasico.rows.RowReportSimple;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * AdapterReportsSimple.
 * Reporte de una columna (solo ingresos o solo gastos).
 */
public class AdapterReportsSimple extends ArrayAdapter<RowReportSimple> {

	// Variables.
	private final Context context;
	private Function func;

	public AdapterReportsSimple(Context context, List<RowReportSimple> objects) {

		super(context, R.layout.row_report_simple, objects);
		this.context = context;
		this.func = new Function(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Asigna layout.
		View view = convertView;
		// A layout is inflated only when there is no recycled row to reuse.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.row_report_simple, null);
		}

		// Fila del reporte.
		RowReportSimple row = getItem(position);

		// Controles.
		Theme appTheme = new Theme(context, view);
		TextView textConcept	= appTheme.setHeaderText(R.id.textConcept);
		TextView textAmount		= appTheme.setRowText(R.id.textAmount);

		// Asigna texto.
		textConcept.setText(row.getConcept());
		textAmount.setText(func.formatDouble(row.getAmount()));

		// Icono según el signo.
		int image = row.getSign().equals("+") ? R.drawable.small_income : R.drawable.small_expense;
		// The icon is set on every call, because a recycled row may still show the icon for the
		// other sign.
		textAmount.setCompoundDrawablesWithIntrinsicBounds(image, 0, 0, 0);

		return view;
	}

}
