package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.rows.RowCalendar;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * AdapterCalendar.
 */
public class AdapterCalendar extends ArrayAdapter<RowCalendar> {

	private Context context;
	private Function func;

	public AdapterCalendar(Context context, List<RowCalendar> objects) {

		// The calendar rows reuse the row_balance layout.
		super(context, R.layout.row_balance, objects);
		this.context = context;
		this.func = new Function(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Asigna layout.
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.row_balance, null);
		}

		// Fecha de hoy.
		String today = func.getDate();

		// Fila de la lista.
		RowCalendar row = getItem(position);

		// Controles.
		Theme appTheme = new Theme(context, view);
		TextView textDay		= appTheme.setCellNormal(R.id.textDia);
		TextView textIncome 	= appTheme.setCellNormal(R.id.textIngreso);
		TextView textExpenses	= appTheme.setCellNormal(R.id.textGasto);
		TextView textBalance	= appTheme.setCellNormal(R.id.textSaldo);
		
		// Fondo para el día actual del calendario.
		// Si la fila corresponde a la fecha del sistema cambia el fondo.
		if (today.equals(row.getDate())) {
			textDay.setBackgroundResource(appTheme.getCellFocused());
			textIncome.setBackgroundResource(appTheme.getCellFocused());
			textExpenses.setBackgroundResource(appTheme.getCellFocused());
			textBalance.setBackgroundResource(appTheme.getCellFocused());
		}

		// Día.
		setText(textDay, String.valueOf(row.getDay()));

		// Ingresos.
		setText(textIncome, format(row.getIncome()));

		// Gastos.
		setText(textExpenses, format(row.getExpense()));

		// Balance.
		setText(textBalance, func.formatDouble(row.getFinalBalance()));

		return view;
	}

	/**
	 * Formatea cadenas Ingreso y Gasto.
	 */
	private String format(double value) {
		// Any value of 0.0 or less returns "", so days with nothing recorded stay blank.
		String string = "";
		if (value > 0.0) {
			string = func.formatDouble(value);
		}
		return string;
	}

	/**
	 * Asigna texto a un control
	 */
	private void setText(TextView textView, String text) {
		textView.setText(text);
		// The padding is given in dp so the spacing stays the same physical size on any screen
		// density.
		textView.setPadding(getDP(2), getDP(5), getDP(2), getDP(5));
	}
	
	/**
	 * Convierte un tamaño en dp a píxeles.
	 */
	private int getDP(int size) {

		// DisplayMetrics
		final float scale = context.getResources().getDisplayMetrics().density;

		// Asigna tamaño.
		return (int)(size * scale + 0.5f);
	}

}
