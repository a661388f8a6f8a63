/*
 * Lists posts in one of two modes: every news and event post, or only the posts of one shop, both
 * taken from lists loaded at startup in SplashScreen. The list has a fixed header and footer. A
 * tap reads the post id from the row, opens the shop page when the post announces a new shop, and
 * otherwise opens the news detail. The search button and onRefresh pass the same mode, plus the
 * shop id in shop mode, so searches and reloads stay scoped to what is shown.
 */
package fr.ralrilix.android.ui.fragments.center;

import android.content.Intent;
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
import fr.ralrilix.android.objects.Post;
import fr.ralrilix.android.ui.activities.MainActivity;
import fr.ralrilix.android.ui.adapters.ShoppingBaseAdapter;
import fr.ralrilix.android.ui.fragments.base.BaseFragment;
import fr.ralrilix.android.ui.fragments.base.SearchFragment;
import fr.ralrilix.android.utils.FragmentUtils;

import java.util.ArrayList;

// extends BaseFragment
public class CenterNewsFragment extends BaseFragment {

    public static final String EXTRA_MODE = "extra_mode";

    public static final String EXTRA_SHOP_ID = "extra_shop_id";

    /**
     * Mode values stored under EXTRA_MODE; MODE_ALL_NEWS is also what mMode holds when no
     * arguments are given.
     */
    public static final int MODE_ALL_NEWS = 0;

    public static final int MODE_SHOP_NEWS = 1;

    private AQuery aq;

    private int mMode;

    ArrayList<Post> mList;

    ShoppingBaseAdapter mAdapter;

    private ListView postsListView;

    Intent mBackIntent;

    int mShopID;

    /**
     * In shop mode the search is limited to promotions of mShopID. Otherwise it covers all
     * promotion news with shop id -1. The shop filter is MODE_SHOP_ALL in both cases.
     */
    private View.OnClickListener onSearchClick = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
	    FragmentUtils.showSearch(getActivity(), mMode == MODE_SHOP_NEWS ?
		    SearchFragment.MODE_PROMO_FROM_SHOP :
		    SearchFragment.MODE_PROMO_NEWS, SearchFragment.MODE_SHOP_ALL,
		    mMode == MODE_SHOP_NEWS ? mShopID : -1);
	}
    };

    public static CenterNewsFragment newInstance(int mode, int shopID) {
	CenterNewsFragment f = new CenterNewsFragment();
	Bundle b = new Bundle();
	b.putInt(EXTRA_MODE, mode);
	b.putInt(EXTRA_SHOP_ID, shopID);
	f.setArguments(b);
	return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	View v = inflater.inflate(R.layout.my_center_news, container, false);

	aq = new AQuery(getActivity());

	// The header and footer are added here, before setAdapter runs in onActivityCreated, as older
	// ListView versions require.
	postsListView = (ListView) v.findViewById(android.R.id.list);

	// The header and footer go in every new list view, a restored one too, and cannot be
	// selected.
	postsListView.setCacheColorHint(0);
	postsListView.addHeaderView(
		inflater.inflate(R.layout.small_header_post_v2, null),
		null, false);
	postsListView.addFooterView(
		inflater.inflate(R.layout.small_footer_post_v2, null),
		null, false);

	Bundle args = getArguments();

	// Without arguments, mMode stays 0 (all news) and mList stays null.
	if (args != null) {
	    mMode = args.getInt(EXTRA_MODE);
	    mShopID = args.getInt(EXTRA_SHOP_ID);

	    if (mMode == MODE_ALL_NEWS)
		mList = SplashScreen.newsEventsList;

	    else
		mList = SplashScreen.getPosts(mShopID);
	}

	return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);

	aq.id(R.id.bt_search).clicked(onSearchClick);

	mAdapter = new ShoppingBaseAdapter(getActivity(), mList, R.layout.center_item);

	postsListView.setAdapter(mAdapter);

	postsListView.setDividerHeight(0);
	postsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    // The post id is read from the row's idShop text, not from position, so the header row
	    // shifting the positions does not matter.
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {

		// On Post Click !
		final int postID = Integer.parseInt(
			((TextView) view
				.findViewById(R.id.idShop))
				.getText()
				.toString());
		// When the post is not in the map, or is not a new-shop post, the id is still passed to
		// showNews.
		final Post p = SplashScreen.postsMap.get(postID);

		if (p != null && p.isNewShop()) {
		    // A new-shop post opens the page of the first shop it lists.
		    FragmentUtils.show(getActivity(), MainActivity.FRAGMENT_SHOP, p.getShops()[0]);
		} else {
		    FragmentUtils.showNews(getActivity(), postID);
		}
	    }
	});

    }

    @Override
    public void onRefresh() {
	// Refresh passes all news, or one shop's news with mShopID.
	mAdapter.refreshList(mMode == CenterNewsFragment.MODE_ALL_NEWS ?
		ShoppingBaseAdapter.MODE_ALL_NEWS :
		ShoppingBaseAdapter.MODE_SHOP_NEWS,
		mShopID);
    }
}
