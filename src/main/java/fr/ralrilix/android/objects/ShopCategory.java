/*
 * Holds one category's id, title, image, position and post and shop counts, built either from
 * explicit values or from a JSON object read with the key constants at the end. Identity rests on
 * id alone: equals and hashCode both use it, so two instances with the same id but different
 * titles compare equal and share a hash bucket.
 */
package fr.ralrilix.android.objects;

import org.json.JSONObject;

/**
 * This class represents a shop category
 *
 */
public class ShopCategory {
    private int    id;
    private String title;
    private String image;
    private int    position;
    private int    postNb;
    private int    shopNb;


    public ShopCategory(int id, String title, String image, int position,
    						int postNb, int shopNb) {
        this.id			= id;
        this.title		= title;
        this.image		= image;
        this.position	= position;
        this.postNb		= postNb;
        this.shopNb		= shopNb;
    }

    /**
     * The opt getters do not throw on a missing key: an absent number becomes 0 and an absent
     * string becomes the empty string, so a category without "id" gets id 0.
     */
    public ShopCategory(JSONObject json) {
        id			= json.optInt(JSON_ID);
        title		= json.optString(JSON_TITLE);
        image		= json.optString(JSON_IMAGE);
        position	= json.optInt(JSON_POSITION);
        postNb		= json.optInt(JSON_NB_POSTS);
        shopNb		= json.optInt(JSON_NB_SHOPS);
    }

    public int getId()		 { return id; }
    public String getTitle() { return title; }
    public String getImage() { return image; }
    public int getPosition() { return position; }
    public int getPostNb()	 { return postNb; }
    public int getShopNb()	 { return shopNb; }

    @Override
    public String toString() {
        return "ShopCategory : " + title;
    }

    @Override
	public boolean equals(Object obj) {
    	// Because this is an instanceof test, a subclass instance with the same id also counts as
    	// equal.
    	if (obj instanceof ShopCategory) {
    		ShopCategory other = (ShopCategory) obj;
			return other.getId() == this.getId();
		}
    	return false;
	}

    @Override
    public int hashCode() {
        return id;
    }

    private static final String JSON_ID  		= "id";
    private static final String JSON_TITLE 		= "title";
    private static final String JSON_IMAGE 		= "image";
    private static final String JSON_POSITION	= "position";
    private static final String JSON_NB_POSTS 	= "post_nb";
    private static final String JSON_NB_SHOPS   = "shop_nb";

}
