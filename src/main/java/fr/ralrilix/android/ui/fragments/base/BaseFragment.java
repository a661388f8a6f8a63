/*
 * Base for screen fragments that share a coloured header. Start and stop report the hosting
 * activity to EasyTracker, and onActivityCreated colours the header for ColorUtils.CURRENT_ZONE,
 * creates the AQuery helper, then sets the back label and records the title. Subclasses supply the
 * view and the refresh logic.
 */
package fr.ralrilix.android.ui.fragments.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.analytics.tracking.android.EasyTracker;

import fr.ralrilix.android.PzLog;
import fr.ralrilix.android.R;
import fr.ralrilix.android.ui.activities.MainActivity;
import fr.ralrilix.android.utils.ColorUtils;
import fr.ralrilix.android.utils.PzAndroidSystem;

public abstract class BaseFragment extends Fragment implements BaseInterface {

	/**
	 * Bound to the hosting activity and created once in onActivityCreated; configureBack depends
	 * on it.
	 */
	protected AQuery aq;

	/**
	 * Null until configureBack runs, in which case getBackText uses the string resource.
	 */
	protected String currentBackText = null;

	@Override
	public void onStart() {
		super.onStart();
		// Logs the concrete subclass name under the "GA" tag.
		PzLog.v("GA", getClass().getCanonicalName());
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getView() is dereferenced here, so the subclass's onCreateView must have returned a
		// view.
		configureHeader();
		
		if (aq == null) {
			aq = new AQuery(getActivity());
		}

		// Must run after aq is created above, since configureBack calls it without a null check.
		configureBack();
	}
	
	protected void configureBack() {
		Bundle args = getArguments();
		if (args != null) {
			// Sets the back button from the caller's "extra_back" argument; Bundle.getString gives
			// null when the key is absent.
			String resBackText = args.getString("extra_back");
			aq.id(R.id.bt_back).text(resBackText);
		}
		
		// Records this screen's own header title, which getBackText then returns.
		currentBackText = aq.id(R.id.header_title).getText().toString(); 
	}

	protected void configureHeader() {
		final View v = getView();
		Button mBack = (Button) v.findViewById(R.id.bt_back);
		ImageButton mSearch = (ImageButton) v.findViewById(R.id.bt_search);
		LinearLayout mHeaderLayout = (LinearLayout) v.findViewById(R.id.header_layout);
		TextView mHeaderTitle = (TextView) v.findViewById(R.id.header_title);

		if (mBack != null) {
			mBack.setBackgroundResource(ColorUtils.getBackBackground(ColorUtils.CURRENT_ZONE));
			// Pads 15dp left and 10dp right, converted to pixels for the screen density, and
			// nothing vertically.
			mBack.setPadding((int) PzAndroidSystem.convertDpToPixel(15, getActivity()), 0, (int) PzAndroidSystem.convertDpToPixel(10, getActivity()), 0);
			// Only the club zone gets black back text. The title below is black for the favourite
			// and club zones.
			if (ColorUtils.CURRENT_ZONE == ColorUtils.CLUB) {
				mBack.setTextColor(getResources().getColor(android.R.color.black));
			} else {
				mBack.setTextColor(getResources().getColor(android.R.color.white));
			}
		}
		
		if (mHeaderLayout != null) {
			mHeaderLayout.setBackgroundResource(ColorUtils.getHeaderBackground(ColorUtils.CURRENT_ZONE));
		}
		
		if (mHeaderTitle != null) {
			if (ColorUtils.CURRENT_ZONE == ColorUtils.CLUB || ColorUtils.CURRENT_ZONE == ColorUtils.FAVORITE) {
				mHeaderTitle.setTextColor(getResources().getColor(android.R.color.black));
			} else {
				mHeaderTitle.setTextColor(getResources().getColor(android.R.color.white));
			}
		}

		if (mSearch != null) {
			mSearch.setBackgroundResource(ColorUtils.getSearchBackground(ColorUtils.CURRENT_ZONE));
			mSearch.setPadding((int) PzAndroidSystem.convertDpToPixel(15, getActivity()), 0, (int) PzAndroidSystem.convertDpToPixel(10, getActivity()), 0);
		}
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation a = null;
		
		// Zero-length animation when fragment transitions are disabled
		if (MainActivity.DISABLED_FRAGMENT_ANIMATION) {
			// An empty Animation with zero duration ends at once without moving anything, so the
			// fragment appears or leaves instantly.
			a = new Animation() {};
	        a.setDuration(0);
		} else {
			a = super.onCreateAnimation(transit, enter, nextAnim);
		}
			    
	    return a;
	}
	
	@Override
	public String getBackText() {
		// Falls back to the localised R.string.back text when no title has been recorded.
		return currentBackText == null ? getString(R.string.back) : currentBackText;
	}

	@Override
	public abstract void onRefresh();
	
}
