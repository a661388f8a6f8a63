/*
 * Binds a list of ShopCategory rows to an AdapterView, inflating the row layout only when no view
 * is recycled and caching its child views in a ViewHolder stored as the view's tag. getView fills
 * id, title and logo from the category at the position. The zone-based background and arrow are
 * applied only when a row is first inflated. refreshList swaps the backing list for one of the
 * static lists held by SplashScreen and notifies observers, so later calls to add and getView act
 * on whichever list was last selected.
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
import fr.ralrilix.android.objects.ShopCategory;
import fr.ralrilix.android.utils.ColorUtils;

import java.util.ArrayList;

/**
 * Special Adapter for listView used in categories menus
 */
public class CategoriesBaseAdapter extends BaseAdapter {

    /** ids for listMode attribute */
    public static final int MODE_CATEGORY = 0;
    /**
     * Each mode selects the SplashScreen list that refreshList points the adapter at; any other
     * value leaves the current list in place.
     */
    public static final int MODE_CHILDREN_CATEGORY = 1;
    public static final int MODE_POST_CATEGORY = 2;
    public static final int MODE_POST_CATEGORY_VIP = 3;

    /** Holds the views of an item in the categories list */
    public static class ViewHolder {
        public TextView id;
        public TextView title;
        /**
         * Holds the last bound title as a plain String, refreshed on every getView.
         */
        public String titleString;
        public ImageView logo;
        public ImageView arrow;
    }

    /** List of all categories to show */
    private ArrayList<ShopCategory> mList;
    /** An interface to throw views in xml template */
    private LayoutInflater mInflater;
    /** To handle all views */
    private AQuery aq;
    /** id ressource of item list*/
    private int mRessourceItem;

    public CategoriesBaseAdapter(Context context, ArrayList<ShopCategory> pList) {
        // Uses the standard category row layout, the only layout that gets the zone background in
        // getView.
        this(context, pList, R.layout.categories_item_list);
    }

    public CategoriesBaseAdapter(Context context, ArrayList<ShopCategory> pList, int idRessourceItem) {
        // The list is kept by reference, so add writes straight into the caller's list.
        mList = pList;
        mInflater = LayoutInflater.from(context);
        aq = new AQuery(context);
        mRessourceItem = idRessourceItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(mRessourceItem, parent, false);
            holder = new ViewHolder();
            holder.id = (TextView) convertView.findViewById(R.id.idCategory);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.logo = (ImageView) convertView.findViewById(R.id.logo);
            holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);

            // Change Background of item
            if(mRessourceItem == R.layout.categories_item_list)
                convertView.setBackgroundResource(ColorUtils.getCategoryListBackground(ColorUtils.CURRENT_ZONE));
            // The arrow and logo are null-checked because the layout given to the constructor may
            // lack them; id and title are not, so every layout must contain those two views.
            if (holder.arrow != null)
                holder.arrow.setImageResource(ColorUtils.getArrow(ColorUtils.CURRENT_ZONE));

            // The holder is stored as the tag so a recycled row skips the findViewById lookups; a
            // recycled row keeps the background and arrow chosen when it was inflated.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ShopCategory shop = mList.get(position);

        String url = shop.getImage();

        // The two true flags turn on AQuery's memory and file caching for the image load.
        if (holder.logo != null)
            aq.id(holder.logo).image(url, true, true);

        holder.id.setText(String.valueOf(shop.getId()));
        holder.title.setText(shop.getTitle());
        holder.title.setTextColor(holder.title.getResources().getColor(android.R.color.black));
        holder.titleString = shop.getTitle();

        return convertView;
    }

    /**
     * Return The number of item to show
     */
    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Return the category at the given position
     */
    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id does not follow its category across refreshList.
        return position;
    }

    public void add(ShopCategory shopCategory) {
        mList.add(shopCategory);
    }

    public void refreshList(int mode) {
        if(mode == MODE_CATEGORY) {
            mList = SplashScreen.categoryShopList;
        } else if(mode == MODE_CHILDREN_CATEGORY) {
            mList = SplashScreen.childrenCategoryList;
        } else if(mode == MODE_POST_CATEGORY) {
            mList = SplashScreen.promoCategoryList;
        } else if(mode == MODE_POST_CATEGORY_VIP) {
            mList = SplashScreen.promoCategoryListVIP;
        }

        // Observers are notified even when the mode matched no branch and the list is unchanged.
        notifyDataSetChanged();
    }
}
