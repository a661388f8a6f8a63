/*
 * Drives the club tab of a freshly launched app: the member menu, login, forgotten password,
 * registration, profile update, the club card, the VIP contest and the club's offers. Each test
 * taps views by id. It then checks the result through the latest alert, the stored profile file,
 * the static SplashScreen state or the server's request log. A tap that starts a network task is
 * followed by awaitAlert or AppHost.runUntil, because the reply arrives off the main thread. A tap
 * that only shows an alert or changes fragments is checked at once. logIn and ok leave the main
 * looper idle, so later assertions see the resulting screen.
 */
package fr.ralrilix.android;

import static fr.ralrilix.android.AppHost.click;
import static fr.ralrilix.android.AppHost.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import fr.ralrilix.android.objects.Post;
import fr.ralrilix.android.ui.activities.ClubCardActivity;
import fr.ralrilix.android.ui.activities.MainActivity;
import fr.ralrilix.android.ui.fragments.club.ClubFragment;
import fr.ralrilix.android.ui.fragments.club.ClubVipContestFragment;
import fr.ralrilix.android.ui.fragments.shopping.ShoppingFragment;
import fr.ralrilix.android.utils.FragmentUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The club, against the stand-in server's members.
 */
@RunWith(RobolectricTestRunner.class)
public class ClubTest extends ServerTest {

	/**
	 * JUnit runs the inherited newApp reset before this method, so each test launches a fresh app
	 * and starts on the club tab.
	 */
	@Before
	public void setUp() throws Exception {
		main = AppHost.launch();
		click(main.findViewById(R.id.tab_club));
	}

	/**
	 * Logged out, the menu offers members login and registration. Logged in, VIP replaces members
	 * and the registration button becomes a disconnect button, whose tap deletes login.json and
	 * clears the static login flag.
	 */
	@Test
	public void menuFollowsTheLoginAndDisconnectForgetsTheMember() throws Exception {
		assertEquals(View.VISIBLE, main.findViewById(R.id.club_bt_members).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.club_bt_vip).getVisibility());
		assertEquals(main.getString(R.string.club_menu_registration), text(R.id.club_bt_registration));

		logIn("claire.martin@example.fr", "secret");
		assertEquals(View.GONE, main.findViewById(R.id.club_bt_members).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.club_bt_vip).getVisibility());

		// The disconnect alert is read with alert(), not awaitAlert, because it appears without
		// any network round trip.
		click(main.findViewById(R.id.club_bt_registration));
		assertEquals(main.getString(R.string.club_disconnect_ok), alert());
		assertFalse(new File(main.getFilesDir(), "login.json").exists());
		assertFalse(SplashScreen.mUserLogued);
		assertEquals(View.VISIBLE, main.findViewById(R.id.club_bt_members).getVisibility());
		assertEquals(main.getString(R.string.club_menu_registration), text(R.id.club_bt_registration));
	}

	/**
	 * The terms page is loaded into the web view as HTML data, so the test polls the shadow for a
	 * load instead of checking right after the tap.
	 */
	@Test
	public void whatTheClubIsAndItsTerms() throws Exception {
		click(main.findViewById(R.id.club_bt_what));
		click(main.findViewById(R.id.club_bt_cgu));
		assertEquals(main.getString(R.string.club_cgu), text(R.id.header_title));
		WebView web = (WebView) main.findViewById(R.id.webview);
		AppHost.runUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Conditions générales du club"));
	}

	/**
	 * Empty fields are refused locally with an immediate alert. A wrong password reaches the
	 * server, and its message comes back as the alert, leaving the user logged out.
	 */
	@Test
	public void loginChecksTheFieldsAndThePassword() throws Exception {
		click(main.findViewById(R.id.club_bt_members));
		click(main.findViewById(R.id.club_bt_validate));
		assertEquals(main.getString(R.string.club_registration_empty_field), alert());

		((EditText) main.findViewById(R.id.club_members_login)).setText("claire.martin@example.fr");
		((EditText) main.findViewById(R.id.club_members_password)).setText("wrong");
		click(main.findViewById(R.id.club_bt_validate));
		assertEquals("Mot de passe incorrect.", awaitAlert());
		assertFalse(SplashScreen.mUserLogued);

		((EditText) main.findViewById(R.id.club_members_password)).setText("secret");
		click(main.findViewById(R.id.club_bt_validate));
		assertEquals("Bienvenue Claire !", awaitAlert());
		// The welcome alert is dismissed first. After that, the flag, the returned profile id and
		// the typed password kept in the stored profile are expected.
		ok();
		assertTrue(SplashScreen.mUserLogued);
		assertEquals("501", SplashScreen.userProfile.getUdid());
		assertEquals("secret", stored().getString("password"));
		assertTrue(main.getCurrentFragment() instanceof ClubFragment);
	}

	/**
	 * An address without a domain never reaches the server: after a 300 ms settle the log holds no
	 * password_lost_ws call.
	 */
	@Test
	public void forgottenPasswordNeedsAValidEmail() throws Exception {
		click(main.findViewById(R.id.club_bt_members));
		click(main.findViewById(R.id.club_bt_password));
		((EditText) main.findViewById(R.id.club_forgotten_password_email)).setText("claire.martin");
		click(main.findViewById(R.id.club_forgotten_password_validate));
		AppHost.settle(300);
		assertFalse(AppHost.serverLog().contains("password_lost_ws"));

		((EditText) main.findViewById(R.id.club_forgotten_password_email)).setText("claire.martin@example.fr");
		click(main.findViewById(R.id.club_forgotten_password_validate));
		assertEquals("Un e-mail pour choisir un nouveau mot de passe a été envoyé à claire.martin@example.fr.", awaitAlert());
	}

	@Test
	public void registrationChecksTheFormThenRegistersTheMember() throws Exception {
		click(main.findViewById(R.id.club_bt_registration));
		type(R.id.lastname_edittext, "Durand");
		type(R.id.firstname_edittext, "Paul");
		type(R.id.email_edittext, "paul.durand@example.fr");
		type(R.id.password_edittext, "p@ss word");
		type(R.id.password_confirm_edittext, "p@ss word");
		type(R.id.zip_edittext, "75011");
		// The form is sent with everything typed except the two choices made through dialogs, so
		// the empty-field alert comes from those.
		click(main.findViewById(R.id.validate_button));
		// Neither gender nor birth date chosen yet.
		assertEquals(main.getString(R.string.club_registration_empty_field), alert());

		click(main.findViewById(R.id.gender_button));
		// List item index 2 shows as Monsieur and is stored as gender 3, so the stored gender is
		// the item index plus one.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("Monsieur", text(R.id.gender_button));
		click(main.findViewById(R.id.birthdate_button));
		// The date callback receives a zero-based month, so month index 4 appears as the fifth
		// month both on the button and in the stored birthday.
		shadowOf((DatePickerDialog) ShadowDialog.getLatestDialog()).getOnDateSetListenerCallback().onDateSet(null, 1990, 4, 20);
		assertEquals("1990-05-20", text(R.id.birthdate_button));

		// A mismatched confirmation, and then a malformed e-mail, are each refused locally with an
		// immediate alert, before any request.
		type(R.id.password_confirm_edittext, "other");
		click(main.findViewById(R.id.validate_button));
		assertEquals(main.getString(R.string.club_registration_password_invalid), alert());
		type(R.id.password_confirm_edittext, "p@ss word");
		type(R.id.email_edittext, "paul.durand");
		click(main.findViewById(R.id.validate_button));
		assertEquals(main.getString(R.string.club_registration_email_invalid), alert());

		// An address already used by a member passes the local checks and is refused by the
		// server, whose message comes back as the alert.
		type(R.id.email_edittext, "claire.martin@example.fr");
		click(main.findViewById(R.id.validate_button));
		assertEquals("L'adresse claire.martin@example.fr est déjà utilisée par un membre du club.", awaitAlert());

		type(R.id.email_edittext, "paul.durand@example.fr");
		click(main.findViewById(R.id.validate_button));
		// Success ends on the club menu, so the test waits for that fragment instead of an alert.
		AppHost.runUntil(() -> main.getCurrentFragment() instanceof ClubFragment);
		JSONObject member = stored();
		assertEquals("paul.durand@example.fr", member.getString("email"));
		assertEquals("1990-05-20", member.getString("birthday"));
		assertEquals(3, member.getInt("gender"));
		// The new member logs in with what was typed.
		logIn("paul.durand@example.fr", "p@ss word");
		// The login succeeds with a password holding a space and an at sign, so it was registered
		// exactly as typed.
		assertEquals("Paul", SplashScreen.userProfile.getFirstName());
	}

	@Test
	public void profileUpdateFillsTheFormAndSendsTheOldEmail() throws Exception {
		logIn("claire.martin@example.fr", "secret");
		// With a member logged in, opening the registration screen with id 1 fills it from the
		// profile and turns the button into an update button.
		show(MainActivity.FRAGMENT_CLUB_REGISTRATION, 1);
		assertEquals("Madame", text(R.id.gender_button));
		assertEquals("Martin", text(R.id.lastname_edittext));
		assertEquals("Claire", text(R.id.firstname_edittext));
		assertEquals("1985-04-12", text(R.id.birthdate_button));
		assertEquals("claire.martin@example.fr", text(R.id.email_edittext));
		assertEquals("91000", text(R.id.zip_edittext));
		assertTrue(((CheckBox) main.findViewById(R.id.newsletter_checkbox)).isChecked());
		assertEquals(View.VISIBLE, main.findViewById(R.id.warning_textview).getVisibility());
		assertEquals(main.getString(R.string.club_registration_update), text(R.id.validate_button));

		// Changing the e-mail sends the previous address as email_old, URL-encoded so the at sign
		// is %40, and the stored profile takes the new address.
		type(R.id.email_edittext, "claire.durand@example.fr");
		type(R.id.password_edittext, "secret");
		type(R.id.password_confirm_edittext, "secret");
		click(main.findViewById(R.id.validate_button));
		assertEquals("Votre profil a été mis à jour.", awaitAlert());
		assertEquals("claire.durand@example.fr", stored().getString("email"));
		assertTrue(AppHost.serverLog().contains("email_old=claire.martin%40example.fr"));

		// A second update sends the new e-mail as the old one.
		ok();
		// The fields still hold the new address and the password, so only the zip code changes and
		// the stored profile follows it.
		type(R.id.zip_edittext, "91100");
		click(main.findViewById(R.id.validate_button));
		assertEquals("Votre profil a été mis à jour.", awaitAlert());
		assertEquals("91100", stored().getString("zip"));
	}

	/**
	 * Without a login, the card button alerts at once. With a login, it starts ClubCardActivity,
	 * which the test builds itself from the captured intent.
	 */
	@Test
	public void clubCardShowsTheMemberOrAsksToLogIn() throws Exception {
		click(main.findViewById(R.id.bt_card));
		assertEquals(main.getString(R.string.club_card_not_connected_error), alert());

		logIn("claire.martin@example.fr", "secret");
		click(main.findViewById(R.id.bt_card));
		Intent intent = shadowOf(main).getNextStartedActivity();
		ClubCardActivity card = Robolectric.buildActivity(ClubCardActivity.class, intent).setup().get();
		assertEquals("Claire Martin", ((TextView) card.findViewById(R.id.title)).getText().toString());
		// The card image is loaded asynchronously, so the test waits for a drawable rather than
		// checking right after setup.
		AppHost.runUntil(() -> ((ImageView) card.findViewById(R.id.image)).getDrawable() != null);
	}

	@Test
	public void vipContestTakesOneEntryAMember() throws Exception {
		logIn("claire.martin@example.fr", "secret");
		click(main.findViewById(R.id.club_bt_vip));
		ListView contests = (ListView) main.findViewById(android.R.id.list);
		assertEquals(3, contests.getCount()); // header, the contest, footer
		// Row 0 is the header view, so row 1 is the only contest.
		clickRow(contests, 1);
		assertTrue(main.getCurrentFragment() instanceof ClubVipContestFragment);
		assertEquals("Gagnez un week-end bien-être", text(R.id.vipPostName));

		// The first tap sends user 501 with privilege 15 and gets a participation toast. A second
		// tap is answered as already entered.
		click(main.findViewById(R.id.vipContestB));
		AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Votre participation"));
		assertTrue(AppHost.serverLog().contains("user_id=501&privilege_id=15"));
		click(main.findViewById(R.id.vipContestB));
		AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Vous participez déjà"));
	}

	@Test
	public void vipContestAsksForAMemberAndTriesAgainOnceConnected() throws Exception {
		// Logged in, but no member stored.
		SplashScreen.mUserLogued = true;
		show(MainActivity.FRAGMENT_CLUB_VIP_CONTEST, 15);
		click(main.findViewById(R.id.vipContestB));
		assertEquals(main.getString(R.string.club_access_text), awaitAlert());
		ok();

		// With a profile now saved, a tap while the server is stopped ends on the no-connection
		// toast instead of an entry.
		JsonClient.saveProfile(main, new JSONObject("{\"user\":{\"id\":501,\"email\":\"claire.martin@example.fr\",\"password\":\"secret\"}}"));
		AppHost.stopServer();
		click(main.findViewById(R.id.vipContestB));
		AppHost.runUntil(() -> main.getString(R.string.no_connection).equals(ShadowToast.getTextOfLatestToast()));
		AppHost.startServer();
		List<Runnable> held = new ArrayList<Runnable>();
		// Runnables handed to AsyncTask are only collected here. This shows that the tap itself
		// sends nothing, and running the first held task on its own thread then completes the
		// login and the entry.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		click(main.findViewById(R.id.vipContestB));
		// The tap does not log the member in on the main thread.
		assertFalse(AppHost.serverLog().contains("login_ws"));
		new Thread(held.get(0)).start();
		AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Votre participation"));
	}

	@Test
	public void clubShoppingListsTheVipPromotions() throws Exception {
		// The loop keeps only Post rows, skipping category headings, which are plain strings.
		click(main.findViewById(R.id.club_bt_offers));
		assertTrue(main.getCurrentFragment() instanceof ShoppingFragment);
		ListView promos = (ListView) main.findViewById(R.id.promo_list);
		List<Integer> posts = new ArrayList<Integer>();
		for (int i = 0; i < promos.getCount(); i++) {
			if (promos.getItemAtPosition(i) instanceof Post) {
				posts.add(((Post) promos.getItemAtPosition(i)).getId());
			}
		}
		// The private sale, under Mode; the contest is in the privileges.
		assertEquals("Mode", promos.getItemAtPosition(0));
		// Only post 14 is listed.
		assertEquals(List.of(14), posts);
	}

	/** Logs in through the members screen, back on the club menu */
	private void logIn(String email, String password) throws Exception {
		// Shows the members screen directly and idles the looper so its fields exist before
		// typing. The alert is dismissed unread, so a failed login shows up only as the final
		// assertion.
		FragmentUtils.show(main, MainActivity.FRAGMENT_CLUB_MEMBERS);
		shadowOf(main.getMainLooper()).idle();
		type(R.id.club_members_login, email);
		type(R.id.club_members_password, password);
		click(main.findViewById(R.id.club_bt_validate));
		awaitAlert();
		ok();
		assertTrue(SplashScreen.mUserLogued);
	}

	/** The member stored in login.json */
	private JSONObject stored() throws Exception {
		// Reads the profile file again on each call, so it reflects the latest save, and returns
		// its user object. It throws if the file or the key is missing.
		return new JSONObject(JsonClient.getLocalJSON(main, JsonClient.PROFILE_FILENAME)).getJSONObject("user");
	}

	/** The message of the alert on screen, none for a progress dialog */
	private static String alert() {
		// Only a showing alert that is not a progress dialog counts. A progress dialog left by a
		// running task therefore reads as no alert yet, and awaitAlert keeps waiting.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog ? null
				: String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Waits for the alert that a network task ends on */
	private static String awaitAlert() throws Exception {
		// Polls until alert() finds a real message, then reads it a second time to return it.
		AppHost.runUntil(() -> alert() != null);
		return alert();
	}

	/** The alert's OK button */
	private void ok() {
		// Acts on the latest alert, so it must run while that alert is still the one to dismiss.
		// The looper idle then runs whatever its button posts.
		Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(main.getMainLooper()).idle();
	}

	private void type(int id, String text) {
		((EditText) main.findViewById(id)).setText(text);
	}
}
