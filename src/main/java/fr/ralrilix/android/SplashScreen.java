package fr.ralrilix.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.androidquery.AQuery;
import com.google.analytics.tracking.android.EasyTracker;

import fr.ralrilix.android.network.PzJSONResponse;
import fr.ralrilix.android.objects.Post;
import fr.ralrilix.android.objects.PracticalService;
import fr.ralrilix.android.objects.Profile;
import fr.ralrilix.android.objects.Service;
import fr.ralrilix.android.objects.Shop;
import fr.ralrilix.android.objects.ShopCategory;
import fr.ralrilix.android.objects.Splashscreen;
import fr.ralrilix.android.ui.activities.MainActivity;
import fr.ralrilix.android.utils.TrackingUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Splash screen, when the app is loading
 *
 */
public class SplashScreen extends Activity {
	
	// Preferences fields
	private static final String PREF_FILE = "preferences";
	private static final String PREF_FIRST_LAUNCH = "first_launch";
	
    //Handler messages
    private static final int STOP_SPLASH = 0;
    private static final int TOAST_ALERT = 1;
    private static final int TOAST_ALERT_CONNECTION = 2;
    
    //Hash maps
    public static SparseArray<Shop> shopMap;
    public static SparseArray<ShopCategory> categoryShopMap;
    public static SparseArray<Shop> restaurantsMap;
    public static SparseArray<Service> servicesMap;
    
    //List version
    public static ArrayList<Shop> shopList;
    public static ArrayList<ShopCategory> categoryShopList;
    public static ArrayList<Shop> restaurantsList;
    public static ArrayList<Service> servicesList;
    
    //Category / promo lists
    public static SparseArray<ShopCategory> promoCategoryMap;
    public static ArrayList<ShopCategory> promoCategoryList;
    public static SparseArray<ShopCategory> promoCategoryMapVIP;
    public static ArrayList<ShopCategory> promoCategoryListVIP;
    
    public static ArrayList<Post> newsEventsList;
    public static ArrayList<Integer> favoritesIDList;
    public static SparseArray<Post> postsMap;
    public static SparseArray<Post> postsMapVIP;
    public static ArrayList<Post> promoList;
    public static ArrayList<Post> promoListVIP;
    public static ArrayList<Post> favoritesList;
    
    //Practical services lists
    public static HashMap<String, PracticalService> practicalServicesMap;
    public static ArrayList<PracticalService> practicalServicesList;
    
  //Children.. categories / shops lists
    public static SparseArray<ShopCategory> childrenCategoryMap;
    public static ArrayList<ShopCategory> childrenCategoryList;
    public static SparseArray<Shop> childrenShopMap;
    public static ArrayList<Shop> childrenShopList;
    
    public static Profile userProfile; 
    public static String shoppingList;
    public static String mAndroidID;
    
    public static UpdateTask mUpdateTask;
    public static PopulatingTask mPopulatingTask;
    public static PrepopulatingTask mPrepopulatingTask;
    
    public static float mScale;
	
	public static boolean mUserLogued = false;
	public static boolean mUnconnectedMode = false;
	private boolean mLoadingCompleted = false;
	private boolean mAdvertismentDisplayed = false;
	
	public static boolean mFirstLoading  = false;
    
	public static final int NEW_PROFILE = 0;
    
    private AQuery aq;
    
    private ViewAnimator mSwitcher = null;
    private ImageView mAdvertisment = null;
	
	static Comparator<Shop> shopComperator = new Comparator<Shop>() {
	    @Override
	    public int compare(Shop object1, Shop object2) {
			// Case-insensitive, so "abc" and "ABC" compare equal and keep their incoming order
			// under Collections.sort.
			return object1.getName().compareToIgnoreCase(object2.getName());
		}
    };
    
	static Comparator<Post> postComperator = new Comparator<Post>() {
	    @Override
	    public int compare(Post object1, Post object2) {
			return object1.getSubtitle().compareToIgnoreCase(object2.getSubtitle());
		}
    };
    
    static Comparator<Post> postChronoComperator = new Comparator<Post>() {
	    @Override
	    public int compare(Post object1, Post object2) {
			return object1.getStartpubdate().compareToIgnoreCase(object2.getStartpubdate());
		}
    };
    static Comparator<Post> postChronoComperator2 = new Comparator<Post>() {
	    @Override
	    public int compare(Post object1, Post object2) {
			// The -1 factor reverses the order: start validity dates that sort later as strings
			// come first.
			return object1.getStartvaldate().compareToIgnoreCase(object2.getStartvaldate()) * (-1);
		}
    };
    
    static Comparator<ShopCategory> categoriesComperator = new Comparator<ShopCategory>() {
	    @Override
	    public int compare(ShopCategory object1, ShopCategory object2) {
			// Positions are compared as numbers, so position 9 sorts before 10.
			return object1.getPosition() - object2.getPosition();
		}
    };
    
	static Comparator<PracticalService> practicalServiceComperator = new Comparator<PracticalService>() {
	    @Override
	    public int compare(PracticalService object1, PracticalService object2) {
			// Same numeric ordering as categoriesComperator: 9 sorts before 10.
			return object1.getPosition() - object2.getPosition();
		}
    };
    
    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to the
     * main thread's looper and handleMessage runs there.
     */
    private Handler splashHandler = new Handler() {
	 	@Override
	 	public void handleMessage(Message msg) {
	 		switch(msg.what) {
    		case STOP_SPLASH:
    			mLoadingCompleted = true;
    			PzLog.e("LOADING COMPLETED");
    			if(mAdvertismentDisplayed)
    			{
    				goToNextScreen();
    			}
    			break;
	 	
	 		
	 		}
	 		super.handleMessage(msg);
	 	}
	 	
	};
	
	/**
	 * PrepopulatingTask, asynchronous task
	 * Prepopulating (from local raw data, then news/events from distant server) only for the first launch of the app 
	 */
	class PrepopulatingTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Must be set before execute(); both background and post-execute steps send through it.
		 */
		private Handler mHandler;
	   
	    public void setHandler(Handler handler) {
	        mHandler = handler;
	    }
		
		@Override
		protected Void doInBackground(Void... params) {
			//LOADING JSON LOCAL
			JsonClient.firstLoadingFromRawJSON(getApplicationContext());
			
			//LOADING JSON DISTANT
			if(!mUnconnectedMode) {
				Message msg = new Message();
				msg.what = SplashScreen.TOAST_ALERT;
				mHandler.sendMessage(msg);
				JsonClient.firstLoadingNewsEventsJSON(getApplicationContext());
			}
			else {
				Message msg = new Message();
				msg.what = SplashScreen.TOAST_ALERT_CONNECTION;
				mHandler.sendMessage(msg);
			}
			
			//MAKE LISTS & MAPS
			fillsMaps(getApplicationContext());
			fillsLists();
			
			//SHARED PREFERENCES : SET FIRST LAUNCH TO FALSE
	    	SharedPreferences settings = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
	    	SharedPreferences.Editor editor = settings.edit();
	    	editor.putBoolean(PREF_FIRST_LAUNCH, false);
	    	// commit() blocks, which is acceptable here because this runs on the worker thread.
	    	editor.commit();
	    	return null;
		}
		  
		@Override
		protected void onPostExecute(Void downloadReturn) {
			  Message msg1 = new Message();
			  msg1.what = STOP_SPLASH;
			  mHandler.sendMessage(msg1);
		  }
		   
	}
	
	/**
	 * PopulatingTask, asynchronous task
	 * Logs the stored profile in, then builds lists and maps from the stored data
	 */
	class PopulatingTask extends AsyncTask<Void, Void, Void> {
		private Handler mHandler;
	   
	    public void setHandler(Handler handler) {
	        mHandler = handler;
	    }
		
	   
	    @Override
		protected Void doInBackground(Void... params) {
	    	PzJSONResponse mssg;
	    	//LOGIN
	    	userProfile = JsonClient.getProfileFromJSON(getApplicationContext()); 
	    	if(userProfile != null)
	    	{
	    		mssg = JsonClient.login(getApplicationContext(), userProfile.getEmail(), userProfile.getPassword());
	    		// Any other status leaves both flags as they were.
	    		switch(mssg.getStatus()) {
		    	case PzJSONResponse.STATUS_OK:
		    		PzLog.d("Login OK");
		    		SplashScreen.mUserLogued = true;
		    		break;
		    	case PzJSONResponse.STATUS_KO:
		    		PzLog.d("Login failed");
		    		SplashScreen.mUserLogued = false;
		    		break;
		    	case PzJSONResponse.STATUS_NETWORK_ERROR:
		    		PzLog.d("Unconnected mode");
		    		// Only this task sets unconnected mode; UpdateTask reads it later to pick its
		    		// toast.
		    		SplashScreen.mUnconnectedMode = true;
		    		break;
	    		}
	    	}
	    	else
	    	{
	    		PzLog.d("No local profile found");
	    	}
			
	    	
			//MAKE LISTS & MAPS
			PzLog.e("Creation des listes");
			fillsMaps(getApplicationContext());
			fillsLists();

			
			return null;
		}
		  
		@Override
		protected void onPostExecute(Void downloadReturn) {
			  Message msg1 = new Message();
			  msg1.what = STOP_SPLASH;
			  mHandler.sendMessage(msg1);
		  }
		   
	}
	
	/**
	 * UpdateTask, asynchronous task to load distant data, then rebuild lists and maps
	 * and notify the interface (started when leaving the splash screen)
	 */
	class UpdateTask extends AsyncTask<Void, Void, Void> {
	   
	    @Override
		protected Void doInBackground(Void... params) {
			//LOADING JSON DISTANT
			JsonClient.loadDistantJSONs(getApplicationContext());
			
			return null;
		}
		  
		@Override
		protected void onPostExecute(Void downloadReturn) {
			PzLog.e("onPostExecute starts");
			//MAKE LISTS & MAPS, on the main thread that the screens read them from
			fillsMaps(getApplicationContext());
			fillsLists();
			
			// Neither branch retries the download.
			if(!mUnconnectedMode) {
				//reload ListViews
		    	Intent refreshIntent = new Intent();      	
		    	// Receivers registered locally for this action rebuild their lists from the static
		    	// fields.
		    	refreshIntent.setAction("fr.ralrilix.android.ACTION.refresh");
		    	LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(refreshIntent);
				Toast toast = Toast.makeText(getApplicationContext(), getResources().getText(R.string.updated_data), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				PzLog.d("refresh intent broadcasted !");
			}
			else {
				Toast toast = Toast.makeText(getApplicationContext(), getResources().getText(R.string.no_connection), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				PzLog.d("refresh intent broadcasted !");
			}
		  }	   
	}
	
	/**
	 * To return to the next layout 
	 */
 	private void goToNextScreen() {
 		// Left by the user: this screen no longer leads anywhere
 		if(isFinishing()) {
 			return;
 		}
    	//Launch the main screen, then update data in the background
    	Intent intent = new Intent(this, MainActivity.class);
		// MainActivity is started before finish() so the app is never left with no activity in
		// front.
		startActivity(intent);
        new UpdateTask().execute();
        if(mDialog != null) {
        	mDialog.dismiss();
        }
		finish();
    }
 	
 	@Override
    public void onStart() {
 		super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);
	    // Runs on every start, not only on creation, so a return to this screen is tracked again.
	    track();
    }
	 
	@Override
	public void onStop() {
		super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}
 	
    protected void track() {
	   TrackingUtils.trackFirstLaunch(getApplicationContext());
	   TrackingUtils.trackLaunch(this);
	   TrackingUtils.trackVersionUpdate(getApplicationContext());
   }
    
    ProgressDialog mDialog;
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        
        aq = new AQuery(this);
        
        //Setup de PzLog
        PzLog.APPLICATION_NAME = "Evry2";
        
        
        mSwitcher = (ViewAnimator)findViewById(R.id.splash_screen_switcher);
        mSwitcher.setInAnimation(this, R.anim.fade_in);
        mSwitcher.setOutAnimation(this, R.anim.fade_out);
        
                
        mAdvertisment = (ImageView)findViewById(R.id.advert_screen);
        
        // Density factor: 1.0 on mdpi, 1.5 on hdpi, so 10 dp maps to 15 px on hdpi.
        mScale = getApplicationContext().getResources().getDisplayMetrics().density;
        
        mAndroidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
        
        //SHARED PREFERENCES
        SharedPreferences settings = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        // Missing key means the app has never finished prepopulating, so it defaults to true.
        mFirstLoading = settings.getBoolean(PREF_FIRST_LAUNCH, true);
               
        PzLog.d("unconnectedmode :" + mUnconnectedMode + " mFirstLoading:"+mFirstLoading );
        
        //POPULATING ASYNCHRONOUS TASK
        if(mFirstLoading) { //On first launching
        	mPrepopulatingTask = new PrepopulatingTask();
        	mPrepopulatingTask.setHandler(splashHandler);
    		mPrepopulatingTask.execute();
    	} else {
        	mPopulatingTask = new PopulatingTask();
        	mPopulatingTask.setHandler(splashHandler);
    		mPopulatingTask.execute();
    	}
        
        //Display Advertisment
        splashHandler.removeCallbacks(mDisplayAdTask);
        // Shows the advert 2000 ms after creation; with no advert, displayAdvertisment waits
        // another 1000 ms, so the splash lasts at least 3 s.
        splashHandler.postDelayed(mDisplayAdTask, 2000);
    }
    
    /**
     * Put every child category in a map for faster research;
     */
    public static void getsChildrenCategoriesMap() {
    	Shop tmpShop;
    	int[] tab;
    	childrenCategoryMap = new SparseArray<ShopCategory>();
    	int p;
    	for (int i = 0; i < childrenShopMap.size(); i++) {
    		tmpShop = childrenShopMap.valueAt(i);
    		tab = tmpShop.getCategories();
    		for(p=0; p<tab.length;p++) {
    			// A category shared by several children shops is added once; the first put wins.
    			// An id with no known category is never stored.
    			if(childrenCategoryMap.indexOfKey(tab[p]) < 0 && categoryShopMap.get(tab[p]) != null) {
					childrenCategoryMap.put(tab[p], categoryShopMap.get(tab[p]));
				}
    		}
    	}
    }
    
    /**
     * Put every child shop in a map for faster research;
     */
    public static void getsChildrenShopsMap() {
    	childrenShopMap = new SparseArray<Shop>();
    	Shop tmpShop;
    	for (int i = 0; i < shopMap.size(); i++) {
    		tmpShop = shopMap.valueAt(i);
    		if(tmpShop.isForChildren())
    			childrenShopMap.put(tmpShop.getId(), tmpShop);
        }
    }
    
    /**
	 * Filling Map(s) to allow to an easier way to search by Id through the data
	 */
	public void fillsMaps(Context context) {
		// Reloads the profile from storage, replacing the one read during login.
		userProfile = JsonClient.getProfileFromJSON(context);
    	
    	shopMap = JsonClient.getShopsListFromJSON(context);
    	categoryShopMap = JsonClient.getCategoriesListFromJSON(context);
    	restaurantsMap = JsonClient.getRestaurantsListFromJSON(context);
    	servicesMap = JsonClient.getServicesListFromJSON(context);
    	postsMap = JsonClient.getPostsListFromJSON(context);
    	
    	//VIP Posts
    	Post tmpPost;
    	postsMapVIP = new SparseArray<Post>();
    	for(int i=0; i < postsMap.size(); i++) {
    		tmpPost = postsMap.valueAt(i);
    		// VIP posts stay in postsMap as well; this map holds the subset.
    		if(tmpPost.isEvryIP()) {
    			postsMapVIP.put(tmpPost.getId(), tmpPost);
    		}    			
    	}
    	
    	practicalServicesMap = JsonClient.getPracticalServicesListFromJSON(context);
    	shoppingList = JsonClient.getShoppingListFromJSON(context);
    	
    	//Children maps
    	getsChildrenShopsMap();
    	getsChildrenCategoriesMap();
    	

	}
	
	/*
	 * Filling List to allow to an easier way to sort & navigate through data
	 */
	public void fillsLists() {
		// Every list is replaced by a new object rather than cleared, so references held elsewhere
		// keep the old contents.
		shopList = new ArrayList<Shop>();
		categoryShopList = new ArrayList<ShopCategory>();
		childrenShopList = new ArrayList<Shop>();
		childrenCategoryList = new ArrayList<ShopCategory>();
    	restaurantsList = new ArrayList<Shop>();
    	servicesList = new ArrayList<Service>();
    	newsEventsList = new ArrayList<Post>();
    	promoCategoryMap = new SparseArray<ShopCategory>();
    	promoCategoryMapVIP = new SparseArray<ShopCategory>();
    	promoList = new ArrayList<Post>();
    	promoListVIP = new ArrayList<Post>();
    	favoritesList = new ArrayList<Post>();
    	favoritesIDList = new ArrayList<Integer>();
    	promoCategoryList = new ArrayList<ShopCategory>();
    	promoCategoryListVIP = new ArrayList<ShopCategory>();
    	practicalServicesList = new ArrayList<PracticalService>();
    	splashscreenList = JsonClient.getSplashscreenListFromJSON(getApplicationContext());
    	
	   	 for (int i = 0; i < shopMap.size(); i++){
	   		 shopList.add(shopMap.valueAt(i));
	   	 }
	   	 for (int i = 0; i < categoryShopMap.size(); i++){
	   		 categoryShopList.add(categoryShopMap.valueAt(i));
	   	 }
	   	for (int i = 0; i < childrenShopMap.size(); i++){
	   		 childrenShopList.add(childrenShopMap.valueAt(i));
	   	 }
	   	for (int i = 0; i < childrenCategoryMap.size(); i++){
	   		 childrenCategoryList.add(childrenCategoryMap.valueAt(i));
	   	 }
	   	 for (int i = 0; i < restaurantsMap.size(); i++){
	   		 restaurantsList.add(restaurantsMap.valueAt(i));
	   	 }
	   	for (int i = 0; i < servicesMap.size(); i++){
	   		Service tmpService = servicesMap.valueAt(i);
	   		if(tmpService.isInList())
	   			 servicesList.add(tmpService);
	   	 }
    	for (int i = 0; i < postsMap.size(); i++){
	   		 Post temp = postsMap.valueAt(i);
	   		 // Types 4 and 3 are news/events, type 1 is a promotion
	   		 if((temp.getTypeId() == 4)||(temp.getTypeId() == 3))
	   			newsEventsList.add(temp);
	   		 else if(temp.getTypeId() == 1)
		   			 promoList.add(temp);
	   	 }
    	
    	 favoritesIDList = JsonClient.getFavoriteListFromJSON(getApplicationContext());
    	 
    	 // A null or empty id list leaves favoritesList empty.
    	 if((favoritesIDList!=null) && (!favoritesIDList.isEmpty())){
	    	for (int i = 0; i < postsMap.size(); i++){
		   		 Post temp = postsMap.valueAt(i);
		   		// The int id is boxed, so contains() compares by value.
		   		if(favoritesIDList.contains(temp.getId())) {
		   			favoritesList.add(temp);
		   			PzLog.d("Post "+temp.getName()+" added to favoriteList");
		   		}		   	 
		   	 }
	    	PzLog.d(favoritesList.size()+" favorites have been added");
    	 }
    	 else
    		 PzLog.d("No favorites");
    	
    	 //Categories for promos
	   	Post tempPost;
	   	int tmpCpt=0;
	   	ShopCategory tempShopCat;
	   	for(tmpCpt=0; tmpCpt<promoList.size(); tmpCpt++){
	   		tempPost = promoList.get(tmpCpt);
	   		int[] tab;
	   		tab = tempPost.getCategories();
	   		int p;
		   	for(p=0;p<tab.length;p++) {
		   		tempShopCat = categoryShopMap.get(tab[p]);
		   		// Duplicates across promos are skipped, and ids with no known category are never
		   		// stored.
		   		if(promoCategoryMap.indexOfKey(tab[p]) < 0) {
		   			if(tempShopCat!=null){
		   				promoCategoryMap.put(tab[p], tempShopCat);
		   			}
				}
	   		}
	   	}
	   	
	   	 for (int i = 0; i < promoCategoryMap.size(); i++){   		 
		   		 promoCategoryList.add(promoCategoryMap.valueAt(i));
		   }

	   	 //Posts VIP
	   	for(int i=0; i < postsMapVIP.size(); i++) {
	   		promoListVIP.add(postsMapVIP.valueAt(i));
	    }
	   	
	   	//Categories for VIP promos
	   	for(int i=0; i<promoListVIP.size(); i++)
	   	{
	   		tempPost = promoListVIP.get(i);
	   		int[] tab;
	   		tab = tempPost.getCategories();
	   		int p;
		   	for(p=0;p<tab.length;p++) {
		   		tempShopCat = categoryShopMap.get(tab[p]);
		   		if(promoCategoryMapVIP.indexOfKey(tab[p]) < 0) {
		   			if(tempShopCat!=null){
		   				promoCategoryMapVIP.put(tab[p], tempShopCat);
		   			}
				}
	   		}
	   	}
	   	
	   	for (int i = 0; i < promoCategoryMapVIP.size(); i++){   		 
	   		 promoCategoryListVIP.add(promoCategoryMapVIP.valueAt(i));
	   	}
	   	
	   	for (Map.Entry<String, PracticalService> entry : practicalServicesMap.entrySet()) {
		    practicalServicesList.add(entry.getValue());
		}
	   	 
	   	 //sort
    	 Collections.sort(shopList, shopComperator);
    	 Collections.sort(childrenShopList, shopComperator);
    	 Collections.sort(restaurantsList, shopComperator);
    	 // Sorted by start validity date before partitioning, so news and events each keep that
    	 // order.
    	 Collections.sort(newsEventsList, postChronoComperator2);
    	 // Reassigns the field, since putTypeIdToEnd returns a new list.
    	 newsEventsList = putTypeIdToEnd(newsEventsList, 4);
    	 Collections.sort(promoList, postComperator);
    	 Collections.sort(promoListVIP, postComperator);
    	 Collections.sort(categoryShopList, categoriesComperator);
    	 Collections.sort(childrenCategoryList, categoriesComperator);
    	 Collections.sort(promoCategoryList, categoriesComperator);
    	 Collections.sort(promoCategoryListVIP, categoriesComperator);
    	 Collections.sort(practicalServicesList, practicalServiceComperator);
	}
	
	/**
	 *Mettre le type d'information à la fin d'une liste 
	 */
	private static ArrayList<Post> putTypeIdToEnd(ArrayList<Post> pList, int typeId ) {
		 ArrayList<Post> resList = new ArrayList<Post>();
		 for (int i = 0; i < pList.size(); i++){
			  if (pList.get(i).getTypeId() != typeId) {
				  resList.add(pList.get(i));
			  }	  
		 }
		 for (int i = 0; i < pList.size(); i++){
			  if (pList.get(i).getTypeId() == typeId) {
				  resList.add(pList.get(i));
			  }	  
		 }
		 return resList;
	}
    
	/**
	 * Get post for a particular shop
	 * @param pIdShop : the id of the shop to get posts for
	 * @return ArrayList<Post> - The resulting list which contains shops' posts only
	 */
	public static ArrayList<Post> getPosts(int pIdShop) {
		 ArrayList<Post> resultList = new ArrayList<Post>();
		 Post temp;
		 int tab[];
		 for (int i = 0; i < postsMap.size(); i++){
			  temp = postsMap.valueAt(i);
			  tab = temp.getShops();
			  for(int p=0;p<tab.length;p++) {
				  // A post listing the same shop id twice is added twice.
				  if (tab[p] == pIdShop) {
					  resultList.add(temp);
				  }
			  }
		 }
		 
		 Collections.sort(resultList, postComperator);
		 return resultList;
	}
	
	/**
	 * Get post for a particular category
	 * @param pIdCategory : the id of the category to get posts for
	 * @return ArrayList<Post> - The resulting list which contains the category's non-contest posts only
	 */
	public static ArrayList<Post> getPostsByCategory(int pIdCategory) {
		 ArrayList<Post> resultList = new ArrayList<Post>();
		 Post temp;
		 int tab[];
		 
		 for (Iterator<Post> it = promoList.iterator(); it.hasNext();) {
			 temp = it.next();
			  tab = temp.getCategories();
			  for(int p=0;p<tab.length;p++) {
				  // Contest posts are left out; a post naming the category twice is added twice.
				  if ((tab[p] == pIdCategory) && (!temp.isContest())) {
					  resultList.add(temp);
				  }
			  }
		 }
		 
		 Collections.sort(resultList, postComperator);
		 return resultList;
	}
	
	/**
	 * Get VIP posts for a particular category
	 * @param pIdCategory : the id of the category to get posts for
	 * @return ArrayList<Post> - The resulting list which contains the category's non-contest VIP posts only
	 */
	public static ArrayList<Post> getPostsByCategoryVIP(int pIdCategory) {
		 ArrayList<Post> resultList = new ArrayList<Post>();
		 Post temp;
		 int tab[];
		 
		 for (Iterator<Post> it = promoListVIP.iterator(); it.hasNext();) {
			 temp = it.next();
			  tab = temp.getCategories();
			  for(int p=0;p<tab.length;p++) {
				  if ((tab[p] == pIdCategory) && (!temp.isContest())) {
					  resultList.add(temp);
				  }
			  }
		 }
		 
		 Collections.sort(resultList, postComperator);
		 return resultList;
	}
	
	/**
	 * Get VIP posts for contests
	 * @return ArrayList<Post> - The resulting list which contains contests only
	 */
	public static ArrayList<Post> getPostsVIPContest() {
		ArrayList<Post> resultList = new ArrayList<Post>();
		 Post temp;
		 
		 // Only VIP posts are searched; the category is not considered.
		 for (Iterator<Post> it = promoListVIP.iterator(); it.hasNext();) {
			 temp = it.next();
			  if (temp.isContest()) {
				  resultList.add(temp);
			  }
		 }
		 
		 Collections.sort(resultList, postComperator);
		 return resultList;
	}
	
	/**
	 * To get a favorite list
	 * @return ArrayList<Post> - The resulting list which contains favorites only
	 */
	public static ArrayList<Post> getFavoritePosts() {
		ArrayList<Post> resultList = new ArrayList<Post>();
		Post temp;
		  
		// Only standard promos are searched, through each post's own favourite flag rather than
		// favoritesIDList.
		for (Iterator<Post> it = promoList.iterator(); it.hasNext();) {
			  temp = it.next();
			  if (temp.isFavoris()) {
				  resultList.add(temp);
			  }
		}  
		
		Collections.sort(resultList, postComperator);
		 return resultList;
	}
	
	/**
	 * To get a shop for a particular category
	 * @param pIdCategory : the id of the particular category
	 * @return ArrayList<Shop> - The resulting list which contains shop(s) of the particular category only
	 */
	public static ArrayList<Shop> getShopsByCategory(int pIdCategory, boolean isForChildren) {
		 ArrayList<Shop> resultList = new ArrayList<Shop>();
		 Shop temp;
		 int tab[];
		 
		 // Searches the already sorted list, then sorts the result by name again.
		 if(!isForChildren) { //Standard res mode
			 for (Iterator<Shop> it = shopList.iterator(); it.hasNext();) {
				 temp = it.next();
				  tab = temp.getCategories();
				  for(int p=0;p<tab.length;p++) {
					  if (tab[p] == pIdCategory) {
						  resultList.add(temp);
					  }
				  }
			 }
		 } else { //Children mode
			 for (Iterator<Shop> it = childrenShopList.iterator(); it.hasNext();) {
				 temp = it.next();
				  tab = temp.getCategories();
				  for(int p=0;p<tab.length;p++) {
					  if (tab[p] == pIdCategory) {
						  resultList.add(temp);
					  }
				  }
			 }
		 }
		 
		 Collections.sort(resultList, shopComperator);
		 return resultList;
	}
	
	/**
	 * To get a shop he/she's searching for
	 * @param name : the name of the shop 
	 * @return Shop - The shop with a corresponding name; null if doesn't get any name matching
	 */
	public static Shop getShopByName(String name) {
		 Shop temp;
		 // SparseArray values are visited in ascending id order, so with duplicate names the
		 // lowest id wins; matching is exact and case-sensitive.
		 for (int i = 0; i < shopMap.size(); i++){
			 temp = shopMap.valueAt(i); 
			  if (temp.getName().equals(name)) {
				  return temp;
			  }
		 }
		 // No match gives null.
		 return null;
	}
	
    @Override
	public void onDestroy() {
    	PzLog.d("Splashscreen onDestroy()");      
    	// Gone (left or turned): nothing still pending or still loading may start MainActivity
    	splashHandler.removeCallbacksAndMessages(null);
    	mAdvertismentDisplayed = false;
        super.onDestroy();
    }
    
    private Runnable mUpdateTimeTask = new Runnable() {
	    public void run() {
	    	// Counterpart of STOP_SPLASH: leaves only if the data tasks have already finished,
	    	// otherwise STOP_SPLASH will leave later.
	    	mAdvertismentDisplayed = true;
	    	PzLog.e("ADVERTISEMENT DISPLAYED");
	    	if(mLoadingCompleted) {
    			goToNextScreen();
    		}
	    }
	};
	
	private Runnable mDisplayAdTask = new Runnable() {
	    public void run() {
	    	displayAdvertisment();
	    }
	};
	
    public static ArrayList<Splashscreen> splashscreenList;
	private void displayAdvertisment() {
		// splashscreenList is filled by fillsLists on the worker thread; if that has not run
		// within the 2 s delay, this sees null or the value kept from an earlier load in the same
		// process.
		if((splashscreenList != null) && (splashscreenList.size() > 0)) {			
			Splashscreen validSplash = null;
			// The first valid entry in list order wins; later valid entries are ignored.
			for (Iterator<Splashscreen> it = splashscreenList.iterator(); it.hasNext();) {
				Splashscreen tmp = it.next();
			    if(tmp.isValid()) {
			    	validSplash = tmp;
			    	break;
			    }
			}
			if(validSplash != null) {
				aq.id(mAdvertisment).image(validSplash.getImage(), true, true);
				PzLog.e("IMAGE DISPLAYED: " + validSplash.getImage());
				mSwitcher.showNext();
				
				// Removing first keeps a single pending mUpdateTimeTask.
				splashHandler.removeCallbacks(mUpdateTimeTask);
		        // The delay is in seconds and may be fractional: 2.5 gives 2500 ms before the
		        // advert counts as displayed.
		        splashHandler.postDelayed(mUpdateTimeTask, (long)(validSplash.getDelay()*1000.0));
		        return;
			}
		}
		PzLog.e("NO IMAGE DISPLAYED");
		// No advert list, or no valid advert in it: treat the advert as displayed after a fixed
		// 1000 ms.
		splashHandler.removeCallbacks(mUpdateTimeTask);
        splashHandler.postDelayed(mUpdateTimeTask, 1000);
	}
    
}
