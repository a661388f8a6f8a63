/*
 * Login form for club members. Validate hides the keyboard, rejects empty fields, then shows a
 * progress dialog and runs LoginTask. The task calls JsonClient.login in the background; on
 * success it stores the returned profile together with the typed password and sets the shared
 * SplashScreen login state. It maps the outcome to an integer code that onPostExecute turns into a
 * dialog. After a successful login, confirming the dialog pops the back stack and returns to the
 * previous screen.
 */
package fr.ralrilix.android.ui.fragments.club;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;

import fr.ralrilix.android.JsonClient;
import fr.ralrilix.android.PzLog;
import fr.ralrilix.android.R;
import fr.ralrilix.android.SplashScreen;
import fr.ralrilix.android.Utils;
import fr.ralrilix.android.network.PzJSONResponse;
import fr.ralrilix.android.ui.activities.MainActivity;
import fr.ralrilix.android.ui.fragments.base.BaseFragment;
import fr.ralrilix.android.utils.FragmentUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubMembersFragment extends BaseFragment {
	private AQuery aq;
	private EditText mLoginET, mPasswordET;
	private Dialog loadingDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Init views
		aq = new AQuery(getActivity());
		View v = inflater.inflate(R.layout.club_members, container, false);
		
		mLoginET = (EditText) v.findViewById(R.id.club_members_login);
		mPasswordET = (EditText) v.findViewById(R.id.club_members_password);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The text fields are taken from the inflated view, while the buttons are reached through
		// the activity-wide AQuery once the activity exists.
		aq.id(R.id.club_bt_validate).clicked(onValidateClick);
		aq.id(R.id.club_bt_password).clicked(onForgottenPasswordClick);
	}
	
	private View.OnClickListener onValidateClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Disable Android keyboard
			Utils.hideSoftKeyboard(v);
	        
			// If either field is empty, an alert is shown and no request is started.
			if (Utils.hasEmptyField(mLoginET, mPasswordET)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(R.string.club_registration_empty_field)
				.setCancelable(true)
		           .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    dialog.cancel();
		               }
		           });
				
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				// Stored in a field so that LoginTask.onPostExecute can dismiss it.
				loadingDialog = ProgressDialog.show(getActivity(), "", getText(R.string.login_loading), true);
				new LoginTask().execute();
			}
		}
	};
	
	private View.OnClickListener onForgottenPasswordClick = new View.OnClickListener() {
		public void onClick(View v) {
			FragmentUtils.show(getActivity(), MainActivity.FRAGMENT_CLUB_FORGOTTEN_PASSWORD);
		}
	};
	
	class LoginTask extends AsyncTask<Void, Void, Void>{
		PzJSONResponse response;
		/**
		 * Set in doInBackground and read in onPostExecute: -1 is a network failure, 0 a refused or
		 * unreadable reply, 1 a successful login. A status matched by no case leaves the field at
		 * its default of 0, so it is shown like a refusal.
		 */
		int status;
		
		@Override
		protected Void doInBackground(Void... params) {
			
			response = JsonClient.login(getActivity().getApplicationContext(), mLoginET.getText().toString(), mPasswordET.getText().toString());
			
			switch (response.getStatus()) {
			case PzJSONResponse.STATUS_NETWORK_ERROR:
				// Network error
				status = -1;
				break;
			case PzJSONResponse.STATUS_KO:
				PzLog.d("Login failed");
				
				SplashScreen.mUserLogued = false;
				status = 0;
				break;
			case PzJSONResponse.STATUS_OK:
				PzLog.d("Login OK");
				try {
					// The response data must hold a "user" object. The typed password is added to
					// it before the whole data object is saved, and userProfile is then rebuilt
					// from the saved copy. A missing "user" key or unparsable data lands in the
					// catch and counts as a failed login.
					JSONObject data = new JSONObject(response.getData());
					JSONObject user = data.getJSONObject("user");
					user.put("password", mPasswordET.getText().toString());
					
					JsonClient.saveProfile(getActivity().getApplicationContext(), data);
					SplashScreen.userProfile = JsonClient.getProfileFromJSON(getActivity().getApplicationContext());
					PzLog.d("Profile saved successfully");
					// The flag is set last, only after the profile has been saved and reloaded.
					SplashScreen.mUserLogued = true;
					status = 1;
				} catch (JSONException e) {
					PzLog.e("Error while parsing JSON response during login: "+e);
					SplashScreen.mUserLogued = false;
					status = 0;
				}
				break;
			default:
				break;
			}
			
			return null;
		}
		
	    @Override
	    protected void onPostExecute(Void downloadReturn) {
	    	if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    	
	    	// A network failure shows generic error text; codes 0 and 1 show the server's message.
	    	switch (status) {
			case -1:
				builder.setTitle(R.string.error)
				.setMessage(R.string.network_error)
				.setCancelable(true)
		           .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    dialog.cancel();
		               }
		           });
		
				AlertDialog alert = builder.create();
				alert.show();
				break;
			case 0:
				builder.setTitle(R.string.information)
				.setMessage(response.getMessage())
				.setCancelable(true)
		           .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    dialog.cancel();
		               }
		           });
				AlertDialog alert2 = builder.create();
				alert2.show();
				break;
			case 1:
				builder.setTitle(R.string.information)
				.setMessage(response.getMessage())
				.setCancelable(true)
		           .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    dialog.cancel();
		                    // Only the success dialog leaves the form, popping back to the screen
		                    // that opened it, such as the club menu, which refreshes its buttons
		                    // on resume.
		                    getActivity().getSupportFragmentManager().popBackStack();
		               }
		           });
				AlertDialog alert3 = builder.create();
				alert3.show();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onRefresh() {
		
	}
}
