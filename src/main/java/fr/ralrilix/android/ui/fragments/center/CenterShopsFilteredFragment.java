/*
 * Lists the shops of one category, either the children's shops or all shops. newInstance stores
 * the category id and the children flag as arguments. onCreateView reads them back before anything
 * else and uses them for the back button label, the header title and the adapter data. The search
 * scope and onRefresh use the same two values, so every part stays on the same category and mode.
 */
package fr.ralrilix.android.ui.fragments.center;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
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

public class CenterShopsFilteredFragment extends BaseFragment {

	public static final String EXTRA_CATEGORY_ID = "extra_category_id";
	public static final String EXTRA_FOR_CHILDREN = "extra_mode";

	/**
	 * Created in onCreateView; onRefresh uses it and so needs the view to exist first.
	 */
	private ImageBaseAdapter mAdapter = null;

	/**
	 * Stays 0 without arguments, and getInt also returns 0 when the key is missing.
	 */
	private int mCategoryId;

	private boolean isForChildren = false;

	/**
	 * Create a new instance showing the shops of the given category.
	 * 
	 * @param isForChildren
	 */
	public static CenterShopsFilteredFragment newInstance(int categoryID, boolean isForChildren) {
		final CenterShopsFilteredFragment f = new CenterShopsFilteredFragment();

		// The framework keeps arguments when it re-creates the fragment, so the category and mode
		// survive that.
		final Bundle b = new Bundle();
		b.putBoolean(EXTRA_FOR_CHILDREN, isForChildren);
		b.putInt(EXTRA_CATEGORY_ID, categoryID);

		f.setArguments(b);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.my_center_restaurants, container, false);

		final Bundle args = getArguments();
		if (args != null) {
			mCategoryId = args.getInt(EXTRA_CATEGORY_ID);
			isForChildren = args.getBoolean(EXTRA_FOR_CHILDREN);
		}

		final Button back_btn = (Button) v.findViewById(R.id.bt_back);
		back_btn.setText(getResources().getText(isForChildren ? R.string.the_children_shops
				: R.string.center_shops_title));
		final TextView title = (TextView) v.findViewById(R.id.header_title);
		// The title comes from the category map, keyed by the same id used to filter the shops.
		title.setText(SplashScreen.categoryShopMap.get(mCategoryId).getTitle());

		final ListView shopsList = (ListView) v.findViewById(android.R.id.list);
		shopsList.setCacheColorHint(0);
		// SplashScreen builds the starting list from the same id and flag that onRefresh later
		// passes to the adapter.
		mAdapter = new ImageBaseAdapter(getActivity(), SplashScreen.getShopsByCategory(mCategoryId, isForChildren));
		shopsList.setAdapter(mAdapter);
		shopsList.setDividerHeight(2);
		shopsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// As in the other shop lists, the id comes from the row's hidden idShop text
				// rather than from the position.
				final int shopID = Integer.parseInt(((TextView) view.findViewById(R.id.idShop)).getText().toString());
				FragmentUtils.show(getActivity(), MainActivity.FRAGMENT_SHOP, shopID);
			}
		});

		final ImageButton search = (ImageButton) v.findViewById(R.id.bt_search);
		search.setOnClickListener(onSearchClick);

		return v;
	}

	private View.OnClickListener onSearchClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Children's or all shops, scoped to this category.
			FragmentUtils.showSearch(getActivity(), SearchFragment.MODE_PROMO_NONE, isForChildren
					? SearchFragment.MODE_SHOP_CHILDREN_FROM_CATEGORY : SearchFragment.MODE_SHOP_ALL_FROM_CATEGORY, mCategoryId);
		}
	};

	@Override
	public void onRefresh() {
		// The children's or all shops of the category.
		mAdapter.refreshList(isForChildren ? ImageBaseAdapter.MODE_CHILDREN_SHOPS : ImageBaseAdapter.MODE_ALL_SHOPS, mCategoryId);
	}

}
