/*
 * Static club information screen: it inflates its layout and, once the activity exists, makes the
 * terms button open the terms page in a web view styled with the club colour.
 */
package fr.ralrilix.android.ui.fragments.club;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import fr.ralrilix.android.R;
import fr.ralrilix.android.ui.fragments.base.BaseFragment;
import fr.ralrilix.android.utils.ColorUtils;
import fr.ralrilix.android.utils.FragmentUtils;

public class ClubWhatFragment extends BaseFragment {

	private AQuery aq;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;
		// Built here but used in onActivityCreated, after the view exists, to find club_bt_cgu.
		aq = new AQuery(getActivity());
		v = inflater.inflate(R.layout.club_what, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		aq.id(R.id.club_bt_cgu).clicked(onCGUClick);
	}

	@Override
	public void onRefresh() {
	}

	private View.OnClickListener onCGUClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the terms page with the club_cgu string as its title.
			FragmentUtils.showWebview(
					getActivity(),
					getString(R.string.club_cgu),
					"http://ws.mall.example/ws/fr/cgu.html",
					ColorUtils.CLUB, false);
		}
	};
}
