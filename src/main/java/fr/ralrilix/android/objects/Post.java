package fr.ralrilix.android.objects;

import android.text.TextUtils;

import fr.ralrilix.android.R;
import fr.ralrilix.android.SplashScreen;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Poste contenant toutes les informations sur un évenement, promo, ... du
 * centre.
 */
public class Post {

	private static final String JSON_ID = "id";
	private static final String JSON_TYPE_ID = "type_id";
	private static final String JSON_TYPE = "type";
	private static final String JSON_NAME = "name";
	private static final String JSON_SUBTITLE = "subtitle";
	private static final String JSON_DESCRIPTION = "description";
	private static final String JSON_IMAGE = "image_tmb";
	private static final String JSON_LOGO = "logo_tmb";
	private static final String JSON_STATUS = "status";
	private static final String JSON_PRIORITY = "priority";
	private static final String JSON_START_PUB_DATE = "startpubdate";
	private static final String JSON_END_PUB_DATE = "endpubdate";
	private static final String JSON_START_VAL_DATE = "startvaldate";
	private static final String JSON_END_VAL_DATE = "endvaldate";
	private static final String JSON_EXPIRATION_DATE = "expirationdate";
	private static final String JSON_VALIDITY = "validity";
	private static final String JSON_IS_NEW = "isNew";
	private static final String JSON_IS_FAVORI = "isFavorite";
	private static final String JSON_IS_DELETED = "isDeleted";
	private static final String JSON_ON_SALE = "onSale";
	private static final String JSON_IS_EVRY_IP = "is_evryip";
	private static final String JSON_IS_CONTEST = "is_contest";
	private static final String JSON_IS_NEW_SHOP = "is_new_shop";
	private static final String JSON_BARCODE = "barcode";
	private static final String JSON_BARCODE_URL = "barcode_url";
	private static final String JSON_URL = "url";
	private static final String JSON_SHOPS = "shops";
	private static final String JSON_CATEGORIES = "categories";

	private static final int IMAGE_WIDTH_DIP = 140;
	private static final int IMAGE_HEIGHT_DIP = 105;
	/**
	 * Dip to pixels, rounded. At mScale 1.5, 140 dip gives (int)(210 + 0.5) = 210 px and 105 dip
	 * gives (int)(157.5 + 0.5) = 158 px. These are computed once when the class loads, so
	 * SplashScreen.mScale must hold its value before Post is first touched.
	 */
	private static final int IMAGE_WIDTH_PIX = (int) (IMAGE_WIDTH_DIP * SplashScreen.mScale + 0.5f);
	private static final int IMAGE_HEIGHT_PIX = (int) (IMAGE_HEIGHT_DIP * SplashScreen.mScale + 0.5f);

	private static final int LOGO_WIDTH_DIP = 158;
	private static final int LOGO_HEIGHT_DIP = 70;
	/**
	 * Same rounding for the logo sizes. At mScale 2, 158 x 70 dip gives 316 x 140 px, and the
	 * small 79 x 35 dip gives 158 x 70 px.
	 */
	private static final int LOGO_WIDTH_PIX = (int) (LOGO_WIDTH_DIP * SplashScreen.mScale + 0.5f);
	private static final int LOGO_HEIGHT_PIX = (int) (LOGO_HEIGHT_DIP * SplashScreen.mScale + 0.5f);

	private static final int LOGO_MEDIUM_WIDTH_DIP = 140;
	private static final int LOGO_MEDIUM_HEIGHT_DIP = 63;
	private static final int LOGO_MEDIUM_WIDTH_PIX = (int) (LOGO_MEDIUM_WIDTH_DIP * SplashScreen.mScale + 0.5f);
	private static final int LOGO_MEDIUM_HEIGHT_PIX = (int) (LOGO_MEDIUM_HEIGHT_DIP * SplashScreen.mScale + 0.5f);

	private static final int LOGO_SMALL_WIDTH_DIP = 79;
	private static final int LOGO_SMALL_HEIGHT_DIP = 35;
	private static final int LOGO_SMALL_WIDTH_PIX = (int) (LOGO_SMALL_WIDTH_DIP * SplashScreen.mScale + 0.5f);
	private static final int LOGO_SMALL_HEIGHT_PIX = (int) (LOGO_SMALL_HEIGHT_DIP * SplashScreen.mScale + 0.5f);

	private int id;
	private int typeId;
	private String type;
	private String name, subtitle, description, image, logo;
	private int status;
	private String priority;
	private String startpubdate, endpubdate;
	private String startvaldate, endvaldate, expirationdate, validity;
	private boolean isNew, isFavoris, isDeleted, onSale, isEvryIP, isContest,
			isNewShop;
	private String barcode, barcodeURL, url;
	private int[] shops;
	private int[] categories;

	/**
	 * Field-by-field constructor. Strings are stored as given, so null values here reach getImage,
	 * getBrutLogo and search.
	 */
	public Post(final int id, final int typeId, final String type,
			final String title, final String subtitle,
			final String description, final String imageURL,
			final String logoURL, final int status, final String priority,
			final String startPubDate, final String endPubDate,
			final String startvaldate, final String endvaldate,
			final String expirationDate, final String validity,
			final String isNew, final String isFavorite,
			final String isDeleted, final String onSale, final String isEvryIP,
			final String isContest, final String isNewShop,
			final String barcode, final String barcodeUrl, final String url,
			final int[] shops, final int[] categories) {

		this.id = id;
		this.typeId = typeId;
		this.type = type;
		name = title;
		this.subtitle = subtitle;
		this.description = description;
		image = imageURL;
		logo = logoURL;
		this.status = status;
		this.priority = priority;
		this.validity = validity;
		startpubdate = startPubDate;
		endpubdate = endPubDate;
		this.startvaldate = startvaldate;
		this.endvaldate = endvaldate;
		this.expirationdate = expirationDate;
		// Flags arrive as text: null, empty or "0" means false, and any other text, such as "1" or
		// "2", means true.
		this.isNew = !TextUtils.isEmpty(isNew) && !isNew.equals("0");
		isFavoris = !TextUtils.isEmpty(isFavorite)
				&& !isFavorite.equals("0");
		this.isDeleted = !TextUtils.isEmpty(isDeleted)
				&& !isDeleted.equals("0");
		this.onSale = !TextUtils.isEmpty(onSale) && !onSale.equals("0");
		this.isEvryIP = !TextUtils.isEmpty(isEvryIP)
				&& !isEvryIP.equals("0");
		this.isContest = !TextUtils.isEmpty(isContest)
				&& !isContest.equals("0");
		this.isNewShop = !TextUtils.isEmpty(isNewShop)
				&& !isNewShop.equals("0");
		this.barcode = barcode;
		barcodeURL = barcodeUrl;
		this.url = url;
		this.shops = shops;
		this.categories = categories;
	}

	/**
	 * Missing keys give 0 for ints and "" for strings, so the string getters and search never meet
	 * null from this constructor. shops and categories stay null when their key is absent or not
	 * an array.
	 */
	public Post(final JSONObject json) {

		id = json.optInt(JSON_ID);
		typeId = json.optInt(JSON_TYPE_ID);
		type = json.optString(JSON_TYPE);
		name = json.optString(JSON_NAME);
		subtitle = json.optString(JSON_SUBTITLE);
		description = json.optString(JSON_DESCRIPTION);
		image = json.optString(JSON_IMAGE);
		logo = json.optString(JSON_LOGO);
		status = json.optInt(JSON_STATUS);
		priority = json.optString(JSON_PRIORITY);
		validity = json.optString(JSON_VALIDITY);
		startpubdate = json.optString(JSON_START_PUB_DATE);
		endpubdate = json.optString(JSON_END_PUB_DATE);
		startvaldate = json.optString(JSON_START_VAL_DATE);
		endvaldate = json.optString(JSON_END_VAL_DATE);
		expirationdate = json.optString(JSON_EXPIRATION_DATE);
		// Only a value reading as 1 counts as true, so 2 gives false here while the string
		// constructor would treat "2" as true.
		isNew = json.optInt(JSON_IS_NEW) == 1;
		isFavoris = json.optInt(JSON_IS_FAVORI) == 1;
		isDeleted = json.optInt(JSON_IS_DELETED) == 1;
		onSale = json.optInt(JSON_ON_SALE) == 1;
		isEvryIP = json.optInt(JSON_IS_EVRY_IP) == 1;
		isContest = json.optInt(JSON_IS_CONTEST) == 1;
		isNewShop = json.optInt(JSON_IS_NEW_SHOP) == 1;
		barcode = json.optString(JSON_BARCODE);
		barcodeURL = json.optString(JSON_BARCODE_URL);
		url = json.optString(JSON_URL);

		final JSONArray jsonShops = json.optJSONArray(JSON_SHOPS);
		if (jsonShops != null) {
			shops = new int[jsonShops.length()];
			for (int i = 0; i < jsonShops.length(); i++) {
				// An entry that is not a number becomes 0 instead of failing the parse.
				shops[i] = jsonShops.optInt(i);
			}
		}
		final JSONArray jsonCategories = json.optJSONArray(JSON_CATEGORIES);
		if (jsonCategories != null) {
			categories = new int[jsonCategories.length()];
			for (int i = 0; i < jsonCategories.length(); i++) {
				categories[i] = jsonCategories.optInt(i);
			}
		}

	}

	/**
	 * Retourne l'image correspondant au type du post afin de savoir à quoi il sert.
	 * @return
	 */
	public int getDrawableTypeId() {

		int typeDrawableId;

		/*
		 * type_id : 1-Promo, 3-Evénement, 4-Evénement du centre ;
		 * is_evryip : vip
		 */
		if (isOnSale()) {
			typeDrawableId = R.drawable.type_solde;
		} else {
			if (isEvryIP) {
				typeDrawableId = R.drawable.type_vip;

			} else {
				switch (typeId) {
					case 1:
						typeDrawableId = R.drawable.type_promo;
						break;
					case 3:
						typeDrawableId = R.drawable.type_evenement;
						break;
					case 4:
						typeDrawableId = R.drawable.type_evenement_centre;
						break;
					case 5:
						typeDrawableId = R.drawable.type_solde;
						break;

					default:
						typeDrawableId = R.drawable.type_promo;
				}
			}

		}

		return typeDrawableId;
	}

	/**
	 * Retourne l'identifiant
	 * 
	 * @return
	 */
	public int getId() {
		return id;
	}

	public int getTypeId() {
		return typeId;
	}

	/**
	 * Si l'on vit en solde, le type est mis à Soldes pour avoir un rendu plus
	 * visuelle
	 * 
	 * @return
	 */
	public String getType() {
		// Follows the same rule as the icon: onSale overrides the server type.
		return isOnSale() ? "Soldes" : type;
	}

	/**
	 * Retourne le nom du poste
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * Retourne le sous-titre du poste
	 * 
	 * @return
	 */
	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * Retourne la description du post
	 * 
	 * @return
	 */
	public String getDescription() {
		return description;
	}


	/**
	 * Retourne l'image
	 * 
	 * @return
	 */
	public String getImage() {
		return (image.startsWith("http") ? image : "http://mall.example"
				+ image);
	}

	/**
	 * Revoie l'adresse brut du logo. Ce dernier n'est pas forcément sur le
	 * serveur du centre.
	 * 
	 * @return
	 */
	public String getBrutLogo() {
		// Same rule as getImage. A logo that already holds an absolute URL on another host passes
		// through untouched.
		return (logo.startsWith("http") ? logo : "http://mall.example"
				+ logo);
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Retourne la priorité de l'affichage.
	 * 
	 * @return
	 */
	public String getPriority() {
		return priority;
	}

	/**
	 * Retourne la date de début de publication.
	 * 
	 * @return
	 */
	public String getStartpubdate() {
		return startpubdate;
	}

	/**
	 * Retourne la date de fin de publication.
	 * 
	 * @return
	 */
	public String getEndpubdate() {
		return endpubdate;
	}

	/**
	 * Retourn la date de début de validité.
	 * 
	 * @return
	 */
	public String getStartvaldate() {
		return startvaldate;
	}

	/**
	 * Retourne la date de fin de validité.
	 * 
	 * @return
	 */
	public String getEndvaldate() {
		return endvaldate;
	}

	/**
	 * Retourne la date d'expiration de l'offre.
	 * 
	 * @return
	 */
	public String getExpirationdate() {
		return expirationdate;
	}

	/**
	 * Retourne la durée de validité.
	 * 
	 * @return
	 */
	public String getValidity() {
		return validity;
	}

	/**
	 * Retourne si l'affiche a été publié récemment ou non.
	 * 
	 * @return
	 */
	public boolean isNew() {
		return isNew;
	}

	/**
	 * Retourn si l'offre est dans les favoris ou non.
	 * 
	 * @return
	 */
	public boolean isFavoris() {
		return isFavoris;
	}

	/**
	 * Retourne si l'offre a été supprimée ou non.
	 * 
	 * @return
	 */
	public boolean isDeleted() {
		return isDeleted;
	}

	/**
	 * Retourne si le post est de type Solde ou non.
	 * 
	 * @return
	 */
	public boolean isOnSale() {
		return onSale;
	}

	/**
	 * Retourne si l'offre est de type VIP ou non.
	 * 
	 * @return
	 */
	public boolean isEvryIP() {
		return isEvryIP;
	}

	/**
	 * Retourne si l'offre propose ou non de gagner un concour.
	 * 
	 * @return
	 */
	public boolean isContest() {
		return isContest;
	}

	/**
	 * Retourne si une boutique est nouvellement installée dans le centre ou
	 * non.
	 * 
	 * @return
	 */
	public boolean isNewShop() {
		return isNewShop;
	}

	/**
	 * Retourne le code barre.
	 * 
	 * @return
	 */
	public String getBarcode() {
		return barcode;
	}

	/**
	 * Retourne le code barre sous forme d'URL.
	 * 
	 * @return
	 */
	public String getBarcodeURL() {
		return barcodeURL;
	}

	/**
	 * Retourne l'url du poste.
	 * 
	 * @return
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Retourne l'id des shops concernées par ce post.
	 * 
	 * @return
	 */
	public int[] getShops() {
		return shops;
	}

	/**
	 * Retourne l'id des categories associées à l'offre.
	 * 
	 * @return
	 */
	public int[] getCategories() {
		return categories;
	}

	/**
	 * Définit le lien vers les favoris ou non.
	 * 
	 * @param isFavoris
	 */
	public void setIsFavoris(final boolean isFavoris) {
		// The only setter, so the favourite state can change after loading while every other field
		// stays fixed.
		this.isFavoris = isFavoris;
	}

@Override
	public String toString() {

		return "Post : " + subtitle + " - " + name;
	}

	/**
	 * Deux offres sont égales si elles possèdent le même ID.
	 */
	@Override
	public boolean equals(Object o) {
		// Identity is the id alone; every other field is ignored.
		if(o instanceof Post) {
			final Post p = (Post)o;
			return p.getId() == getId();
		}		
		return false;
	}

	/**
	 * Equal posts share their id, so they share their hash.
	 */
	@Override
	public int hashCode() {
		return getId();
	}

	/**
	 * Only the fields are lowercased, with the default locale. search is compared as given, so it
	 * must already be lowercase to match anything. A null or empty search matches every post.
	 * Throws if name, description or subtitle is null.
	 */
	public boolean search(final int mode, final String search) {
		return TextUtils.isEmpty(search)
				|| name.toLowerCase(Locale.getDefault()).contains(search)
				|| description.toLowerCase(Locale.getDefault()).contains(search)
				|| subtitle.toLowerCase(Locale.getDefault()).contains(search);
	}
}
