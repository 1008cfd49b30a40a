/*
 * Shows each RowReportDouble as a row with its title and two cells: the income title with its
 * amount, and the expense title with its amount, each with its own icon. The row view is reused
 * through convertView when the list gives one, and it is styled through Theme and filled again on
 * every call.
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
import mic.app.gastosdiarios_clasico.rows.RowReportDouble;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * AdapterReportsDouble.
 * Reporte de dos columnas (ingresos y gastos).
 */
public class AdapterReportsDouble extends ArrayAdapter<RowReportDouble> {

	// Variables.
	private final Context context;
	private Function func;

	public AdapterReportsDouble(Context context, List<RowReportDouble> objects) {

		super(context, R.layout.row_report_double, objects);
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
			view = inflater.inflate(R.layout.row_report_double, null);
		}

		// Fila del reporte.
		RowReportDouble row = getItem(position);

		// Controles.
		Theme appTheme = new Theme(context, view);
		TextView textTitle		= appTheme.setHeaderText(R.id.textTitle);
		TextView textIncome		= appTheme.setRowText(R.id.textIncome);
		TextView textExpense	= appTheme.setRowText(R.id.textExpense);

		// Asigna texto.
		textTitle.setText(row.getTitle());
		// The title and the amount share one cell on two lines: the income title first, then the
		// income formatted by formatDouble below it.
		textIncome.setText(row.getTitleIncome() + "\n" + func.formatDouble(row.getIncome()));
		textExpense.setText(row.getTitleExpense() + "\n" + func.formatDouble(row.getExpense()));

		// Iconos.
		textIncome.setCompoundDrawablesWithIntrinsicBounds(R.drawable.small_income, 0, 0, 0);
		// Both icons are fixed: income always on the left cell and expense on the right, whatever
		// the amounts.
		textExpense.setCompoundDrawablesWithIntrinsicBounds(R.drawable.small_expense, 0, 0, 0);

		return view;
	}

}
