/*
 * Shows promos in two tabs held by a ViewSwitcher: all posts grouped into category sections, and a
 * list of the categories. The mode argument picks the layout, the regular or VIP category and post
 * lists, and the shared ColorUtils.CURRENT_ZONE. onCreateView inflates the layout and finds the
 * views. onActivityCreated builds both adapters, wires the buttons and rows, and shows the tab
 * stored in currentTab. The switcher listener keeps currentTab, the shown child and the button
 * selection in step. onRefresh rebuilds the promo sections from SplashScreen's current lists.
 */
package fr.ralrilix.android.ui.fragments.shopping;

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
import fr.ralrilix.android.objects.ShopCategory;
import fr.ralrilix.android.ui.activities.MainActivity;
import fr.ralrilix.android.ui.adapters.CategoriesBaseAdapter;
import fr.ralrilix.android.ui.adapters.ListSeparerBaseAdapter;
import fr.ralrilix.android.ui.adapters.ShoppingBaseAdapter;
import fr.ralrilix.android.ui.fragments.base.BaseFragment;
import fr.ralrilix.android.ui.fragments.base.SearchFragment;
import fr.ralrilix.android.utils.ColorUtils;
import fr.ralrilix.android.utils.FragmentUtils;
import fr.ralrilix.android.utils.TrackingUtils;

public class ShoppingFragment extends BaseFragment {

    public static final String EXTRA_MODE = "extra_mode";
    public static final int MODE_REGULAR = 0;
    public static final int MODE_VIP = 1;
    /**
     * The two tab values are also the ViewSwitcher child indexes, 0 and 1, passed straight to
     * setDisplayedChild.
     */
    public static final int TAB_PROMOS = 0;
    public static final int TAB_CATEGORIES = 1;

    private CategoriesBaseAdapter categoryAdapter;
    private ListSeparerBaseAdapter promoAdapter;
    private ListView promoList;
    private ListView categoryList;
    /**
     * Held only in this instance field, so it carries over when the view is rebuilt on the same
     * instance; a new instance starts on TAB_PROMOS.
     */
    private int currentTab = TAB_PROMOS;
    private ViewSwitcher switcher;
    private int mMode;
    private AQuery aq;

    public static ShoppingFragment newInstance(final int mode) {
        final ShoppingFragment fragment = new ShoppingFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_MODE, mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        currentBackText = getString(R.string.back_promo_list);

        // Récupération du mode
        final Bundle args = getArguments();
        if (args != null) {
            // A missing key and missing arguments both leave the mode at MODE_REGULAR.
            mMode = args.getInt(EXTRA_MODE, MODE_REGULAR);
        }

        // Every mode other than MODE_REGULAR gets the club layout.
        final View v = inflater
                .inflate(mMode == MODE_REGULAR ? R.layout.shop_list_v2
                        : R.layout.club_shopping_v2, container, false);
        aq = new AQuery(getActivity());

        // CURRENT_ZONE is static and read by other screens, such as ShopDetailFragment's promo
        // text colour. Regular mode gives the shopping zone, VIP the club zone.
        ColorUtils.CURRENT_ZONE = mMode == MODE_REGULAR ? ColorUtils.SHOPPING : ColorUtils.CLUB;

        // Both layouts must contain promo_list, category_list and switcher, since the same ids are
        // looked up for either mode.
        promoList = (ListView) v.findViewById(R.id.promo_list);
        categoryList = (ListView) v.findViewById(R.id.category_list);
        switcher = (ViewSwitcher) v.findViewById(R.id.switcher);

        return v;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The buttons' selected state follows currentTab, so a rebuilt view shows the same tab
        // highlighted as the child shown just below.
        aq.id(R.id.bt_all_promos).clicked(onSwitcherClick).getView()
                .setSelected(currentTab == TAB_PROMOS);
        aq.id(R.id.bt_categories).clicked(onSwitcherClick).getView()
                .setSelected(currentTab == TAB_CATEGORIES);

        // Buttons
        aq.id(R.id.bt_search).clicked(onSearchClick);

        // Current Tabs
        switcher.setDisplayedChild(currentTab);

        // Each category becomes one section titled with its title and backed by its own
        // ShoppingBaseAdapter over that category's posts. For example, three categories give three
        // sections in list order.
        promoAdapter = new ListSeparerBaseAdapter(getActivity(), promoList);
        if (mMode == MODE_REGULAR) {
            for (final ShopCategory shopCategory : SplashScreen.promoCategoryList) {
                promoAdapter
                        .addSection(
                                shopCategory.getTitle(),
                                shopCategory,
                                new ShoppingBaseAdapter(
                                        getActivity(),
                                        SplashScreen.getPostsByCategory(shopCategory
                                                .getId()),
                                        R.layout.shopping_item_list_v2));
            }

            // The categories tab is built from the same list that produced the sections.
            categoryAdapter = new CategoriesBaseAdapter(getActivity(),
                    SplashScreen.promoCategoryList);
        } else {
            for (final ShopCategory shopCategory : SplashScreen.promoCategoryListVIP) {
                promoAdapter
                        .addSection(
                                shopCategory.getTitle(),
                                shopCategory,
                                new ShoppingBaseAdapter(
                                        getActivity(),
                                        SplashScreen.getPostsByCategoryVIP(shopCategory
                                                .getId()),
                                        R.layout.shopping_item_list_v2));
            }

            categoryAdapter = new CategoriesBaseAdapter(getActivity(),
                    SplashScreen.promoCategoryListVIP);
        }

        // The adapters are set only after every section has been added.
        promoList.setAdapter(promoAdapter);
        categoryList.setAdapter(categoryAdapter);

        promoList.setDividerHeight(0);
        categoryList.setDividerHeight(2);

        promoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent,
                                    final View view, final int position, final long id) {
                // As in the filtered list, the post id is parsed from the row's idShop text view.
                final int postID = Integer.parseInt(((TextView) view
                        .findViewById(R.id.idShop)).getText().toString());
                FragmentUtils.show(getActivity(), MainActivity.FRAGMENT_NEWS,
                        postID);
            }
        });

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent,
                                    final View view, final int position, final long id) {
                // The row's tag is the CategoriesBaseAdapter ViewHolder; its title is used for
                // page tracking.
                final CategoriesBaseAdapter.ViewHolder holder = (CategoriesBaseAdapter.ViewHolder) view
                        .getTag();
                TrackingUtils.trackPage(getActivity(),
                        "%1$s/category/%2$s", holder.titleString);

                // mMode is passed along with the category id so the filtered screen can pick
                // regular or VIP posts.
                final int categoryID = Integer.parseInt(((TextView) view
                        .findViewById(R.id.idCategory)).getText().toString());

                FragmentUtils.showFilteredPromo(getActivity(), categoryID, mMode);
            }
        });
    }

    private View.OnClickListener onSearchClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // -1 goes in the slot where the filtered screen passes its category id.
            FragmentUtils.showSearch(getActivity(),
                    SearchFragment.MODE_PROMO_SHOPPING, SearchFragment.MODE_SHOP_ALL, -1);
        }
    };

    private View.OnClickListener onSwitcherClick = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // Only the two tab buttons use this listener, so any id other than bt_all_promos means
            // the categories tab.
            switch (v.getId()) {
                case R.id.bt_all_promos: {
                    // ViewSwitcher wraps around, so showPrevious on child 0 would move to child 1.
                    // The guard only switches when the other tab is shown, which keeps currentTab
                    // and the buttons in step.
                    if (switcher.getDisplayedChild() != TAB_PROMOS) {
                        switcher.showPrevious();
                        // clicked sets the same listener again; the change that matters here is
                        // the selected state.
                        aq.id(R.id.bt_all_promos)
                                .clicked(onSwitcherClick).getView().setSelected(
                                true);
                        aq.id(R.id.bt_categories)
                                .clicked(onSwitcherClick).getView().setSelected(
                                false);
                        currentTab = TAB_PROMOS;
                    }
                    break;
                }
                default: {
                    // On the categories side, showNext moves from child 0 to 1. The guard stops a
                    // second tap from wrapping back to promos.
                    if (switcher.getDisplayedChild() != TAB_CATEGORIES) {
                        switcher.showNext();
                        aq.id(R.id.bt_all_promos)
                                .clicked(onSwitcherClick).getView().setSelected(
                                false);
                        aq.id(R.id.bt_categories)
                                .clicked(onSwitcherClick).getView().setSelected(
                                true);
                        currentTab = TAB_CATEGORIES;
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void onRefresh() {
        // resetList is called before the sections are added again, in the same way
        // onActivityCreated builds them. Like the adapters, this needs onActivityCreated to have
        // run first.
        promoAdapter.resetList(getActivity());
        if (mMode == MODE_REGULAR) {
            for (final ShopCategory shopCategory : SplashScreen.promoCategoryList) {
                promoAdapter
                        .addSection(
                                shopCategory.getTitle(),
                                shopCategory,
                                new ShoppingBaseAdapter(
                                        getActivity(),
                                        SplashScreen.getPostsByCategory(shopCategory
                                                .getId()),
                                        R.layout.shopping_item_list_v2));
            }
        } else {
            for (final ShopCategory shopCategory : SplashScreen.promoCategoryListVIP) {
                promoAdapter
                        .addSection(
                                shopCategory.getTitle(),
                                shopCategory,
                                new ShoppingBaseAdapter(
                                        getActivity(),
                                        SplashScreen.getPostsByCategoryVIP(shopCategory
                                                .getId()),
                                        R.layout.shopping_item_list_v2));
            }
        }
        // refreshList runs after every section is back in place. The categories are then refreshed
        // with the mode constant that matches regular or VIP.
        promoAdapter.refreshList();
        categoryAdapter
                .refreshList(mMode == MODE_REGULAR ? CategoriesBaseAdapter.MODE_POST_CATEGORY
                        : CategoriesBaseAdapter.MODE_POST_CATEGORY_VIP);
    }
}
