/*
 * Binds the centre's services to rows, inflating a row only when none is recycled and rebinding
 * image, name and description each time; refreshList swaps in SplashScreen's static services list
 * by reference and redraws.
 */
package fr.ralrilix.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;

import fr.ralrilix.android.R;
import fr.ralrilix.android.SplashScreen;
import fr.ralrilix.android.objects.Service;

import java.util.ArrayList;

/**
 * Rows of the centre's services: image, name and description.
 */
public class ServicesBaseAdapter extends BaseAdapter {

	private ArrayList<Service> mList;
	private LayoutInflater mInflater;
	private AQuery aq;

	public ServicesBaseAdapter(Context context, ArrayList<Service> pList) {
		mList = pList;
		mInflater = LayoutInflater.from(context);
		aq = new AQuery(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.service_item_list, parent, false);
		}
		Service service = mList.get(position);
		// The image is fetched by URL with memory and file caching, so rows scrolled back into
		// view reuse it.
		aq.id(convertView.findViewById(R.id.logo)).image(service.getImage(), true, true);
		((TextView) convertView.findViewById(R.id.title)).setText(service.getName());
		((TextView) convertView.findViewById(R.id.descrip)).setText(service.getDescription());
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
		// The position serves as row id, so ids do not follow a service across refreshList.
		return position;
	}

	public void refreshList() {
		// The list is shared with SplashScreen, not copied.
		mList = SplashScreen.servicesList;
		notifyDataSetChanged();
	}
}
