/*
 * Fixed menu rows built from two parallel arrays, an icon resource and a title per index, in a row
 * layout chosen by the caller that must contain logo and title views.
 */
package fr.ralrilix.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ralrilix.android.R;

/**
 * Adapter for the fixed menus: one row per item, with the icon of the same index.
 */
public class StaticBaseAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private int mLayoutRes;
	private int[] mIcons;
	private String[] mItems;

	/**
	 * icons must be at least as long as items: the row count comes from items alone and each row
	 * reads the icon at the same index.
	 */
	public StaticBaseAdapter(Context context, int layoutRes, int[] icons, String[] items) {
		mInflater = LayoutInflater.from(context);
		mLayoutRes = layoutRes;
		mIcons = icons;
		mItems = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutRes, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.logo)).setImageResource(mIcons[position]);
		((TextView) convertView.findViewById(R.id.title)).setText(mItems[position]);
		return convertView;
	}

	@Override
	public int getCount() {
		return mItems.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row's title string.
		return mItems[position];
	}

	/**
	 * The menus switch on the row id, which is the position.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
}
