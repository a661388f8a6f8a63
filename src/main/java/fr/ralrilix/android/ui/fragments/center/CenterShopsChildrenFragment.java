/*
 * Shows the children's shops as two lists, shops and categories, held in a ViewSwitcher and
 * toggled by two header buttons. onCreateView only finds the views. onActivityCreated then binds
 * the buttons, restores the shown tab and attaches adapters filled from lists loaded in
 * SplashScreen, so onRefresh works only after that second step has run. Tapping a shop opens its
 * detail screen, and tapping a category opens the shop list filtered to it in children's mode.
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

public class CenterShopsChildrenFragment extends BaseFragment {

	/**
	 * Tab values double as the ViewSwitcher child indices: 0 is the shop list, 1 the category
	 * list.
	 */
	public static final int TAB_PROMOS = 0;
	public static final int TAB_CATEGORIES = 1;

	private ListView shopList;
	private ListView categoryList;

	private ViewSwitcher switcher;
	/**
	 * Kept in the fragment rather than the view, so a rebuilt view reopens on the last chosen tab
	 * while this instance lives.
	 */
	private int currentTab = TAB_PROMOS;

	private ImageBaseAdapter shopAdapter;

	private CategoriesBaseAdapter categoryAdapter;

	private AQuery aq;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.center_shop_children_list_v2, container, false);
		// Built on the activity, so later aq.id lookups search the activity's view tree rather
		// than only v.
		aq = new AQuery(getActivity());
		shopList = (ListView) v.findViewById(R.id.promo_list);
		categoryList = (ListView) v.findViewById(R.id.category_list);
		switcher = (ViewSwitcher) v.findViewById(R.id.switcher);
		final TextView title = (TextView) v.findViewById(R.id.header_title);
		title.setText(getResources().getText(R.string.the_children_shops));
		// A cache color hint of 0 stops the lists from painting a solid background while
		// scrolling.
		shopList.setCacheColorHint(0);
		categoryList.setCacheColorHint(0);
		return v;
	}

	private View.OnClickListener onSwitcherClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.bt_all_promos) {
				// Acts only when the tab changes. A ViewSwitcher has two children, so showPrevious
				// from child 1 lands on 0 and showNext from 0 lands on 1.
				if (switcher.getDisplayedChild() != TAB_PROMOS) {
					switcher.showPrevious();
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
		aq.id(R.id.bt_all_promos).clicked(onSwitcherClick).getView().setSelected(currentTab == TAB_PROMOS);
		aq.id(R.id.bt_categories).clicked(onSwitcherClick).getView().setSelected(currentTab == TAB_CATEGORIES);
		aq.id(R.id.bt_search).clicked(onSearchClick);

		// Applies the restored tab, so a recreated view does not fall back to the shop list.
		switcher.setDisplayedChild(currentTab);

		shopAdapter = new ImageBaseAdapter(getActivity(), SplashScreen.childrenShopList);
		shopList.setAdapter(shopAdapter);
		shopList.setDividerHeight(2);
		shopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The shop id is read from a hidden text view in the row, not from position;
				// parseInt throws if that text is not a whole number.
				final int shopID = Integer.parseInt(((TextView) view.findViewById(R.id.idShop)).getText().toString());
				FragmentUtils.show(getActivity(), MainActivity.FRAGMENT_SHOP, shopID);
			}
		});

		categoryAdapter = new CategoriesBaseAdapter(getActivity(), SplashScreen.childrenCategoryList);
		categoryList.setAdapter(categoryAdapter);
		categoryList.setDividerHeight(2);
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tag is the row's ViewHolder set by CategoriesBaseAdapter, and its title is
				// passed for the tracked page path.
				final CategoriesBaseAdapter.ViewHolder holder = (CategoriesBaseAdapter.ViewHolder) view.getTag();
				TrackingUtils.trackPage(getActivity(), "%1$s/category/%2$s", holder.titleString);
				final int categoryID = Integer.parseInt(((TextView) view.findViewById(R.id.idCategory)).getText()
						.toString());
				// true is the children flag, the counterpart of the false passed by the general
				// shops screen.
				FragmentUtils.showFilteredShop(getActivity(), categoryID, true);
			}
		});

	}

	@Override
	public void onRefresh() {
		// Both adapters are created in onActivityCreated, so a refresh before it would hit null
		// fields.
		shopAdapter.refreshList(ImageBaseAdapter.MODE_CHILDREN_SHOPS);
		categoryAdapter.refreshList(CategoriesBaseAdapter.MODE_CHILDREN_CATEGORY);
	}

	private View.OnClickListener onSearchClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The other center fragments make the same call and differ only in the shop mode:
			// MODE_SHOP_ALL for the general shops, a _FROM_CATEGORY mode for the filtered list.
			FragmentUtils.showSearch(getActivity(), SearchFragment.MODE_PROMO_NONE, SearchFragment.MODE_SHOP_CHILDREN, -1);
		}
	};

}
