/*
 * Shows all shops and their categories as two lists in a ViewSwitcher, reusing the children's
 * shops layout with a different header title. The two header buttons switch lists and keep their
 * selected state in step with currentTab. onCreateView finds the views, and onActivityCreated
 * binds the buttons and adapters built on SplashScreen's general lists. onRefresh reloads both
 * lists, so it must not run before onActivityCreated. Tapping a shop opens its detail screen;
 * tapping a category opens that category's shops in general mode.
 */
package fr.ralrilix.android.ui.fragments.center;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.androidquery.AQuery;

import fr.ralrilix.android.R;
import fr.ralrilix.android.SplashScreen;
import fr.ralrilix.android.ui.activities.MainActivity;
import fr.ralrilix.android.ui.adapters.CategoriesBaseAdapter;
import fr.ralrilix.android.ui.adapters.ImageBaseAdapter;
import fr.ralrilix.android.ui.fragments.base.BaseFragment;
import fr.ralrilix.android.ui.fragments.base.SearchFragment;
import fr.ralrilix.android.utils.FragmentUtils;
import fr.ralrilix.android.utils.TrackingUtils;

public class CenterShopsFragment extends BaseFragment {

	/**
	 * These are also the ViewSwitcher child indices: 0 is the shop list, 1 the category list.
	 */
	public static final int TAB_PROMOS = 0;
	public static final int TAB_CATEGORIES = 1;

	private ListView shopList;
	private ListView categoryList;
	private ViewSwitcher switcher;
	/**
	 * Held by the fragment instance, so onActivityCreated can restore the last tab when the view
	 * is rebuilt.
	 */
	private int currentTab = TAB_PROMOS;

	private ImageBaseAdapter shopAdapter;
	private CategoriesBaseAdapter categoryAdapter;

	private AQuery aq;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The same layout as the children's screen; only the title set below and the adapters'
		// data differ.
		final View v = inflater.inflate(R.layout.center_shop_children_list_v2, container, false);
		aq = new AQuery(getActivity());

		shopList = (ListView) v.findViewById(R.id.promo_list);
		categoryList = (ListView) v.findViewById(R.id.category_list);
		switcher = (ViewSwitcher) v.findViewById(R.id.switcher);
		final TextView title = (TextView) v.findViewById(R.id.header_title);
		title.setText(getResources().getText(R.string.center_shops_title));
		shopList.setCacheColorHint(0);
		categoryList.setCacheColorHint(0);
		return v;
	}

	private View.OnClickListener onSwitcherClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.bt_all_promos) {
				// Nothing happens when the requested tab is already shown; otherwise one step
				// through the two-child switcher reaches it.
				if (switcher.getDisplayedChild() != TAB_PROMOS) {
					switcher.showPrevious();
					// The listener is set again along with the selected state, which keeps both
					// buttons bound to onSwitcherClick.
					aq.id(R.id.bt_all_promos).clicked(onSwitcherClick).getView().setSelected(true);
					aq.id(R.id.bt_categories).clicked(onSwitcherClick).getView().setSelected(false);
					currentTab = TAB_PROMOS;
				}
			} else {
				if (switcher.getDisplayedChild() != TAB_CATEGORIES) {
					switcher.showNext();
					aq.id(R.id.bt_all_promos).clicked(onSwitcherClick).getView().setSelected(false);
					aq.id(R.id.bt_categories).clicked(onSwitcherClick).getView().setSelected(true);
					currentTab = TAB_CATEGORIES;
				}
			}
		}
	};

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Buttons are found through the activity-wide AQuery and marked from currentTab before the
		// switcher is set to match.
		aq.id(R.id.bt_all_promos).clicked(onSwitcherClick).getView().setSelected(currentTab == TAB_PROMOS);
		aq.id(R.id.bt_categories).clicked(onSwitcherClick).getView().setSelected(currentTab == TAB_CATEGORIES);
		aq.id(R.id.bt_search).clicked(onSearchClick);

		switcher.setDisplayedChild(currentTab);

		shopAdapter = new ImageBaseAdapter(getActivity(), SplashScreen.shopList);
		shopList.setAdapter(shopAdapter);
		shopList.setDividerHeight(2);
		shopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// parseInt reads the row's hidden idShop text, and a non-numeric value throws
				// NumberFormatException.
				final int shopID = Integer.parseInt(((TextView) view.findViewById(R.id.idShop)).getText().toString());
				FragmentUtils.show(getActivity(), MainActivity.FRAGMENT_SHOP, shopID);
			}
		});

		categoryAdapter = new CategoriesBaseAdapter(getActivity(), SplashScreen.categoryShopList);
		categoryList.setAdapter(categoryAdapter);
		categoryList.setDividerHeight(2);
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's ViewHolder, taken from the view tag, supplies the category title for
				// tracking.
				final CategoriesBaseAdapter.ViewHolder holder = (CategoriesBaseAdapter.ViewHolder) view.getTag();
				TrackingUtils.trackPage(getActivity(), "%1$s/category/%2$s", holder.titleString);
				final int categoryID = Integer.parseInt(((TextView) view.findViewById(R.id.idCategory)).getText()
						.toString());
				// false keeps the filtered list in general mode: the shops title on the back
				// button and the search of all shops.
				FragmentUtils.showFilteredShop(getActivity(), categoryID, false);
			}
		});
	}

	@Override
	public void onRefresh() {
		// These are the general modes, unlike the children's modes used by the children's screen.
		shopAdapter.refreshList(ImageBaseAdapter.MODE_ALL_SHOPS);
		categoryAdapter.refreshList(CategoriesBaseAdapter.MODE_CATEGORY);
	}

	private View.OnClickListener onSearchClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// All shops with no category (-1). The children's screen passes MODE_SHOP_CHILDREN instead.
			FragmentUtils.showSearch(getActivity(), SearchFragment.MODE_PROMO_NONE, SearchFragment.MODE_SHOP_ALL, -1);
		}
	};

}
