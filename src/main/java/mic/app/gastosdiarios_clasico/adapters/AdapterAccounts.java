/*
 * Fills each account row from a database cursor: name, type, details, a formatted balance with the
 * account's icon, and a bar drawn by a ViewMesurer against the account's negative and positive
 * limits. bindView stores the cursor it receives in a field so that getText can read named columns
 * of the current row. newView only inflates the row layout, and every value is applied again on
 * each bind.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.graphics.ViewMesurer;
import mic.app.gastosdiarios_clasico.utils.DrawableList;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * AdapterAccounts.
 */
public class AdapterAccounts extends CursorAdapter {

	/**
	 * Cursor of the row being bound; it is replaced on each bindView and read by getText.
	 */
	private Cursor cursor;

	public AdapterAccounts(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// Must come first, because every getText call below reads through this field.
		this.cursor = cursor;
		Function func = new Function(context);
		Theme appTheme = new Theme(context, view);
		DrawableList drawableList = new DrawableList();

		// Controles filas.
		TextView textAccountName = appTheme.setHeaderText(R.id.textAccountName);
		TextView textAccount = appTheme.setCellSunday(R.id.textAccount);
		TextView textAccountType = appTheme.setCellNormal(R.id.textAccountType);
		TextView textDetails = appTheme.setCellNormal(R.id.textDetails);
		FrameLayout frameLayout = appTheme.setCellFrameLayout(R.id.frameLayout);

		// Controles varios.
		ViewMesurer viewMesurer = new ViewMesurer(context, null);

		// Both limits stay 0.0 unless the matching flag column is "si"; max1 is stored negated, so
		// a maximo_negativo of 500 gives max1 = -500.
		double max1 = 0.0, max2 = 0.0;
		String limit1 = getText("limite_negativo");
		String limit2 = getText("limite_positivo");
		double saldon = cursor.getDouble(cursor.getColumnIndex("saldo"));

		// Saldo negativo.
		if (limit1.equals("si")) {
			max1 = cursor.getDouble(cursor.getColumnIndex("maximo_negativo")) * -1;
			// Called once for each enabled limit; with both flags on it runs twice, and the second
			// call already carries the negative limit in max1.
			viewMesurer.setMesurer(saldon, max1, max2, 0);
		}
		// Saldo positivo.
		if (limit2.equals("si")) {
			max2 = cursor.getDouble(cursor.getColumnIndex("maximo_positivo"));
			viewMesurer.setMesurer(saldon, max1, max2, 1);
		}

		// Saldo.
		double value = func.strToDouble(getText("saldo"));
		textAccount.setText(func.formatDouble(value));
		// The icono column names a drawable looked up in DrawableList, which is placed above the
		// balance.
		updateDrawable(textAccount, drawableList.getAccountDrawableByName(getText("icono")));

		// Asigna textos.
		textAccountName.setText(getText("cuenta"));
		textAccountType.setText(getText("tipo"));
		textDetails.setText(getText("detalle"));

		// A recycled row drops the bar of the account it showed before.
		frameLayout.removeAllViews();
		frameLayout.addView(viewMesurer);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// Inflated without a parent; all content is set later in bindView.
		return inflater.inflate(R.layout.row_accounts, null);
	}

	/**
	 * Reads the named column of the row the cursor points at, as a string.
	 */
	private String getText(String column) {
		return cursor.getString(cursor.getColumnIndex(column));
	}

	private void updateDrawable(TextView text, int drawable) {
		try {
			// Only the top slot gets the drawable; the 0 values clear the other three.
			text.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
		} catch (Resources.NotFoundException e) {
			Log.i("Gastos Diarios", e.getMessage());
		}
	}

}
