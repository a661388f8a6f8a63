/*
 * Binds a list of shops to rows, reusing recycled row views, and can swap its list for one of
 * SplashScreen's static lists or a category subset, telling the list view to redraw each time. The
 * adapter keeps a reference to the list it is given, not a copy, so changes to that list show on
 * the next redraw.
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
import fr.ralrilix.android.objects.Shop;

import java.util.ArrayList;

/**
 * Shop rows with their logo, name and a hidden idShop text.
 */
public class ImageBaseAdapter extends BaseAdapter {

	/** ids for refreshList's mode */
	public static final int MODE_ALL_SHOPS = 0;
	public static final int MODE_CHILDREN_SHOPS = 1;
	public static final int MODE_RESTAURANTS = 2;

	private ArrayList<Shop> mList;
	private LayoutInflater mInflater;
	private AQuery aq;

	public ImageBaseAdapter(Context context, ArrayList<Shop> pList) {
		mList = pList;
		mInflater = LayoutInflater.from(context);
		aq = new AQuery(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when none is recycled; every field is rebound below either
			// way, so a reused row never keeps the previous shop.
			convertView = mInflater.inflate(R.layout.shop_item_list, parent, false);
		}
		Shop shop = mList.get(position);
		aq.id(convertView.findViewById(R.id.logo)).image(shop.getLogo(), true, true);
		((TextView) convertView.findViewById(R.id.shopName)).setText(shop.getName());
		((TextView) convertView.findViewById(R.id.idShop)).setText(String.valueOf(shop.getId()));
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
		// The row id is the position, not the shop id; the hidden idShop text carries the shop id.
		return position;
	}

	/**
	 * Points the adapter at the SplashScreen list of the mode.
	 */
	public void refreshList(int mode) {
		// An unknown mode keeps the current list but still notifies the list view.
		if (mode == MODE_ALL_SHOPS) {
			mList = SplashScreen.shopList;
		} else if (mode == MODE_CHILDREN_SHOPS) {
			mList = SplashScreen.childrenShopList;
		} else if (mode == MODE_RESTAURANTS) {
			mList = SplashScreen.restaurantsList;
		}
		notifyDataSetChanged();
	}

	/**
	 * The shops of one category, children's shops only in MODE_CHILDREN_SHOPS.
	 */
	public void refreshList(int mode, int categoryId) {
		mList = SplashScreen.getShopsByCategory(categoryId, mode == MODE_CHILDREN_SHOPS);
		notifyDataSetChanged();
	}
}
