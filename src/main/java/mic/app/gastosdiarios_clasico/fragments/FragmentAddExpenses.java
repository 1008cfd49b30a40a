/*
 * Lets the user enter an expense with its amount, category, account, date, time and detail, checks
 * it, and stores it through Database as a movement of type "-". onCreateView resolves the starting
 * account from preferences, loads that account's balance and limit, styles the views and wires
 * each control to a picker, a dialog or the save routine. onResume then refreshes the time field,
 * so it depends on the views created earlier. Saving clears the form, refreshes ActivityMain's
 * balance, counts saves toward a rate-app prompt and, on PRO, warns when the account's debt passes
 * its configured limit.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.adapters.AdapterImageText;
import mic.app.gastosdiarios_clasico.analytics.SetAnalytics;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.rows.RowImageText;
import mic.app.gastosdiarios_clasico.utils.Calculator;
import mic.app.gastosdiarios_clasico.utils.CategoryDrawableList;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.EditCategories;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentAddExpenses extends Fragment {

	private Activity activity;
	/**
	 * Static, so every instance of this fragment shares one preferences object, reassigned on each
	 * onCreateView.
	 */
	private static SharedPreferences preferences;
	private EditText editExpense, editDetail;
	private Button spinnerCategory, spinnerAccount;
	private TextView textDate, textTime;
	private Database database;
	private Function func;
	private Context context;
	/**
	 * accountName is the account that categories and balances are looked up for. realDate is the
	 * stored, unformatted date, while textDate shows its display form.
	 */
	private String accountName, realDate;
	private CustomDialog dialog;
	/**
	 * Only filled on PRO by getBalanceAccount: accountBalance is the account's expenses minus its
	 * incomes, and limitNegative is the maximum allowed for it.
	 */
	private double accountBalance, limitNegative;
	/**
	 * Stays false until an account row marks its limit as enabled, so no limit warning appears
	 * before then.
	 */
	private boolean checkLimit = false;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshes the displayed time to now whenever the fragment returns to the foreground.
		// textTime already exists here because onCreateView has run.
		textTime.setText(func.getTimeToDisplay(func.getTime()));
		new SetAnalytics(context, activity, getClass().getSimpleName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_expenses, container,
				false);
		context = container.getContext();
		func = new Function(context);
		dialog = new CustomDialog(context, activity);
		Theme appTheme = new Theme(context, view);
		database = new Database(context);
		preferences = func.getSharedPreferences();
		accountName = preferences.getString("current_account",
				func.getstr(R.string.cash));

		// On PRO, the "all" selection is replaced by the first stored account, or by cash when no
		// accounts exist, so the expense goes to a single account.
		if (func.isPRO()) {
			if (accountName.equals(func.getstr(R.string.all))) {
				List<String> listAccounts = database.getAccounts();
				if (!listAccounts.isEmpty()) {
					accountName = listAccounts.get(0);
				} else {
					accountName = func.getstr(R.string.cash);
				}
			}
		}

		// set event on home button toolbar
		if (ActivityMain.imageToolbar != null && !func.isTabletLandscape()) {
			// The fragment reference lets the home handler pass this fragment to goHome. The
			// listener is skipped in tablet landscape and when there is no toolbar image.
			final FragmentAddExpenses expenses = FragmentAddExpenses.this;
			ActivityMain.imageToolbar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityMain.goHome(getFragmentManager(), expenses);
				}
			});
		}

		// Runs before the views are built, so the balance and limit are ready for the first save.
		getBalanceAccount();

		appTheme.setScrollMain(R.id.scrollMain);
		appTheme.setTextNormal(R.id.text1);
		appTheme.setTextNormal(R.id.text2);
		appTheme.setTextNormal(R.id.text3);
		appTheme.setTextNormal(R.id.text4);
		editExpense = appTheme.setEditText(R.id.editExpense);
		editDetail = appTheme.setEditText(R.id.editDetail);
		spinnerCategory = appTheme.setSpinner(R.id.buttonCategory);
		spinnerAccount = appTheme.setSpinner(R.id.buttonAccount);
		textDate = appTheme.setDateTime(R.id.textDate);
		textTime = appTheme.setDateTime(R.id.textTime);
		Button buttonSave = appTheme.setButtonNormal(R.id.buttonSave);
		Button buttonCategories = appTheme.setButtonNormal(R.id.buttonCategories);
		ImageView imageCalculator = (ImageView) view
				.findViewById(R.id.imageCalculator);

		spinnerAccount.setText(accountName);
		// Today's date in storage form is passed to the dialog helper before it is displayed.
		realDate = func.getDate();
		dialog.updateRealDate(realDate);
		textDate.setText(func.getDateToDisplay(realDate));

		LinearLayout layoutAccount = (LinearLayout) view
				.findViewById(R.id.layoutAccount);
		// The account picker row is hidden on non-PRO screens, and saves then use the account
		// resolved above.
		if (!func.isScreenPRO()) {
			layoutAccount.setVisibility(View.GONE);
		}

		imageCalculator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Calculator(editExpense, context, activity);
			}
		});

		spinnerCategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getListCategories();
			}
		});

		spinnerAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getListAccounts();
			}
		});

		textDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.Calendar(textDate);
			}
		});

		textTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dialogTime(textTime);
			}
		});

		buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveMovement();
			}
		});

		buttonCategories.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "-" requests expense categories for the current account, and the result is shown
				// in spinnerCategory.
				new EditCategories("-", accountName, spinnerCategory, context,
						activity);
			}
		});

		return view;
	}

	/**
	 * The checks run in a fixed order and only the first failure is reported: an empty or zero
	 * amount, then a category still showing the placeholder text, then an empty account name. A
	 * valid entry is written, the form is reset, the balance and rate prompt are updated, and on
	 * PRO the limit is checked.
	 */
	public void saveMovement() {
		String valor1 = editExpense.getText().toString();
		String valor2 = spinnerCategory.getText().toString();
		String text = func.getstr(R.string.spinner_text);

		if (valor1.equals("") || func.strToDouble(valor1) == 0) {
			dialog.createDialog(R.string.message_attention_01, "",
					R.layout.dialog_attention);
		} else if (valor2.equals(text)) {
			dialog.createDialog(R.string.message_attention_02, "",
					R.layout.dialog_attention);
		} else if (accountName.equals("")) {
			dialog.createDialog(R.string.message_attention_24, "",
					R.layout.dialog_attention);
		} else if (!valor1.equals("") && !valor2.equals(text)) {
			// The displayed time is converted to the app's storage form. The date comes from the
			// "real_date" preference, or today when that is unset.
			String timeApp = func.getTimeApp(textTime.getText().toString());
			realDate = preferences.getString("real_date", func.getDate());
			// The account written is the spinner text, which is set to accountName at startup and
			// after every account selection.
			write(spinnerAccount.getText().toString(), spinnerCategory.getText()
					.toString(), func.roundString(valor1), editDetail.getText()
					.toString(), realDate, timeApp);

			editExpense.setText("");
			editDetail.setText("");
			spinnerCategory.setText(text);
			// The category goes back to the placeholder, so the next save fails validation until a
			// category is chosen again. The account is kept.
			spinnerAccount.setText(accountName);
			editExpense.requestFocus();
			func.toast(R.string.message_toast_01);

			// update balance
			ActivityMain.updateBalance();

			// suggestion to rate app
			suggestionToRateApp();

			if (func.isPRO()) {
				// accountBalance holds the debt, expenses minus incomes, so each expense adds to
				// it. For example, incomes 100 and expenses 250 give 150, and saving 30 makes it
				// 180. A warning appears if that exceeds the limit; an account in credit has a
				// negative debt.
				accountBalance = accountBalance + Double.parseDouble(valor1);
				if (checkLimit) {
					if (accountBalance > limitNegative) {
						dialog.createDialog(R.string.message_attention_26,
								func.getstr(R.string.add_balance) + " "
										+ func.formatDouble(accountBalance)
										+ "\n"
										+ func.getstr(R.string.account_text_03)
										+ " "
										+ func.formatDouble(limitNegative),
								R.layout.dialog_attention);
					}
				}
			}
		}
	}

	private void write(String account, String category, String amount,
			String detail, String date, String time) {
		// "-" marks the movement as an expense. The amount arrives already rounded by roundString.
		database.writeMovement(0, account, category, amount, "-", detail, date,
				time);
	}

	/**
	 * Lists the expense categories of the current account with their icons, passing the current
	 * selection along, and picking one sets the button text. When the account has no categories,
	 * the user is offered to create them instead.
	 */
	private void getListCategories() {
		String category = spinnerCategory.getText().toString();

		CategoryDrawableList listDrawables = new CategoryDrawableList(context);
		final List<RowImageText> list = listDrawables.getList(accountName,
				category, "-");

		if (!list.isEmpty()) {
			// avoid window leaked
			if (!activity.isFinishing()) {
				final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
				final ListView listView = dialog.setListviewDialog(R.id.listView);

				listView.setAdapter(new AdapterImageText(context, list, false));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						RowImageText row = list.get(position);
						spinnerCategory.setText(row.getText());
                        dlg.dismiss();
					}
				});
				dlg.show();
			}
		} else {
			dialog.dialogCreateCategories(accountName);
		}
	}

	/**
	 * On PRO, offers every stored account. Choosing one saves it under "account_name" and resets
	 * the category, because categories are listed per account. It then reloads that account's
	 * balance and limit. Without PRO, a license dialog appears instead.
	 */
	private void getListAccounts() {
		if (func.isPRO()) {
			if (!activity.isFinishing()) {
				final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
				final List<RowImageText> listImageText = database.getAccountsImagesText();
				final ListView listView = (ListView) dlg.findViewById(R.id.listView);
				listView.setAdapter(new AdapterImageText(context, listImageText, false));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						accountName = listImageText.get(position).getText();
						preferences.edit().putString("account_name", accountName).apply();
						spinnerAccount.setText(accountName);
						spinnerCategory.setText(func.getstr(R.string.spinner_text));
						getBalanceAccount();
                        dlg.dismiss();
					}
				});

				dlg.show();
			}
		} else {
			dialog.dialogLicenseRequired();
		}
	}

	/**
	 * Sums the account's incomes ("+") and expenses ("-") and reads its limit settings from the
	 * cuentas table. Without PRO, nothing changes.
	 */
	private void getBalanceAccount() {
		if (func.isPRO()) {
			// Reset first, so an account with no row in cuentas keeps a limit of 0.
			limitNegative = 0;

			double accountIncomes = func.getSum(accountName, "+");
			double accountExpenses = func.getSum(accountName, "-");
			accountBalance = accountExpenses - accountIncomes;

			// quotes in the account name are escaped for the SQL literal
			Cursor c = database.getCursor("SELECT * FROM cuentas WHERE cuenta = '" + accountName.replace("'", "''") + "'");
			// Only the first matching row is read. limite_negativo must equal "si" for the limit
			// warning to be enabled.
			if (c.moveToFirst()) {
				limitNegative = c.getDouble(c.getColumnIndex("maximo_negativo"));
				checkLimit = c.getString(c.getColumnIndex("limite_negativo")).equals("si");
			}
			// Closing the cursor releases the query's resources once both values are read.
			c.close();
		}
	}

	/**
	 * Shows the rating dialog once the save counter reaches the goal while asking is still
	 * enabled. With the defaults, the counter reads 1 on the first save and rises after every
	 * call, so the dialog first appears on the 20th save. Cancelling moves the goal to 40, so the
	 * dialog returns on the 40th save.
	 */
	private void suggestionToRateApp() {
		boolean askRate = preferences.getBoolean("ask_rate", true);
		final int counter = preferences.getInt("saved_expenses", 1);
		final int goalToAsk = preferences.getInt("goal_to_ask", 20);
		Log.i("GastosDiarios", "optionRateApp() - askRate: " + askRate + ", counter: " + counter + ", goalToAsk: " + goalToAsk);

		if (counter >= goalToAsk && askRate && !activity.isFinishing()) {
			final Dialog dlg = dialog.buildDialog(R.layout.dialog_rate_app);

			dialog.setTextDialog(R.id.text1);
			dialog.setTextDialog(R.id.text2);

			ImageView imageStar01 = (ImageView) dlg.findViewById(R.id.imageStar01);
			ImageView imageStar02 = (ImageView) dlg.findViewById(R.id.imageStar02);
			ImageView imageStar03 = (ImageView) dlg.findViewById(R.id.imageStar03);
			ImageView imageStar04 = (ImageView) dlg.findViewById(R.id.imageStar04);
			ImageView imageStar05 = (ImageView) dlg.findViewById(R.id.imageStar05);
			startAnimation(imageStar01, imageStar02, imageStar03, imageStar04, imageStar05);

			Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
			Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
			CheckBox checkDontShow = dialog.setCheckBoxDialog(R.id.checkDontShow);
            checkDontShow.setVisibility(View.VISIBLE);

			buttonOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Accepting turns off future prompts before opening the store. The market URI
					// falls back to the web page when no store app handles it.
					preferences.edit().putBoolean("ask_rate", false).apply();
					try {
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://" + func.getPackageApp())));
					} catch (ActivityNotFoundException anfe) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/"
										+ func.getPackageApp())));
					}
					dlg.dismiss();
				}
			});

			buttonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					preferences.edit().putInt("goal_to_ask", goalToAsk + 20).apply();
					dlg.dismiss();
				}
			});

			checkDontShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checking the box turns prompts off and unchecking turns them back on,
					// whichever button then closes the dialog.
					preferences.edit().putBoolean("ask_rate", !isChecked).apply();
				}
			});

			dlg.show();
		}

		// Incremented on every save, whether or not the dialog was shown.
		preferences.edit().putInt("saved_expenses", counter + 1).apply();
	}

	/**
	 * Loads a separate animation resource for each star and starts all five together.
	 */
	private void startAnimation(ImageView imageStar01, ImageView imageStar02,
			ImageView imageStar03, ImageView imageStar04, ImageView imageStar05) {
		Animation starAnimation01 = AnimationUtils.loadAnimation(context, R.anim.start_animation_01);
		Animation starAnimation02 = AnimationUtils.loadAnimation(context, R.anim.start_animation_02);
		Animation starAnimation03 = AnimationUtils.loadAnimation(context, R.anim.start_animation_03);
		Animation starAnimation04 = AnimationUtils.loadAnimation(context, R.anim.start_animation_04);
		Animation starAnimation05 = AnimationUtils.loadAnimation(context, R.anim.start_animation_05);

		imageStar01.startAnimation(starAnimation01);
		imageStar02.startAnimation(starAnimation02);
		imageStar03.startAnimation(starAnimation03);
		imageStar04.startAnimation(starAnimation04);
		imageStar05.startAnimation(starAnimation05);
	}

}
