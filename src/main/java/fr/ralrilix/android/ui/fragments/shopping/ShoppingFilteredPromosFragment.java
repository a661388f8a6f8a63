/*
 * Lists the posts of one category, taken from either the regular or the VIP post set. newInstance
 * puts the mode and category id in the arguments. onCreateView reads them, sets the shared colour
 * zone, and adds the title, header and footer. onActivityCreated then builds the adapter from
 * SplashScreen and wires the row and search clicks. onRefresh uses the adapter made in
 * onActivityCreated, so it must not run before that.
 */
package fr.ralrilix.android.ui.fragments.shopping;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import fr.ralrilix.android.R;
import fr.ralrilix.android.SplashScreen;
import fr.ralrilix.android.ui.activities.MainActivity;
import fr.ralrilix.android.ui.adapters.ShoppingBaseAdapter;
import fr.ralrilix.android.ui.fragments.base.BaseListFragment;
import fr.ralrilix.android.ui.fragments.base.SearchFragment;
import fr.ralrilix.android.utils.ColorUtils;
import fr.ralrilix.android.utils.FragmentUtils;

public class ShoppingFilteredPromosFragment extends BaseListFragment {

    public static final String EXTRA_MODE = "extra_mode";
    public static final String EXTRA_CATEGORY_ID = "extra_category_id";
    /**
     * Only MODE_REGULAR is tested; any other value, MODE_VIP included, takes the VIP path.
     */
    public static final int MODE_REGULAR = 0;
    public static final int MODE_VIP = 1;

    private ListView list;
    private ShoppingBaseAdapter mAdapter;
    private int mMode;
    private int mCategoryID;
    private AQuery aq;

    public static ShoppingFilteredPromosFragment newInstance(final int mode,
                                                             final int categoryID) {
        final ShoppingFilteredPromosFragment fragment = new ShoppingFilteredPromosFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_MODE, mode);
        bundle.putInt(EXTRA_CATEGORY_ID, categoryID);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.shopping_filtered, container,
                false);

        aq = new AQuery(getActivity());

        // The list is found by android.R.id.list, so the layout must give its ListView that id.
        list = (ListView) v.findViewById(android.R.id.list);

        // Récupération du mode + categoryID
        final Bundle args = getArguments();
        // With no arguments, mode and category stay 0, which is MODE_REGULAR and category 0.
        if (args != null) {
            mMode = args.getInt(EXTRA_MODE);
            mCategoryID = args.getInt(EXTRA_CATEGORY_ID);
        }

        // CURRENT_ZONE is static, so this choice also sets colours in screens opened from here,
        // such as ShopDetailFragment. Regular mode gives the shopping zone, any other mode the
        // club zone.
        ColorUtils.CURRENT_ZONE = mMode == ShoppingFilteredPromosFragment.MODE_REGULAR ? ColorUtils.SHOPPING
                : ColorUtils.CLUB;

        // Header Title
        final TextView title = (TextView) v.findViewById(R.id.header_title);
        // The category id must be a key of categoryShopMap for the title lookup to return a
        // category.
        title.setText(SplashScreen.categoryShopMap.get(mCategoryID).getTitle());

        final View header = inflater.inflate(
                R.layout.small_header_post_v2, null);
        final View footer = inflater.inflate(
                R.layout.small_footer_post_v2, null);

        // The adapter is set only in onActivityCreated, which runs after this method, so
        // header and footer go in before setAdapter. Every new list view gets them, a restored
        // one too.
        list.addHeaderView(header);
        list.addFooterView(footer);

        // The category title becomes this screen's back text in the field inherited from
        // BaseListFragment.
        currentBackText = title.getText().toString();

        return v;
    }

    @Override
    public void onRefresh() {
        // The same MODE_CATEGORY_NEWS refresh is passed whether the adapter was built from regular
        // or VIP posts.
        mAdapter.refreshList(ShoppingBaseAdapter.MODE_CATEGORY_NEWS, mCategoryID);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        aq.id(R.id.bt_search).clicked(onSearchClick);

        // Regular mode reads getPostsByCategory and every other mode reads getPostsByCategoryVIP.
        // Both use the same row layout.
        if (mMode == MODE_REGULAR) {
            mAdapter = new ShoppingBaseAdapter(getActivity(),
                    SplashScreen.getPostsByCategory(mCategoryID),
                    R.layout.shopping_item_list_v2);
        } else {
            mAdapter = new ShoppingBaseAdapter(getActivity(),
                    SplashScreen.getPostsByCategoryVIP(mCategoryID),
                    R.layout.shopping_item_list_v2);
        }

        list.setAdapter(mAdapter);
        // A transparent cache colour hint lets the list background show while scrolling.
        list.setCacheColorHint(0);
        list.setDividerHeight(0);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent,
                                    final View view, final int position, final long id) {
                // The post id comes back from the row's idShop text view, so each row layout needs
                // that view holding a whole number, or parseInt throws.
                final int postID = Integer.parseInt(((TextView) view
                        .findViewById(R.id.idShop)).getText().toString());
                FragmentUtils.show(getActivity(), MainActivity.FRAGMENT_NEWS,
                        postID);
            }
        });
    }

    private View.OnClickListener onSearchClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The search is limited to this screen's category, passed as the last argument.
            FragmentUtils.showSearch(getActivity(),
                    SearchFragment.MODE_PROMO_FROM_CATEGORY,
                    SearchFragment.MODE_SHOP_ALL, mCategoryID);
        }
    };
}
