/*
 * Shows a two-floor plan of the center in a TouchExampleView and an info panel for one selected
 * shop. The shop can be preset through an argument. In that case onCreateView picks the shop's
 * floor before onActivityCreated builds the map with it, then the map centers on the shop and
 * fills the panel. The map reports taps, drags and zooms through a Handler as Bundles with a
 * "mode" key and screen coordinates. The panel is moved to those coordinates and shown only while
 * the shop's floor is the one displayed. The panel's hidden id text carries the selected shop to
 * the disclosure button, which opens that shop's page.
 */
package fr.ralrilix.android.ui.fragments.center;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import fr.ralrilix.android.R;
import fr.ralrilix.android.SplashScreen;
import fr.ralrilix.android.objects.Coordinates;
import fr.ralrilix.android.objects.Shop;
import fr.ralrilix.android.ui.activities.MainActivity;
import fr.ralrilix.android.ui.fragments.base.BaseFragment;
import fr.ralrilix.android.ui.views.TouchExampleView;
import fr.ralrilix.android.utils.ColorUtils;
import fr.ralrilix.android.utils.FragmentUtils;

// extends BaseFragment
public class CenterMapFragment extends BaseFragment {

	/**
	 * Argument key for a preset shop id, read with -1 as its default.
	 */
	public static final String EXTRA_SHOP_ID = "extra_shop_id";

	private AQuery aq;
	
	private LinearLayout mShopInfo;
	private Shop mShop;
	/**
	 * Floor currently drawn by the map, either 1 or 2; it starts at 1.
	 */
	private int mLevel = 1;
	/**
	 * Floor (z of the first coordinate) of the selected shop. The panel stays visible after drag
	 * and endZoom messages only when this equals mLevel.
	 */
	private int mShopLevel;
	
    	private TouchExampleView view = null;
    	
    	private FrameLayout.LayoutParams lp;
    	
    	/**
    	 * Created with the fragment, so the delayed Runnable in onShopClick runs on the thread
    	 * that built the fragment.
    	 */
    	private Handler handlerUI = new Handler();
    		
    	private int posShopInfoLayoutX = 36;
    	private int posShopInfoLayoutY = 210;
    	/**
    	 * The panel offsets are in dp and are scaled by mScaleDensity. For example, at density 2
    	 * with posX 400 the left margin is (int)(400 - 124*2 + 0.5) = 152, and with posY 300 the
    	 * top margin is (int)(300 - 5*2 + 0.5) = 290.
    	 */
    	private float posShopInfoDecalX = 124;
    	private float posShopInfoDecalY = 5;
    	
    	private float mScaleDensity;
    	
    	private String mParent;
    	
    	/**
    	 * The arguments Bundle is empty, so onCreateView looks up shop key -1. If that lookup
    	 * returns null, no shop is preset and the panel keeps its layout visibility.
    	 */
    	public static CenterMapFragment newInstance() {
		CenterMapFragment f = new CenterMapFragment();
		Bundle b = new Bundle();
		f.setArguments(b);
		return f;
	}
    	
    	public static CenterMapFragment newInstance(int shopID) {
		CenterMapFragment f = new CenterMapFragment();
		Bundle b = new Bundle();
		b.putInt(EXTRA_SHOP_ID, shopID);
		f.setArguments(b);
		return f;
	}
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
	        Bundle savedInstanceState) { 
		
		View v = inflater.inflate(R.layout.my_center_plan, container, false); 
		
		aq = new AQuery(getActivity());
		
		mShopInfo = (LinearLayout)v.findViewById(R.id.shop_info);
				
		// Pixels per dp, used to turn the panel offsets into screen pixels.
		mScaleDensity = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
		
		Bundle args = getArguments();

		if (args != null)
		{
			// Shops come from the static map filled at startup, keyed by shop id.
			mShop = SplashScreen.shopMap.get(
					args.getInt(EXTRA_SHOP_ID, -1)
			);
			
			if(mShop != null)
			{
				Coordinates[] coordinates = mShop.getCoordinates();
				if(coordinates.length > 0) {
					// Only a z of exactly 2 changes the starting floor. mShopLevel keeps the raw z
					// for the visibility checks, so a shop on any other floor value starts on
					// floor 1.
					if(coordinates[0].getZ() == 2) {
						mLevel = 2;
					}
					
					mShopLevel = coordinates[0].getZ();
				}
				// A preset shop shows the panel right away; it is filled later, in
				// onActivityCreated, through onShopClick.
				mShopInfo.setVisibility(View.VISIBLE);
			}
		}	
							
		return v; 
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		RelativeLayout submenu = (RelativeLayout)getView().findViewById(R.id.menu2);
		if(submenu != null)
			submenu.setBackgroundResource(ColorUtils.getHeaderBackground(ColorUtils.CURRENT_ZONE));
		
 		try{
			// The map is built with the floor chosen in onCreateView. Every message handled below
			// carries a "mode" string: "clic" also carries shopID and the positions, while "drag"
			// and "endZoom" carry posX and posY in pixels.
			view = new TouchExampleView(getActivity(),mLevel,new Handler(){
	    			
	    			/**
				* Indique si un magasin est cliqué et quel affichage est choisi
				*/
	    			@Override
				public void handleMessage(Message m)
				{
					Bundle b = m.getData();
					final String mode = b.getString("mode");
	    				
					// A tap fills the panel for the tapped shop and moves it to the tap's
					// coordinates.
					if(mode.equals("clic")) {

						final Shop shop = SplashScreen.shopMap.get(b.getInt("shopID"));

						onShopClick(b, shop);
					}
					else if(mode.equals("drag") && mShop != null)
					{												
						lp = (FrameLayout.LayoutParams)mShopInfo.getLayoutParams();
						lp.topMargin = (int)(b.getFloat("posY") - posShopInfoDecalY*mScaleDensity+0.5f);
						lp.leftMargin = (int)(b.getFloat("posX") - posShopInfoDecalX*mScaleDensity+0.5f);
							
						mShopInfo.setLayoutParams(lp);
						
						if(mShopLevel == mLevel) {
							mShopInfo.setVisibility(View.VISIBLE);
						} else {
							mShopInfo.setVisibility(View.GONE);
						}
					}
					else if(mode.equals("startZoom")) {
						
						// INVISIBLE keeps the panel's space in the layout while the zoom runs.
						// endZoom then places it again and applies the floor check.
						mShopInfo.setVisibility(View.INVISIBLE);
					}
					else if(mode.equals("endZoom")) {
						
						lp = (FrameLayout.LayoutParams)mShopInfo.getLayoutParams();
						lp.topMargin = (int)(b.getFloat("posY") - posShopInfoDecalY*mScaleDensity+0.5f);
						lp.leftMargin = (int)(b.getFloat("posX") - posShopInfoDecalX*mScaleDensity+0.5f);
								
						mShopInfo.setLayoutParams(lp);
						
						if(mShopLevel == mLevel) {
							mShopInfo.setVisibility(View.VISIBLE);
						} else {
							mShopInfo.setVisibility(View.GONE);
						}
					}
				}
			});
   			
			// This local lp hides the field of the same name. It makes the map fill the space
			// below the menu2 bar.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
			lp.addRule(RelativeLayout.BELOW,R.id.menu2);
			view.setLayoutParams(lp);
			
   			RelativeLayout mainLayout = (RelativeLayout)getView().findViewById(R.id.main_layout);
   			// Adding the map at index 0 draws it first, beneath the buttons and the info panel, so
   			// they stay on top and clickable.
   			mainLayout.addView(view,0);
   			
   			// Gestion du changement de niveau d'affiche de la MAP
   			final Button level1 = (Button)getView().findViewById(R.id.bt_lvl1);
   			final Button level2 = (Button)getView().findViewById(R.id.bt_lvl2);
   			ImageButton goShop = (ImageButton)getView().findViewById(R.id.disclo);
   			
   			// Moves the ring highlight to the level-2 button when a preset shop starts the map on
   			// floor 2.
   			if(mLevel == 2) {
   				level1.setBackgroundDrawable(null);
   				level2.setBackgroundResource(R.drawable.petit_rond);
   			}
   			
   			// Switching floors updates both the map and mLevel, hides the panel and resets the map
   			// position. The panel comes back only on a later tap, drag or zoom message.
   			level1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					view.setLevel(1);
					mLevel = 1;
					level2.setBackgroundDrawable(null);
					level1.setBackgroundResource(R.drawable.petit_rond);
					if(mShopInfo != null)
						mShopInfo.setVisibility(View.INVISIBLE);
					view.initPosScreen();
				}
   			});
   			
   			level2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					view.setLevel(2);
					mLevel = 2;
					level1.setBackgroundDrawable(null);
					level2.setBackgroundResource(R.drawable.petit_rond);
					if(mShopInfo != null)
						mShopInfo.setVisibility(View.INVISIBLE);
					view.initPosScreen();
				}
   			});
   			
   			goShop.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Magasin sélectionné
					int shopID = Integer.parseInt(
						((TextView)mShopInfo.findViewById(R.id.idShop))
						.getText()
						.toString()
					);
					FragmentUtils.show(getActivity(), MainActivity.FRAGMENT_SHOP, shopID);
				}
			});
			
 		}
		catch(OutOfMemoryError e) {
			// An OutOfMemoryError anywhere in the block skips the rest of the setup and asks for a
			// collection. If it came from building the map, view stays null and the centering
			// below is skipped as well.
			System.gc();
		}
 		
 		// For a preset shop, the panel is filled with a null Bundle, so its current margins are
 		// kept rather than moved.
 		if(view != null && mShop != null) {

 			view.centerMap(mShop);
 			onShopClick(null, mShop);
 		}
	}
	
	@Override
	public void onRefresh() {
		
	}
    	
	/**
     	 * Sur clic d'un shop, afficher des infos
     	 */
    	protected void onShopClick(Bundle b, final Shop shop) {
		((TextView)mShopInfo.findViewById(R.id.idShop)).setText(""+shop.getId());
		((TextView)mShopInfo.findViewById(R.id.shopName)).setText(""+shop.getName());
		// The badge shows how many posts the shop has and is hidden when the count is zero.
		TextView badge = (TextView)mShopInfo.findViewById(R.id.badge);
		int nbPost = SplashScreen.getPosts(shop.getId()).size();
		badge.setText(""+nbPost);
		if(nbPost > 0)
			badge.setVisibility(View.VISIBLE);
		else
			badge.setVisibility(View.GONE);
		
		// Remembering the shop lets later drag messages keep the panel on it, and its floor is
		// refreshed for the visibility checks.
		mShop = shop;
		Coordinates[] coordinates = mShop.getCoordinates();
		if(coordinates.length > 0) {
			mShopLevel = coordinates[0].getZ();
		}
		// AQuery loads the logo into the panel's logo view with both memory and file caching
		// turned on.
		aq.id(R.id.logo).image(shop.getLogo(),true,true);
		
		view.refresh();
		
		// Only tap messages pass a Bundle; the preset path passes null and skips the
		// repositioning.
		if(b != null) {
			
			lp = (FrameLayout.LayoutParams)mShopInfo.getLayoutParams();
			lp.topMargin = (int)(b.getFloat("posY") - posShopInfoDecalY*mScaleDensity+0.5f);
			lp.leftMargin = (int)(b.getFloat("posX") - posShopInfoDecalX*mScaleDensity+0.5f);
					
			mShopInfo.setLayoutParams(lp);
		}
		
		// The panel is shown 300 ms later on handlerUI whatever floor is displayed; only later
		// drag or endZoom messages apply the floor check.
		handlerUI.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mShopInfo.setVisibility(View.VISIBLE);
			}
		},300);
	}
}
