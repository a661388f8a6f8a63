/*
 * Maps a section code (SHOPPING to PROGRESS, 0 to 5) to the drawable resource id for that
 * section's header, list items, arrow, category list, search box and back button. Each getter
 * starts from a default drawable, and a switch replaces it only for sections that have their own
 * asset. Any other code, negatives included, falls back to the default.
 */
package fr.ralrilix.android.utils;

import fr.ralrilix.android.R;

public class ColorUtils {

	public static final int SHOPPING = 0;
	public static final int FAVORITE = 1;
	public static final int CENTER = 2;
	public static final int CONVENIENT = 3;
	public static final int CLUB = 4;
	public static final int PROGRESS = 5;

	/**
	 * Public, mutable and static, so it is shared across the process; it starts at SHOPPING, and
	 * none of the getters here read or write it.
	 */
	public static int CURRENT_ZONE = SHOPPING;

	/**
	 * PROGRESS falls into default, which changes nothing, so it still returns the construction
	 * header.
	 */
	public static int getHeaderBackground(final int section) {
		int id = R.drawable.bg_header_shopping_full;
		switch (section) {
		case FAVORITE:
			id = R.drawable.bg_header_favorite_full;
			break;
		case CENTER:
			id = R.drawable.bg_header_center_full;
			break;
		case CONVENIENT:
			id = R.drawable.bg_header_convenient_full;
			break;
		case CLUB:
			id = R.drawable.bg_header_vip_full;
			break;
		case PROGRESS:
			id = R.drawable.bg_header_construction_full;
		default:
			break;
		}
		return id;
	}

	/**
	 * PROGRESS has no case here, so it gets the shopping item background, as unknown codes do.
	 */
	public static int getPromoListBackground(final int section) {
		int id = R.drawable.shopping_item_background;
		switch (section) {
		case FAVORITE:
			id = R.drawable.favorite_item_background;
			break;
		case CENTER:
			id = R.drawable.center_item_background;
			break;
		case CONVENIENT:
			id = R.drawable.convenient_item_background;
			break;
		case CLUB:
			id = R.drawable.club_item_background;
			break;
		default:
			break;
		}
		return id;
	}

	/**
	 * FAVORITE has no case, so it gets the same shopping arrow as SHOPPING.
	 */
	public static int getArrow(final int section) {
		int id = R.drawable.shopping_arrow;
		switch (section) {
		case CENTER:
			id = R.drawable.center_arrow;
			break;
		case CONVENIENT:
			id = R.drawable.convenient_arrow;
			break;
		case CLUB:
			id = R.drawable.club_arrow;
			break;
		case PROGRESS:
			id = R.drawable.construction_arrow;
		default:
			break;
		}
		return id;
	}

	/**
	 * Only CENTER and CLUB get their own drawable; every other code, SHOPPING included, gets
	 * list_item_background.
	 */
	public static int getCategoryListBackground(final int section) {
		int id = R.drawable.list_item_background;
		switch (section) {
		case CENTER:
			id = R.drawable.center_background;
			break;
		case CLUB:
			id = R.drawable.club_background;
		default:
			break;
		}

		return id;
	}
	
	/**
	 * PROGRESS has no case here and gets the shopping search background.
	 */
	public static int getSearchBackground(final int section) {
		int id = R.drawable.shopping_search_background;
		switch (section) {
		case FAVORITE:
			id = R.drawable.favorite_search_background;
			break;
		case CENTER:
			id = R.drawable.center_search_background;
			break;
		case CONVENIENT:
			id = R.drawable.convenient_search_background;
			break;
		case CLUB:
			id = R.drawable.vip_search_background;
			break;
		default:
			break;
		}
		return id;
	}
	
	/**
	 * Like getHeaderBackground, this has a case for every section from FAVORITE to PROGRESS.
	 */
	public static int getBackBackground(final int section) {
		int id = R.drawable.shopping_back_background;
		switch(section) {
			case FAVORITE:
				id = R.drawable.favorite_back_background;
				break;
			case CENTER:
				id = R.drawable.center_back_background;
				break;
			case CONVENIENT:
				id = R.drawable.convenient_back_background;
				break;
			case CLUB:
				id = R.drawable.vip_back_background;
				break;
			case PROGRESS:
				id = R.drawable.progress_back_background;
				break;
			default:
				break;
		}
		return id;
	}
}
