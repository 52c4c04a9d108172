/*
 * Edits two lists of Person entries kept in App.data, counterparties (type 1) and witnesses (type
 * 2), shown as expandable rows in two overlapping scroll views that two toggle buttons switch
 * between. setCounterpartiesList and setWitnessesList rebuild a list's rows from scratch each time
 * and append one blank entry when the list is empty or its last entry has data. Each row's text
 * watchers write straight into its Person and record that row in the shared lastEdited fields.
 * validateAndSaveLastEditedEntry reads those fields to block a pane switch while the name and
 * registration fields are both empty. updateLists, run when the keyboard hides or an
 * "update_lists" local broadcast arrives, either saves that entry or removes it once emptied.
 */
package dk.melnenix.bilen.reporting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.mydata.CompaniesAdapter;
import dk.melnenix.bilen.util.dialogs.TwoButtonsDialog;
import dk.melnenix.bilen.util.model.Person;
import dk.taltaren.base.NBaseFragment;
import dk.taltaren.controllers.NKeyboardController;
import dk.taltaren.utils.NLog;
import dk.taltaren.widgets.dialogs.alert.NBasicAlertDialog;

/**
 * This fragment represents the third step of the reporting process.
 */
public class ReportingStep3Fragment extends NBaseFragment {

	/**
	 * Log tag for the NLog.e calls in setFragment and the broadcast receiver.
	 */
	private static String TAG = ReportingStep3Fragment.class.getSimpleName();

	/**
	 * Only one of these is visible at a time; showCounterparties and showWitnesses flip them
	 * together.
	 */
	private ScrollView counterpartiesSv, witnessesSv;
	/**
	 * Containers that the two list builders clear and refill with one inflated row per Person.
	 */
	private LinearLayout counterpartiesLl, witnessesLl;
	/**
	 * Switch panes; the button for the pane just shown is disabled and the other enabled, so only
	 * the hidden pane can be picked.
	 */
	private ToggleButton counterpartiesTbtn, witnessesTbtn;
	/**
	 * Name field of the row whose watcher fired last; set back to null when updateLists removes an
	 * emptied entry, which makes validateAndSaveLastEditedEntry skip its field check.
	 */
	private EditText lastEditedNameEt;
	/**
	 * Registration field of that row; only the counterparty watchers assign it.
	 */
	private EditText lastEditedRegEt;
	/**
	 * Header label of that row, which also gets the validation error.
	 */
	private TextView lastGroupTv;
	/**
	 * Person whose field changed last; updateLists compares it by reference with the list entry at
	 * lastEditedIndex.
	 */
	private Person lastEditedPerson;
	/**
	 * Position the row had when it was built; it can point past the end or at another Person after
	 * a removal, which is why updateLists checks both size and identity.
	 */
	private int lastEditedIndex;
	/**
	 * Company overlay shown when an insurance field is tapped; the tap installs an item listener
	 * bound to that row's Person.
	 */
	private ListView companiesLv;
	private RelativeLayout companiesFl;
	private CompaniesAdapter companiesAdapter;

	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Shows the counterparties list.
	 */
	private void showCounterparties() {
		// INVISIBLE hides the other pane from view while keeping it in the layout.
		counterpartiesSv.setVisibility(View.VISIBLE);
		witnessesSv.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows the witnesses list.
	 */
	private void showWitnesses() {
		witnessesSv.setVisibility(View.VISIBLE);
		counterpartiesSv.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initResources(View v) {

		// These casts depend on the IDs in the layout that getLayoutResource returns.
		counterpartiesSv = (ScrollView) v.findViewById(R.id.step3_counterparties_scrollview_sv);
		witnessesSv = (ScrollView) v.findViewById(R.id.step3_whitnesses_scrollview_sv);
		counterpartiesLl = (LinearLayout) v.findViewById(R.id.reporting_step3_counterparties_ll);
		witnessesLl = (LinearLayout) v.findViewById(R.id.reporting_step3_whitnesses_ll);
		counterpartiesTbtn = (ToggleButton) v.findViewById(R.id.step3_counterparties_tbtn);
		witnessesTbtn = (ToggleButton) v.findViewById(R.id.step3_whitnesses_tbtn);
		companiesFl = (RelativeLayout) v.findViewById(R.id.step3_companies_fl);
		companiesLv = (ListView) v.findViewById(R.id.step3_companies_lv);

		// A single adapter serves every insurance field; only the item-click listener changes per
		// tap.
		companiesAdapter = new CompaniesAdapter(getActivity());
		companiesLv.setAdapter(companiesAdapter);

		// isChecked is ignored, so any state change asks for a switch; if validation fails the
		// pane stays and the errors show on the edited row, though the button's checked state has
		// already flipped.
		counterpartiesTbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (validateAndSaveLastEditedEntry()) {
					counterpartiesTbtn.setEnabled(false);
					witnessesTbtn.setEnabled(true);
					showCounterparties();
				}
			}
		});

		witnessesTbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (validateAndSaveLastEditedEntry()) {
					counterpartiesTbtn.setEnabled(true);
					witnessesTbtn.setEnabled(false);
					showWitnesses();
				}
			}
		});

		// Hiding the keyboard marks the end of typing, so updateLists saves or prunes the entry
		// just edited.
		NKeyboardController.setOnKeyboardListener(getActivity(), new NKeyboardController.NKeyboardShowingListener() {

			@Override
			public void onKeyboardShown() {
			}

			@Override
			public void onKeyboardHidden() {
				updateLists();
			}
		});

		// The same label for current, on and off state keeps the text fixed when the button
		// toggles.
		counterpartiesTbtn.setText(App.data.translation.utilCounterpart);
		counterpartiesTbtn.setTextOn(App.data.translation.utilCounterpart);
		counterpartiesTbtn.setTextOff(App.data.translation.utilCounterpart);

		witnessesTbtn.setText(App.data.translation.utilWitnesses);
		witnessesTbtn.setTextOn(App.data.translation.utilWitnesses);
		witnessesTbtn.setTextOff(App.data.translation.utilWitnesses);

		App.setFont('r', counterpartiesTbtn, witnessesTbtn);
	}

	/**
	 * Updates all lists. An emptied last edited entry is removed from its list.
	 */
	private void updateLists() {
		// Nothing happens until some watcher has recorded an edited entry.
		if (lastEditedPerson != null) {
			if (lastEditedPerson.hasData()) {
				validateAndSaveLastEditedEntry();
			} else {
				// Reference equality plus the size check make sure the removed object is the
				// emptied one, e.g. an emptied witness at index 2 in a 3-entry list is removed,
				// and the rebuild then adds a blank row if the new last entry has data; witnesses
				// are checked before counterparties.
				if (lastEditedIndex < App.data.getWitnessesList().size()
						&& lastEditedPerson == App.data.getWitnessesList().get(lastEditedIndex)) {
					App.data.getWitnessesList().remove(lastEditedIndex);
					setWitnessesList();
				} else if (lastEditedIndex < App.data.getCounterpartyList().size()
						&& lastEditedPerson == App.data.getCounterpartyList().get(lastEditedIndex)) {
					App.data.getCounterpartyList().remove(lastEditedIndex);
					setCounterpartiesList();
				}
				// The emptied entry's row is gone, so a pane switch has no entry left to check.
				lastEditedNameEt = null;
			}
		}
	}

	/**
	 * Saves the last edited entry.
	 * 
	 * @return false if the last edited entry has neither a name nor a
	 *         registration number, true otherwise
	 */
	private boolean validateAndSaveLastEditedEntry() {
		// Starts true so switching is allowed when no row has been edited or the last emptied one
		// was removed.
		boolean shouldChangePane = true;
		if ((lastEditedNameEt != null) && (lastEditedRegEt != null) && (lastGroupTv != null)) {
			// Only name and registration count here: a counterparty with just a phone number still
			// fails, gets the error on both fields and the header, and keeps the pane from
			// changing.
			if (lastEditedNameEt.getEditableText().toString().length() == 0 && lastEditedRegEt.getEditableText().toString().length() == 0) {
				lastEditedNameEt.setError(App.data.translation.errorNameOrRegistrationNeeded);
				lastEditedRegEt.setError(App.data.translation.errorNameOrRegistrationNeeded);
				lastGroupTv.setError(App.data.translation.errorNameOrRegistrationNeeded);
				// Focus goes to the name field so the user lands where text is needed.
				lastEditedNameEt.requestFocus();
				shouldChangePane = false;
			} else {
				lastEditedNameEt.setError(null);
				lastEditedRegEt.setError(null);
				lastGroupTv.setError(null);
			}
		}

		// On success the edited entry's list is rebuilt, which refreshes headers and numbering and
		// adds a fresh blank row if that entry now has data.
		if (shouldChangePane) {
			if (lastEditedPerson != null) {
				// 1 = counterparty, 2 = witness
				if (lastEditedPerson.getType() == 1) {
					setCounterpartiesList();
				} else if (lastEditedPerson.getType() == 2) {
					setWitnessesList();
				}
			}
		}
		return shouldChangePane;
	}

	@Override
	public void setFragment() {
		NLog.e(TAG, "setFragment");

		// Posted to the container's queue with a 100 ms delay, so the rebuild runs on the UI
		// thread after the current pass; witnesses are built before counterparties, then the
		// counterparty container is laid out again.
		counterpartiesLl.postDelayed(new Runnable() {

			@Override
			public void run() {
				setWitnessesList();
				setCounterpartiesList();				
				counterpartiesLl.requestLayout();
			}
		}, 100); 
		
		// Registered with each view; onDestroyView unregisters it.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
				new IntentFilter("update_lists"));
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in setFragment so the receiver doesn't outlive the view.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		super.onDestroyView();
	}
	
	/**
	 * Rebuilds both lists at once, with the same calls setFragment makes after its delay, so
	 * trailing blank rows are also added here.
	 */
	public void dispatchResume(){
		setWitnessesList();
		setCounterpartiesList();
	}
	
	/**
	 * Handles "update_lists" local broadcasts, delivered on the main thread, by pruning or saving
	 * the last edited entry.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NLog.e(TAG, "onReceive calling update lists");
			updateLists();
		}
	};

	/**
	 * Adds a new empty counterpart if needed. A counterpart is needed if there
	 * are no counterparts or the last one has data.
	 */
	private void addNewCounterpartIfNeeded() {
		// Any exception is printed and swallowed, leaving the list as it was.
		try {
			// Example: [A with data] becomes [A, blank]; [A, blank] is left alone, so each call
			// adds at most one blank entry at the end.
			if (App.data.getCounterpartyList().size() == 0 || App.data.getCounterpartyList().get((App.data.getCounterpartyList().size() - 1)).hasData())
				App.data.getCounterpartyList().add(new Person("", 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds a new empty witness if needed.
	 */
	private void addNewWitnessIfNeeded() {
		try {
			// Same rule as for counterparties, with type 2 for the new blank entry.
			if (App.data.getWitnessesList().size() == 0 || App.data.getWitnessesList().get((App.data.getWitnessesList().size() - 1)).hasData())
				App.data.getWitnessesList().add(new Person("", 2));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the counterparties lists.
	 */
	private void setCounterpartiesList() {
		// Every row view is discarded and re-inflated, so listeners and captured indexes from
		// earlier rows no longer take part.
		counterpartiesLl.removeAllViews();
		addNewCounterpartIfNeeded();

		for (int i = 0; i < App.data.getCounterpartyList().size(); i++) {
			// Index and Person are captured for this row's listeners; the index is the position at
			// build time.
			final int index = i;
			final Person counterparty = App.data.getCounterpartyList().get(i);
			// Inflating with a null parent drops the layout parameters of the row's root element,
			// so they are set explicitly on the next line.
			View view = inflater.inflate(R.layout.list_item_expandable_menu_counterparty, null);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			TextView groupNumberTv = (TextView) view.findViewById(R.id.parent_number_tv);
			final TextView groupNameTv = (TextView) view.findViewById(R.id.parent_name_tv);
			final EditText nameEt = (EditText) view.findViewById(R.id.name_et);
			final EditText addressEt = (EditText) view.findViewById(R.id.address_et);
			final EditText phoneEt = (EditText) view.findViewById(R.id.phone_et);
			final EditText emailEt = (EditText) view.findViewById(R.id.email_et);
			final EditText regNrEt = (EditText) view.findViewById(R.id.regnumber_et);
			final TextView insuranceTv = (TextView) view.findViewById(R.id.insurance_tv);

			LinearLayout deleteLl = (LinearLayout) view.findViewById(R.id.step2_delete_item_ll);
			final ImageView indicatorIv = (ImageView) view.findViewById(R.id.parent_indicator_iv);
			final LinearLayout childListView = (LinearLayout) view.findViewById(R.id.list_item_expandable_menu_child_main_rl);

			deleteLl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Deletion is offered only if the slot still holds this same Person and it
						// has data; a blank row gets the nothing-to-delete toast, and a shrunk
						// list throws into the catch, which shows the same toast.
						if (counterparty == App.data.getCounterpartyList().get(index) && counterparty.hasData()) {
							new TwoButtonsDialog(getActivity(), App.data.translation.alertViewDeleteCounterpartHeader,
									App.data.translation.alertViewDeleteCounterpartBody, App.data.translation.utilNo,
									App.data.translation.utilYes, new NBasicAlertDialog.NBasicAlertDialogListener() {

										@Override
										public void onLeftBtnClicked() {
										}

										@Override
										public void onRightBtnClicked() {
											// Removes by the captured index, then rebuilds so rows
											// are renumbered and a blank row is re-added if
											// needed.
											App.data.getCounterpartyList().remove(index);
											setCounterpartiesList();
										}
									});
						} else {
							Toast.makeText(getBaseContext(), App.data.translation.registerDamagePageNothingToDelete, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(getBaseContext(), App.data.translation.registerDamagePageNothingToDelete, Toast.LENGTH_SHORT).show();
						NLog.e(e);
					}
				}
			});

			LinearLayout groupView = (LinearLayout) view.findViewById(R.id.list_item_expandable_menu_group_main_rl);
			groupView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the row's detail fields and arrow; expanding a blank entry puts
					// focus on its name field.
					if (childListView.getVisibility() == View.GONE) {
						indicatorIv.setImageDrawable(getResources().getDrawable(R.drawable.img_arrow_up));
						childListView.setVisibility(View.VISIBLE);
						if (!counterparty.hasData())
							nameEt.requestFocus();
					} else {
						indicatorIv.setImageDrawable(getResources().getDrawable(R.drawable.img_arrow_down));
						childListView.setVisibility(View.GONE);
						counterpartiesLl.requestLayout();
					}
				}
			});

			// The header shows the first non-empty of name, address, phone, email and
			// registration, e.g. an empty name with phone "1234" shows "1234"; with none it shows
			// the counterpart placeholder in the hint colour.
			if ((counterparty.getName() != null) && counterparty.getName().length() > 0) {
				groupNameTv.setText(counterparty.getName());
			} else if ((counterparty.getAddress() != null) && counterparty.getAddress().length() > 0) {
				groupNameTv.setText(counterparty.getAddress());
			} else if ((counterparty.getPhoneNumber() != null) && counterparty.getPhoneNumber().length() > 0) {
				groupNameTv.setText(counterparty.getPhoneNumber());
			} else if ((counterparty.getEmail() != null) && counterparty.getEmail().length() > 0) {
				groupNameTv.setText(counterparty.getEmail());
			} else if ((counterparty.getRegNumber() != null) && counterparty.getRegNumber().length() > 0) {
				groupNameTv.setText(counterparty.getRegNumber());
			} else {
				groupNameTv.setText(App.data.translation.utilCounterpart);
				groupNameTv.setTextColor(getResources().getColor(R.color.color_hint_text));
			}

			// Rows are numbered from 1.
			groupNumberTv.setText("" + (i + 1));

			nameEt.setHint(App.data.translation.utilNamePlaceholder.toUpperCase());
			addressEt.setHint(App.data.translation.utilAddressPlaceholder.toUpperCase());
			phoneEt.setHint(App.data.translation.utilTelephonePlaceholder.toUpperCase());
			emailEt.setHint(App.data.translation.utilEmail.toUpperCase());
			regNrEt.setHint(App.data.translation.utilRegistrationNumberPlaceholder.toUpperCase());
			insuranceTv.setHint(App.data.translation.utilInsuranceCompanyPlaceholder.toUpperCase());

			TextView deleteBtn = (TextView) view.findViewById(R.id.step2_delete_person_tv);
			deleteBtn.setText(App.data.translation.registerDamagePageDeleteCounterpart);

			// Fields are filled before the watchers are added, so loading a row neither fires them
			// nor marks it as last edited.
			nameEt.setText(counterparty.getName());
			addressEt.setText(counterparty.getAddress());
			phoneEt.setText(counterparty.getPhoneNumber());
			emailEt.setText(counterparty.getEmail());
			regNrEt.setText(counterparty.getRegNumber());
			insuranceTv.setText(counterparty.getInsuranceCompany());

			insuranceTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The keyboard is hidden before the company overlay appears.
					NKeyboardController.hideKeyboard(getActivity());
					// Replaced on every tap, so the chosen company goes to the row whose insurance
					// field was tapped last.
					companiesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							insuranceTv.setText(companiesAdapter.getItem(position));
							String company = companiesAdapter.getItem(position);
							counterparty.setInsuranceCompany(company);

							// The company's id is looked up by its display name and stored next to
							// the name.
							String companyId = App.data.companiesMap.get(company);
							counterparty.setInsuranceCompanyId(companyId);

							companiesFl.setVisibility(View.GONE);
						}
					});
					companiesFl.setVisibility(View.VISIBLE);
				}
			});

			nameEt.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable text) {

					// Unlike the build-time header, only name and registration count here:
					// clearing the name while registration is "AB123" shows "AB123", and clearing
					// both shows the placeholder even if an address is filled.
					if (text.toString().length() == 0 && regNrEt.getEditableText().length() == 0) {
						groupNameTv.setTextColor(getResources().getColor(R.color.color_hint_text));
						groupNameTv.setText(App.data.translation.utilCounterpart);
					} else {
						// Any text clears the validation errors set by
						// validateAndSaveLastEditedEntry.
						if (nameEt.getError() != null)
							nameEt.setError(null);
						if (regNrEt.getError() != null)
							regNrEt.setError(null);
						if (groupNameTv.getError() != null)
							groupNameTv.setError(null);
						groupNameTv.setTextColor(getResources().getColor(R.color.color_dark_text));
						if (text.toString().length() > 0) {
							groupNameTv.setText(text.toString());
						} else {
							groupNameTv.setText(regNrEt.getEditableText());
						}
					}

					// The name is stored after the header is updated; every watcher also records
					// this row as last edited for validation and pruning.
					counterparty.setName(text.toString());

					lastEditedNameEt = nameEt;
					lastEditedRegEt = regNrEt;
					lastGroupTv = groupNameTv;
					lastEditedPerson = counterparty;
					lastEditedIndex = index;
				}
			});

			addressEt.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable text) {
					// Address, phone and email changes are stored but leave the header as it is
					// until the next rebuild or name or registration edit.
					counterparty.setAddress(text.toString());

					lastEditedNameEt = nameEt;
					lastEditedRegEt = regNrEt;
					lastGroupTv = groupNameTv;
					lastEditedPerson = counterparty;
					lastEditedIndex = index;
				}
			});

			phoneEt.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable text) {
					counterparty.setPhoneNumber(text.toString());

					lastEditedNameEt = nameEt;
					lastEditedRegEt = regNrEt;
					lastGroupTv = groupNameTv;
					lastEditedPerson = counterparty;
					lastEditedIndex = index;
				}
			});

			emailEt.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable text) {
					counterparty.setEmail(text.toString());

					lastEditedNameEt = nameEt;
					lastEditedRegEt = regNrEt;
					lastGroupTv = groupNameTv;
					lastEditedPerson = counterparty;
					lastEditedIndex = index;
				}
			});

			regNrEt.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable text) {
					// Mirror of the name watcher, with registration taking precedence: name "Bo"
					// and registration "X1" show "X1", and clearing the registration shows "Bo".
					if (text.toString().length() == 0 && nameEt.getEditableText().length() == 0) {
						groupNameTv.setTextColor(getResources().getColor(R.color.color_hint_text));
						groupNameTv.setText(App.data.translation.utilCounterpart);
					} else {
						if (nameEt.getError() != null)
							nameEt.setError(null);
						if (regNrEt.getError() != null)
							regNrEt.setError(null);
						if (groupNameTv.getError() != null)
							groupNameTv.setError(null);
						groupNameTv.setTextColor(getResources().getColor(R.color.color_dark_text));
						if (text.toString().length() > 0) {
							groupNameTv.setText(text.toString());
						} else {
							groupNameTv.setText(nameEt.getEditableText());
						}
					}

					counterparty.setRegNumber(text.toString());

					lastEditedNameEt = nameEt;
					lastEditedRegEt = regNrEt;
					lastGroupTv = groupNameTv;
					lastEditedPerson = counterparty;
					lastEditedIndex = index;
				}
			});


			App.setFont('m', groupNumberTv);
			App.setFont('r', groupNameTv, nameEt, addressEt, phoneEt, emailEt, regNrEt, insuranceTv);
			// Rows are appended in list order, matching their numbers.
			counterpartiesLl.addView(view);
		}
	}

	/**
	 * Writes one string to the app's preferences; commit saves synchronously and its result is
	 * ignored.
	 */
	private void updateDataField(String key, String value) {
		SharedPreferences.Editor editor = App.sharePreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Creates a list of witnesses.
	 */
	private void setWitnessesList() {
		// Same rebuild scheme as for counterparties, but witness rows have no registration or
		// insurance field and no explicit layout parameters.
		witnessesLl.removeAllViews();
		addNewWitnessIfNeeded();

		for (int i = 0; i < App.data.getWitnessesList().size(); i++) {
			final int index = i;
			final Person witness = App.data.getWitnessesList().get(index);
			View view = inflater.inflate(R.layout.list_item_expandable_menu_witness, null);
			TextView groupNumberTv = (TextView) view.findViewById(R.id.parent_number_tv);
			final TextView groupNameTv = (TextView) view.findViewById(R.id.parent_name_tv);
			final EditText nameEt = (EditText) view.findViewById(R.id.name_et);
			final EditText addressEt = (EditText) view.findViewById(R.id.address_et);
			final EditText phoneEt = (EditText) view.findViewById(R.id.phone_et);
			final EditText emailEt = (EditText) view.findViewById(R.id.email_et);

			final ImageView indicatorIv = (ImageView) view.findViewById(R.id.parent_indicator_iv);
			final LinearLayout childListView = (LinearLayout) view.findViewById(R.id.list_item_expandable_menu_child_main_rl);

			// The hint appears whenever the header text is empty, which is how blank witnesses are
			// labelled.
			groupNameTv.setHint(App.data.translation.utilWitness);

			LinearLayout deleteLl = (LinearLayout) view.findViewById(R.id.step2_delete_item_ll);
			deleteLl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Same delete rule as for counterparties: the slot must still hold this
						// Person and it must have data.
						if (witness == App.data.getWitnessesList().get(index) && witness.hasData()) {
							new TwoButtonsDialog(getActivity(), App.data.translation.alertViewDeleteWitnessHeader,
									App.data.translation.alertViewDeleteWitnessBody, App.data.translation.utilNo,
									App.data.translation.utilYes, new NBasicAlertDialog.NBasicAlertDialogListener() {

										@Override
										public void onLeftBtnClicked() {
										}

										@Override
										public void onRightBtnClicked() {
											App.data.getWitnessesList().remove(index);
											setWitnessesList();
										}
									});
						} else {
							Toast.makeText(getBaseContext(), App.data.translation.registerDamagePageNothingToDelete, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(getBaseContext(), App.data.translation.registerDamagePageNothingToDelete, Toast.LENGTH_SHORT).show();
						NLog.e(e);
					}
				}
			});

			LinearLayout groupView = (LinearLayout) view.findViewById(R.id.list_item_expandable_menu_group_main_rl);
			groupView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (childListView.getVisibility() == View.GONE) {
						indicatorIv.setImageDrawable(getResources().getDrawable(R.drawable.img_arrow_up));
						childListView.setVisibility(View.VISIBLE);
						if (!witness.hasData())
							nameEt.requestFocus();
					} else {
						indicatorIv.setImageDrawable(getResources().getDrawable(R.drawable.img_arrow_down));
						childListView.setVisibility(View.GONE);
					}
				}
			});

			if ((witness.getName() != null) && witness.getName().length() > 0) {
				groupNameTv.setText(witness.getName());
			} else if ((witness.getAddress() != null) && witness.getAddress().length() > 0) {
				groupNameTv.setText(witness.getAddress());
			} else if ((witness.getPhoneNumber() != null) && witness.getPhoneNumber().length() > 0) {
				groupNameTv.setText(witness.getPhoneNumber());
			} else if ((witness.getEmail() != null) && witness.getEmail().length() > 0) {
				groupNameTv.setText(witness.getEmail());
			} else if ((witness.getRegNumber() != null) && witness.getRegNumber().length() > 0) {
				groupNameTv.setText(witness.getRegNumber());
			} else {
				// Empty text lets the hint set above show.
				groupNameTv.setText("");
			}

			groupNumberTv.setText("" + (i + 1));

			nameEt.setHint(App.data.translation.utilNamePlaceholder.toUpperCase());
			addressEt.setHint(App.data.translation.utilAddressPlaceholder.toUpperCase());
			phoneEt.setHint(App.data.translation.utilTelephonePlaceholder.toUpperCase());
			emailEt.setHint(App.data.translation.utilEmail.toUpperCase());

			TextView deleteBtn = (TextView) view.findViewById(R.id.step2_delete_person_tv);
			deleteBtn.setText(App.data.translation.registerDamagePageDeleteWitness);

			nameEt.setText(witness.getName());
			addressEt.setText(witness.getAddress());
			phoneEt.setText(witness.getPhoneNumber());
			emailEt.setText(witness.getEmail());

			nameEt.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable text) {

					// The header falls back from name to phone, email and then address, e.g. an
					// emptied name with no phone, email "a@b" and address "X" shows "a@b"; this
					// order differs from the build-time one.
					if (text.toString().length() == 0 && phoneEt.getEditableText().length() == 0
							&& emailEt.getEditableText().length() == 0 && addressEt.getEditableText().length() == 0) {
						groupNameTv.setText("");
					} else {
						if (nameEt.getError() != null)
							nameEt.setError(null);
						// Only the name and header errors are cleared, as witness rows have no
						// registration field.
						if (groupNameTv.getError() != null)
							groupNameTv.setError(null);
						if (text.toString().length() > 0) {
							groupNameTv.setText(text.toString());
						} else if (phoneEt.getEditableText().toString().length() > 0) {
							groupNameTv.setText(phoneEt.getEditableText().toString());
						} else if (emailEt.getEditableText().toString().length() > 0) {
							groupNameTv.setText(emailEt.getEditableText().toString());
						} else if (addressEt.getEditableText().toString().length() > 0) {
							groupNameTv.setText(addressEt.getEditableText().toString());
						} else {
							groupNameTv.setText("");
						}
					}

					witness.setName(text.toString());

					// Records this witness row as last edited for the pane-switch check and for
					// updateLists.
					lastEditedNameEt = nameEt;
					lastGroupTv = groupNameTv;
					lastEditedPerson = witness;
					lastEditedIndex = index;
				}
			});

			addressEt.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable text) {
					// Stored without touching the header, as with the counterparty address field.
					witness.setAddress(text.toString());

					lastEditedNameEt = nameEt;
					lastGroupTv = groupNameTv;
					lastEditedPerson = witness;
					lastEditedIndex = index;
				}
			});

			phoneEt.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable text) {
					witness.setPhoneNumber(text.toString());

					lastEditedNameEt = nameEt;
					lastGroupTv = groupNameTv;
					lastEditedPerson = witness;
					lastEditedIndex = index;
				}
			});

			emailEt.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable text) {
					witness.setEmail(text.toString());

					lastEditedNameEt = nameEt;
					lastGroupTv = groupNameTv;
					lastEditedPerson = witness;
					lastEditedIndex = index;
				}
			});

			App.setFont('m', groupNumberTv);
			App.setFont('r', groupNameTv, nameEt, addressEt, phoneEt, emailEt);
			// Appended in list order, matching the 1-based numbers.
			witnessesLl.addView(view);
		}
	}

	@Override
	public int getLayoutResource() {
		// Layout whose IDs initResources looks up.
		return R.layout.include_reporting_step3;
	}
}
