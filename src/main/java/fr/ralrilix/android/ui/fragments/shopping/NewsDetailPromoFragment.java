package fr.ralrilix.android.ui.fragments.shopping;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.androidquery.AQuery;

import fr.ralrilix.android.JsonClient;
import fr.ralrilix.android.R;
import fr.ralrilix.android.SplashScreen;
import fr.ralrilix.android.objects.Post;
import fr.ralrilix.android.ui.fragments.base.BaseFragment;
import fr.ralrilix.android.utils.TrackingUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Promo view of a post. It always uses the_news_vip2, hides the news footer, and adds the barcode
 * as both text and image.
 */
public class NewsDetailPromoFragment extends BaseFragment {
	public static final String EXTRA_POST_ID = "extra_post_id";
	public static final String EXTRA_COME_FROM_SEARCH = "extra_come_from_search";

	private AQuery aq;
	private int mPostID;
	private boolean mComeFromSearch;
	private Post mPost;

	public static NewsDetailPromoFragment newInstance(int postID) {
		final NewsDetailPromoFragment f = new NewsDetailPromoFragment();

		final Bundle b = new Bundle();
		b.putInt(EXTRA_POST_ID, postID);

		f.setArguments(b);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		aq = new AQuery(getActivity());

		// The layout is inflated before the arguments are read, so a view is returned even when
		// there are no arguments.
		final View v = inflater.inflate(R.layout.the_news_vip2, container, false);

		// Get arguments
		Bundle b = getArguments();

		if (b != null) {
			// Post which we will display description
			mPostID = b.getInt(EXTRA_POST_ID);
			mComeFromSearch = b.getBoolean(EXTRA_COME_FROM_SEARCH, false);
			mPost = SplashScreen.postsMap.get(mPostID);

			if (mPost != null) {
				TrackingUtils.trackPage(getActivity(), "%1$s/post/%2$s-%3$s", "" + mPost.getId(), mPost.getName());
			}
		}

		return v;
	}

	/**
	 * All content is bound in onResume, so it is rebound, and another "viewed" stat is sent, every
	 * time the fragment resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();

		aq.id(R.id.bt_back).text(R.string.back);
		aq.id(R.id.news_footer).gone();

		// A post no longer in the map leaves the layout's defaults.
		if (mPost == null) {
			return;
		}

		/**
		 * Increase viewed in the server database.
		 * If no connected mode and user is concerned by this post
		 */
		if (!SplashScreen.mUnconnectedMode && SplashScreen.userProfile != null) {
			// The "viewed" stat is sent only when connected and a profile is loaded; the answer
			// comes back through statHandler.
			final JsonClient.StatsThread statsThread = new JsonClient.StatsThread(getActivity(), statHandler, mPostID, "viewed");
			statsThread.start();
		}

		// Define correct drawable
		if (SplashScreen.favoritesIDList.contains(mPost.getId())) {
			aq.id(R.id.bt_favorite).image(R.drawable.favorite_remove_button);
		}

		aq.id(R.id.postName).text(mPost.getName());

		aq.id(R.id.logo).image(mPost.getBrutLogo(), true, true);

		if (!mPost.getImage().equals("")) {
			aq.id(R.id.image).image(mPost.getImage(), true, true);
		}

		aq.id(R.id.typeLogo).background(mPost.getDrawableTypeId()).text(mPost.isEvryIP() ? "" : mPost.getType());

		// Show the expiration date
		String endValDate = mPost.getExpirationdate();

		if (!endValDate.equals("")) {
			// The first 10 characters are kept as the yyyy-MM-dd part, then reformatted with the
			// weekday and month names of the default locale. If parsing fails, the date text is
			// left unchanged.
			endValDate = endValDate.substring(0, 10);

			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date dte = sdf.parse(endValDate);

				SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE d MMMM yyyy");

				// Post types 3 and 4 show the bare date
				if (mPost.getTypeId() != 3 && mPost.getTypeId() != 4) {
					aq.id(R.id.date).text(getResources().getText(R.string.date_until) + " " + sdf1.format(dte));
				} else {
					aq.id(R.id.date).text(sdf1.format(dte));
				}
			} catch (Exception e) {
			}
		}

		aq.id(R.id.code_promo_text).text(getText(R.string.the_news_vip2_code) + " " + mPost.getBarcode());

		aq.id(R.id.code_promo_image).image(mPost.getBarcodeURL(), true, true);
	}

	@Override
	public void onRefresh() {
	}

	// handler to display server comments
	private Handler statHandler = new Handler() {
		// Gérer les messages du thread ici (savoir d'où ils viennent,
		// et donc quel est le thread qui les a envoyés)
		@Override
		public void handleMessage(Message msg) {
			final Bundle b = msg.getData();

			final String action = b.getString("action");
			final int result = b.getInt("result");

			// No field holds the favourite button, so it is looked up in the fragment view each
			// time a message arrives. The answer may come once the view is gone, when the "viewed"
			// stat that this screen sends has nothing to show.
			if (getView() == null) {
				return;
			}
			final ImageButton favorite = (ImageButton) getView().findViewById(R.id.bt_favorite);

			switch (result) {
			// Success
				case 1:
					if (action.equals("addtofavorites")) {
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
}
