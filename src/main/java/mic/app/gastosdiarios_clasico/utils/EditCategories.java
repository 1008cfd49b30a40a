/*
 * Runs a modal dialog for managing the categories of one sign ("+" or another value) for a single
 * account or for the "all" entry: listing, adding, renaming, re-iconing, deleting, and copying
 * selected rows to another account. The constructor builds the dialog and fills its ListView
 * through AdapterCursor from getCursor, and every later change comes from listeners. Each action
 * writes through Database and then calls updateAdapter, which requeries using currentAccount and
 * sign and swaps the adapter's cursor. The last tapped row id is kept in pointer and read by the
 * per-row actions. Multi-selection lives in the "selecto" column, set to "si" or "no": long-clicks
 * toggle it, and copy and delete read it back.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterCursor;
import mic.app.gastosdiarios_clasico.adapters.AdapterImageText;
import mic.app.gastosdiarios_clasico.adapters.AdapterImages;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.rows.RowImageText;

/**
 * Constructing an instance shows the dialog at once, and the listeners it wires then drive all
 * further work.
 */
public class EditCategories 
{

	/**
	 * Positions in the action menu built by getListActions. ICON_REMOVE and ICON_CHANGE line up
	 * with the two rows appended there only when func.getListActions(false) returns exactly two
	 * rows.
	 */
	private final static int CATEGORY_EDIT = 0;
	private final static int CATEGORY_DELETE = 1;
	private final static int ICON_REMOVE = 2;
	private final static int ICON_CHANGE = 3;

	/**
	 * accountEdit is the account picked in the edit dialog. oldCategory and oldAccount hold the
	 * row's values from before the edit, and the rename path uses them to find matching records.
	 */
	private String accountEdit, oldCategory, oldAccount;
	/**
	 * A sign of "+" gives the income title, and any other value gives the expense title. iconName
	 * is the pending icon name of the edit dialog, saved only when Save is pressed.
	 */
	private String sign, iconName, currentAccount;
	private Context context;
	private Button buttonAccount, buttonCategory;
	private ImageButton buttonAdd, buttonCopy, buttonDelete, buttonBack;

	/**
	 * Drawable id that matches iconName. For a new category in a single account it is also stored
	 * in preferences.
	 */
	private int iconResource;
	/**
	 * Holds the _id of the last tapped or long-pressed row. It is set to 0 when a new category is
	 * written.
	 */
	private int pointer;
	/**
	 * Set when the edited row's cuenta equals the "all" text. Such a row is saved in place and its
	 * records are not renamed.
	 */
	private boolean lostCategory;  
	private boolean selectMode = false;
	private SharedPreferences sharedPreferences;
	private CustomDialog dialog;
	private Function func;	
	/**
	 * The list's current cursor. updateAdapter replaces it.
	 */
	private Cursor cursor;
	private Database database;
	private DrawableList drwList;
  private Activity activity;
  private AdapterCursor adapter;


	/**
	 * The dialog is built only if the activity is not finishing; otherwise nothing is shown.
	 * buttonCategory may be null, and every later use checks for that.
	 */
	public EditCategories(String signCategory, String accountName, final Button buttonCategory, Context contextParent, Activity activity)
	{		
    this.activity = activity;	
		context = contextParent;
		func = new Function(context);
		dialog = new CustomDialog(context, activity);
		database = new Database(context);
		drwList = new DrawableList();	
		sharedPreferences = func.getSharedPreferences();
	
		sign = signCategory;
		currentAccount = accountName;   
		this.buttonCategory = buttonCategory;
		
		if (!activity.isFinishing())
		{
			final Dialog dlg1 = dialog.buildDialog(R.layout.dialog_categories);
			TextView title = dialog.setTitleDialog(R.id.titleDialog);
			dialog.setTextDialog(R.id.text1);	
			buttonAccount = dialog.setSpinnerDialog(R.id.buttonAccount);
				
			final ListView listView = (ListView)dlg1.findViewById(R.id.listCategorias);
			Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);	
			buttonAdd = dialog.setImageButtonDialog(R.id.buttonAdd);
			buttonCopy = dialog.setImageButtonDialog(R.id.buttonCopy);
			buttonDelete = dialog.setImageButtonDialog(R.id.buttonDelete);
			buttonBack = dialog.setImageButtonDialog(R.id.buttonBack);
			LinearLayout layoutAccount = (LinearLayout)dlg1.findViewById(R.id.layoutAccount);
				
			// The account selector row is shown only when isScreenPRO is true.
			if (!func.isScreenPRO())
			{
				layoutAccount.setVisibility(View.GONE);
			}				
				
			if (sign.equals("+"))
			{
				title.setText(func.getstr(R.string.dialog_categories_income));
			}
			else
			{
				title.setText(func.getstr(R.string.dialog_categories_expense));			
			}					
				
			// The initial list uses the sign and account passed in.
			cursor = getCursor();		
			adapter = new AdapterCursor(context, cursor); 				
			
      // updateAdapter repeats this flag check each time currentAccount changes.
      if (currentAccount.equals(func.getstr(R.string.all)))
			{
				adapter.setAllAccounts(true);
      }			
			
      listView.setAdapter(adapter);
			buttonAccount.setText(currentAccount);
			// Opens in normal mode and clears any selection left in the "selecto" column from an
			// earlier session.
			setSelectMode(false);
			unselectAllCategories();
					
					
      buttonAdd.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					editCategory(true);
				}
			});
				
				
			buttonCopy.setOnClickListener(new View.OnClickListener() 
			{	
				@Override
				public void onClick(View v)
				{
					copyDialog();
				}
			});
				
                
			buttonDelete.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View v)
				{
					deleteDialog();														
                        
				}							
			});	
            
                
			buttonBack.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View v) 
				{
					setSelectMode(false);
					unselectAllCategories();
				}							
			});			   
            
                
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View rowView, int position, long id) 
				{
					// The row id is used as the categories _id by selectCategory, getCategory and
					// the delete and icon updates.
					pointer = (int)id;
	
					// In select mode a tap toggles that row's selection. Otherwise it opens the
					// per-row action menu.
					if (selectMode)
					{
						selectCategory();
					}
					else
					{
						getListActions();
					}
				}			
			});	
            
                
			// Long-press selection exists only when isPRO is true. In the "all" view the
			// long-press is consumed but does not enter select mode.
			if (func.isPRO())
			{
				listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
				{		
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
					{
						pointer = (int)id;
													
						if (!currentAccount.equals(func.getstr(R.string.all)))
						{
							setSelectMode(true);
							selectCategory();
						}
													
						// Returning true keeps a normal click from also firing after the
						// long-press.
						return (true);
					}
				});
			}				
  
				
			buttonAccount.setOnClickListener(new View.OnClickListener()
			{							
				@Override
				public void onClick(View v)
				{
					// "normal" mode adds the "all" entry, and picking an entry changes
					// currentAccount and reloads the list.
					getListAccounts(buttonAccount, "normal");
				}						
			});		
            
                
			buttonClose.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// The list's cursor is closed with the dialog
					adapter.changeCursor(null);
					dlg1.dismiss();				
				}		
			});			    
			
			
			dlg1.show();
		}	
	}	    
    
	
	
	/**
	 * Switches the toolbar between adding and acting on a selection. The account button is
	 * disabled while selecting, because copy and delete read selections through getCursor, which
	 * filters by currentAccount. Changing the account would change which rows they act on.
	 */
	private void setSelectMode(boolean mode)
	{
		selectMode = mode;

		if (selectMode)
		{
			buttonAdd.setVisibility(View.GONE);					
								
			// Copy is offered only when isScreenPRO is true. Delete and back are always offered in
			// select mode.
			if (func.isScreenPRO())
			{
				buttonCopy.setVisibility(View.VISIBLE);
			}
								
			buttonDelete.setVisibility(View.VISIBLE);
			buttonBack.setVisibility(View.VISIBLE);
			buttonAccount.setEnabled(false);				
		}
		else
		{
			buttonAdd.setVisibility(View.VISIBLE);					
			buttonCopy.setVisibility(View.GONE);
			buttonDelete.setVisibility(View.GONE);
			buttonBack.setVisibility(View.GONE);			
			buttonAccount.setEnabled(true);
		}		
	}
	
	
	
  /**
   * The menu closes right after dispatch, and the chosen action then opens its own dialog. Every
   * action works on the row in pointer.
   */
  private void getListActions()
	{
		if (!activity.isFinishing())
		{
			final Dialog dlg1 = dialog.buildDialog(R.layout.dialog_listview);

			List<RowImageText> listImageText = func.getListActions(false);

			listImageText.add(new RowImageText(func.getstr(R.string.remove_icon), R.drawable.option_remove_icon));
			listImageText.add(new RowImageText(func.getstr(R.string.change_icon), R.drawable.option_change_icon));

			ListView listView = (ListView)dlg1.findViewById(R.id.listView);
			listView.setAdapter(new AdapterImageText(context, listImageText, true));

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					// The switch goes by list position, so the order of rows in listImageText must
					// match these constants.
					switch (position)
					{
						case CATEGORY_EDIT:
							editCategory(false);
							break;

						case CATEGORY_DELETE:
							deleteCategory();
							break;							
							
						case ICON_REMOVE:
							removeIcon();
							break;

						case ICON_CHANGE:
							getListDrawableCategories();
							break;						
					}
	
					dlg1.dismiss();                            						
				}
			});								

			dlg1.show();
		}	
	}
   
    
	
	/**
	 * Reads the row whose _id is pointer, without a sign filter. It writes the row back unchanged
	 * except for "selecto": "si" becomes "no", and any other value becomes "si". If no row
	 * matches, nothing is written.
	 */
	private void selectCategory()
	{			
		Cursor c = database.getCursor("SELECT * FROM categorias WHERE _id = '" + pointer + "'");
		
		if (c.moveToFirst()) 
		{
			int _id = c.getInt(c.getColumnIndex("_id"));
			String category = c.getString(c.getColumnIndex("categoria"));
			String icon = c.getString(c.getColumnIndex("icono"));
			String sign = c.getString(c.getColumnIndex("signo"));		
			String account = c.getString(c.getColumnIndex("cuenta"));
			String select;
			
			if (c.getString(c.getColumnIndex("selecto")).equals("si"))
			{
				select = "no";
			}
			else
			{
				select = "si";			
			}
			
			database.writeCategory(_id, category, icon, sign, account, select);
			updateAdapter();
		}
		
		c.close();	
	}



	private void unselectAllCategories()
	{
		database.selectAllCategories("no", "");
		updateAdapter();
	}   
	


	/**
	 * newCategory true adds a row, and false edits the row in pointer. Icon and account choices
	 * stay in fields until Save, and Cancel writes nothing.
	 */
	private void editCategory(boolean newCategory)
	{
		if (!activity.isFinishing())
		{		
			final Dialog dlg2 = dialog.buildDialog(R.layout.dialog_edit_category);

			final TextView textTitle = (TextView)dlg2.findViewById(R.id.titleDialog);
			final ImageView imageCategory = (ImageView)dlg2.findViewById(R.id.imageCategory);
			final EditText editCategory = (EditText)dlg2.findViewById(R.id.editCategory);
			final Button spinnerAccount = dialog.setSpinnerDialog(R.id.spinnerAccount);
			final Button buttonSave = dialog.setButtonDialog(R.id.buttonSave);
			final Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
			dialog.setTextDialog(R.id.text1);
				
			if (newCategory)
			{
				// The new row starts with the "empty_image" marker and the empty drawable, under
				// the account currently listed.
				pointer = 0;
				iconName = "empty_image";
				iconResource = R.drawable.category_empty;
				editCategory.setText("");	
				accountEdit = currentAccount;
				// Save starts disabled, and the watcher attached below is handed this button.
				buttonSave.setEnabled(false);
				textTitle.setText(R.string.category_text_01);
			}
			else
			{
				// getCategory also filters by sign, so a row of the other sign reads as an empty
				// string.
				oldCategory = getCategory(pointer, "categoria");
				iconName = getCategory(pointer, "icono");
	
				// A stored "empty_image" is shown with the empty drawable but kept as "symbol_10".
				// Saving without choosing an icon therefore writes "symbol_10".
				if (iconName.equals("empty_image"))
				{
					iconName = "symbol_10";
					iconResource = R.drawable.category_empty;
				}
				else
				{		
					iconResource = drwList.getCategoryDrawableByName(iconName);
				}
					
				editCategory.setText(oldCategory);
				// oldAccount keeps the row's account, while the spinner may change accountEdit.
				accountEdit = getCategory(pointer, "cuenta");
				oldAccount = accountEdit;
					
				// A category stored under the "all" account has no account of its own
				lostCategory = accountEdit.equals(func.getstr(R.string.all));
					
				textTitle.setText(R.string.category_text_02);
			}
	
			imageCategory.setImageResource(iconResource);
			spinnerAccount.setText(accountEdit);				

			editCategory.addTextChangedListener(func.getWatcher(editCategory, buttonSave));
				
				
			imageCategory.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					// The picker changes only iconName, iconResource and this image. The database
					// is written later on Save.
					getListDrawableCategories(imageCategory);
				}
			});	
				
				
			spinnerAccount.setOnClickListener(new View.OnClickListener() 
			{		
				@Override
				public void onClick(View v)
				{
					// The one-argument overload updates accountEdit and offers only stored
					// accounts, without the "all" entry.
					getListAccounts(spinnerAccount);
				}			
			});  
				
				               
			buttonSave.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Checks run in order. A leading space is rejected, for example " Food". An
					// apostrophe is rejected, for example "Joe's". A duplicate is rejected only
					// for new names. Empty text leaves c empty, so the first check does not reject
					// it.
					boolean ok = true;
					// The "all" case follows the listed account, not the account picked in this
					// dialog.
					boolean all = currentAccount.equals(func.getstr(R.string.all));
					String category = editCategory.getText().toString();
					String c = "";
	
					if (category.length() >= 1)
					{
						c = category.substring(0, 1);
					}
				
					if (c.equals(" "))
					{
						dialog.createDialog(R.string.message_attention_03, "", R.layout.dialog_attention);
						ok = false;
					}
					else
					if (category.indexOf("'") > -1)
					{
						dialog.createDialog(R.string.message_attention_19, "", R.layout.dialog_attention);
						ok = false;
					}
					else	
					if (newCategory)
					{
						// The duplicate lookup uses the listed account and this dialog's sign.
						if (isExist(func.trimEnd(category), currentAccount))
						{
							dialog.createDialog(R.string.message_attention_14, "", R.layout.dialog_attention);
							ok = false; 
						}
					}
					
						
					if (ok)
					{
						if (newCategory)
						{
							// Trailing spaces are trimmed only for new names; the duplicate check
							// above ran on the trimmed text.
							category = func.trimEnd(category);
	
							// In the "all" view a new name is written once per stored account, and
							// accountEdit is ignored.
							if (all)
							{
								addCategoryAllAccounts(category, iconName);						
							}
							else
							{
								// Stores the new name and its drawable id in preferences under
								// "new_category" and "icon_category".
								database.writeCategory(pointer, category, iconName, sign, accountEdit, "no");
								sharedPreferences.edit().putString("new_category", category).apply();
								sharedPreferences.edit().putInt("icon_category", iconResource).apply();
							}
						}
						else
						if (lostCategory)
						{
							database.writeCategory(pointer, category, iconName, sign, accountEdit, "no");
						}
						else
						{					
							if (all)
							{
								// In the "all" view the rename is passed to updateCategories by
								// old and new name, not by row id.
								database.updateCategories(oldCategory, category, iconName);
							}
							else
							{
								database.writeCategory(pointer, category, iconName, sign, accountEdit, "no");
							}
	
							// Renaming must reach the record tables too, or their rows would keep
							// the old category name: those of the row's own account (not the one
							// picked in the spinner), or in the all-accounts view, of every account.
							updateRecords(oldCategory, category, all ? currentAccount : oldAccount);
						}
						
						
						// The caller's category button shows the saved name.
						if (buttonCategory != null)
						{		
							buttonCategory.setText(category);
						}
	
	
						func.toast(R.string.message_toast_01);
						updateAdapter();
						dlg2.dismiss();
					}						
				}
			});
				
				
			buttonCancel.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					dlg2.dismiss();				
				}		
			});		
				
       		dlg2.show();
		}		
	}
		
	

	/**
	 * Renames oldCategory to newCategory in the "categoria" column of the three record tables.
	 * Unless account is the "all" text, the match is narrowed by cuenta. For example, account
	 * "Cash" gives the condition categoria = 'Food' AND cuenta = 'Cash'.
	 */
	private void updateRecords(String oldCategory, String newCategory, String account)
	{
		String sqlAccount = "";
					
		if (!account.equals(func.getstr(R.string.all)))
		{
			sqlAccount = " AND cuenta = '" + account + "'";
		}
	
		database.update("movimientos", "categoria", newCategory, "categoria = '" + oldCategory + "'" + sqlAccount);
		database.update("automaticas", "categoria", newCategory, "categoria = '" + oldCategory + "'" + sqlAccount);	
		database.update("registros", "categoria", newCategory, "categoria = '" + oldCategory + "'" + sqlAccount);
	}
	

	
	/**
	 * Returns one column of the row whose _id is id and whose signo is this dialog's sign, taken
	 * from the first result column. It returns an empty string when no row matches.
	 */
	private String getCategory(int id, String columnName)
	{
		String category = "";	
		Cursor cursor = database.getCursor("SELECT " + columnName + " FROM categorias WHERE _id = '" + id + "' AND signo = '" + sign + "'"); 
		
		if (cursor.moveToFirst())
		{
			category = cursor.getString(0);
		}
		
		cursor.close();
		return category;
	}



	/**
	 * After confirmation it deletes only the categorias row in pointer, and the record tables are
	 * left as they are. The caller's button falls back to the spinner_text placeholder.
	 */
	private void deleteCategory()
	{
		if (!activity.isFinishing())
		{		
			final Dialog dlg3 = dialog.buildDialog(R.layout.dialog_confirm);				
			TextView text = dialog.setTextDialog(R.id.textBody);
			Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
			Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);   
				
			text.setText(func.getstr(R.string.message_question_01));
				
                
			buttonOk.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{		
					if (buttonCategory != null)
					{		
						buttonCategory.setText(func.getstr(R.string.spinner_text));
					}
								
					database.delete("categorias", "_id = '" + pointer + "'");
					func.toast(R.string.message_toast_02);
					updateAdapter();
					dlg3.dismiss();
				}		
			});
                 
                
			buttonCancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					dlg3.dismiss();	
				} 		
			});									
                
                
			dlg3.show(); 						
		}   
	}
	
	
	
	/**
	 * Asks for confirmation before remove() clears the icon of the row in pointer.
	 */
	private void removeIcon()
	{
		if (!activity.isFinishing())
		{		
			final Dialog dlg3 = dialog.buildDialog(R.layout.dialog_confirm);				
			TextView text = dialog.setTextDialog(R.id.textBody);
			Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
			Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);   
                
			text.setText(R.string.message_question_06);
			
			buttonOk.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{		
					remove();
					dlg3.dismiss();
				}		
			});
			
			
			buttonCancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					dlg3.dismiss();	
				} 		
			});									
                
                
			dlg3.show(); 						
		}   
	}
	
	
	
	/**
	 * Writes the "empty_image" marker, the same value a new category starts with and that
	 * editCategory shows as the empty drawable.
	 */
	private void remove()
	{
		database.update("categorias", "icono", "empty_image","_id = '" + pointer + "'");
		func.toast(R.string.message_toast_01);
		updateAdapter();
	}
	
	
	
	/**
	 * Used by the edit dialog. It sets accountEdit and the spinner's text only, with no license
	 * check, and currentAccount stays unchanged. The account list is loaded even when the activity
	 * is finishing.
	 */
	private void getListAccounts(final TextView spinner)
	{
		final List<RowImageText> listImageText = database.getAccountsImagesText();
						
		if (!activity.isFinishing())
		{
			final Dialog dlg0 = dialog.buildDialog(R.layout.dialog_listview);
			ListView listView = dialog.setListviewDialog(R.id.listView);
		
			listView.setAdapter(new AdapterImageText(activity, listImageText, false));
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{									
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					accountEdit = listImageText.get(position).getText();
					spinner.setText(accountEdit);
					dlg0.dismiss();							    						
				}						
			});

                  
			dlg0.show();
		}
	}
	

	
	/**
	 * Only available when isPRO is true; otherwise the license dialog is shown. "short" removes
	 * the listed account so it cannot be chosen as a copy target. With accounts [Cash, Bank] and
	 * Cash listed, "normal" offers [Cash, Bank, all] and "short" offers [Bank].
	 */
	private void getListAccounts(final Button button, final String mode)
	{	
		if (func.isPRO())
		{
			if (!activity.isFinishing())
			{
				final Dialog dlg0 = dialog.buildDialog(R.layout.dialog_listview);
				final List<RowImageText> listImageText = database.getAccountsImagesText();
				
				if (mode.equals("normal"))
				{		
					listImageText.add(new RowImageText(func.getstr(R.string.all), R.drawable.acc_cards));
				}

			
				if (mode.equals("short"))
				{
					int result = search(listImageText);
	
					if (result > -1)
					{
						listImageText.remove(result);
					}
				}
					
		
				ListView listView = dialog.setListviewDialog(R.id.listView);
				listView.setAdapter(new AdapterImageText(context, listImageText, false));
			
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {									
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
					{
						if (mode.equals("normal"))
						{
							// Only "normal" mode moves the main list to the chosen account. Other
							// modes just label the button.
							currentAccount = listImageText.get(position).getText();
							button.setText(currentAccount);
							updateAdapter();
						}
						else
						{
							button.setText(listImageText.get(position).getText());
						}
											
						dlg0.dismiss();							    						
					}							
				});
                        
                        
				dlg0.show();
			}
		}
		else
		{
			dialog.dialogLicenseRequired();
		}
	}
	

	            

	/**
	 * Icon picker for the edit dialog. A grid position is mapped to a name and then to a drawable,
	 * and only the preview changes until Save.
	 */
	private void getListDrawableCategories(final ImageView imageView)
	{
		if (!activity.isFinishing())
		{
			final Dialog dlg = dialog.buildDialog(R.layout.dialog_gridview);
			
			List<Integer> list = drwList.getListCategoryDrawables();			
			AdapterImages adapterImages = new AdapterImages(activity, list);			
			GridView listImages = dialog.setGridviewDialog(R.id.gridView);
			listImages.setAdapter(adapterImages);
		
			listImages.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
				{
					iconName = drwList.getCategoryName(pos);
					iconResource = drwList.getCategoryDrawableByName(iconName);
											
					imageView.setImageResource(iconResource);					
					dlg.dismiss();
				}
			});
                
          
			dlg.show();
		}
	}
	



	/**
	 * Menu variant of the picker. It writes the chosen name to the row in pointer at once and
	 * refreshes the list.
	 */
	private void getListDrawableCategories()
	{
		if (!activity.isFinishing())
		{
			final Dialog dlg = dialog.buildDialog(R.layout.dialog_gridview);
			
			List<Integer> list = drwList.getListCategoryDrawables();			
			AdapterImages adapterImages = new AdapterImages(activity, list);			
			GridView listImages = dialog.setGridviewDialog(R.id.gridView);
			listImages.setAdapter(adapterImages);
		
			listImages.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
				{
					iconName = drwList.getCategoryName(pos);
					iconResource = drwList.getCategoryDrawableByName(iconName);
					
					database.update("categorias", "icono", iconName, "_id = '" + pointer + "'");
					updateAdapter();
					dlg.dismiss();
				}
			});
                
          
			dlg.show();
		}
	}	  
    
    
	
	/**
	 * getSelectedItems shows its own warning and returns an empty string when nothing is selected,
	 * so the dialog opens only when at least one row is selected.
	 */
	private void copyDialog()
	{
		final String items = getSelectedItems();
		
		if (!activity.isFinishing() && !items.isEmpty())
		{
			final Dialog dlg9 = dialog.buildDialog(R.layout.dialog_paste);				
				
			final Button buttonTarget = dialog.setSpinnerDialog(R.id.buttonTarget);	
			TextView text = dialog.setTextDialog(R.id.textBody);
			Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
			Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);	
			dialog.setTextDialog(R.id.text1);
		
		
			text.setText(items);

				
			buttonTarget.setOnClickListener(new View.OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{										
					getListAccounts(buttonTarget, "short");
				}		
			});

                
			buttonOk.setOnClickListener(new View.OnClickListener() 
			{ 
				@Override
				public void onClick(View v)
				{
					String target = buttonTarget.getText().toString();
				
					// If the target still reads the spinner_text placeholder, no account was
					// picked, so a warning is shown and the dialog stays open.
					if (target.equals(func.getstr(R.string.spinner_text)))
					{
						dialog.createDialog(R.string.message_attention_17, "", R.layout.dialog_attention);
					}
					else
					{
						copyItems(target);
						dlg9.dismiss();
					}
				}
			});
                
            
			buttonCancel.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					dlg9.dismiss();
				} 		
			});		

                
			dlg9.show(); 						
		}   
	}
	
	

	/**
	 * The confirmation text lists the selected names below the question, and deleteItems removes
	 * them only after OK.
	 */
	private void deleteDialog()
	{
		final String items = getSelectedItems();
		
		if (!activity.isFinishing() && !items.isEmpty())
		{
			final Dialog dlg10 = dialog.buildDialog(R.layout.dialog_confirm);				
			TextView text = dialog.setTextDialog(R.id.textBody);
			Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
			Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);  
				
			text.setText(func.getstr(R.string.message_question_11) + " \n \n" + items);
				
                
			buttonOk.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{		
					deleteItems();
					dlg10.dismiss();
				}		
			});
			
			
			buttonCancel.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					dlg10.dismiss();
				} 		
			});		

                
			dlg10.show(); 						
		}   
	}
	
	
	
	/**
	 * Returns the index of the first row whose text equals currentAccount, or -1 when no row
	 * matches, including for an empty list.
	 */
	private int search(List<RowImageText> list)
	{
		int result = -1;
							
		if (!list.isEmpty())
		{
			for (int i = 0; i < list.size(); i++)
			{	
				RowImageText row = list.get(i);
					
				if (row.getText().equals(currentAccount))
				{						
					result = i;
					break;
				}
			}
		}
	
		return (result);	
	}



	/**
	 * Joins the names of the listed rows whose "selecto" is "si". For example, Food and Rent build
	 * "Food, Rent, ", and the last two characters are cut to give "Food, Rent". With no selection
	 * it warns and returns an empty string.
	 */
	private String getSelectedItems()
	{
		String text = "";
		int counter = 0;
		String select;
		
		Cursor c = getCursor();
		
		if (c.moveToFirst()) 
		{
			do
			{
				select = c.getString(c.getColumnIndex("selecto"));
				
				if (select.equals("si"))
				{
					counter++;
					text = text + c.getString(c.getColumnIndex("categoria")) + ", ";
				}
			} 
			while (c.moveToNext());	
			
			c.moveToFirst();
		}

    c.close();
		
		if (counter == 0)
		{
			dialog.createDialog(R.string.message_attention_30, "", R.layout.dialog_attention);
		}
		else
		if (counter > 0)
		{
			text = text.substring(0, text.length() - 2);
			return (text);
		}

		return ("");
	}
	
	
	
	/**
	 * Writes each selected listed row into paste_account with id 0 and "selecto" set to "no".
	 * Names that already exist there for this sign are skipped. Afterwards the list switches to
	 * the target account, selections are cleared and normal mode returns. The toast appears only
	 * if at least one row was written.
	 */
	private void copyItems(String paste_account)
	{
		int counter = 0;
		String category, icon, select, sign;
		
		Cursor c = getCursor();
		
		if (c.moveToFirst()) 
		{
			do
			{
				category = c.getString(c.getColumnIndex("categoria"));
				icon = c.getString(c.getColumnIndex("icono"));
				sign = c.getString(c.getColumnIndex("signo"));
				select = c.getString(c.getColumnIndex("selecto"));
				
				if (select.equals("si"))
				{
					if (!isExist(category, paste_account))
					{
						counter++;
						database.writeCategory(0, category, icon, sign, paste_account, "no");
					}
				}
			} 
			while (c.moveToNext());		
		}
		else
		{
			dialog.createDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
		}


		c.close();			
		
		currentAccount = paste_account;
		buttonAccount.setText(currentAccount);
		unselectAllCategories();
		setSelectMode(false);
		updateAdapter();
		
		
		if (counter > 0)
		{
			func.toast(R.string.message_toast_01);
		}			
	}
	
	

	/**
	 * Deletes every listed row whose "selecto" is "si", one row at a time by _id, and then returns
	 * to normal mode. An empty list shows a warning instead.
	 */
	private void deleteItems()
	{
		int counter = 0;
		int _id;
		String select;
		
		Cursor c = getCursor();
		
		if (c.moveToFirst()) 
		{
			do
			{
				_id = c.getInt(c.getColumnIndex("_id"));
				select = c.getString(c.getColumnIndex("selecto"));
				
				if (select.equals("si"))
				{
					counter++;
					database.delete("categorias", "_id = '" + _id + "'");
				}
			} 
			while (c.moveToNext());		
		}
		else
		{
			dialog.createDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
		}


		c.close();		
		setSelectMode(false);
		updateAdapter();
			
		if (counter > 0)
		{
			func.toast(R.string.message_toast_02);
		}		
	}
		
	
	
	/**
	 * Keeps the adapter's all-accounts flag in step with currentAccount before requerying. The new
	 * cursor then replaces the adapter's current one.
	 */
	private void updateAdapter()
	{
    if (currentAccount.equals(func.getstr(R.string.all)))
		{
			adapter.setAllAccounts(true);
		}
		else
		{
			adapter.setAllAccounts(false);
		}			
			
		cursor = getCursor();

	  adapter.changeCursor(cursor);
		adapter.notifyDataSetChanged();
	}
	
	

	/**
	 * True only when a row matches all three of account, name and this dialog's sign exactly.
	 */
	private boolean isExist(String category, String account)
	{
		boolean result = false;
		Cursor c = database.getCursor("SELECT categoria FROM categorias WHERE cuenta = '" + account + "' AND categoria = '" + category + "' AND signo = '" + sign + "'");
			
		if (c.moveToFirst())
		{
			result = true;
		}			
		
		c.close();
		
		return(result);
	}
	

	
	/**
	 * In the "all" view every account's rows of this sign are returned; otherwise only the listed
	 * account's rows. Both are ordered by name. Callers close the cursor, except where it is
	 * handed to the adapter.
	 */
	private Cursor getCursor()
	{
		String sql;

		if (currentAccount.equals(func.getstr(R.string.all)))
		{			
			sql = "SELECT * FROM categorias WHERE signo = '" + sign + "' ORDER BY categoria";
		}
		else
		{
			sql = "SELECT * FROM categorias WHERE cuenta = '" + currentAccount + "' AND signo = '" + sign + "' ORDER BY categoria";
		}			
						
		return (database.getCursor(sql));						
	}	
	
	

	/**
	 * Adds one row per account returned by getAccounts, with id 0 and "selecto" set to "no".
	 */
	private void addCategoryAllAccounts(String category, String icon)
	{
		List<String> list = database.getAccounts();
						
		for (String account : list)
		{
			database.writeCategory(0, category, icon, sign, account, "no");
		}	
	}


	
  /**
   * Returns the activity given to the constructor.
   */
  public Activity getActivity()
	{
		return (activity);
	}
	


}
