/*
 * Club home menu: binds six menu buttons to handlers that open other club screens through
 * FragmentUtils and adapts the menu to whether a user is logged in. Login state is the static
 * SplashScreen.mUserLogued flag, shared with the login form and other screens. configureButtons
 * reads it on every resume and after disconnecting, so a login made in another fragment shows up
 * when the user returns. onCreateView must run first, because onActivityCreated and onResume both
 * use the AQuery instance it creates.
 */
package fr.ralrilix.android.ui.fragments.club;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import fr.ralrilix.android.PzLog;
import fr.ralrilix.android.R;
import fr.ralrilix.android.SplashScreen;
import fr.ralrilix.android.ui.activities.ClubCardActivity;
import fr.ralrilix.android.ui.activities.MainActivity;
import fr.ralrilix.android.ui.fragments.base.BaseFragment;
import fr.ralrilix.android.utils.ColorUtils;
import fr.ralrilix.android.utils.FragmentUtils;

public class ClubFragment extends BaseFragment{
    private AQuery aq;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.club_menu, container, false);

        aq = new AQuery(getActivity());
        
        // Marks the club zone as current in the shared ColorUtils state each time this view is
        // built.
        ColorUtils.CURRENT_ZONE = ColorUtils.CLUB;
        return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
		// Listeners are attached once the activity exists; the AQuery was built on the activity,
		// so these ids are looked up through the activity's views.
		aq.id(R.id.header_title).text(R.string.club_title);
    	
		aq.id(R.id.club_bt_members).clicked(onMembersClick);
		aq.id(R.id.club_bt_offers).clicked(onOffersClick);
		aq.id(R.id.club_bt_registration).clicked(onRegistrationClick);
		aq.id(R.id.club_bt_vip).clicked(onVipClick);
		aq.id(R.id.club_bt_what).clicked(onWhatClick);
		aq.id(R.id.bt_card).clicked(onCardClick);
    }

	@Override
	public void onRefresh() {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Refreshing on every resume keeps the labels and visibility in step with login changes
		// made while another screen was showing.
		configureButtons();
	}
	
	private View.OnClickListener onWhatClick = new View.OnClickListener() {
		public void onClick(View v) {
			FragmentUtils.show(getActivity(), MainActivity.FRAGMENT_CLUB_WHAT);
		}
	};
	
	private View.OnClickListener onCardClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The card screen opens only for a logged-in user; otherwise a non-cancelable alert is
			// shown, which can be closed only with its OK button.
			if (SplashScreen.mUserLogued) {
				Intent intent = new Intent(getActivity(), ClubCardActivity.class);
				startActivity(intent);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.information)
				.setIcon(android.R.drawable.ic_dialog_alert)
		        .setMessage(R.string.club_card_not_connected_error)
		        .setCancelable(false)
		        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
		        });
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	};
    
    private View.OnClickListener onOffersClick = new View.OnClickListener() {
		public void onClick(View v) {
			FragmentUtils.show(getActivity(), MainActivity.FRAGMENT_CLUB_SHOPPING);
		}
	};
	
	private View.OnClickListener onMembersClick = new View.OnClickListener() {
		public void onClick(View v) {
			// A logged-in user is sent to the registration screen with no mode argument, while a
			// visitor gets the members login form.
			if (SplashScreen.mUserLogued) {
				FragmentUtils.show(getActivity(), MainActivity.FRAGMENT_CLUB_REGISTRATION);
			} else {
				FragmentUtils.show(getActivity(), MainActivity.FRAGMENT_CLUB_MEMBERS);
			}
		}
	};
	
	private View.OnClickListener onRegistrationClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The same button either disconnects or opens registration in NEW_MODE;
			// configureButtons relabels it to match the current flag.
			if (SplashScreen.mUserLogued) {
				disconnect();
			} else {
				FragmentUtils.show(getActivity(), MainActivity.FRAGMENT_CLUB_REGISTRATION, ClubRegistrationFragment.NEW_MODE);
			}
			
		}
	};
	
	private View.OnClickListener onVipClick = new View.OnClickListener() {
		public void onClick(View v) {
			FragmentUtils.show(getActivity(), MainActivity.FRAGMENT_CLUB_PRIVILEGES);
		}
	};
    
    private void disconnect() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Local logout means removing the stored login.json file; whether the removal succeeded
		// only decides which message the alert shows.
		if (getActivity().deleteFile("login.json")) {
			PzLog.d("Local profile deleted successfully");
			
			builder.setTitle(R.string.information)
			.setIcon(android.R.drawable.ic_dialog_alert)
	        .setMessage(R.string.club_disconnect_ok)
	        .setCancelable(true)
	        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
	        });
		} else {
			PzLog.e("Error during local profile deletion");
			builder.setMessage(R.string.club_disconnect_error)
			.setCancelable(true)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		}
		
		// The in-memory profile and flag are cleared even when the file could not be deleted, so
		// the rest of the session treats the user as logged out either way. The buttons are
		// reconfigured before the alert appears, so the menu behind it is already updated.
		SplashScreen.userProfile = null;
		SplashScreen.mUserLogued = false;
		configureButtons();
		
		AlertDialog alert = builder.create();
		alert.show();
    }
    
    private void configureButtons() {
    	// Logged in: this button reads disconnect, the members login button is hidden and the VIP
    	// button is shown. Logged out, the reverse holds.
    	aq.id(R.id.club_bt_registration).text(SplashScreen.mUserLogued ? R.string.club_menu_disconnect : R.string.club_menu_registration);
    			
		aq.id(R.id.club_bt_members).getView().setVisibility(SplashScreen.mUserLogued ? View.GONE : View.VISIBLE);
		aq.id(R.id.club_bt_vip).getView().setVisibility(SplashScreen.mUserLogued ? View.VISIBLE : View.GONE);
    }
}
