/*
 * Collects a member's gender, names, birth date, e-mail, password, zip and newsletter choice,
 * checks them locally, then sends them from a background task to create or update a profile. The
 * mode comes from the arguments bundle built by newInstance. In update mode, onResume fills the
 * form from SplashScreen.userProfile. The dialogs store gender and date in fields that
 * updateDisplay renders. RegistrationTask reads those fields and the text views to build the
 * request, and its onPostExecute saves the returned profile locally, then either pops the back
 * stack or refreshes the shared profile.
 */
package fr.ralrilix.android.ui.fragments.club;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import fr.ralrilix.android.JsonClient;
import fr.ralrilix.android.PzLog;
import fr.ralrilix.android.R;
import fr.ralrilix.android.SplashScreen;
import fr.ralrilix.android.Utils;
import fr.ralrilix.android.network.PzJSONResponse;
import fr.ralrilix.android.objects.Profile;
import fr.ralrilix.android.ui.fragments.base.BaseFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubRegistrationFragment extends BaseFragment {

	/**
	 * Key under which newInstance stores the mode; onCreateView reads it back and defaults to
	 * NEW_MODE.
	 */
	public static final String EXTRA_MODE = "extra_mode";

	public final static int NEW_MODE = 0;
	public final static int UPDATE_MODE = 1;

	private Button mGenderBT;
	private Button mBirthdateBT;
	private EditText mLastNameET;
	private EditText mFirstNameET;
	private EditText mEmailET;
	private EditText mPasswordET;
	private EditText mConfirmPasswordET;
	private EditText mZipET;
	private EditText mGenderET;
	private CheckBox mNewsletterCB;
	private TextView mWarningTV;
	private Button mValidateBT;

	private Dialog loadingDialog;

	private int mMode;
	/**
	 * Zero-based index into club_registration_genders; -1 means no choice yet, so the gender
	 * button keeps its text and the dialog preselects nothing. The server value is this index plus
	 * one.
	 */
	private int mGenderID = -1;
	/**
	 * Birth date shown and sent; the month is zero-based as Calendar and DatePicker give it, so
	 * display and request both add 1.
	 */
	private int mStartYear;
	private int mStartMonth;
	private int mStartDay;

	public static ClubRegistrationFragment newInstance(int mode) {
		ClubRegistrationFragment f = new ClubRegistrationFragment();
		Bundle b = new Bundle();
		b.putInt(EXTRA_MODE, mode);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.club_registration, container, false);

		mGenderBT = (Button) v.findViewById(R.id.gender_button);
		mBirthdateBT = (Button) v.findViewById(R.id.birthdate_button);
		mLastNameET = (EditText) v.findViewById(R.id.lastname_edittext);
		mFirstNameET = (EditText) v.findViewById(R.id.firstname_edittext);
		mEmailET = (EditText) v.findViewById(R.id.email_edittext);
		mPasswordET = (EditText) v.findViewById(R.id.password_edittext);
		mConfirmPasswordET = (EditText) v
				.findViewById(R.id.password_confirm_edittext);
		mZipET = (EditText) v.findViewById(R.id.zip_edittext);
		mNewsletterCB = (CheckBox) v.findViewById(R.id.newsletter_checkbox);
		mWarningTV = (TextView) v.findViewById(R.id.warning_textview);
		mValidateBT = (Button) v.findViewById(R.id.validate_button);

		mValidateBT.setOnClickListener(onValidateClick);
		mBirthdateBT.setOnClickListener(onBirthdateClick);
		mGenderBT.setOnClickListener(onGenderClick);

		// Seeds the birth date with today so the picker always opens on a real date;
		// populateFromProfile may override it in update mode.
		final Calendar c = Calendar.getInstance();
		mStartYear = c.get(Calendar.YEAR);
		mStartMonth = c.get(Calendar.MONTH);
		mStartDay = c.get(Calendar.DAY_OF_MONTH);

		Bundle args = getArguments();
		if (args != null) {
			// Without arguments mMode stays 0, which is NEW_MODE.
			mMode = args.getInt(EXTRA_MODE, ClubRegistrationFragment.NEW_MODE);
		}

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the stored profile is written into the fields each time the
		// fragment comes back in update mode.
		if (mMode == UPDATE_MODE) {
			populateFromProfile();
			mWarningTV.setVisibility(View.VISIBLE);
			mValidateBT.setText(R.string.club_registration_update);
		}
	}

	private void populateFromProfile() {
		Profile p = SplashScreen.userProfile;
		if (p != null) {
			updateDisplay();
			// The profile stores gender one-based, so a stored 2 becomes dialog index 1.
			mGenderID = p.getGender() - 1;
			mLastNameET.setText(p.getLastName());
			mFirstNameET.setText(p.getFirstName());
			int y = p.getBirthdayYear();
			int m = p.getBirthdayMonth();
			int d = p.getBirthdayDay();
			// A -1 from the profile marks that date part as unknown, and today's value is kept for
			// it.
			if (y != -1)
				mStartYear = y;
			if (m != -1)
				mStartMonth = m;
			if (d != -1)
				mStartDay = d;
			mEmailET.setText(p.getEmail());
			mZipET.setText(p.getZip());
			mNewsletterCB.setChecked(p.isNewsletter());
			// Repaints the gender and date buttons with the values just loaded.
			updateDisplay();
			PzLog.d("Form populated from existing profile");
		}
	}

	@Override
	public void onRefresh() {
	}

	// The callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mStartYear = year;
			mStartMonth = monthOfYear;
			mStartDay = dayOfMonth;
			updateDisplay();
		}
	};

	// The callback received when the user "sets" the gender in the dialog
	private View.OnClickListener onGenderClick = new View.OnClickListener() {
		public void onClick(View v) {
			final CharSequence[] items = getResources().getTextArray(
					R.array.club_registration_genders);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.club_registration_gender);
			// Passing mGenderID as the checked item reopens the dialog on the current choice; -1
			// checks nothing.
			builder.setSingleChoiceItems(items, mGenderID,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							mGenderID = item;
							updateDisplay();
							dialog.dismiss();
						}
					});
			Dialog d = builder.create();
			d.show();
		}
	};

	// The callback received for each birthdate button click
	private View.OnClickListener onBirthdateClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The picker opens on the current date fields; mStartDateSetListener stores the chosen
			// date and refreshes the button.
			Dialog d = new DatePickerDialog(getActivity(),
					mStartDateSetListener, mStartYear, mStartMonth, mStartDay);
			d.show();
		}
	};

	// The callback received each time the user clicked the validate button
	private View.OnClickListener onValidateClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (checkData()) {
				// The progress dialog stays up until RegistrationTask.onPostExecute dismisses it.
				// Both branches start the same task, which reads mMode itself to choose between
				// create and update.
				loadingDialog = ProgressDialog.show(getActivity(), "",
						getText(R.string.login_loading), true);
				if (mMode == NEW_MODE) {
					new ClubRegistrationFragment.RegistrationTask().execute();
				} else {
					new ClubRegistrationFragment.RegistrationTask().execute();
				}
			}
			// The keyboard is hidden whether or not validation passed.
			Utils.hideSoftKeyboard(v);
		}
	};

	/**
	 * Date is shown as year-month-day with the month shifted by one, e.g. year 2000, month index
	 * 0, day 5 gives "2000-01-05".
	 */
	private void updateDisplay() {
		if (mGenderID != -1) {
			mGenderBT.setText(getResources().getTextArray(
					R.array.club_registration_genders)[mGenderID]);
		}
		mBirthdateBT.setText(new StringBuilder().append(mStartYear).append("-")
				.append(addZeroIfNeeded(mStartMonth + 1)).append("-")
				.append(addZeroIfNeeded(mStartDay)));
	}

	/**
	 * Pads to two digits: 7 gives "07", 12 stays "12".
	 */
	private static String addZeroIfNeeded(int i) {
		return (i > 9) ? "" + i : "0" + i;
	}

	/**
	 * URL-encodes user text so characters such as & or = cannot split the query string, e.g. "a&b"
	 * becomes "a%26b". UTF-8 is a charset every Java runtime must support, so the checked
	 * exception is rewrapped as unchecked.
	 */
	private static String encodeParam(CharSequence value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Checks run in order and only the first failure shows a dialog; returns true only when all
	 * pass. The zip field is not in the empty-field list, so it may be left blank.
	 */
	private boolean checkData() {
		boolean dataOK = false;
		if (Utils.hasEmptyField(mGenderBT, mLastNameET, mFirstNameET,
				mBirthdateBT, mEmailET, mPasswordET, mConfirmPasswordET)) {

			// Empty field

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.club_registration_empty_field)
					.setCancelable(true)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.cancel();
						}
					});
			final AlertDialog alert = builder.create();
			alert.show();
		} else if (!mPasswordET.getText().toString()
				.equals(mConfirmPasswordET.getText().toString())) {

			// Password don't match

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.club_registration_password_invalid)
					.setCancelable(true)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.cancel();
						}
					});
			final AlertDialog alert = builder.create();
			alert.show();
		} else if (!Utils.isValidEmail(mEmailET.getText())) {

			// Invalid e-mail

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.club_registration_email_invalid)
					.setCancelable(true)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.cancel();
						}
					});
			final AlertDialog alert = builder.create();
			alert.show();
		} else {

			// Data OK !!

			dataOK = true;
		}
		return dataOK;
	}

	/**
	 * Builds the request and calls createProfileV2 on a background thread, keeping the result in
	 * response for onPostExecute on the main thread.
	 */
	class RegistrationTask extends AsyncTask<Void, Void, Void> {

		private PzJSONResponse response;

		@Override
		protected Void doInBackground(Void... params) {
			// Birth date is sent without separators, e.g. 1990, month index 2, day 9 gives
			// "19900309"; gender is sent as the index plus one.
			String request = "&gender="
					+ (mGenderID + 1)
					+ "&lastname="
					+ ClubRegistrationFragment.encodeParam(mLastNameET.getText())
					+ "&firstname="
					+ ClubRegistrationFragment.encodeParam(mFirstNameET.getText())
					+ "&birthday="
					+ mStartYear
					+ ClubRegistrationFragment.addZeroIfNeeded(mStartMonth + 1)
					+ ClubRegistrationFragment.addZeroIfNeeded(mStartDay)
					+ "&email=" + ClubRegistrationFragment.encodeParam(mEmailET.getText())
					+ "&password="
					+ ClubRegistrationFragment.encodeParam(mPasswordET.getText())
					+ "&zip=" + ClubRegistrationFragment.encodeParam(mZipET.getText())
					+ "&optin_newsletter=" + (mNewsletterCB.isChecked() ? 1 : 0);
			// In update mode the stored profile's e-mail goes as email_old, next to the possibly
			// edited e-mail from the form.
			if (mMode == UPDATE_MODE) {
				request += "&email_old="
						+ ClubRegistrationFragment.encodeParam(SplashScreen.userProfile.getEmail());
			}
			// The boolean is true only in update mode.
			response = JsonClient.createProfileV2(
					request,
					getActivity()
					.getApplicationContext(),
					(mMode == UPDATE_MODE) ? true : false);
			return null;
		}

		@Override
		protected void onPostExecute(Void downloadReturn) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// Statuses other than these three only close the loading dialog.
			switch (response.getStatus()) {
			case PzJSONResponse.STATUS_OK:
				try {
					JSONObject json = new JSONObject(response.getData());
					JSONObject user = json.getJSONObject("user");
					// Adds the typed password to the user object before saving, because the saved
					// profile is read back later for login, as ClubVipContestFragment does through
					// getProfileFromJSON.
					user.put("password", mPasswordET.getText());
					JsonClient.saveProfile(
							getActivity().getApplicationContext(), json);
					if (mMode == NEW_MODE) {
						// A new registration leaves the form by popping the back stack.
						getActivity().getSupportFragmentManager()
								.popBackStack();
					} else {
						// The next update sends this profile's e-mail as the old one.
						SplashScreen.userProfile = JsonClient.getProfileFromJSON(getActivity().getApplicationContext());
						Utils.showInformationDialog(getActivity(),
								response.getMessage());
					}
				} catch (JSONException e) {
				}
				break;
			case PzJSONResponse.STATUS_KO:
				Utils.showInformationDialog(getActivity(),
						response.getMessage());
				break;
			case PzJSONResponse.STATUS_NETWORK_ERROR:
				// The network-error text depends on whether a profile was being created or
				// updated.
				Utils.showInformationDialog(getActivity(),
						(mMode == NEW_MODE) ? getString(R.string.creating_profile_problem)
								: getString(R.string.updating_profile_problem));
				break;
			}
		}
	}
}
