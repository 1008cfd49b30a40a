/*
 * Binds movement rows from a cursor: an account and date header, the category, the formatted
 * amount and the detail, with a sign icon after the amount and a category icon. The sizeText given
 * to the constructor picks both the layout in newView and the date format in bindView: SMALL shows
 * only the date, NORMAL adds the time. Icon size depends on whether the device is a tablet, which
 * is read once at construction.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.CategoryDrawableList;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * AdapterList.
 */
public class AdapterList extends CursorAdapter {

	/**
	 * Values accepted for sizeText; any other value uses row_movements and leaves the date text
	 * empty.
	 */
	private static final int SMALL  = 0;
	private static final int NORMAL = 1;
	
	private CategoryDrawableList listDrawables;
	private Function func;

	// Variables.
	private boolean isTablet = false;
	private int sizeText;

	public AdapterList(Context context, Cursor c, int sizeText) {

		super(context, c);

		// Built once and reused for the category icon lookup of every row.
		this.listDrawables = new CategoryDrawableList(context);
		this.func = new Function(context);
		this.sizeText = sizeText;
		// Read once, so every row uses the same icon size.
		this.isTablet = func.isTablet();
		
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// Asigna tema.
		Theme appTheme = new Theme(context, view);

		// Cabecera.
		TextView textAccount 	=  appTheme.setHeaderText(R.id.textAccount);
		TextView textDate 		=  appTheme.setHeaderText(R.id.textDate);
		ImageView imageCategory =  appTheme.setHeaderImage(R.id.imageCategory);
		TextView textCategory	=  appTheme.setRowText(R.id.textCategory);
		TextView textAmount 	=  appTheme.setRowText(R.id.textAmount);
		TextView textDetail 	=  appTheme.setRowText(R.id.textDetail);

		String account	= cursor.getString(cursor.getColumnIndex("cuenta"));
		String date		= cursor.getString(cursor.getColumnIndex("fecha"));
		String category	= cursor.getString(cursor.getColumnIndex("categoria"));
		String detail	= cursor.getString(cursor.getColumnIndex("detalle"));
		String sign		= cursor.getString(cursor.getColumnIndex("signo"));
		double amount	= cursor.getDouble(cursor.getColumnIndex("cantidad"));

		// Stays empty when sizeText is neither SMALL nor NORMAL.
		String dateTime = "";

		// Con fecha y hora visibles.
		if (sizeText == NORMAL) {
			// The hora column is read only in NORMAL mode, so a cursor used with SMALL need not
			// provide it.
			String time	= cursor.getString(cursor.getColumnIndex("hora"));
			// Formatea fecha y hora.
			dateTime = func.getCompleteDate(date) + " - " + func.getTimeToDisplay(time);
		}

		// Solo con fecha visible.
		if (sizeText == SMALL) {
			// Formatea fecha.
			dateTime = func.getDateToDisplay(date);
		}

		// Asigna texto.
		textAccount.setText(account);
		textDate.setText(dateTime);
		textCategory.setText(category);
		textAmount.setText(func.formatDouble(amount));
		textDetail.setText(detail);

		int image = 0;

		// Tablets get the small icons and other devices the extra-small ones; any sign other than
		// "+" gets the expense icon.
		if (isTablet) {
			if (sign.equals("+")) {
				image = R.drawable.small_income;
			} else {
				image = R.drawable.small_expense;
			}
		} else {
			if (sign.equals("+")) {
				image = R.drawable.xsmall_income;
			} else {
				image = R.drawable.xsmall_expense;
			}
		}

		// El drawable se encuentran a la derecha del simbolo de la cantidad.
		textAmount.setCompoundDrawablesWithIntrinsicBounds(0, 0, image, 0);
		// Muestra el icono de la categoría.
		int categoryimage = listDrawables.getIcon(category, sign);
		// A result of 0 means there is no icon, so the image is hidden but keeps its space; a
		// later bind makes it visible again, because rows are recycled.
		if (categoryimage == 0) {
			imageCategory.setVisibility(ImageView.INVISIBLE);
		} else {
			imageCategory.setVisibility(ImageView.VISIBLE);
			imageCategory.setImageResource(categoryimage);
		}

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		// row_movements serves NORMAL and any other value; only SMALL switches to
		// row_movements_small.
		int movements = R.layout.row_movements;

		// Cada layout se referencia de manera diferente debido al tamaño del texto.
		// En caso de mostrar la fecha y hora el layout tiene mas líneas.

		if (this.sizeText == SMALL)	movements = R.layout.row_movements_small;
		
		return inflater.inflate(movements, null);
	}

}
