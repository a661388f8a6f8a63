/*
 * Lists the VIP contest posts returned by SplashScreen.getPostsVIPContest, with a small header and
 * footer around the rows, and opens the contest screen for the tapped post. The layout must
 * contain a ListView with the android.R.id.list id.
 */
package fr.ralrilix.android.ui.fragments.club;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import fr.ralrilix.android.R;
import fr.ralrilix.android.SplashScreen;
import fr.ralrilix.android.ui.activities.MainActivity;
import fr.ralrilix.android.ui.adapters.ShoppingBaseAdapter;
import fr.ralrilix.android.ui.fragments.base.BaseListFragment;
import fr.ralrilix.android.utils.FragmentUtils;

public class ClubPrivilegesFragment extends BaseListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.club_vip, container, false);
		ListView list = (ListView)v.findViewById(android.R.id.list);
		View header = inflater.inflate(R.layout.small_header_post_v2, null);
		View footer = inflater.inflate(R.layout.small_footer_post_v2, null);
		
		// Header and footer are added here, before the adapter is set in onActivityCreated,
		// because older Android versions reject a header added after setAdapter.
		list.addHeaderView(header);
		list.addFooterView(footer);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState); 
		
		
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// The post id comes from the idShop text inside the tapped row rather than from
				// the position, which the header shifts by one; that text must parse as an int.
				int postID = Integer.parseInt(((TextView)view.findViewById(R.id.idShop)).getText().toString());
				
				FragmentUtils.show(getActivity(), MainActivity.FRAGMENT_CLUB_VIP_CONTEST, postID);
			}
		});
		
		setListAdapter(new ShoppingBaseAdapter(getActivity(), SplashScreen.getPostsVIPContest(), R.layout.shopping_item_list_v2));
	}
	
	@Override
	public void onRefresh() {
		
	}
}
