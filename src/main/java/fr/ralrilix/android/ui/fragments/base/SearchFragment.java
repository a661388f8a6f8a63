/*
 * Searchable list of posts and shops, chosen by two modes and a category id passed as arguments.
 * onCreateView reads the arguments and finds the views. onActivityCreated builds a
 * SearchBaseAdapter, fills it from SplashScreen's lists, and wires item clicks and the filter box.
 * Typed text filters the adapter, while an empty box shows the empty view instead of the list.
 */
package fr.ralrilix.android.ui.fragments.base;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fr.ralrilix.android.R;
import fr.ralrilix.android.SplashScreen;
import fr.ralrilix.android.Utils;
import fr.ralrilix.android.ui.activities.MainActivity;
import fr.ralrilix.android.ui.adapters.SearchBaseAdapter;
import fr.ralrilix.android.ui.views.ItemSearchPost;
import fr.ralrilix.android.utils.FragmentUtils;

import java.util.Locale;

public class SearchFragment extends BaseFragment {
	
	public static final int MODE_SHOP_NONE = 0;
	public static final int MODE_SHOP_ALL = 1;
	public static final int MODE_SHOP_CHILDREN = 2;
	public static final int MODE_SHOP_ALL_FROM_CATEGORY = 3;
	public static final int MODE_SHOP_CHILDREN_FROM_CATEGORY = 4;
	public static final int MODE_SHOP_RESTAURANTS = 5;
	
	public static final int MODE_PROMO_NONE = 0;
	public static final int MODE_PROMO_SHOPPING = 1;
	public static final int MODE_PROMO_FROM_SHOP = 2;
	public static final int MODE_PROMO_FAVORITE = 3;
	public static final int MODE_PROMO_NEWS = 4;
	public static final int MODE_PROMO_FROM_CATEGORY = 5;

	public static final String EXTRA_MODE_PROMO = "extra_mode_promo";
	public static final String EXTRA_MODE_SHOP = "extra_mode_shop";
	public static final String EXTRA_CATEGORY_ID = "extra_category_id";

	/**
	 * Example: newInstance(MODE_PROMO_NONE, MODE_SHOP_RESTAURANTS, -1) gives an adapter that shows
	 * shops but not posts, filled only from the restaurants list.
	 */
	public static SearchFragment newInstance(int modePromo, int modeShop, int categoryID) {
		SearchFragment f = new SearchFragment();
		Bundle b = new Bundle();
		b.putInt(EXTRA_MODE_PROMO, modePromo);
		b.putInt(EXTRA_MODE_SHOP, modeShop);
		b.putInt(EXTRA_CATEGORY_ID, categoryID);
		f.setArguments(b);
		return f;
	}

	private ListView list;

	private EditText filter;

	private TextView empty;

	private SearchBaseAdapter adapter;

	/**
	 * Without arguments both modes stay 0, the NONE value of each set, so nothing is added.
	 */
	private int mModePromo;

	private int mModeShop;

	private int mCategoryID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			mModePromo  = args.getInt(EXTRA_MODE_PROMO, MODE_PROMO_NONE);
			mModeShop   = args.getInt(EXTRA_MODE_SHOP, MODE_SHOP_NONE);
			// -1 is the default category id when none was passed; only some modes in
			// populateAdapter read it.
			mCategoryID = args.getInt(EXTRA_CATEGORY_ID, -1);
		}
		
		View v = inflater.inflate(R.layout.search_v2, container, false);
		list = (ListView) v.findViewById(R.id.list);
		filter = (EditText) v.findViewById(R.id.filter);
		empty = (TextView) v.findViewById(R.id.empty);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The base class configures the header and back button here, using the view returned by
		// onCreateView above.
		super.onActivityCreated(savedInstanceState);

		// The two flags tell the adapter whether posts and shops are in play, based on whether
		// each mode is not NONE.
		adapter = new SearchBaseAdapter(getActivity(), mModePromo != MODE_PROMO_NONE, mModeShop != MODE_SHOP_NONE);

		populateAdapter();

		list.setAdapter(adapter);
		list.setDividerHeight(0);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView mID = (TextView) view.findViewById(R.id.idShop);
				String sid = mID.getText().toString();
				// Rows without an id are ignored; a present id must be a decimal integer or
				// parseInt throws.
				if (!TextUtils.isEmpty(sid)) {
					
					// Post rows open the news screen and every other row opens the shop screen,
					// both keyed by the same id field.
					if(view instanceof ItemSearchPost)
					{
						int postID = Integer.parseInt(sid);
						FragmentUtils.show(getActivity(), MainActivity.FRAGMENT_NEWS, postID);
					}
					else
					{
						int shopID = Integer.parseInt(sid);
						FragmentUtils.show(getActivity(), MainActivity.FRAGMENT_SHOP, shopID);
					}
				}
			}
		});

		filter.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty box hides the list and shows the empty view, leaving the adapter's
				// filter unchanged.
				if (TextUtils.isEmpty(s)) {
					empty.setVisibility(View.VISIBLE);
					list.setVisibility(View.GONE);
				} else {
					list.setVisibility(View.VISIBLE);
					empty.setVisibility(View.GONE);
					
					if (adapter != null)
					{
						 // The query is lower-cased in the device locale before it reaches the
						 // adapter.
						 adapter.filtered(0, s.toString().toLowerCase(Locale.getDefault()));
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void afterTextChanged(Editable s) {}

		});
	}
	
	private void populateAdapter() {
		// The two switches are independent, so one instance can hold both posts and shops; NONE or
		// unknown modes add nothing.
		switch (mModePromo) {
			case MODE_PROMO_SHOPPING:
				adapter.addPosts(SplashScreen.promoList);
				break;
			case MODE_PROMO_FROM_SHOP:
				adapter.addPosts(SplashScreen.getPosts(mCategoryID));
				break;
			case MODE_PROMO_FAVORITE:
				adapter.addPosts(SplashScreen.favoritesList);
				break;
			case MODE_PROMO_NEWS:
				adapter.addPosts(SplashScreen.newsEventsList);
				break;
			case MODE_PROMO_FROM_CATEGORY:
				adapter.addPosts(SplashScreen.getPostsByCategory(mCategoryID));
				break;
		}
	
		switch (mModeShop) {
			case MODE_SHOP_ALL:
				adapter.addShops(SplashScreen.shopList);
				break;
			case MODE_SHOP_CHILDREN:
				adapter.addShops(SplashScreen.childrenShopList);
				break;
			case MODE_SHOP_ALL_FROM_CATEGORY:
				adapter.addShops(SplashScreen.getShopsByCategory(mCategoryID, false));
				break;
			case MODE_SHOP_CHILDREN_FROM_CATEGORY:
				adapter.addShops(SplashScreen.getShopsByCategory(mCategoryID, true));
				break;
			case MODE_SHOP_RESTAURANTS:
				adapter.addShops(SplashScreen.restaurantsList);
				break;
		}
	}
	
	@Override
	public void onPause() {
		// Hides the keyboard tied to the filter box before the fragment pauses.
		Utils.hideSoftKeyboard(filter);
	    super.onPause();
	}

	@Override
	public void onRefresh() {
		// Resets the adapter, refills it through populateAdapter with the same modes and category,
		// then asks it to refresh the list.
		adapter.resetList(getActivity());
		populateAdapter();
		adapter.refreshList();
	}
}
