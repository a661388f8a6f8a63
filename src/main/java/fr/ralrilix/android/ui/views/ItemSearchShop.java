/*
 * A list row that inflates the shop search layout into itself and fills it with a Shop's logo, id
 * and name, or shows a no-data placeholder when the shop is null. Child views are looked up once,
 * on the first configure call, and reused on later calls.
 */
package fr.ralrilix.android.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import fr.ralrilix.android.R;
import fr.ralrilix.android.objects.Shop;
import fr.ralrilix.android.utils.ColorUtils;

public class ItemSearchShop extends LinearLayout {
	private AQuery aq;
	private LinearLayout item;
	private TextView footer;
	private TextView header;
	private TextView id;
	private ImageView logo;
	private TextView name;
	private TextView nodata;
	public ItemSearchShop(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_search_shop, this,
				true);
	}
	
	/**
	 * The layout must already be inflated by the constructor. Each call sets both the placeholder
	 * and the item visibility, and null blanks the id, so no stale shop data remains in a reused
	 * row.
	 */
	public void configure(Shop shop, boolean header, boolean footer) {
		if (aq == null) {
			aq = new AQuery(this);
			logo = aq.id(R.id.logo).getImageView();
			id = aq.id(R.id.idShop).getTextView();
			name = aq.id(R.id.title).getTextView();
			this.header = aq.id(R.id.header).getTextView();
			this.footer = aq.id(R.id.footer).getTextView();
			item = (LinearLayout) aq.id(R.id.item).getView();
			nodata = aq.id(R.id.nodata).getTextView();
		}
		if (shop!=null) {
			// The image is cached in memory and on file, with no target width, so it is not
			// downsampled. It falls back to a transparent drawable, uses no preset bitmap, and
			// fades in only when fetched from the network.
			aq.id(logo).image(shop.getLogo(),	true, true, 0, R.drawable.transparent, null, AQuery.FADE_IN_NETWORK);
			aq.id(id).text(String.valueOf(shop.getId()));
			aq.id(name).text(shop.getName());
			aq.id(nodata).gone();
			aq.id(item).visible();
		} else {
			aq.id(nodata).visible();
			aq.id(item).gone();
			aq.id(id).text("");
		}
		
		item.setBackgroundResource(ColorUtils.getPromoListBackground(ColorUtils.CURRENT_ZONE));
		
		this.header.setVisibility(header?VISIBLE:GONE);
		this.footer.setVisibility(footer?VISIBLE:GONE);
		
	}
	
}
