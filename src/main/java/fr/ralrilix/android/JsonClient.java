/*
 * Fetches JSON feeds over HTTP, stores each one as a private app file, and parses those files into
 * model objects for the rest of the app. Data moves in two steps. First, loadDistantJSONs (or
 * firstLoadingFromRawJSON, which copies the bundled raw resources) writes the files through
 * openFileOutput. Later, the get...FromJSON methods read them back with getLocalJSON and build
 * lists, SparseArrays or maps keyed by item id. Account calls (login, retrievePassword,
 * createProfileV2) block on a GET and wrap the body in a PzJSONResponse, while StatsThread reports
 * post actions on its own thread and answers through a Handler. All state is static: the URL and
 * file name constants, the logActivated flag, and the shopping list copy pushed into SplashScreen.
 */
package fr.ralrilix.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import fr.ralrilix.android.network.PzJSONResponse;
import fr.ralrilix.android.objects.Post;
import fr.ralrilix.android.objects.PracticalService;
import fr.ralrilix.android.objects.Profile;
import fr.ralrilix.android.objects.Service;
import fr.ralrilix.android.objects.Shop;
import fr.ralrilix.android.objects.ShopCategory;
import fr.ralrilix.android.objects.Splashscreen;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; callers never need an instance, and every method takes the Context it
 * needs for files, resources and the package manager.
 */
public class JsonClient {
	
	/**
	 * Gates most logging here and in StatsThread, though a few log calls below run regardless of
	 * it.
	 */
	public static boolean logActivated = true;
	public static final String LOG_TAG = "ShopCentre";
	public static final String LOG_STATS_TAG = "shopcentre_stats";
	
	public static final String EVRY2_WEBVIEW_BASE_URL ="http://www.shopcentre.example";
	public static final String PROGRESS_CHANTIER="http://www.shopcentre.example/mobile.php?op=mobi_event_detail&ID=456&heading=no";
	public static final String PROGRESS_PROGRAMME="http://www.shopcentre.example/mobile.php?op=mobi_event_detail&ID=471&heading=no";
	/**
	 * Holds a %1$s placeholder that callers fill with String.format before loading the page.
	 */
	public static final String OSCARS_SHOP_URL="http://www.shopcentre.example/mobile.php?op=mobi_pageboutiqueoscar&ID=%1$s";
	public static final String CENTER_OSCARS="http://www.shopcentre.example/mobile.php?op=mobi_oscar_boutique&heading=no";
	
	public static final String SHOPPING_LIST_IMAGE_URL = "/themes/shopcentre/images/services-pratiques/todo_list.png";
	public static final String EVRY2_WITHOUT_WS_URL ="http://ws.shopcentre.example";
	public static final String EVRY2_URL="http://ws.shopcentre.example/ws/fr/";
	public static final String EVRY2_BASE_URL = "http://ws.shopcentre.example";
	/**
	 * The share-post URLs end with id= so the post id is appended directly as the last parameter.
	 */
	public static final String POST_MAIL_TITLE_URL = EVRY2_URL+"mailtemplate/sharepost/title?id=";
	public static final String POST_MAIL_CONTENT_URL = EVRY2_URL+"mailtemplate/sharepost?id=";
	public static final String APP_MAIL_TITLE_URL = EVRY2_URL+"mailtemplate/shareapp/title";
	public static final String APP_MAIL_CONTENT_URL = EVRY2_URL+"mailtemplate/shareapp";
	/**
	 * The android feed URLs already carry ?noenc, so every extra parameter must be appended with a
	 * leading & as login and createProfileV2 do.
	 */
	private static final String SPLASHSCREEN_URL = EVRY2_URL+"android/splashscreen.json?noenc";
	private static final String LOGIN_URL = EVRY2_URL+"android/user/login_ws.json?noenc";
	private static final String LOGIN_UPDATE_URL = EVRY2_URL+"android/user/update_ws.json?noenc";
	private static final String REGISTRATION_URL = EVRY2_URL+"android/user/new_ws.json?noenc";
	/**
	 * Ends with login= so retrievePassword appends the encoded email directly.
	 */
	private static final String PASSWORD_RECOVERY_URL = EVRY2_URL+"android/user/password_lost_ws.json?noenc&login=";
	private static final String POSTS_URL = EVRY2_URL+"post/index.json?noenc&android&is_evryipiphone&sid=";
	private static final String SHOPS_URL = EVRY2_URL+"shop/index.json?noenc&android";
	private static final String CATEGORIES_URL = EVRY2_URL+"category/index.json?noenc&android";
	private static final String RESTAURANTS_URL = EVRY2_URL+"shop/restaurants.json?noenc&android";
	private static final String SERVICES_URL = EVRY2_URL+"guest/service/index.json?noenc&android";
	private static final String PRACTICAL_SERVICES_URL = EVRY2_URL+"service.json?noenc&android";
	/**
	 * Formatted by StatsThread: %1$d takes the post id and %2$s the action, so id 42 with viewed
	 * gives post/42/viewed.json under EVRY2_URL; the trailing sid= is left empty.
	 */
	private static final String STATS_URL = EVRY2_URL+"post/%1$d/%2$s.json?noenc&android&sid=";
	private static final String CHILDREN_URL = EVRY2_URL+"shop/children.json?noenc&android";

	public static final String CGU_URL = EVRY2_URL+"cgu.html";
	public static final String CINEMA_URL = EVRY2_URL+"cinema";
	
	/**
	 * File names for the private cache; each parser reads the same constant that the matching
	 * download or raw copy writes.
	 */
	private static final String SPLASHSCREEN_FILENAME = "splashscreen.json";
	private static final String SHOPS_FILENAME ="shops.json";
	private static final String CATEGORIES_FILENAME ="categories.json";
	/**
	 * Selector for getLocalJSONFromRaw, like the ids declared further down; as case labels they
	 * must stay distinct values.
	 */
	private static final int CATEGORIES_ID = 1;
	private static final String RESTAURANTS_FILENAME ="restaurants.json";
	private static final String SERVICES_FILENAME ="services.json";
	private static final String PRACTICAL_SERVICES_FILENAME ="practical_services.json";
	private static final String FAVORITES_FILENAME = "favorites.json";
	private static final String CHILDREN_FILENAME = "children.json";
	public static final String ABOUT_URL = EVRY2_WITHOUT_WS_URL+"/ws/fr/about?iphone";
	
	public static final String PROFILE_FILENAME = "login.json";
	private static final String POSTS_FILENAME = "posts.json";
	private static final String SHOPPING_LIST_FILENAME = "shopping_list.txt";
	
	/**
	 * Only SHOPS, CATEGORIES, RESTAURANTS, SERVICES and PRACTICAL_SERVICES have a case in
	 * getLocalJSONFromRaw.
	 */
	private static final int SHOPS_ID = 0;
	private static final int CHILDREN_ID = 2;
	private static final int RESTAURANTS_ID = 3;
	private static final int POSTS_ID = 4;
	private static final int SERVICES_ID = 5;
	private static final int PROFILE_ID = 6;
	private static final int PRACTICAL_SERVICES_ID = 7;

	
		
	/**
	 * Sends the credentials as encoded query parameters of a GET and wraps the body. A null body
	 * from getDistantJSON means the request failed or had no entity, and becomes a
	 * STATUS_NETWORK_ERROR response. Any other body is handed to PzJSONResponse to parse, whatever
	 * the HTTP status.
	 */
	public static PzJSONResponse login(Context context, String login, String passwd) {
		String response = getDistantJSON(LOGIN_URL + "&login=" + encodeParam(login) + "&password=" + encodeParam(passwd), context);
		if (logActivated){
			PzLog.d(LOG_TAG, "REPONSE AUTHENTIFICATION : "+(response != null ? response.length() + " chars" : "null"));
		}
		
		PzJSONResponse result=null;
			if(response==null){
				/* No connection */
				result = new PzJSONResponse(PzJSONResponse.STATUS_NETWORK_ERROR);
			} else {
				result = new PzJSONResponse(response);
			}
		return result;
		
	}
	
	/* URL-encodes a query parameter value, a null value being sent as "null" */
	private static String encodeParam(String value) {
		try {
			// The catch only runs if UTF-8 were unsupported, which every Java platform must
			// support, and then the raw value is sent.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
	
	/**
	 * Reads login.json, written by saveProfile, and builds a Profile from its user object. Returns
	 * null when the file is missing, empty or lacks a user object, because getLocalJSON then
	 * yields text that the JSONObject constructor or getJSONObject rejects. Missing fields fall
	 * back to the opt defaults of empty strings and 0.
	 */
	public static Profile getProfileFromJSON(Context context) {
		JSONObject json;
		
		if (logActivated) {
			PzLog.d(LOG_TAG, "Debut du parsing du profile json");
		}
		String jsonFile = getLocalJSON(context, PROFILE_FILENAME);
		Profile profile=null;
		
		if(jsonFile != null) {
			try {
				json = new JSONObject(jsonFile).getJSONObject("user");
				if (JsonClient.logActivated) {
					PzLog.i(LOG_TAG, "Profile read from disk, id: " + json.optString("id"));
				}
				// optin_newsletter counts as true only when it is exactly 1; 0, a missing key or
				// any other number give false.
				profile=new Profile(json.optString("id"), json.optInt("gender"), json.optString("firstname"),
									json.optString("lastname"), json.optString("email"), json.optString("password"),
									json.optString("birthday"), json.optString("zip"), (json.optInt("optin_newsletter") == 1) ? true : false,
									json.optString("barcode_url"),null,null);
			} catch (JSONException e) {
				if (JsonClient.logActivated) {
					PzLog.e(LOG_TAG, "getProfileFromJSON, "+e);
				}
			}
		}
		if (logActivated) {
			PzLog.d(LOG_TAG, "Fin du parsing du local json");
		}
		return profile;
	}
	
	/**
	 * Returns the stored favourite ids, or an empty list when the file is missing or cannot be
	 * parsed.
	 */
	public static ArrayList<Integer> getFavoriteListFromJSON(Context context) {
		JSONObject json;
		String jsonFile = getLocalJSON(context, FAVORITES_FILENAME);
		ArrayList<Integer> favoriteList = new ArrayList<Integer>();
		if(jsonFile != null) {
			try {
				json = new JSONObject(jsonFile);
				if(logActivated){
					PzLog.i(LOG_TAG, "<jsonobject>\n"+json.toString()+"\n</jsonobject>");
				}
				try {
					
					// saveFavorites builds this file with accumulate, which stores one id as a
					// plain number and two or more as an array, as in {favorites:7} versus
					// {favorites:[7,9]}. The array form is tried first and the single number is
					// the fallback.
					JSONArray favorites = json.getJSONArray("favorites");
					for(int i = 0; i < favorites.length(); i++){
						favoriteList.add(favorites.getInt(i));
					}
				}catch(JSONException ex){
					// An empty favourites list is saved as {}, so this getInt throws too and the
					// outer catch leaves the list empty. A non-integer array element also ends
					// here, and then getInt fails on the array, keeping the ids added before it.
					favoriteList.add(json.getInt("favorites"));
						
				}
			} catch (JSONException e) {
				if (JsonClient.logActivated) {
					PzLog.e(LOG_TAG, "getFavoriteListFromJSON, "+e);
				}
			}
		}	
		
		return favoriteList;
	}
	
	/**
	 * Parses json.data.posts from posts.json into a SparseArray keyed by each post id. Entries
	 * that are not objects are skipped, an entry without id is stored under 0, and a repeated id
	 * keeps only the last post. A missing level of the json.data path yields an empty result.
	 */
	public static SparseArray<Post> getPostsListFromJSON(Context context){
		JSONObject json;
		String jsonFile = getLocalJSON(context, POSTS_FILENAME);
		SparseArray<Post> postsList = new SparseArray<Post>();
		if(jsonFile != null) {
			try {
				json = new JSONObject(jsonFile);
				JSONArray posts = json.getJSONObject("json").getJSONObject("data").getJSONArray("posts");
				JSONObject post;
				for( int i=0; i<posts.length(); i++){
					post = posts.optJSONObject(i);
					if (post != null){
						postsList.put(post.optInt("id"),new Post(post));
					}
				}
			} catch (JSONException e) {
			}
		}
		return postsList;
	}
	
	/**
	 * Same walk as getPostsListFromJSON over json.data.shops, building Shop objects keyed by id; a
	 * repeated id keeps the last shop.
	 */
	public static SparseArray<Shop> getShopsListFromJSON(Context context){
		JSONObject json;
		String jsonFile = getLocalJSON(context, SHOPS_FILENAME);
		SparseArray<Shop> shopsList = new SparseArray<Shop>();
		if(jsonFile != null) {
			try {
				json = new JSONObject(jsonFile);
				JSONArray shops = json.getJSONObject("json").getJSONObject("data").getJSONArray("shops");
				JSONObject shop;
				for( int i=0; i<shops.length(); i++){
					shop = shops.optJSONObject(i);
					if (shop != null){
						shopsList.put(shop.optInt("id"),new Shop(shop));
					}
				}
			} catch (JSONException e) {
			}
		}
		return shopsList;
	}
	
	/**
	 * Same parsing as getShopsListFromJSON but from restaurants.json, whose items are also listed
	 * under shops and built as Shop objects.
	 */
	public static SparseArray<Shop> getRestaurantsListFromJSON(Context context){
		JSONObject json;
		String jsonFile = getLocalJSON(context, RESTAURANTS_FILENAME);
		SparseArray<Shop> shopsList = new SparseArray<Shop>();
		if(jsonFile != null) {
			try {
				json = new JSONObject(jsonFile);
				JSONArray shops = json.getJSONObject("json").getJSONObject("data").getJSONArray("shops");
				JSONObject shop;
				for( int i=0; i<shops.length(); i++){
					shop = shops.optJSONObject(i);
					if (shop != null){
						shopsList.put(shop.optInt("id"),new Shop(shop));
					}
				}
			} catch (JSONException e) {
			}
		}
		return shopsList;
	}
	
	/**
	 * Unlike the other parsers, a missing services array is not an error: optJSONArray returns
	 * null and the result stays empty.
	 */
	public static SparseArray<Service> getServicesListFromJSON(Context context){
		JSONObject json;
		String jsonFile = getLocalJSON(context, SERVICES_FILENAME);
		SparseArray<Service> servicesList = new SparseArray<Service>();
		if(jsonFile != null) {
			try {
				json = new JSONObject(jsonFile);
				JSONArray services = json.getJSONObject("json").getJSONObject("data").optJSONArray("services");
				JSONObject service;
				if(services != null) {
					for( int i=0; i<services.length(); i++){
						service = services.optJSONObject(i);
						if (service != null){
							servicesList.put(service.optInt("id"),new Service(service));
						}
					}
				}
			} catch (JSONException e) {
			}
		}
		return servicesList;
	}
	
	/**
	 * Keys entries by their id read with getString, so an entry without id throws and stops the
	 * loop, keeping the entries before it. The about entry is put after the try block. The map
	 * therefore holds it even when the file is missing or broken, and it replaces any feed entry
	 * whose id is about.
	 */
	public static HashMap<String, PracticalService> getPracticalServicesListFromJSON(Context context){
		JSONObject json;
		String jsonFile = getLocalJSON(context, PRACTICAL_SERVICES_FILENAME);
		HashMap<String, PracticalService> servicesList = new HashMap<String, PracticalService>();
		if(jsonFile != null) {
			try {
				json = new JSONObject(jsonFile);
				JSONArray services = json.getJSONObject("json").getJSONObject("data").getJSONArray("services");
				JSONObject service;
				for( int i=0; i<services.length(); i++){
					service = services.optJSONObject(i);
					if (service != null) {
						servicesList.put(service.getString("id"),new PracticalService(service));
					}
				}
			} catch (JSONException e) {
			}
		}
		
		// Add the About
		servicesList.put("about", new PracticalService(8, "about", context.getResources().getString(R.string.about_title),"",
								"", R.drawable.picto_practical_info));
		return servicesList;
	}
	
	/**
	 * Uses getInt for the key, so an entry without a numeric id stops the loop and the categories
	 * read before it are returned.
	 */
	public static SparseArray<ShopCategory> getCategoriesListFromJSON(Context context){
		JSONObject json;
		String jsonFile = getLocalJSON(context, CATEGORIES_FILENAME);
		SparseArray<ShopCategory> categories = new SparseArray<ShopCategory>();
		if(jsonFile != null) {
			try {
				json = new JSONObject(jsonFile);
				JSONArray jsoncategories = json.getJSONObject("json").getJSONObject("data").getJSONArray("categories");
				JSONObject jsoncategory;
				for( int i=0; i<jsoncategories.length(); i++){
					jsoncategory = jsoncategories.optJSONObject(i);
					if (jsoncategory != null) {
						categories.put(jsoncategory.getInt("id"), new ShopCategory(jsoncategory));
					}
				}
			} catch (JSONException e) {
			}
		}
		return categories;
	}
	
	
	/**
	 * The data field may hold an array of splash screens or a single object. The array is tried
	 * first, and the inner catch reads data as one object. Each item needs id, delay, start_date,
	 * end_date and image. If an array item lacks one, the fallback fails on the array too and the
	 * outer catch keeps the items read before it.
	 */
	public static ArrayList<Splashscreen> getSplashscreenListFromJSON(Context context){
		JSONObject json;
		String jsonFile = getLocalJSON(context, SPLASHSCREEN_FILENAME);

		ArrayList<Splashscreen> splash = new ArrayList<Splashscreen>();
		if(jsonFile != null) {
			try {
				json = new JSONObject(jsonFile);
				try {
					JSONArray splashArray = json.getJSONArray("data");
					for(int i = 0; i < splashArray.length(); i++){
						JSONObject splashItem = splashArray.getJSONObject(i);
						splash.add(new Splashscreen(splashItem.getInt("id"), splashItem.getDouble("delay"),
								splashItem.getString("start_date"), splashItem.getString("end_date"), splashItem.getString("image")));
						// Logs regardless of logActivated.
						PzLog.w(LOG_TAG, "NEW SPLASH " + splashItem.getString("image"));
					}
				} catch (JSONException e) {
					json = json.getJSONObject("data");
					splash.add(new Splashscreen(json.getInt("id"), json.getDouble("delay"),
							json.getString("start_date"), json.getString("end_date"), json.getString("image")));
					PzLog.w(LOG_TAG, "NEW SPLASH " + json.getString("image"));
				}
			} catch (JSONException e) {
			}
		}
		return splash;
	}
	
	/**
	 * Returns the stored text as is, or an empty string when no list has been saved or the read
	 * fails.
	 */
	public static String getShoppingListFromJSON(Context context){
		return getLocalJSON(context, SHOPPING_LIST_FILENAME);
	}
	
	/**
	 * Writes the file first and only then updates the in-memory copy in SplashScreen, so a failed
	 * write returns false and leaves that copy unchanged.
	 */
	public static boolean saveShoppingList(Context context, String shoppingList) {
		try{
			if(!saveJSONOnDisk(context, SHOPPING_LIST_FILENAME, shoppingList)) {
				return false;
			}
			SplashScreen.shoppingList = shoppingList;
			return true;
		}catch(Exception ex){
			PzLog.e(LOG_TAG, "Error while saving shopping list: " + ex.getMessage());
			return false;
		}
	}
	
	/**
	 * Reads a whole private file into one string using the platform default charset. Any failure,
	 * such as a missing file, is logged and yields an empty string, never null. The parsers
	 * therefore reach the JSONObject constructor and handle the problem through the JSONException
	 * it throws.
	 */
	public static String getLocalJSON(Context context, String filename) {
		String jsonFile="";
		FileInputStream fis=null;
		try {
			fis = context.openFileInput(filename);
			int tmp =fis.available();
			byte[] buffer = new byte[tmp];
			// available() sizes the buffer, and a size of 0 skips the read so an empty string
			// results.
			if(tmp==0){
				PzLog.d(LOG_TAG+"_Error","GetLocalJson taille du buffer:"+tmp);
			}
			if(tmp !=0){
			while( (fis.read(buffer)) != -1) {
			}
			}
			fis.close();

			jsonFile = new String(buffer);
		} catch (Exception e) {
			if(logActivated){
				PzLog.e(LOG_TAG, "getLocalJSON, "+e);
			}
		}
		return jsonFile;
	}	
	
	/**
	 * Reads a bundled raw resource the same way getLocalJSON reads a file, with the resource
	 * chosen by id. An id with no case leaves the stream null; the exception that follows is
	 * caught and an empty string is returned.
	 */
	public static String getLocalJSONFromRaw(Context context, int idUrl) {
		String jsonFile="";
		InputStream fis=null;
		try {
			Resources res = context.getResources();
			switch(idUrl){
			case SHOPS_ID:
				fis = res.openRawResource(R.raw.shops);
				break;
			case CATEGORIES_ID:
				fis = res.openRawResource(R.raw.categories);
				break;
			case RESTAURANTS_ID:
				fis = res.openRawResource(R.raw.restaurants);
				break;
			case SERVICES_ID:
				fis = res.openRawResource(R.raw.services);
				break;
			case PRACTICAL_SERVICES_ID:
				fis = res.openRawResource(R.raw.practical_services);
				break;
			default:
				break;
			}
			int tmp =fis.available();
			byte[] buffer = new byte[tmp];
			if(tmp !=0){
			while( (fis.read(buffer)) != -1) {
			}
			}
			fis.close();

			jsonFile = new String(buffer);
		} catch (Exception e) {
			if(logActivated){
				PzLog.e(LOG_TAG, "getLocalJSON, "+e);
			}
		}
		return jsonFile;
	}
	
	/**
	 * Seeds the cache files from resources packaged with the app, so the parsers have data before
	 * any download. The five files are written in turn, and an IOException skips the ones after
	 * it. getLocalJSONFromRaw returns an empty string rather than null when it fails, so such a
	 * read writes an empty file.
	 */
	public static void firstLoadingFromRawJSON(Context context){
		try {
			String tmp = getLocalJSONFromRaw(context, SHOPS_ID);
			if(tmp!=null){
				byte[] jsonBytes = tmp.getBytes();
				FileOutputStream fos = context.openFileOutput(SHOPS_FILENAME, Context.MODE_PRIVATE);
				fos.write(jsonBytes);
				fos.close();
			}
			if(logActivated){
				PzLog.d(LOG_TAG, "LOADING SHOPS FROM RAW JSON FINISHED");
			}
			
			tmp = getLocalJSONFromRaw(context, CATEGORIES_ID);
			if(tmp!=null){
				byte[] jsonBytes = tmp.getBytes();
				FileOutputStream fos = context.openFileOutput(CATEGORIES_FILENAME, Context.MODE_PRIVATE);
				fos.write(jsonBytes);
				fos.close();
			}
			if(logActivated){
				PzLog.d(LOG_TAG, "LOADING Categories FROM RAW JSON FINISHED");
			}
			tmp = getLocalJSONFromRaw(context, RESTAURANTS_ID);
			if(tmp!=null){
				byte[] jsonBytes = tmp.getBytes();
				FileOutputStream fos = context.openFileOutput(RESTAURANTS_FILENAME, Context.MODE_PRIVATE);
				fos.write(jsonBytes);
				fos.close();
			}
			if(logActivated){
				PzLog.d(LOG_TAG, "LOADING Restaurants FROM RAW JSON FINISHED");
			}
			tmp = getLocalJSONFromRaw(context, SERVICES_ID);
			if(tmp!=null){
				byte[] jsonBytes = tmp.getBytes();
				FileOutputStream fos = context.openFileOutput(SERVICES_FILENAME, Context.MODE_PRIVATE);
				fos.write(jsonBytes);
				fos.close();
			}
			if(logActivated){
				PzLog.d(LOG_TAG, "LOADING Services JSON FROM RAW FINISHED");
			}
			tmp = getLocalJSONFromRaw(context, PRACTICAL_SERVICES_ID);
			if(tmp!=null){
				byte[] jsonBytes = tmp.getBytes();
				FileOutputStream fos = context.openFileOutput(PRACTICAL_SERVICES_FILENAME, Context.MODE_PRIVATE);
				fos.write(jsonBytes);
				fos.close();
			}
			if(logActivated){
				PzLog.d(LOG_TAG, "LOADING Practical Services JSON FROM RAW FINISHED");
			}
		} catch(IOException e){
			if(logActivated){
				PzLog.e(LOG_TAG, "loadFromRawJSON, "+e);
			}
		}
	}
	
	/**
	 * Downloads each feed and overwrites its cache file, one request after another on the calling
	 * thread. A failed request gives null, which saveJSONOnDisk skips, so the previous file stays
	 * in place. A failed write is only logged and the next feed is still fetched. Any received
	 * body is saved whatever its HTTP status.
	 */
	public static void loadDistantJSONs(Context context) {
		String tmp;
		
		/* Splashscreen */
		tmp = getDistantJSON(SPLASHSCREEN_URL, context);
		saveJSONOnDisk(context, SPLASHSCREEN_FILENAME, tmp);
		if(logActivated){
			PzLog.d(LOG_TAG, "LOADING SPLASHSCREEN JSON FINISHED");
		}
		
		/* Magasins */
		tmp = getDistantJSON(SHOPS_URL, context);
		saveJSONOnDisk(context, SHOPS_FILENAME, tmp);
		if(logActivated){
			PzLog.d(LOG_TAG, "LOADING SHOPS JSON FINISHED");
		}
		
		/* Catégories */
		tmp = getDistantJSON(CATEGORIES_URL, context);
		saveJSONOnDisk(context, CATEGORIES_FILENAME, tmp);
		if(logActivated){
			PzLog.d(LOG_TAG, "LOADING Categories JSON FINISHED");
		}
		
		/* Restaurants */
		tmp = getDistantJSON(RESTAURANTS_URL, context);
		saveJSONOnDisk(context, RESTAURANTS_FILENAME, tmp);
		if(logActivated){
			PzLog.d(LOG_TAG, "LOADING Restaurants JSON FINISHED");
		}
		
		/* Actualités & evenements */
		tmp = getDistantJSON(POSTS_URL, context);
		// Logs the whole posts body regardless of logActivated.
		PzLog.e("Temp:" + tmp);
		saveJSONOnDisk(context, POSTS_FILENAME, tmp);
		if(logActivated){
			PzLog.d(LOG_TAG, "LOADING Posts JSON FINISHED");
		}
		

		/* Services */
		tmp = getDistantJSON(SERVICES_URL, context);
		saveJSONOnDisk(context, SERVICES_FILENAME, tmp);
		if(logActivated){
			PzLog.d(LOG_TAG, "LOADING Services JSON FINISHED");
		}
		
		/* Practical Services */
		tmp = getDistantJSON(PRACTICAL_SERVICES_URL, context);
		saveJSONOnDisk(context, PRACTICAL_SERVICES_FILENAME, tmp);
		if(logActivated){
			PzLog.d(LOG_TAG, "LOADING Practical Services JSON FINISHED");
		}
	}
	
	
	/* False when the file could not be written */
	private static boolean saveJSONOnDisk(Context context, String filename, String tmp){
		try {
			if(tmp != null){
				byte[] jsonBytes = tmp.getBytes();
				FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
				fos.write(jsonBytes);
				fos.close();
			}

			return true;
		} catch(Exception e){
			if(logActivated){
				PzLog.e(LOG_TAG, "loadDistantJSON, " +filename+": "+e);
			}
			return false;
		} 
	}
	
	/**
	 * Turns the ids into {favorites:...} with accumulate, whose shape depends on the count: none
	 * gives {}, one gives a number and more give an array, which is why getFavoriteListFromJSON
	 * accepts both. A null list throws into the catch and returns false.
	 */
	public static boolean saveFavorites(Context context, ArrayList<Integer> favorites) {
		JSONObject json=new JSONObject();
		try {
			for(Integer id : favorites) {
				json.accumulate("favorites", id);
			}
			boolean saved = saveJSONOnDisk(context,FAVORITES_FILENAME, json.toString());
			PzLog.d(LOG_TAG,"Favorites JSON saved: " + json.toString());
			return saved;
		} catch(Exception e) {
			PzLog.e(LOG_TAG, "Error while saving favorites JSON");
			return false;
		}

			
		
	}
	
	/**
	 * Fetches only the posts feed and stores it; when the request fails nothing is written and the
	 * old posts.json stays.
	 */
	public static void firstLoadingNewsEventsJSON(Context context){
		try {
			
			String tmp = getDistantJSON(POSTS_URL, context);
			if(tmp != null){
				byte[] jsonBytes = tmp.getBytes();
				FileOutputStream fos = context.openFileOutput(POSTS_FILENAME, Context.MODE_PRIVATE);
				fos.write(jsonBytes);
				fos.close();
			}
			if(logActivated){
				PzLog.d(LOG_TAG, "LOADING Posts JSON FINISHED");
			}
			if(logActivated){
				PzLog.d(LOG_TAG, "SAVING SHOPPING LIST :"+tmp);
			}
			
		} catch(IOException e){
			if(logActivated){
				PzLog.e(LOG_TAG, "loadDistantJSON, "+e);
			}
		} 
	}
	
	/**
	 * Runs a blocking GET with the app user agent and returns the body whatever the HTTP status. A
	 * fresh DefaultHttpClient is made for each call. Returns null when there is no entity or the
	 * request throws. login reads that null as a network error, and saveJSONOnDisk reads it as
	 * nothing to write.
	 */
	private static String getDistantJSON(String uri, Context context) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(uri);
		String body;
		httpget.addHeader("User-Agent", getUserAgent(context));
		try {
			HttpResponse response = httpclient.execute(httpget);
			if (logActivated) {
				PzLog.i(LOG_TAG, response.getStatusLine().toString());
			}
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				body = convertStreamToString(instream);
				if (logActivated) {
					PzLog.i(LOG_TAG, "getDistantJSON, " + body.length() + " chars received");
				}
				instream.close();
			} else {
				body = null;
			}
		} catch(ClientProtocolException e) {
			body = null;
			if (logActivated) {
				PzLog.e(LOG_TAG, "getDistantJSON, "+e);
			}
		} catch (IOException e) {
			body = null;
			if (logActivated) {
				PzLog.e(LOG_TAG, "getDistantJSON, "+e);
			}
		}
		return body;
	}
				
	
	
	/**
	 * Sends the email URL-encoded after login= and wraps the body in a PzJSONResponse. A failed
	 * request gives a STATUS_NETWORK_ERROR response, but a response without an entity returns
	 * null, so callers meet both outcomes.
	 */
	public static PzJSONResponse retrievePassword(Context context, String emailAddress){
		
		PzJSONResponse jsonResponse = null;
		if(logActivated){
			PzLog.d(LOG_TAG, "Recover password for address "+emailAddress);
			PzLog.d(LOG_TAG, "URL PASSWORD RECOVERY: "
				+JsonClient.PASSWORD_RECOVERY_URL+emailAddress);
		}
		
		HttpClient httpclient = new DefaultHttpClient();
		String emailEncode="";
		try {
			// If encoding failed, emailEncode would stay empty and the request would go out with
			// an empty login.
			emailEncode=URLEncoder.encode(emailAddress, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			if(logActivated){
				PzLog.e(LOG_TAG, "retrievePassword, "+e);
			}
		}
		HttpGet httpget = new HttpGet(PASSWORD_RECOVERY_URL+emailEncode);
		
		httpget.addHeader("User-Agent", getUserAgent(context));
		try {

			HttpResponse response = httpclient.execute(httpget);
			if(logActivated){
				PzLog.i(LOG_TAG, response.getStatusLine().toString());
			}
			HttpEntity entity = response.getEntity();
			
			if(entity != null) {
				InputStream instream = entity.getContent();
				String resultPasswordRecovery = convertStreamToString(instream);
				if(logActivated){
					PzLog.i(LOG_TAG, "PASSWORD RECOVERY RESULT: "+resultPasswordRecovery);
				}
				instream.close();
				
				jsonResponse = new PzJSONResponse(resultPasswordRecovery);
			}
		} catch(ClientProtocolException e) {
			jsonResponse = new PzJSONResponse(PzJSONResponse.STATUS_NETWORK_ERROR);
			if(logActivated){
				PzLog.e(LOG_TAG, "retrievePassword, "+e);
			}
		} catch (IOException e) {
			jsonResponse = new PzJSONResponse(PzJSONResponse.STATUS_NETWORK_ERROR);
			if(logActivated){
				PzLog.e(LOG_TAG, "retrievePassword, "+e);
			}
		}
		
		return jsonResponse;
	}
	
	/**
	 * profile is appended as is after a base URL that already holds ?noenc, so it must be a query
	 * fragment starting with &, for example &zip=12345. isUpdate picks the update URL over
	 * registration. Returns null when the response has no entity, and STATUS_NETWORK_ERROR when
	 * the request throws.
	 */
	public static PzJSONResponse createProfileV2(String profile, Context context, boolean isUpdate){
		PzJSONResponse jsonResponse = null;
		if(logActivated){
			PzLog.d(LOG_TAG, "URL CREATE PROFILE: "
				+ (isUpdate ? LOGIN_UPDATE_URL : REGISTRATION_URL));
		}
		
		HttpClient httpclient = new DefaultHttpClient();
		if(logActivated){
			PzLog.d(LOG_TAG, "profile encode: "+profile.length()+" chars");
		}
		// The caller encodes each value already: encoding the whole query again would send "%40"
		// for every "@".
		HttpGet httpget = new HttpGet(
			(isUpdate ? LOGIN_UPDATE_URL : REGISTRATION_URL) + profile);
			
		httpget.addHeader("User-Agent", getUserAgent(context));
		try {

			HttpResponse response = httpclient.execute(httpget);
			if(logActivated){
				PzLog.i(LOG_TAG, response.getStatusLine().toString());
			}
			HttpEntity entity = response.getEntity();
			
			if(entity != null) {
				InputStream instream = entity.getContent();
				String resultProfileCreation = convertStreamToString(instream);
				if(logActivated){
					PzLog.i(LOG_TAG, "RESULT DU CREATE PROFILE:  "+resultProfileCreation.length()+" chars");
				}
				instream.close();
				
				jsonResponse = new PzJSONResponse(resultProfileCreation);
			}
		} catch(ClientProtocolException e) {
			jsonResponse = new PzJSONResponse(PzJSONResponse.STATUS_NETWORK_ERROR);
			if(logActivated){
				PzLog.e(LOG_TAG, "createProfileV2, "+e);
			}
		} catch (IOException e) {
			jsonResponse = new PzJSONResponse(PzJSONResponse.STATUS_NETWORK_ERROR);
			if(logActivated){
				PzLog.e(LOG_TAG, "createProfileV2, "+e);
			}
		}
		
		return jsonResponse;
	}
	
	/**
	 * Reads line by line and appends a newline after each line, so line endings become \n and the
	 * result always ends with one: a\r\nb gives a\nb\n. A read error is logged and the text read
	 * so far is returned. The stream is closed here in finally, using the platform default charset
	 * for decoding.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
	 
		String line = null;
		try {
			while((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch(IOException e) {
			if(logActivated){
				PzLog.e(LOG_TAG, "convertStreamToString, "+e);
			}
		} finally {
			try {
				is.close();
			} catch(IOException e) {
				if(logActivated){
					PzLog.e(LOG_TAG, "convertStreamToString, "+e);
				}
			}
		}
	 
		return sb.toString();
	}
	
	/**
	 * Writes the JSON that getProfileFromJSON later reads, and that reader expects the profile
	 * under a user key. A write failure is only logged, so callers cannot tell whether the file
	 * changed.
	 */
	public static void saveProfile(Context context, JSONObject profile) {
		FileOutputStream fos;
		try {
			fos = context.openFileOutput(PROFILE_FILENAME, Context.MODE_PRIVATE);
			fos.write(profile.toString().getBytes());
			fos.close();
			if (logActivated) {
				PzLog.e(LOG_TAG, "Profile saved successfully");
			}
		} catch (IOException e) {
			if (logActivated) {
				PzLog.e(LOG_TAG, "Error while saving profile: " + e);
			}
		}
	}
	
	/**
	 * Maps an image name to a flat file name made of its last two path segments joined by a dot,
	 * so img/shops/logo.png gives shops.logo.png. A name without a slash makes the index -1 and,
	 * like a missing file, ends in the catch with null. decodeStream also returns null for data it
	 * cannot decode.
	 */
	public static Bitmap getBitmapFromDisc(Context context,String name){
		String[] nameSplitted;
		FileInputStream fis;
		Bitmap result=null;
		String filename="";
		try {
			nameSplitted = name.split("/");
			filename = nameSplitted[nameSplitted.length-2]+"."+nameSplitted[nameSplitted.length-1];
			fis = context.openFileInput(filename);
			result = BitmapFactory.decodeStream(fis);
			fis.close();
			
			if(logActivated){
				PzLog.d("ImageDownloader", "Bitmap "+filename+" loaded from disc");
			}
		} catch (Exception e) {
			if(logActivated){
				PzLog.e("ImageDownloader", "Bitmap with url "+filename+" not found on disc");
			}
			
		}
		return result;
	}
	
	/**
	 * Uses the same name mapping as getBitmapFromDisc, so a saved image can be found again under
	 * that name. Returns what compress reports, or false on any exception, including a name
	 * without a slash.
	 */
	public static boolean saveBitmapOnDisc(Context context,Bitmap bitmap, String name){
		FileOutputStream fos;
		boolean result;
		String filename="";
		String[] nameSplitted;
		try {
			nameSplitted = name.split("/");
			filename = nameSplitted[nameSplitted.length-2]+"."+nameSplitted[nameSplitted.length-1];
			if (logActivated) {
				PzLog.d(LOG_TAG, "Trying to save the Bitmap "+filename);
			}
			fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			result=bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			if (logActivated) {
				PzLog.d(LOG_TAG, "Bitmap "+filename+" saved");
			}
		} catch (Exception e) {
			result=false;
			if (logActivated) {
				PzLog.e("ImageDownloader", "Bitmap with url "+name+" not saved on disc");
			}
		}
		return result;
	}
	
	/**
	 * Fetches a mail template text. Unlike getDistantJSON, it returns an empty string rather than
	 * null when the request fails or has no entity.
	 */
	public static String getMailInfo(String url, Context context) {
		String body="";
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		
		httpget.addHeader("User-Agent", getUserAgent(context));
		try {

			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			
			if(entity != null) {
				InputStream instream = entity.getContent();
				body = convertStreamToString(instream);
				instream.close();
			}
		} catch(ClientProtocolException e) {
			if (logActivated) {
				PzLog.e(LOG_TAG, "getMailInfo, "+e);
			}
		} catch (IOException e) {
			if (logActivated) {
				PzLog.e(LOG_TAG, "getMailInfo, "+e);
			}
		}
		return body;
	}
	
	/**
	 * Builds the User-Agent sent with every request, for example Android API level 19, followed by
	 * the app name and versionName when the package lookup succeeds. A failed lookup leaves only
	 * the API level part.
	 */
	public static String getUserAgent(Context context) {
		String result = "Android API level " + Build.VERSION.SDK_INT;
		PackageManager manager= context.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		if(info != null) {
			result = result + " ; ShopCentre " + info.versionName;
		}
		if (logActivated) {
			PzLog.d(LOG_TAG, "useragent: " + result);
		}
		return result;
	}
	

	/**
	 * Reports one action on a post to the stats endpoint away from the calling thread, then posts
	 * a Message to the given Handler. The message data holds action and result, where result is 1
	 * when the server answered status OK and 0 otherwise.
	 */
	public static class StatsThread extends Thread {

		public static final String ACTION_VIEWED = "viewed";
		public static final String ACTION_ADD_FAVORITE = "addtofavorites";
		public static final String ACTION_REMOVE_FAVORITE = "removefromfavorites";
		
		private int mPostID;
		private String mAction;

		/**
		 * Starts at 0 and is set to 1 only on an OK status, so every failure path reports 0.
		 */
		private int mStatSaved = 0;
		Handler mHandler;
		Context mContext;

		
		public StatsThread(Context context, Handler handler, int id, String action){
			mContext = context;
			mHandler = handler;
			mPostID = id;
			mAction = action;
		
		}
		
		/**
		 * Values of mState; run sets RUNNING on entry and DONE after sending its message.
		 */
		final static int STATE_DONE = 0;
	    final static int STATE_RUNNING = 1;
	    
		int mState;

		
			@Override
			public void run() {
				mState = STATE_RUNNING;   
		        // The loop body ends by setting STATE_DONE, so it runs once per start;
		        // setState(STATE_DONE) before the check would skip it and send no message.
		        while (mState == STATE_RUNNING) {
		            if(JsonClient.logActivated){
		            	PzLog.d(JsonClient.LOG_TAG, "StatsTask doInBackground starts");
		            }
		        	HttpClient httpclient = new DefaultHttpClient();
					String url = String.format(JsonClient.STATS_URL, mPostID, mAction);
		        	HttpGet httpget = new HttpGet(url);
					httpget.addHeader("User-Agent", JsonClient.getUserAgent(mContext));
					try {
						HttpResponse response = httpclient.execute(httpget);
						if(JsonClient.logActivated){
							PzLog.i(JsonClient.LOG_TAG, response.getStatusLine().toString());
						}
						HttpEntity entity = response.getEntity();
						
						if(entity != null) {
							InputStream instream = entity.getContent();
							String result = JsonClient.convertStreamToString(instream);
							if(JsonClient.logActivated){
								PzLog.i(JsonClient.LOG_TAG, result);
							}
							instream.close();
							
							JSONObject json, jsonresult;
							// The body must be an object with json.status. Any other shape throws
							// JSONException, and the result stays 0.
							json = new JSONObject(result);
							jsonresult = json.getJSONObject("json");
							String statusReponse = jsonresult.getString("status");
							
							if(JsonClient.logActivated){
								PzLog.d(JsonClient.LOG_TAG, "statusReponse:"+ statusReponse);
							}
							if(statusReponse.equals("OK")){
								mStatSaved = 1;
							}
						}
					} catch(ClientProtocolException e) {
						if(JsonClient.logActivated){
							PzLog.e(JsonClient.LOG_TAG, "StatsThread, "+e);
						}
					} catch (IOException e) {
						if(JsonClient.logActivated){
							PzLog.e(JsonClient.LOG_TAG, "StatsThread, "+e);
						}
					} catch (JSONException e) {
						if(JsonClient.logActivated){
							PzLog.e(JsonClient.LOG_TAG, "StatsThread, "+e);
						}
					}
					// getData creates an empty Bundle when none is set, so the values put into it
					// travel with the message; the message is sent on every path, including
					// errors.
					Message msg = new Message();
					Bundle bundle = msg.getData();
					bundle.putString("action",mAction);
					bundle.putInt("result", mStatSaved);
					mHandler.sendMessage(msg);
		            mState = STATE_DONE;
		        }
			}
			
			/**
			 * Changes the state tested by the loop condition in run.
			 */
			public void setState(int state) {
			      mState = state;
			}
				}
		
	}
