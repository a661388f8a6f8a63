/*
 * Shows one VIP contest post, looked up in SplashScreen.postsMap by the id given to newInstance,
 * and lets the member take part. onCreateView binds views and fetches the post, and
 * onActivityCreated fills them and wires the button. A click first runs retreiveProfile on a
 * background thread, which sets userProfile and mUnconnectedMode. onClickParticipate then reads
 * those fields on the main thread and either shows the access dialog, sends the participation
 * request, or shows a no-connection toast.
 */
package fr.ralrilix.android.ui.fragments.club;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import fr.ralrilix.android.JsonClient;
import fr.ralrilix.android.PzLog;
import fr.ralrilix.android.R;
import fr.ralrilix.android.SplashScreen;
import fr.ralrilix.android.Utils;
import fr.ralrilix.android.network.HTTPDownloader;
import fr.ralrilix.android.network.ParticipateVipGetRequest;
import fr.ralrilix.android.network.PzJSONResponse;
import fr.ralrilix.android.objects.Post;
import fr.ralrilix.android.objects.Profile;
import fr.ralrilix.android.ui.fragments.base.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ClubVipContestFragment extends BaseFragment {

	private AQuery aq;
	private ProgressDialog mProgress;
	private Post mPost;
	/**
	 * Kept so the participation request can name the post.
	 */
	private int mPostID;

	private Profile userProfile;
	/**
	 * Set only when the login attempt ends with a network error.
	 */
	private boolean mUnconnectedMode;

	private TextView mPostName;
	private TextView mDate;
	private TextView mTypeLogo;
	private TextView mDescrip;
	private ImageView mLogo;
	private ImageView mImage;
	private Button mButton;

	public static final String EXTRA_ID = "extra_id";

	public static ClubVipContestFragment newInstance(int id) {
		ClubVipContestFragment f = new ClubVipContestFragment();
		Bundle b = new Bundle();
		b.putInt(EXTRA_ID, id);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.club_vip_contest, container, false);
		aq = new AQuery(getActivity());
		mPostName = (TextView) v.findViewById(R.id.vipPostName);
		mTypeLogo = (TextView) v.findViewById(R.id.vipTypeLogo);
		mDate = (TextView) v.findViewById(R.id.vipDate);
		mDescrip = (TextView) v.findViewById(R.id.vipDescrip);
		mLogo = (ImageView) v.findViewById(R.id.vipLogo);
		mImage = (ImageView) v.findViewById(R.id.vipImage);
		mButton = (Button) v.findViewById(R.id.vipContestB);

		Bundle args = getArguments();
		if (args != null) {
			mPostID = args.getInt(EXTRA_ID);
			// The post is looked up once here; onActivityCreated reads it to fill every view.
			mPost = SplashScreen.postsMap.get(mPostID);
		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mPost.getTypeId() == 3) {
			aq.id(mLogo).image(mPost.getBrutLogo(), true, true);
		} else {
			aq.id(mLogo).image(mPost.getBrutLogo(), true, true);
		}
		// An empty image string means no image, and the image view is left untouched.
		if (!mPost.getImage().equals("")) {
			aq.id(mImage).image(mPost.getImage(), true, true);
		}
		mTypeLogo.setBackgroundResource(mPost.getDrawableTypeId());
		mPostName.setText(mPost.getName());
		String endValDate = mPost.getExpirationdate();
		// The expiration value is cut to its first ten characters so only the yyyy-MM-dd part is
		// parsed.
		if (!endValDate.equals("")) {
			endValDate = endValDate.substring(0, 10);
			// A parse failure leaves the date text as it is.
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date dte = sdf.parse(endValDate);
				// Full weekday and month names in the device's default locale.
				SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE d MMMM yyyy");
				// Types 3 and 4 show the bare date; other types prefix it with the date_until
				// text.
				if (mPost.getTypeId() == 3 || mPost.getTypeId() == 4) {
					mDate.setText(sdf1.format(dte));
				} else {
					mDate.setText(getResources().getText(R.string.date_until)
							+ " " + sdf1.format(dte));
				}
			} catch (Exception e) {
			}
		}
		mDescrip.setText(mPost.getDescription());
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stored member logs in over the network, off the main thread, before the
				// participation.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						retreiveProfile();
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						onClickParticipate();
					}
				}.execute();
			}
		});
	}

	@Override
	public void onRefresh() {
	}

	public void onClickParticipate() {
		// userProfile is null when no stored profile was found by retreiveProfile.
		if (this.userProfile == null) {
			// Only a member with a stored profile takes part.
			Utils.showInformationDialog(getActivity(), R.string.club_access_text);
		} else if (!mUnconnectedMode) {
			// The progress dialog is dismissed in onPostDownload once the server answers.
			mProgress = ProgressDialog.show(getActivity(),
					"Envoi de votre participation", "Chargement");
			String userId = this.userProfile.getUdid();
			HTTPDownloader
					.execute(new ParticipateVipGetRequest(getActivity(), userId, mPostID) {
						@Override
						public void onPostDownload(JSONObject response) {
							super.onPostDownload(response);
							// The text shown comes from the message field of the response's "json"
							// object.
							String message = response.optJSONObject("json")
									.optString("message");
							Toast toast = Toast.makeText(getActivity(), message,
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							mProgress.dismiss();
						}
					});
		} else {
			Toast toast = Toast.makeText(getActivity(),
					getString(R.string.no_connection), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Runs off the main thread and only sets fields that onClickParticipate reads afterwards. A
	 * rejected login keeps userProfile and leaves mUnconnectedMode false, so participation is
	 * still sent; only SplashScreen.mUserLogued changes.
	 */
	private void retreiveProfile() {
		// Each click logs in again: a connection back since the last one is seen.
		this.mUnconnectedMode = false;
		this.userProfile = JsonClient.getProfileFromJSON(getActivity()
				.getApplicationContext());
		if (this.userProfile != null) {
			PzJSONResponse response = JsonClient.login(getActivity()
					.getApplicationContext(), this.userProfile.getEmail(),
					this.userProfile.getPassword());
			switch (response.getStatus()) {
			case PzJSONResponse.STATUS_OK:
				PzLog.d("Login OK");
				SplashScreen.mUserLogued = true;
				break;
			case PzJSONResponse.STATUS_KO:
				PzLog.d("Login failed");
				SplashScreen.mUserLogued = false;
				break;
			case PzJSONResponse.STATUS_NETWORK_ERROR:
				PzLog.d("Unconnected mode");
				this.mUnconnectedMode = true;
				break;
			}
		} else {
			PzLog.d("No local profile found");
		}
	}
}
