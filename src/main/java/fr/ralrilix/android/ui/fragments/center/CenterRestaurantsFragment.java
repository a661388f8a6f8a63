/*
 * Lists the center's restaurants from the list loaded at startup in SplashScreen, through an
 * ImageBaseAdapter. A tap reads the shop id from the row's hidden idShop text and opens that
 * shop's page. The search button starts a search limited to restaurants, with no promotion filter.
 * onRefresh reloads the adapter in restaurant mode.
 */
package fr.ralrilix.android.ui.fragments.center;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import fr.ralrilix.android.R;
import fr.ralrilix.android.SplashScreen;
import fr.ralrilix.android.ui.activities.MainActivity;
import fr.ralrilix.android.ui.adapters.ImageBaseAdapter;
import fr.ralrilix.android.ui.fragments.base.BaseFragment;
import fr.ralrilix.android.ui.fragments.base.SearchFragment;
import fr.ralrilix.android.utils.FragmentUtils;

// extends BaseFragment
public class CenterRestaurantsFragment extends BaseFragment {

    ImageBaseAdapter mAdapter;

    private View.OnClickListener onSearchClick = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    // Shop id -1 is passed because no single shop is targeted.
	    FragmentUtils.showSearch(getActivity(), SearchFragment.MODE_PROMO_NONE, SearchFragment.MODE_SHOP_RESTAURANTS, -1);
	}
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	View v = inflater.inflate(R.layout.my_center_restaurants, container,
		false);

	ListView shopsList = (ListView) v.findViewById(android.R.id.list);
	shopsList.setCacheColorHint(0);

	mAdapter = new ImageBaseAdapter(getActivity(), SplashScreen.restaurantsList);

	shopsList.setAdapter(mAdapter);
	shopsList.setDividerHeight(2);
	shopsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The id is parsed from the row text rather than taken from position or the row id.
		int shopID = Integer
			.parseInt(((TextView) view.findViewById(R.id.idShop))
				.getText().toString());

		FragmentUtils.show(getActivity(), MainActivity.FRAGMENT_SHOP, shopID);
	    }
	});
	ImageButton search = (ImageButton) v.findViewById(R.id.bt_search);
	search.setOnClickListener(onSearchClick);

	return v;
    }

    @Override
    public void onRefresh() {
	// The mode tells the shared adapter which data set to reload.
	mAdapter.refreshList(ImageBaseAdapter.MODE_RESTAURANTS);
    }
}
