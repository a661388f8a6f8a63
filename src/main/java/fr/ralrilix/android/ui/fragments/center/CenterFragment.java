/*
 * Shows the center's main menu as a list of ten rows built from a string array and a matching icon
 * array, and turns each tap into navigation. Most rows open another fragment through
 * FragmentUtils. One row opens an external browser, one opens an in-app web page, and the last
 * shares the app by mail. Creating the view also marks the center as the current color zone, which
 * later screens read for their header color.
 */
package fr.ralrilix.android.ui.fragments.center;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import fr.ralrilix.android.Evry2Application;
import fr.ralrilix.android.JsonClient;
import fr.ralrilix.android.R;
import fr.ralrilix.android.ui.activities.MainActivity;
import fr.ralrilix.android.ui.adapters.StaticBaseAdapter;
import fr.ralrilix.android.ui.fragments.base.BaseListFragment;
import fr.ralrilix.android.utils.ColorUtils;
import fr.ralrilix.android.utils.FragmentUtils;
import fr.ralrilix.android.utils.PzIntent;

public class CenterFragment extends BaseListFragment {

    	@Override 
        public View onCreateView(LayoutInflater inflater, ViewGroup container, 
                Bundle savedInstanceState) { 
		
		View v = inflater.inflate(R.layout.my_center, container, false);
		
		// This static is shared. CenterMapFragment reads ColorUtils.CURRENT_ZONE for its submenu
		// background, so a map opened from this menu takes the center's header color.
		ColorUtils.CURRENT_ZONE = ColorUtils.CENTER;
		
		((TextView) v.findViewById(R.id.header_title)).setText(
				R.string.center);
		
		ImageButton search = (ImageButton) v.findViewById(R.id.bt_search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No search action on this screen
			}
		});
		
		return v;
    } 

    	@Override
    	public void onActivityCreated(Bundle savedInstanceState) {
    		super.onActivityCreated(savedInstanceState);
    		ListView list = getListView();
			// The labels and the ten icons are handed over side by side. The click switch below
			// expects ten rows in this exact order (shops, children's shops, restaurants, news,
			// services, map, cinema, the web page row, practical info, share), so adding or
			// reordering entries means updating the array, the icons and the cases together.
			String[] items = getResources().getStringArray(R.array.items_array);	
			list.setAdapter(new StaticBaseAdapter(
				getActivity(),
				R.layout.my_center_item_list, 
				new int[] {
					R.drawable.ic_shop,
					R.drawable.ic_shop_kid,
					R.drawable.ic_resto,
					R.drawable.ic_event,
					R.drawable.ic_about,
					R.drawable.ic_map,
					R.drawable.ic_cinema,
					R.drawable.ic_oscars,
					R.drawable.ic_practical,
					R.drawable.picto_practical_share
				},
				items)
			);
			
			// A transparent cache color hint lets the list's background show through while it
			// scrolls, instead of a solid fill.
			list.setCacheColorHint(0);
			list.setDividerHeight(2);			
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
				
		            public void onItemClick(AdapterView<?> parent, View view, 
		                int position, long id) { 
		                
		                // The branch is chosen from the row id the adapter reports, cast to int,
		                // not from the position. Any id outside 0 to 9 reaches the default case
		                // and does nothing.
		                int idItem = (int) id;
		                
		                switch(idItem)
		                {
					case 0:
						FragmentUtils.show(getActivity(), MainActivity.FRAGMENT_CENTER_SHOPS);
						break;
		                    	case 1:
		                    		FragmentUtils.show(getActivity(), MainActivity.FRAGMENT_CENTER_SHOPS_CHILDREN);
					    break;
					case 2:
						FragmentUtils.show(getActivity(), MainActivity.FRAGMENT_CENTER_RESTAURANTS);
						break;
					case 3:
						// News goes through its own helper rather than show with a fragment
						// constant.
						FragmentUtils.showCenterNews(getActivity());
						break;		                    	
					case 4:
						FragmentUtils.show(getActivity(), MainActivity.FRAGMENT_CENTER_SERVICES);
						break;
					case 5:
		                    		FragmentUtils.show(getActivity(), MainActivity.FRAGMENT_CENTER_MAP);
		                    		break;
		                    	case 6:
		                    		// This is the only row that leaves the app. The page opens in
		                    		// the device browser, not inside a fragment.
		                    		PzIntent.showInBrowser(getActivity(), "http://ws.mall.example/ws/fr/cinema");
		                    		break;
		                    	case 7:
		                    		// Opens the page inside the app, titled with the center_oscar
		                    		// string and colored with the CENTER zone. The last argument
		                    		// is passed as false.
		                    		FragmentUtils.showWebview(getActivity(), 
		    							getResources().getString(R.string.center_oscar),
		    							"http://www.mall.example/mobile.php?op=mobi_oscar_boutique&heading=no",
		    							ColorUtils.CENTER,
		    							false
		    						);
		                    		break;
		                    	case 8:
		                    		FragmentUtils.show(getActivity(), MainActivity.FRAGMENT_PRACTICAL);
		                    		break;
		                    	case 9:
				                    // Shares the app by mail. The subject and the HTML body both
				                    // come from JsonClient.getMailInfo, fetched off the main thread
				                    // by GetMailInfoTask, which opens the chooser after both calls.
				                    new GetMailInfoTask().execute(
				                    		"http://ws.mall.example/ws/fr/mailtemplate/shareapp/title",
				                    		"http://ws.mall.example/ws/fr/mailtemplate/shareapp");
		                    		break;
		                    	default:
		                    		break;
		                }
		            } 
		        });
		}
    	
    	/**
    	 * The menu comes only from resources, so there is nothing to reload here.
    	 */
    	@Override
	public void onRefresh() {

	}

    	/**
    	 * Builds the share intent of menu case 9. params[0] is the subject source and
    	 * params[1] the body source.
    	 */
    	private class GetMailInfoTask extends AsyncTask<String,Void,Void> {
		
		/**
		 * Both lookups run in order on the worker thread, subject first and then body, before the
		 * chooser is started. The body is passed through Html.fromHtml, so the mail text is styled
		 * rather than raw markup. The method returns null because the task declares no result
		 * type.
		 */
		@Override
		protected Void doInBackground(String... params) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/html");
			intent.putExtra(Intent.EXTRA_SUBJECT, JsonClient.getMailInfo(params[0],Evry2Application.getAppContext()));
 			intent.putExtra(
					Intent.EXTRA_TEXT, 
					Html.fromHtml(
						JsonClient.getMailInfo(params[1],Evry2Application.getAppContext())
					)
				);
			// Wrapping the intent in a chooser asks the user to pick a mail app each time, under a
			// fixed French title.
			startActivity(Intent.createChooser(intent,"Partager l'application par mail"));
			return null;
		}
	}
}
