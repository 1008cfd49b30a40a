/*
 * Binds a cursor of categories to single-line rows: the text is the category, or the category
 * followed by its account once setAllAccounts(true) is called, and a tick appears on the right
 * when the row's selecto column is "si". The flag is read at bind time, so only rows bound after a
 * change use the new format.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;

/**
 * AdapterCursor.
 * Adaptador para cursor genérico con el texto.
 */
public class AdapterCursor extends CursorAdapter {

	// Variables.
	private boolean allAccounts = false;

	public AdapterCursor(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// The cursor must supply the columns categoria, cuenta and selecto.
		String category	=  cursor.getString(cursor.getColumnIndex("categoria"));
		String account	=  cursor.getString(cursor.getColumnIndex("cuenta"));
		String select	=  cursor.getString(cursor.getColumnIndex("selecto"));
				
		// Control.
		TextView text = (TextView)view.findViewById(R.id.textSimple);
		
		if (select.equals("si")){
			updateDrawable(text, R.drawable.small_ok);
		} else {
			// Resource 0 removes the tick, so a recycled row drops the mark of the category it
			// showed before.
			updateDrawable(text, 0);
		}
		
		// Asigna texto.
		if (allAccounts) {
			// For example, category Food with account Cash gives "Food - (Cash)".
			text.setText(category + " - (" + account + ")");
		} else {
			text.setText(category);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		return inflater.inflate(R.layout.row_simple, null);
	}

	/**
	 * Indica si se muestra la cuenta junto a la categoría.
	 */
	public void setAllAccounts(boolean allAccounts){
		this.allAccounts = allAccounts;
	}
	
	/**
	 * Asigna drawable al control.
	 */
	private void updateDrawable(TextView text, int resource) {
		text.setCompoundDrawablesWithIntrinsicBounds(0, 0, resource, 0);
	}

}
