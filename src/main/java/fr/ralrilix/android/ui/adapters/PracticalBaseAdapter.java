/*
 * Binds practical services to rows with the view-holder pattern: a new row stores its views in a
 * ViewHolder set as its tag, and a recycled row takes them back from that tag, so the view lookups
 * happen once per row view. refreshList points the adapter at SplashScreen's static list and
 * redraws.
 */
package fr.ralrilix.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import fr.ralrilix.android.R;
import fr.ralrilix.android.SplashScreen;
import fr.ralrilix.android.objects.PracticalService;

import java.util.ArrayList;

/**
 * Rows of the practical services: image, title and the service id in a hidden text.
 */
public class PracticalBaseAdapter extends BaseAdapter {

	/** Holds the views of a row; the row's tag */
	public static class ViewHolder {
		public TextView id;
		public TextView title;
		public ImageView image;
		/**
		 * Copy of the bound title, overwritten each time the row is reused for another service.
		 */
		public String titleString;
	}

	private ArrayList<PracticalService> mList;
	private LayoutInflater mInflater;
	private AQuery aq;

	/**
	 * The list view is not kept.
	 */
	public PracticalBaseAdapter(Context context, ArrayList<PracticalService> pList, ListView listView) {
		mList = pList;
		mInflater = LayoutInflater.from(context);
		aq = new AQuery(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The parent is passed with attachToRoot false so the row gets layout params from it
			// while the adapter view does the adding.
			convertView = mInflater.inflate(R.layout.practical_item_list, parent, false);
			holder = new ViewHolder();
			holder.id = (TextView) convertView.findViewById(R.id.id);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.image = (ImageView) convertView.findViewById(R.id.logo);
			convertView.setTag(holder);
		} else {
			// Rows are only built in the branch above, so a recycled view here always carries a
			// ViewHolder tag.
			holder = (ViewHolder) convertView.getTag();
		}
		PracticalService service = mList.get(position);
		holder.id.setText(service.getId());
		holder.title.setText(service.getTitle());
		holder.titleString = service.getTitle();
		// Bundled services carry a drawable, the server's ones an image URL.
		if (service.getImageRes() != -1) {
			// -1 is the value meaning no bundled drawable; anything else is used as a resource id.
			aq.id(holder.image).image(service.getImageRes());
		} else {
			aq.id(holder.image).image(service.getImage(), true, true);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void refreshList() {
		mList = SplashScreen.practicalServicesList;
		notifyDataSetChanged();
	}
}
