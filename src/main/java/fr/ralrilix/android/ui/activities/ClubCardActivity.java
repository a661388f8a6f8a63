/*
 * Shows the logged member's full name and loads the barcode image from the profile's URL with
 * memory and file caching; the profile is read from SplashScreen's static field, so it must be set
 * before this activity starts.
 */
package fr.ralrilix.android.ui.activities;

import android.app.Activity;
import android.os.Bundle;

import com.androidquery.AQuery;

import fr.ralrilix.android.R;
import fr.ralrilix.android.SplashScreen;
import fr.ralrilix.android.objects.Profile;

/**
 * The logged member's club card: name and barcode. ClubFragment opens it only for a logged member.
 */
public class ClubCardActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.club_card);

		AQuery aq = new AQuery(this);
		Profile profile = SplashScreen.userProfile;
		aq.id(R.id.title).text(profile.getFirstName() + " " + profile.getLastName());
		aq.id(R.id.image).image(profile.getBarcodeUrl(), true, true);
	}
}
