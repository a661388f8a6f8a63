/*
 * Shows one post, found by ID in the static SplashScreen.postsMap, in one of three layouts chosen
 * from the post and the login state. newInstance stores the mode and post ID as arguments.
 * onCreateView reads them, picks and fills the layout, and may start a "viewed" stats thread whose
 * replies reach statHandler. onActivityCreated then binds the buttons and loads images through
 * AQuery, and returns early when no post was found. The favourite listener edits the shared
 * SplashScreen favourite lists and saves the ID list through JsonClient, while the share listener
 * fetches its mail text on a background task.
 */
package fr.ralrilix.android.ui.fragments.shopping;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import fr.ralrilix.android.JsonClient;
import fr.ralrilix.android.R;
import fr.ralrilix.android.SplashScreen;
import fr.ralrilix.android.objects.Post;
import fr.ralrilix.android.ui.activities.MainActivity;
import fr.ralrilix.android.ui.fragments.base.BaseFragment;
import fr.ralrilix.android.utils.FragmentUtils;
import fr.ralrilix.android.utils.TrackingUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsDetailFragment extends BaseFragment {
	/**
	 * These are the argument keys. newInstance sets only mode and post ID, so the shop ID reads as
	 * 0 and the search flag as false unless a caller adds them.
	 */
	public static final String EXTRA_POST_ID = "extra_post_id";
	public static final String EXTRA_SHOP_ID = "extra_shop_id";
	public static final String EXTRA_COME_FROM_SEARCH = "extra_come_from_search";
	public static final String EXTRA_MODE = "extra_mode";
	/**
	 * These are the mode values. onCreateView falls back to MODE_PROMO when no mode is given, and
	 * only MODE_NEWS changes the layout.
	 */
	public static final int MODE_PROMO = 0;
	public static final int MODE_NEWS = 1;

	/**
	 * Created in onCreateView and used in onActivityCreated, so it must exist before the second
	 * callback runs.
	 */
	private AQuery aq;

	/**
	 * These are set in onCreateView. All four stay null when no post was found, and favorite also
	 * stays null in the club_access branch.
	 */
	private Button back;
	private TextView title;
	private ImageButton favorite;
	private LinearLayout mNewsFooter;

	private int mPostID;
	private int mShopID;
	private boolean mComeFromSearch;
	/**
	 * This is null when the ID is missing from postsMap, and onActivityCreated checks it before
	 * touching the post.
	 */
	private Post mPost;
	private int mMode;

	/**
	 * The mode decides only the header texts and the shop button; the post itself is always looked
	 * up by ID later.
	 */
	public static NewsDetailFragment newInstance(int mode, int postID) {
		final NewsDetailFragment f = new NewsDetailFragment();

		final Bundle b = new Bundle();
		b.putInt(EXTRA_MODE, mode);
		b.putInt(EXTRA_POST_ID, postID);

		f.setArguments(b);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		aq = new AQuery(getActivity());

		View v = null;

		// Get arguments
		Bundle b = getArguments();

		// Without arguments every field keeps its default, no layout is inflated and the method
		// returns null.
		if (b != null) {
			// Post which we will display description
			mPostID = b.getInt(EXTRA_POST_ID);
			mShopID = b.getInt(EXTRA_SHOP_ID);
			mComeFromSearch = b.getBoolean(EXTRA_COME_FROM_SEARCH, false);
			mMode = b.getInt(EXTRA_MODE, MODE_PROMO);

			mPost = SplashScreen.postsMap.get(mPostID);

			if (mPost != null) {
				TrackingUtils.trackPage(getActivity(), "%1$s/post/%2$s-%3$s", "" + mPost.getId(), mPost.getName());
			}

			// A post no longer in the map shows the plain layout with its defaults, as a shop
			// detail does for an unknown shop. Users who are not logged in and open an EvryIP post
			// get the club_access layout instead. In that branch, favorite is never assigned, and
			// the stats call, favourite icon, date and description steps are all skipped.
			if (mPost == null) {
				v = inflater.inflate(R.layout.the_news_rel, container, false);
			} else if (mPost.isEvryIP() && !SplashScreen.mUserLogued) {
				v = inflater.inflate(R.layout.club_access, container, false);

				back = ((Button) v.findViewById(R.id.bt_back));
				title = ((TextView) v.findViewById(R.id.header_title));

				mNewsFooter = (LinearLayout) v.findViewById(R.id.news_footer);
			} else {
				// définition du layout utilisé pour la vue
				if (mPost.isEvryIP()) {
					v = inflater.inflate(R.layout.the_news_vip1, container, false);
				} else {
					v = inflater.inflate(R.layout.the_news_rel, container, false);
				}

				back = ((Button) v.findViewById(R.id.bt_back));
				title = ((TextView) v.findViewById(R.id.header_title));

				mNewsFooter = (LinearLayout) v.findViewById(R.id.news_footer);
				// Only this branch assigns the field, so statHandler's favourite branches rely on
				// this layout having been used.
				favorite = (ImageButton) v.findViewById(R.id.bt_favorite);
				// Hide the footer actions if come from search
				if (mComeFromSearch) {
					// INVISIBLE rather than GONE keeps the footer's space, so the rest of the
					// layout does not shift.
					mNewsFooter.setVisibility(View.INVISIBLE);
				}

				/**
				 * Increase viewed in the server database If no connected mode and user is concerned by this post
				 */
				if (!SplashScreen.mUnconnectedMode && SplashScreen.userProfile != null) {
					// Stats are sent only when the app is connected and a profile is loaded.
					// Results come back through statHandler, and a "viewed" reply changes nothing
					// there.
					final JsonClient.StatsThread statsThread = new JsonClient.StatsThread(getActivity().getApplicationContext(), statHandler, mPostID, "viewed");
					statsThread.start();
				}

				// Define correct drawable
				if (SplashScreen.favoritesIDList.contains(mPost.getId())) {
					((ImageButton) v.findViewById(R.id.bt_favorite)).setImageResource(R.drawable.favorite_remove_button);
				}

				// La gestion pour les promos est effectuer dans NewsDetailPromoFragment
				if (mMode == MODE_NEWS) {
					// In news mode the shop button is hidden and both header texts are replaced;
					// promo mode keeps the layout's values.
					v.findViewById(R.id.bt_shop).setVisibility(View.INVISIBLE);
					back.setText(R.string.center_news_title);
					title.setText(R.string.the_news_title);
				}

				// Show the expiration date
				String endValDate = mPost.getExpirationdate();

				// An empty string skips the date. Otherwise the first ten characters, the
				// yyyy-MM-dd part, are parsed, and a parse failure leaves the date view as the
				// layout set it.
				if (!endValDate.equals("")) {
					endValDate = endValDate.substring(0, 10);

					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Date dte = sdf.parse(endValDate);

						// This prints the full weekday, the unpadded day, the full month name and
						// the year in the default locale.
						SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE d MMMM yyyy");

						// Post types 3 and 4 show the bare date
						if (mPost.getTypeId() != 3 && mPost.getTypeId() != 4) {
							((TextView) v.findViewById(R.id.date)).setText(getResources().getText(R.string.date_until) + " " + sdf1.format(dte));
						} else {
							((TextView) v.findViewById(R.id.date)).setText(sdf1.format(dte));
						}
					} catch (Exception e) {
					}
				}

				((TextView) v.findViewById(R.id.descrip)).setText(mPost.getDescription());

			}
		}

		// This is null only when there were no arguments.
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A missing post leaves the listeners and images unbound, since every step below reads
		// mPost.
		if (mPost == null) {
			return;
		}

		// AQuery ignores ids absent from the current view, so all six listeners can be bound
		// whichever layout was inflated.
		aq.id(R.id.bt_favorite).clicked(onFavoriteClick);
		aq.id(R.id.bt_shop).clicked(onShopClick);
		aq.id(R.id.bt_share).clicked(onShareClick);
		aq.id(R.id.vip_button_promo).clicked(onPromoClick);
		aq.id(R.id.bt_registration).clicked(onRegistrationClick);
		aq.id(R.id.bt_access).clicked(onAccessClick);

		// The two true flags ask AQuery to use its memory cache and its file cache.
		aq.id(R.id.logo).image(mPost.getBrutLogo(), true, true);

		// An empty or null image string leaves the image view as the layout set it.
		if (!TextUtils.isEmpty(mPost.getImage())) {
			aq.id(R.id.image).image(mPost.getImage(), true, true);
		}

		aq.id(R.id.postName).text(mPost.getName());

		// EvryIP posts show only the type background, with empty text.
		aq.id(R.id.typeLogo).background(mPost.getDrawableTypeId()).text(mPost.isEvryIP() ? "" : mPost.getType());
	}

	/**
	 * Open the fragment showing the first shop of the post.
	 */
	private View.OnClickListener onShopClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the first shop is opened, so the post must list at least one.
			FragmentUtils.show(getActivity(), MainActivity.FRAGMENT_SHOP, mPost.getShops()[0]);
		}
	};
	
	@Override
	public void onRefresh() {
	}

	private View.OnClickListener onShareClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// create the send intent
			final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

			// set the type
			shareIntent.setType("text/html");

			// The templates are fetched off the main thread, and the chooser opened back on it.
			final Activity activity = getActivity();
			// Both template fetches run in doInBackground, off the main thread. The chooser opens
			// in onPostExecute on the main thread, using the activity captured before the task
			// started, so the intent is complete by then.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// add a subject
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, JsonClient.getMailInfo("http://ws.mall.example/ws/fr/mailtemplate/sharepost/title?id=" + mPostID, activity.getApplicationContext()));

					// build the body of the message to be shared
					CharSequence msg = Html.fromHtml(JsonClient.getMailInfo("http://ws.mall.example/ws/fr/mailtemplate/sharepost?id=" + mPostID, activity.getApplicationContext()));

					// add the message
					shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// start the chooser for sharing
					activity.startActivity(Intent.createChooser(shareIntent, "Partager l'annonce par mail"));
				}
			}.execute();
		}
	};

	private View.OnClickListener onFavoriteClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked view is the favourite button itself, so no field is needed to change its
			// icon.
			final ImageButton favorite = (ImageButton) v;

			// This toggles the favourite. The ID is removed from both shared lists or added to
			// both, and then the whole ID list is saved. The icon changes only when saving
			// succeeds, but the lists keep the change either way.
			if (SplashScreen.favoritesIDList.contains(mPost.getId())) {
				// Boxing the ID makes this call remove(Object) rather than remove(int), which
				// would treat the ID as an index.
				SplashScreen.favoritesIDList.remove(new Integer(mPost.getId()));
				SplashScreen.favoritesList.remove(mPost);
				final boolean res = JsonClient.saveFavorites(getActivity().getApplicationContext(), SplashScreen.favoritesIDList);

				if (res) {
					favorite.setImageResource(R.drawable.favorite_add_button);

					Toast toast = Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.favorite_update_ok), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					Toast toast = Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.favorite_update_fail), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} else {
				SplashScreen.favoritesIDList.add(mPost.getId());
				SplashScreen.favoritesList.add(mPost);
				final boolean res = JsonClient.saveFavorites(getActivity().getApplicationContext(), SplashScreen.favoritesIDList);

				if (res) {
					favorite.setImageResource(R.drawable.favorite_remove_button);

					Toast toast = Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.favorite_update_ok), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					Toast toast = Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.favorite_update_fail), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}
	};

	// handler to display server comments
	private Handler statHandler = new Handler() {
		// Gérer les messages du thread ici (savoir d'où ils viennent,
		// et donc quel est le thread qui les a envoyés)
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();

			final String action = b.getString("action");
			final int result = b.getInt("result");

			// A result of 1 means success, 0 means failure, and 2 does nothing. Only the two
			// favourite actions are handled, so any other action, the "viewed" stat included,
			// falls through with no change.
			switch (result) {
			// Success
				case 1:
					if (action.equals("addtofavorites")) {
						// The button is re-enabled on every handled reply, whether it succeeded or
						// failed.
						favorite.setEnabled(true);
						favorite.setImageResource(R.drawable.favorite_remove_button);
						mPost.setIsFavoris(true);

						Toast toast = Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.favorite_update_ok), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else if (action.equals("removefromfavorites")) {
						favorite.setEnabled(true);
						favorite.setImageResource(R.drawable.favorite_add_button);
						mPost.setIsFavoris(false);

						Toast toast = Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.favorite_update_ok), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					break;
				case 0:
					if (action.equals("addtofavorites")) {
						favorite.setEnabled(true);

						Toast toast = Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.favorite_update_fail), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else if (action.equals("removefromfavorites")) {
						favorite.setEnabled(true);

						Toast toast = Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.favorite_update_fail), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					break;
				case 2:

					break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Launch the registration in connexion fragment.
	 */
	private View.OnClickListener onRegistrationClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FragmentUtils.show(getActivity(), MainActivity.FRAGMENT_CLUB_REGISTRATION);
		}
	};

	/**
	 * Launch the club_access in connexion fragment.
	 */
	private View.OnClickListener onAccessClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FragmentUtils.show(getActivity(), MainActivity.FRAGMENT_CLUB_MEMBERS);
		}
	};

	/**
	 * Launch the promo detail fragment for this post.
	 */
	private View.OnClickListener onPromoClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This passes the stored ID rather than the post, so the promo screen looks the post
			// up in postsMap itself.
			FragmentUtils.show(getActivity(), MainActivity.FRAGMENT_NEWS_PROMO, mPostID);
		}
	};


}
