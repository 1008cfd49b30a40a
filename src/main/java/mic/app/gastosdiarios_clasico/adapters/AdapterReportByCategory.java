/*
 * Shows each RowCategory of a category report as a row: the category icon, the category name, its
 * share of the report total as a percentage, and its amount with an income or expense icon.
 * getView reuses convertView when the list offers one and inflates row_report_category only when
 * it does not. It then styles and fills the views through Theme on each call.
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
import mic.app.gastosdiarios_clasico.rows.RowCategory;
import mic.app.gastosdiarios_clasico.utils.CategoryDrawableList;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * AdapterReportByCategory.
 * Reporte por categoría: cantidad y porcentaje del total.
 */
public class AdapterReportByCategory extends ArrayAdapter<RowCategory> {

	// Variables.
	private final Context context;
	private Function func;
	/**
	 * Maps a category label and sign to a drawable id, or to 0 when the category has no icon.
	 */
	private CategoryDrawableList listDrawables;

	public AdapterReportByCategory(Context context, List<RowCategory> objects) {

		super(context, R.layout.row_report_category, objects);
		this.context = context;
		this.func = new Function(context);
		this.listDrawables = new CategoryDrawableList(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Asigna layout.
		View view = convertView;
		if (view == null) {
			// Inflation happens only when the list has no row view to recycle.
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.row_report_category, null);
		}

		// Fila del reporte.
		RowCategory row = getItem(position);

		// Controles.
		Theme appTheme = new Theme(context, view);
		ImageView imageCategory	= appTheme.setHeaderImage(R.id.imageCategory);
		TextView textConcept	= appTheme.setHeaderText(R.id.textConcept);
		TextView textPercent	= appTheme.setRowText(R.id.textPercent);
		TextView textAmount		= appTheme.setRowText(R.id.textAmount);

		// Porcentaje de la categoría sobre el total del reporte.
		double percent = 0.0;
		// A zero total would make the division meaningless, so such a row shows 0 percent. For
		// example, amount 25 of total 200 gives 25 / 200 * 100 = 12.5.
		if (row.getTotal() != 0) {
			percent = row.getAmount() / row.getTotal() * 100;
		}

		// Asigna texto.
		textConcept.setText(row.getConcept());
		textPercent.setText(func.percentDouble(percent));
		textAmount.setText(func.formatDouble(row.getAmount()));

		// Icono según el signo.
		int image = row.getSign().equals("+") ? R.drawable.small_income : R.drawable.small_expense;
		// Only "+" gets the income icon; any other sign gets the expense icon.
		textAmount.setCompoundDrawablesWithIntrinsicBounds(image, 0, 0, 0);

		// Icono de la categoría (0 = sin icono).
		int categoryImage = listDrawables.getIcon(row.getLabel(), row.getSign());
		// INVISIBLE keeps the icon's space, so the text lines up with rows that do have an icon.
		// Both branches set the visibility because a recycled view may still carry the previous
		// row's state.
		if (categoryImage == 0) {
			imageCategory.setVisibility(ImageView.INVISIBLE);
		} else {
			imageCategory.setVisibility(ImageView.VISIBLE);
			imageCategory.setImageResource(categoryImage);
		}

		return view;
	}

}
