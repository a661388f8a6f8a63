/*
 * Shows search results as one list of posts followed by shops, with each kind switched on or off
 * in the constructor. addPosts and addShops supply the full lists, and filtered rebuilds the
 * filtered lists that getCount, getItem and getItemViewType read, then notifies the view. An
 * enabled kind with no filtered results still takes one placeholder row, for which getItem returns
 * null. getView reuses or replaces an ItemSearchPost or ItemSearchShop to match the row type and
 * flags the first and last row of each run of one type.
 */
package fr.ralrilix.android.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import fr.ralrilix.android.objects.Post;
import fr.ralrilix.android.objects.Shop;
import fr.ralrilix.android.ui.views.ItemSearchPost;
import fr.ralrilix.android.ui.views.ItemSearchShop;

import java.util.ArrayList;

public class SearchBaseAdapter extends BaseAdapter {

	/** Differents types in listview **/
	private static final int TYPE_POST = 0;
	private static final int TYPE_SHOP = 1;

	/** Which kinds of results are shown, and the results themselves **/
	private boolean isPostEnabled = false;
	private boolean isShopEnabled = false;
	private ArrayList<Post> posts = null;
	private ArrayList<Post> postsFiltered = null;
	private ArrayList<Shop> shops = null;
	private ArrayList<Shop> shopsFiltered = null;

	public SearchBaseAdapter(Context context, boolean isPostEnabled, boolean isShopEnabled) {
		this.isPostEnabled = isPostEnabled;
		this.isShopEnabled = isShopEnabled;
	}

	public void addPosts(ArrayList<Post> posts) {
		this.posts = posts;
		// Both fields point at the same list until filtered gives the filtered field a new list,
		// so the full results stay available for later filters.
		postsFiltered = posts;
	}
	
	public void addShops(ArrayList<Shop> shops) {
		this.shops = shops;
		shopsFiltered = shops;
	}

	@Override
	public Object getItem(int position) {
		if(isPostEnabled && isShopEnabled) {
			// Posts come first: with 3 posts and 2 shops, position 3 maps to shop 0. With no
			// posts, position 0 is the post placeholder and shops start at 1, so position 2 gives
			// shop 1. A position past a non-empty post list with no shops gives the null shop
			// placeholder.
			return (postsFiltered != null && postsFiltered.size() != 0) ? ((position < postsFiltered.size()) ? postsFiltered.get(position) : ((shopsFiltered != null && shopsFiltered.size() != 0) ? shopsFiltered.get(position - postsFiltered.size()) : null)) : ((position != 0) ? ((shopsFiltered != null && shopsFiltered.size() != 0) ? shopsFiltered.get(position - 1) : null) : null);
		} else if(!isPostEnabled && isShopEnabled) {
			return ((shopsFiltered != null && shopsFiltered.size() != 0) ? shopsFiltered.get(position) : null);
		} else if(isPostEnabled && !isShopEnabled) {
			return ((postsFiltered != null && postsFiltered.size() != 0) ? postsFiltered.get(position) : null);
		}
		
		return null;
	}

	@Override
	public int getCount() {
		int size = 0;

		// an empty kind of result still takes one row
		if(isPostEnabled)
			size += ((postsFiltered != null && postsFiltered.size() != 0) ? postsFiltered.size() : 1);
		if(isShopEnabled)
			size += ((shopsFiltered != null && shopsFiltered.size() != 0) ? shopsFiltered.size() : 1);

		return size;
	}

	@Override
	public int getViewTypeCount() {
		// Both types, whichever kinds are enabled: a type must stay below the count.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
        if(isPostEnabled && isShopEnabled) {
            // Mirrors getItem: with no posts, position 0 is the post placeholder row and every
            // later row is a shop.
            return (postsFiltered != null && postsFiltered.size() != 0) ? ((position < postsFiltered.size()) ? TYPE_POST : TYPE_SHOP) : ((position != 0) ? TYPE_SHOP : TYPE_POST);
        } else if(isPostEnabled && !isShopEnabled) {
            return TYPE_POST;
        } else if(!isPostEnabled && isShopEnabled) {
            return TYPE_SHOP;
        }
        
        return TYPE_POST;
	}

	public boolean areAllItemsSelectable() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int cellType = getItemViewType(position);

		if(convertView == null) {
            if(cellType == TYPE_POST) {
				convertView = new ItemSearchPost(parent.getContext());
			} else {
                convertView = new ItemSearchShop(parent.getContext());
			}
		} else {
			// A recycled view is replaced only when its class does not match the row type; a
			// matching view is reused and configured again below.
			if((convertView instanceof ItemSearchPost && cellType == TYPE_SHOP)) {
                if(cellType == TYPE_POST) {
                    convertView = new ItemSearchPost(parent.getContext());
                } else {
                    convertView = new ItemSearchShop(parent.getContext());
                }
			} else if(convertView instanceof ItemSearchShop && cellType == TYPE_POST) {
                if(cellType == TYPE_POST) {
                    convertView = new ItemSearchPost(parent.getContext());
                } else {
                    convertView = new ItemSearchShop(parent.getContext());
                }
			}
		}

        // Placeholder rows reach configure with a null item.
        if(cellType == TYPE_POST) {
            ((ItemSearchPost) convertView).configure((Post) getItem(position), shouldShowHeader(position), shouldShowFooter(position));
        } else {
            ((ItemSearchShop) convertView).configure((Shop) getItem(position), shouldShowHeader(position), shouldShowFooter(position));
        }

		return convertView;
	}

	private boolean shouldShowHeader(int position) {
		// A row opens a group when it is first or its type differs from the row above; with 3
		// posts then shops, rows 0 and 3 get a header.
		return (position == 0 || (getItemViewType(position - 1) != getItemViewType(position)));
	}

	private boolean shouldShowFooter(int position) {
		// The last-row test comes first, so getItemViewType is never asked for the position past
		// the end.
		return position == getCount() - 1 || (getItemViewType(position + 1) != getItemViewType(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reset the list view, headers and its itemss
	 * @param context
	 */
	public void resetList(Context context) {
		// Clears all four lists without calling notifyDataSetChanged; getCount then gives one
		// placeholder row per enabled kind.
		posts = null;
		postsFiltered = null;
		shops = null;
		shopsFiltered = null;
	}

	public void filtered(int mode, String filter) {
		// New lists are built on each call, so a filter that matches nothing leaves empty lists
		// and thus placeholder rows, while a kind never added is skipped by the null checks below.
		postsFiltered = new ArrayList<Post>();
		shopsFiltered = new ArrayList<Shop>();
		
		if(posts != null) {
			for(Post post : posts) {
				if(post.search(mode, filter))
					postsFiltered.add(post);
			}
		}
		
		if(shops != null) {
			for(Shop shop : shops) {
				if(shop.search(mode, filter))
					shopsFiltered.add(shop);
			}
		}
		
		refreshList();
	}
	
	public void refreshList() {
		notifyDataSetChanged();
	}
}
