/*
 * Binds a list of Post rows to an AdapterView using the layout given at construction, with the row
 * views cached in a ViewHolder on each view's tag. Each bind fills id, description, subtitle, type
 * badge and logo from the post and reapplies the zone-based background, so recycled rows follow
 * the current zone. The two refreshList overloads point the adapter at a list held or built by
 * SplashScreen and notify observers.
 */
package fr.ralrilix.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import fr.ralrilix.android.R;
import fr.ralrilix.android.SplashScreen;
import fr.ralrilix.android.objects.Post;
import fr.ralrilix.android.utils.ColorUtils;

import java.util.ArrayList;

/**
 * Adapter to shopping list view
 */
public class ShoppingBaseAdapter extends BaseAdapter {

	/** ids for listMode attribute */
	public static final int MODE_POST = 0;
	/**
	 * refreshList(int) handles MODE_POST, MODE_ALL_NEWS and MODE_FAVORIS; MODE_SHOP_NEWS and
	 * MODE_CATEGORY_NEWS go through the two-argument overload.
	 */
	public static final int MODE_SHOP_NEWS = 1;
	public static final int MODE_ALL_NEWS = 2;
	public static final int MODE_CATEGORY_NEWS = 3;
	public static final int MODE_FAVORIS = 4;

	/** Holds the views of an item in the shopping list */
	static class ViewHolder {
		TextView id;
		TextView descrip;
		ImageView logo;
		TextView typeLogo;
		TextView name;
	}

	/** List of all Posts to show */
	private ArrayList<Post> mList;
	/** Optimisations */
	private LayoutInflater mInflater;
	/**
	 * post and url only carry values within one getView call and are overwritten on every bind.
	 */
	private Post post;
	private String url;
	private AQuery aq;
	private int mLayoutRes;

	public ShoppingBaseAdapter(Context context, ArrayList<Post> pList, int layoutRes) {
		aq = new AQuery(context);
		mList = pList;
		mInflater = LayoutInflater.from(context);
		mLayoutRes = layoutRes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutRes, parent, false);
			holder = new ViewHolder();
			// No view lookup is null-checked, so the layout must contain all five ids.
			holder.id = (TextView) convertView.findViewById(R.id.idShop);
			holder.name = (TextView) convertView.findViewById(R.id.shopName);
			holder.descrip = (TextView) convertView.findViewById(R.id.postDesc);
			holder.logo = (ImageView) convertView.findViewById(R.id.logo);
			holder.typeLogo = (TextView) convertView.findViewById(R.id.typeLogo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		post = mList.get(position);

		// The badge drawable is set on every bind, so a recycled row does not keep the previous
		// post's badge.
		holder.typeLogo.setBackgroundResource(post.getDrawableTypeId());

		url = post.getBrutLogo();

		aq.id(holder.logo).image(url, true, true);

		holder.id.setText(post.getId() + "");
		holder.descrip.setText(post.getName());

		// Si l'offre est valable à l'EvryIP
		if (post.isEvryIP())
			holder.typeLogo.setText("");
		else
			holder.typeLogo.setText(post.getType());

		holder.name.setText(post.getSubtitle());

		// Set Background of item
		convertView.setBackgroundResource(ColorUtils.getPromoListBackground(ColorUtils.CURRENT_ZONE));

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

	public void refreshList(int mode) {
		if (mode == MODE_POST) {
			mList = SplashScreen.promoList;
		} else if (mode == MODE_ALL_NEWS) {
			mList = SplashScreen.newsEventsList;
		} else if (mode == MODE_FAVORIS) {
			mList = SplashScreen.favoritesList;
		}
		notifyDataSetChanged();
	}

	/**
	 * idShop is passed to getPosts for MODE_SHOP_NEWS and to getPostsByCategory for
	 * MODE_CATEGORY_NEWS; other modes keep the current list but still notify.
	 */
	public void refreshList(int mode, int idShop) {
		if (mode == MODE_SHOP_NEWS) {
			mList = SplashScreen.getPosts(idShop);
		} else if (mode == MODE_CATEGORY_NEWS) {
			mList = SplashScreen.getPostsByCategory(idShop);
		}
		notifyDataSetChanged();
	}
}
