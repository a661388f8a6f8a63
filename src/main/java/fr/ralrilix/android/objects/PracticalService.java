/*
 * Holds one practical service, built either from separate fields or from a JSON object. Its image
 * comes from one of two sources: the constructor taking an int stores a resource id and leaves
 * image null, while the one taking a String and the JSON constructor store an image address and
 * leave imageRes at -1.
 */
package fr.ralrilix.android.objects;

import fr.ralrilix.android.SplashScreen;

import org.json.JSONObject;

/**
 * Service pratique se trouvant dans le centre.
 */
public class PracticalService {

	private static final String JSON_ID = "id", JSON_TITLE = "title",
			JSON_DESCRIPTION = "description", JSON_URL = "url",
			JSON_IMAGE = "image_tmb2", JSON_POSITION = "position";

	private static final float IMAGE_WIDTH_DIP = 35f;
	private static final float IMAGE_HEIGHT_DIP = 47f;
	/**
	 * Converts the dip size to pixels, rounding to the nearest whole pixel: with mScale at 1.5, 35
	 * dip gives 52.5 + 0.5 = 53 px and 47 dip gives 71 px.
	 */
	private static final int IMAGE_WIDTH_PIX = (int) (IMAGE_WIDTH_DIP
			* SplashScreen.mScale + 0.5f);
	private static final int IMAGE_HEIGHT_PIX = (int) (IMAGE_HEIGHT_DIP
			* SplashScreen.mScale + 0.5f);
	
	private int position;
	private String id, title, description, url, image;
	private int imageRes = -1;
	
	public PracticalService(int position, String id, String title,
			String description, String url, int imageRes) {
		this.position = position;
		this.id = id;
		this.title = title;
		this.description = description;
		this.url = url;
		this.imageRes = imageRes;
	}

	public PracticalService(int position, String id, String title,
			String description, String url, String imageURL) {
		this.position = position;
		this.id = id;
		this.title = title;
		this.description = description;
		this.url = url;
		this.image = imageURL;
	}

	/**
	 * A missing key gives an empty string, or 0 for position.
	 */
	public PracticalService(JSONObject json) {

		id = json.optString(JSON_ID);
		position = json.optInt(JSON_POSITION);
		title = json.optString(JSON_TITLE);
		description = json.optString(JSON_DESCRIPTION);
		url = json.optString(JSON_URL);
		image = json.optString(JSON_IMAGE);
	}

	public int getPosition() {
		return position;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}


	public String getImage() {
		return image;
	}

	
	public int getImageRes() {
		return imageRes;
	}
}
