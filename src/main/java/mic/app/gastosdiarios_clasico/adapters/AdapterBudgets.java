/*
 * Binds each presupuestos row from the cursor into a row_budgets view: category, account, the
 * period name, the amount spent over the amount budgeted, and a ViewMesurer bar that shows how
 * much of the budget is used. The period names are read once in the constructor. bindView styles
 * the row's views through Theme on every bind, because CursorAdapter reuses rows.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.graphics.ViewMesurer;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * AdapterBudgets.
 * Presupuestos: lo gastado frente a lo presupuestado.
 */
public class AdapterBudgets extends CursorAdapter {

	private Function func;
	/**
	 * Period names from reports_03, indexed by the value of the periodo column.
	 */
	private List<String> listPeriods;

	public AdapterBudgets(Context context, Cursor c) {
		super(context, c);
		this.func = new Function(context);
		this.listPeriods = func.getListFromResource(R.array.reports_03);
	}

	/**
	 * Runs for every row shown, both new and recycled; for a new row it runs after newView has
	 * inflated it.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		Theme appTheme = new Theme(context, view);

		// Controles filas.
		TextView textCategory = appTheme.setHeaderText(R.id.textCategory);
		TextView textAccount = appTheme.setCellSunday(R.id.textAccount);
		TextView textPeriod = appTheme.setCellSunday(R.id.textPeriod);
		TextView textAmount = appTheme.setRowText(R.id.textAmount);
		FrameLayout frameLayout = appTheme.setRowFrameLayout(R.id.frameLayout);

		// The cursor must supply these five columns, plus _id, which CursorAdapter requires.
		String category = cursor.getString(cursor.getColumnIndex("categoria"));
		String account = cursor.getString(cursor.getColumnIndex("cuenta"));
		int period = cursor.getInt(cursor.getColumnIndex("periodo"));
		double budget = cursor.getDouble(cursor.getColumnIndex("presupuesto"));
		double spent = cursor.getDouble(cursor.getColumnIndex("gastado"));

		// Asigna textos.
		textCategory.setText(category);
		textAccount.setText(account);
		// periodo is used as an index into the reports_03 entries, so it has to lie within that
		// list's size.
		textPeriod.setText(listPeriods.get(period));
		// For spent 30 and budget 100 this shows the two amounts formatted by formatDouble, in the
		// form "30 / 100".
		textAmount.setText(func.formatDouble(spent) + " / " + func.formatDouble(budget));
		textAmount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.small_expense, 0, 0, 0);

		// Parte del presupuesto ya gastada (como un límite negativo).
		ViewMesurer viewMesurer = new ViewMesurer(context, null);
		viewMesurer.setMesurer(spent * -1, budget * -1, 0.0, 0);
		// Las filas se reciclan: se quita el medidor anterior.
		frameLayout.removeAllViews();
		// A new meter is built on each bind, so the frame holds exactly one meter after this.
		frameLayout.addView(viewMesurer);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// The row is inflated with a null root, so it is not attached to the list here; bindView
		// fills it afterwards.
		return inflater.inflate(R.layout.row_budgets, null);
	}

}
