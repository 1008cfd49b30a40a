/*
 * Displays a list of drawable resource ids, one image per row. A row is inflated only when none is
 * recycled, and only its image is replaced.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;

/**
 * AdapterImages.
 * Adaptador personalizado
 */
public class AdapterImages extends ArrayAdapter<Integer> {

	// Variables.
	private Context context;

	public AdapterImages(Context context, List<Integer> objects) {

		super(context, R.layout.row_image, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Asigna layout.
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.row_image, null);
		}

		ImageView image = (ImageView)view.findViewById(R.id.imageView);

		// Each item is a drawable resource id, unboxed when passed to setImageResource, so a null
		// entry throws.
		Integer row = getItem(position);
		image.setImageResource(row);

		return view;
	}

}
