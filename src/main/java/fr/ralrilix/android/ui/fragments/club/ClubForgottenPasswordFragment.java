/*
 * Sends a password-recovery request for the e-mail address typed into the form and reports the
 * server's answer in a dialog. A click on the validate button checks the address, shows a blocking
 * progress dialog and starts SendTask. The task calls JsonClient.retrievePassword off the main
 * thread. Its onPostExecute then dismisses the shared loadingDialog field and builds an alert from
 * the response status.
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
import android.widget.Button;
import android.widget.EditText;

import fr.ralrilix.android.JsonClient;
import fr.ralrilix.android.R;
import fr.ralrilix.android.Utils;
import fr.ralrilix.android.network.PzJSONResponse;
import fr.ralrilix.android.ui.fragments.base.BaseFragment;

import org.json.JSONObject;

public class ClubForgottenPasswordFragment extends BaseFragment {
	private Button mValidateBT;
	private EditText mEmailET;
    private Dialog loadingDialog;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.club_forgotten_password, container, false);
		
		// Init views
		this.mEmailET = (EditText) v.findViewById(R.id.club_forgotten_password_email);
		this.mValidateBT = (Button) v.findViewById(R.id.club_forgotten_password_validate);
		
		mValidateBT.setOnClickListener(onValidateClick);
        
        return v;
    }
	
	private View.OnClickListener onValidateClick = new View.OnClickListener() {
		public void onClick(View v) {
			
			// When the address fails Utils.isValidEmail, the click does nothing: no request is
			// sent and no message is shown.
			if (Utils.isValidEmail(mEmailET.getText())) {
				// Kept in a field so that SendTask.onPostExecute can dismiss it when the request
				// finishes; it is created before the task is started.
				loadingDialog = ProgressDialog.show(getActivity(), "", getText(R.string.login_loading), true);
				new SendTask().execute();
			}
		}
	};
	
	class SendTask extends AsyncTask<Void, Void, Void>{
		private PzJSONResponse jsonResponse;
		boolean status;
		JSONObject jsonProfile;
		
		@Override
		protected Void doInBackground(Void... params) {
			
			// Runs on a background thread, and the e-mail text is read at this point rather than
			// at click time.
			jsonResponse = JsonClient.retrievePassword(getActivity().getApplicationContext(), mEmailET.getText().toString());
			
			return null;
		}
		
	    @Override
	    protected void onPostExecute(Void downloadReturn) {
	    	if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    	
	    	// A refused request and an accepted one both show the server's own message under the
	    	// information title; only a network failure uses the generic error text. Any other
	    	// status leaves the builder unconfigured, but an alert is still created and shown.
	    	switch (jsonResponse.getStatus()) {
			case PzJSONResponse.STATUS_NETWORK_ERROR:
				// Network error
				builder.setTitle(R.string.error)
				.setMessage(R.string.network_error)
				.setCancelable(true)
		           .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    dialog.cancel();
		               }
		           });
		
				break;
			case PzJSONResponse.STATUS_KO:
			case PzJSONResponse.STATUS_OK:
				builder.setTitle(R.string.information)
				.setMessage(jsonResponse.getMessage())
				.setCancelable(true)
		           .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    dialog.cancel();
		               }
		           });
		
				break;
			default:
				break;
			}
	    	 
	    	AlertDialog alert = builder.create();
	    	
	    	alert.show();
		}
	}

	
	public void onRefresh() {
		
	}

}
