/*
 * Shows the favorite posts as a list in which tapping an item opens the news screen for that post.
 * onCreateView inflates the layout and sets the header. Once the list exists, onActivityCreated
 * adds a header and footer, binds an adapter over SplashScreen.favoritesList and wires the search
 * button. onResume and onRefresh both ask that adapter to reload in favorites mode.
 */
package fr.ralrilix.android.ui.fragments.favorites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import fr.ralrilix.android.R;
import fr.ralrilix.android.SplashScreen;
import fr.ralrilix.android.objects.Post;
import fr.ralrilix.android.ui.activities.MainActivity;
import fr.ralrilix.android.ui.adapters.ShoppingBaseAdapter;
import fr.ralrilix.android.ui.fragments.base.BaseListFragment;
import fr.ralrilix.android.ui.fragments.base.SearchFragment;
import fr.ralrilix.android.utils.ColorUtils;
import fr.ralrilix.android.utils.FragmentUtils;

import java.util.ArrayList;

public class FavoriteFragment extends BaseListFragment {

	private AQuery aq;
	private ArrayList<Post> favoritePosts;
	private ShoppingBaseAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.favorite_v2, container, false);
		aq = new AQuery(getActivity());
		// Sets the shared color zone while the view is built, so code reading
		// ColorUtils.CURRENT_ZONE sees the favorites zone while this fragment is up.
		ColorUtils.CURRENT_ZONE = ColorUtils.FAVORITE;

		TextView header = (TextView) v.findViewById(R.id.header_title);
		header.setText(R.string.favorite);
		
		ImageButton b = (ImageButton) v.findViewById(R.id.bt_search);
		// Placeholder listener; the real one is attached in onActivityCreated
		b.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			}});

		return v;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The AQuery made in onCreateView looks up bt_search in the activity and replaces the
		// empty listener set there. This lookup only succeeds after the fragment's view is
		// attached, which is why it runs here.
		aq.id(R.id.bt_search).clicked(onSearchClick);

		ListView postsListView = getListView();

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Header and footer are added before setAdapter and marked not selectable. They still take
		// list positions, shifting every item by one. The click handler does not use position; it
		// reads the id from the row itself.
		postsListView.addHeaderView(inflater.inflate(R.layout.small_header_post_v2, null), null, false);
		postsListView.addFooterView(inflater.inflate(R.layout.small_footer_post_v2, null), null, false);

		favoritePosts = SplashScreen.favoritesList;
		adapter = new ShoppingBaseAdapter(getActivity(), favoritePosts, R.layout.favorite_item);
		postsListView.setAdapter(adapter);
		postsListView.setDividerHeight(0);
		postsListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The post id is the text the adapter put in the row's idShop view. Text that is
				// not a plain integer makes parseInt throw NumberFormatException.
				int postID = Integer.parseInt(((TextView)view.findViewById(R.id.idShop)).getText().toString());
				FragmentUtils.show(getActivity(), MainActivity.FRAGMENT_NEWS, postID);
			}
        });
	}

	@Override
	public void onResume() {
		// Reloads on every return to the fragment, not only on first creation, and does so before
		// calling super.onResume.
		adapter.refreshList(ShoppingBaseAdapter.MODE_FAVORIS);
		super.onResume();
	}

	private View.OnClickListener onSearchClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			FragmentUtils.showSearch(getActivity(), SearchFragment.MODE_PROMO_FAVORITE, SearchFragment.MODE_SHOP_ALL, -1);
		}
	};

	@Override
	public void onRefresh() {
		adapter.refreshList(ShoppingBaseAdapter.MODE_FAVORIS);
	}
}
