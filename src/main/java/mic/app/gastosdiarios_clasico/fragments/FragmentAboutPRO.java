/*
 * Shows the PRO information screen, styling its texts and controls through Theme and offering a
 * buy button that opens the license package in a store. When PRO is already active, the control
 * row is hidden entirely. Otherwise only the don't-show checkbox and the close button are made
 * invisible, which leaves the buy button. The Context captured in onCreateView is passed to
 * SetAnalytics in onResume, so this relies on the fragment lifecycle running onCreateView before
 * onResume.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.analytics.SetAnalytics;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentAboutPRO extends Fragment {

	/**
	 * Host activity, captured on attach and used to launch the store intent.
	 */
	private Activity activity;
	/**
	 * Set from the container in onCreateView and null before that.
	 */
	private Context context;
	private Function func;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
		new SetAnalytics(context, activity, getClass().getSimpleName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about_pro, container,
				false);
		func = new Function(container.getContext());
		context = container.getContext();

		Theme appTheme = new Theme(container.getContext(), view);
		appTheme.setScrollMain(R.id.scrollMain);
		appTheme.setTextNormal(R.id.text1);
		appTheme.setTextNormal(R.id.text2);
		appTheme.setTextNormal(R.id.text3);
		appTheme.setTextNormal(R.id.text4);
		appTheme.setTextNormal(R.id.text5);
		appTheme.setTextNormal(R.id.text6);
		appTheme.setTextNormal(R.id.text7);
		appTheme.setTextNormal(R.id.text8);
		appTheme.setTextNormal(R.id.text9);
		appTheme.setTextNormal(R.id.text10);
		appTheme.setTextNormal(R.id.text11);
		appTheme.setTextNormal(R.id.text12);
		appTheme.setTextNormal(R.id.text13);
		appTheme.setTextNormal(R.id.text14);
		appTheme.setTextNormal(R.id.text15);
		appTheme.setTextNormal(R.id.text16);
		appTheme.setTextNormal(R.id.text17);
		appTheme.setTextNormal(R.id.text18);
		appTheme.setTextNormal(R.id.text19);
		appTheme.setTextNormal(R.id.text20);

		LinearLayout layoutControls = (LinearLayout) view
				.findViewById(R.id.layoutControls);
		CheckBox checkDontShow = appTheme
				.setCheckBoxNormal(R.id.checkDontShow);
		Button buttonBuy = appTheme.setButtonNormal(R.id.buttonBuy);
		Button buttonClose = appTheme.setButtonNormal(R.id.buttonClose);

		// GONE removes the whole control row from the layout. INVISIBLE below keeps the space of
		// the two hidden controls, so the buy button stays in place.
		if (func.isPRO()) {
			layoutControls.setVisibility(View.GONE);
		} else {
			checkDontShow.setVisibility(View.INVISIBLE);
			buttonClose.setVisibility(View.INVISIBLE);
		}

		buttonBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The market URI needs an installed store app to handle it. When there is none,
				// startActivity throws ActivityNotFoundException and the same package is opened as
				// a web store page instead.
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://" + func.getPackageLicense())));
				} catch (ActivityNotFoundException anfe) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://play.google.com/store/apps/"
									+ func.getPackageLicense())));
				}
			}
		});

		return view;
	}

}
