/*
 * Lists the practical services loaded by SplashScreen and sends a tapped row to the matching
 * screen. Each click reads the row's id text and tracks a page view with the title held in the
 * row's ViewHolder tag. "courses" opens the shopping list fragment and "about" opens a fixed about
 * page in a webview. Any other id is looked up in SplashScreen.practicalServicesMap, and that
 * service's URL opens in a webview. onRefresh asks the adapter to reload.
 */
package fr.ralrilix.android.ui.fragments.practical;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import fr.ralrilix.android.R;
import fr.ralrilix.android.SplashScreen;
import fr.ralrilix.android.objects.PracticalService;
import fr.ralrilix.android.ui.activities.MainActivity;
import fr.ralrilix.android.ui.adapters.PracticalBaseAdapter;
import fr.ralrilix.android.ui.fragments.base.BaseFragment;
import fr.ralrilix.android.utils.ColorUtils;
import fr.ralrilix.android.utils.FragmentUtils;
import fr.ralrilix.android.utils.TrackingUtils;

public class PracticalFragment extends BaseFragment{

	private PracticalBaseAdapter mAdapter;
	
	@Override

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_practical, container, false);
		ColorUtils.CURRENT_ZONE = ColorUtils.CENTER;
		final ListView convenientList = (ListView)v.findViewById(android.R.id.list);				
		// A transparent cache color hint stops ListView from drawing a solid color behind rows
		// while scrolling over a non-opaque background.
		convenientList.setCacheColorHint(0x00000000);
		
		// set header title
		TextView header = (TextView)v.findViewById(R.id.header_title);
		header.setText(R.string.convenient);
		
		// The adapter receives the ListView itself as well as the shared list of services.
		mAdapter = new PracticalBaseAdapter(getActivity(), SplashScreen.practicalServicesList, convenientList);
		convenientList.setAdapter(mAdapter);
		convenientList.setDividerHeight(2);
		convenientList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String convenientId = ((TextView)view.findViewById(R.id.id)).getText().toString();
				// The row's tag is cast to the adapter's ViewHolder to reach the title passed to
				// page tracking.
				PracticalBaseAdapter.ViewHolder holder = (PracticalBaseAdapter.ViewHolder)view.getTag();
				TrackingUtils.trackPage(getActivity(), "%1$s/service/%2$s", holder.titleString);
				
				if(convenientId.equals("courses")){
					FragmentUtils.show(getActivity(), MainActivity.FRAGMENT_PRACTICAL_SHOPPING_LIST);
				}else if(convenientId.equals("about")){
					FragmentUtils.showWebview(getActivity(), getResources().getString(R.string.about_title), "http://mall2.shopping.example/ws/fr/about?iphone", ColorUtils.CONVENIENT, false);
				}else{
					// Any id other than the two handled above must be a key in
					// practicalServicesMap. A missing key gives null here, and getTitle on the
					// next line then throws.
					PracticalService service = SplashScreen.practicalServicesMap.get(convenientId);
					// The last argument turns on zoom controls, and it is true only for the
					// "parking" service.
					FragmentUtils.showWebview(getActivity(), service.getTitle(), service.getUrl(), ColorUtils.CONVENIENT, convenientId.equals("parking"));
				}
			}
		});

		return v;
	}
	
	@Override
	public void onRefresh() {
		mAdapter.refreshList();
	}
}
