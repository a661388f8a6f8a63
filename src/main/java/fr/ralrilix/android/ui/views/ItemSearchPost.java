/*
 * A list row that inflates the post search layout into itself and fills it from a Post, or shows a
 * no-data placeholder when the post is null. The child views are looked up on the first configure
 * call and cached in fields, so the row can be configured again and again. The header and footer
 * are shown or hidden independently of the content.
 */
package fr.ralrilix.android.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import fr.ralrilix.android.R;
import fr.ralrilix.android.objects.Post;
import fr.ralrilix.android.utils.ColorUtils;

public class ItemSearchPost extends LinearLayout {
	private AQuery aq;
	private RelativeLayout item;
	private TextView footer;
	private TextView header;
	private String url;
	private TextView id;
	private TextView description;
	private TextView typeLogo;
	private ImageView logo;
	private TextView name;
	private TextView nodata;
	public ItemSearchPost(Context context) {
		super(context);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.item_search_post, this, true);
	}
	
	/**
	 * Must run after the constructor has inflated the layout, or the lookups find nothing. Both
	 * branches set the visibility of the placeholder and the item, and the null branch blanks the
	 * id text, so a reused row keeps no values from an earlier post.
	 */
	public void configure(Post post, boolean header, boolean footer) {
		if (aq == null) {
			aq = new AQuery(this);
			logo = aq.id(R.id.logo).getImageView();
			id = aq.id(R.id.idShop).getTextView();
			description = aq.id(R.id.postDesc).getTextView();
			typeLogo = aq.id(R.id.typeLogo).getTextView();
			name = aq.id(R.id.shopName).getTextView();
			// The header and footer parameters shadow these fields, so the fields are reached
			// through this.
			this.header= aq.id(R.id.header).getTextView();
			this.footer = aq.id(R.id.footer).getTextView();
			item = (RelativeLayout) aq.id(R.id.item).getView();
			nodata = aq.id(R.id.nodata).getTextView();
		}
		if (post!=null) {
			aq.id(typeLogo).background(post.getDrawableTypeId());
			url = post.getBrutLogo();
			
			// The two true flags ask AQuery to keep the loaded image in both its memory cache and
			// its file cache.
			aq.id(logo).image(url, true, true);
			aq.id(id).text(post.getId()+"");
			aq.id(description).text(post.getName());
			// When isEvryIP is true only the label text is cleared; the background drawable chosen
			// from the type id above still shows.
			if (post.isEvryIP()){
				aq.id(typeLogo).text("");
			} else {
				aq.id(typeLogo).text(post.getType());
			}
			aq.id(name).text(post.getSubtitle());
			aq.id(nodata).gone();
			aq.id(item).visible();
		} else {
			aq.id(nodata).visible();
			aq.id(item).gone();
			aq.id(id).text("");
		}
		
		// This runs for a post and for null alike, so the item's background always follows the
		// current zone, even while the item is hidden.
		item.setBackgroundResource(ColorUtils.getPromoListBackground(ColorUtils.CURRENT_ZONE));
		
		this.header.setVisibility(header?VISIBLE:GONE);
		this.footer.setVisibility(footer?VISIBLE:GONE);
		
		
	}

}
