/*
 * Binds recurring operations from a cursor to rows that show a title, an on/off switch, the
 * period, account, start date, category, amount and detail. bindView stores the cursor in a field
 * so that getText can read named columns of the current row. The title icon is a minus when the
 * tipo column equals the localized expense string and a plus otherwise, and the account line is
 * hidden on screens that are not PRO.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Adaptador para cursor de operaciones.
 */
public class AdapterOperations extends CursorAdapter {
	
	/**
	 * Cursor of the row being bound, replaced on each bindView and read by getText.
	 */
	private Cursor cursor;
	
	public AdapterOperations(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// Must come before any getText call below.
		this.cursor = cursor;
		
		// Tema actual de usuario & Función.
		Theme appTheme = new Theme(context, view);
		Function func = new Function(context);

		// Asigna controles de la fila.
		TextView textTitulo = appTheme.setHeaderText(R.id.textTitulo);
		ImageView switchOnOff = appTheme.setHeaderImage(R.id.imageSwitch);
		// The six operation labels only receive theme styling here; their text is not set in this
		// method.
		appTheme.setCellSunday(R.id.textOperation1);
		appTheme.setCellSunday(R.id.textOperation2);
		appTheme.setCellSunday(R.id.textOperation3);
		appTheme.setCellSunday(R.id.textOperation4);
		appTheme.setCellSunday(R.id.textOperation5);
		appTheme.setCellSunday(R.id.textOperation6);
		TextView textPeriodo = appTheme.setCellNormal(R.id.textPeriodo);
		TextView textCuenta = appTheme.setCellNormal(R.id.textCuenta);
		TextView textInicio = appTheme.setCellNormal(R.id.textInicio);
		TextView textCategoria = appTheme.setCellNormal(R.id.textCategoria);
		TextView textCantidad = appTheme.setCellNormal(R.id.textCantidad);
		TextView textDetalle = appTheme.setCellNormal(R.id.textDetalle);

		// View
		LinearLayout layoutAccount = (LinearLayout) view.findViewById(R.id.layoutAccount);

		// Título.
		textTitulo.setText(getText("titulo"));

		// Conjunto de variables.
		String activo = getText("activo");
		// The amount is read as a number for formatDouble, while the other columns are read as
		// strings through getText.
		double cantidad = cursor.getDouble(cursor.getColumnIndex("cantidad"));

		// Si es de tipo gasto le añade el icono.
		if (getText("tipo").equals(func.getstr(R.string.expense))) {
			// tipo is compared with the localized expense label from resources, so a stored value
			// in another language gets the plus icon.
			updateDrawable(textTitulo, R.drawable.sign_minus);
		} else {
			updateDrawable(textTitulo, R.drawable.sign_plus);

		}

		// El icono cambia dependiendo de si está activa o inactiva.
		if (activo.equals("si")) {
			switchOnOff.setImageResource(R.drawable.switch_on);
		} else {
			switchOnOff.setImageResource(R.drawable.switch_off);
		}

		// Si no es PRO oculta el control.
		if (!func.isScreenPRO()) {
			// Hides the whole account line, label included, when the screen is not PRO.
			layoutAccount.setVisibility(LinearLayout.GONE);
		}

		// Textos.
		textPeriodo.setText(getText("periodo") + " x " + getText("repetir"));
		textCuenta.setText(getText("cuenta"));
		// The stored start date is reformatted for display by Function.
		textInicio.setText(func.getDateToDisplay(getText("fecha_inicio")));
		textCategoria.setText(getText("categoria"));
		textCantidad.setText(func.formatDouble(cantidad));
		textDetalle.setText(getText("detalle"));

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		return inflater.inflate(R.layout.row_operations, null);
	}
	
	private String getText(String column){
		// Reads the named column of the row the cursor points at, as a string.
		return cursor.getString(cursor.getColumnIndex(column));
	}

	/**
	 * Asigna el drawable en el control.
	 */
	private void updateDrawable(TextView text, int resource) {
		text.setCompoundDrawablesWithIntrinsicBounds(resource, 0, 0, 0);
	}
	
}
