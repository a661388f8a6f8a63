/*
 * Shows a pannable, pinch-zoomable floor plan, choosing one of two plan drawables by level. Touch
 * events pass through a VersionedGestureDetector to GestureCallback, which updates the shared
 * translation and scale and posts handler messages. These carry a "mode" string and, when a shop
 * is selected, posX/posY, the selected shop's centre on screen. A map point p in dp lands at p ×
 * density × mMapScale + translation, the same mapping onDraw applies. In zoom mode drawing uses
 * the static mScaleMatrix, which onScale changes directly.
 */
package fr.ralrilix.android.ui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import fr.ralrilix.android.R;
import fr.ralrilix.android.SplashScreen;
import fr.ralrilix.android.objects.Coordinates;
import fr.ralrilix.android.objects.Shop;
import fr.ralrilix.android.utils.PzAndroidSystem;

public class TouchExampleView extends View {
	/** Handle touch gestures */
	private VersionedGestureDetector mDetector;
	/** Map drawable of the current level */
	private Drawable mMap;
	/** Transformation matrix reused in each onDraw(...) call. */
	public static Matrix mScaleMatrix;
	/** Current translation values. */
	private float mMapTranslationX;
	private float mMapTranslationY;
	public float mWidth;
	public float mHeight;
	/**
	 * Vertical offset that centres the map on screen at the smallest scale.
	 */
	private float mPosYInit;
	/**
	 * Centre of the selected shop in map dp units. While it is null, messages are sent without
	 * posX/posY.
	 */
	public Coordinates mCurrentCoordinates = null;
	
	/** Track factor by which map was scaled. */
	private float mMapScale;
	/**
	 * The constructor overwrites this with screen width divided by map width, so at the smallest
	 * scale the map exactly fills the width.
	 */
	private float mScaleFactorMin;
	private float mScaleFactorMax;
	private int mLevel = 1;
	
	private Handler mHandler;
	private static final boolean DEBUG = false;
	private Paint mDebugPaint = new Paint();
	
	private final float mScaleDensity = getContext().getResources().getDisplayMetrics().density;
	/**
	 * While true, onDraw uses mScaleMatrix as changed by onScale. Drag and refresh set it back to
	 * false.
	 */
	private boolean mModeZoom = false;
	
	/**
	 * The context is cast to Activity. 59dp is subtracted from the screen height. Example: width
	 * 1080, map 2160×3000 gives a scale of 0.5, a drawn height of 1500, and with mHeight 1700 a
	 * mPosYInit of 100.
	 */
	public TouchExampleView(Context context, AttributeSet attrs, int defStyle, int level, Handler handler) throws OutOfMemoryError{
		super(context, attrs, defStyle);
		this.mDebugPaint.setColor(Color.BLUE);
		mMapScale = 1f;
		mScaleFactorMin = 0.3f;
		mScaleFactorMax = 1.5f;
		mWidth = PzAndroidSystem.getScreenWidth((Activity) context);
		mHeight = PzAndroidSystem.getScreenHeight((Activity) context) - PzAndroidSystem.convertDpToPixel(59, context);
		
		mLevel = level;
		mMap = context.getResources().getDrawable(
				mLevel==1?R.drawable.plan1_new:R.drawable.plan2_new);
		mMap.setBounds(0, 0, mMap.getIntrinsicWidth(),
				mMap.getIntrinsicHeight());
		mDetector = VersionedGestureDetector.newInstance(context,
				new GestureCallback());
		mHandler = handler;
		mScaleFactorMin = mWidth/mMap.getIntrinsicWidth();
		mMapScale = mScaleFactorMin;
		mPosYInit = (mHeight-mMap.getIntrinsicHeight()*mMapScale)/2f;
		mMapTranslationY = mPosYInit;
		
	}
	
	public TouchExampleView(Context context, int level, Handler handler) { 
		this(context, null, 0, level, handler);
	}
	
	public TouchExampleView(Context context, AttributeSet attrs, int level, Handler handler) { 
		this(context, attrs, 0, level, handler);
	}
	
	/**
	 * Leaves zoom mode and posts a "drag" message with the marker's current screen position,
	 * without moving the map.
	 */
	public void refresh(){
		mModeZoom = false;
		mMapTranslationX += 0;
		mMapTranslationY += 0;
		
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("mode", "drag");
		if (mCurrentCoordinates!=null){
			b.putFloat("posX", (float)(mCurrentCoordinates.getX()*(mScaleDensity)*mMapScale + mMapTranslationX));
			b.putFloat("posY", (float)(mCurrentCoordinates.getY()*(mScaleDensity)*mMapScale + mMapTranslationY));
		}
		msg.setData(b);
	    mHandler.sendMessage(msg);
		invalidate();
	}

	/**
	 * Level 1 selects plan1 and any other level selects plan2. The old drawable is dropped before
	 * the new one loads. Translation and scale are kept.
	 */
	public void setLevel(int level){
		try {
			mLevel = level;
			mMap = null;
			System.gc();
			mMap = getContext().getResources().getDrawable(
					mLevel==1?R.drawable.plan1_new:R.drawable.plan2_new);
			mMap.setBounds(0, 0, mMap.getIntrinsicWidth(),
					mMap.getIntrinsicHeight());
			invalidate();
		} catch (Exception e) {
			
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning true keeps the rest of each gesture coming to this view.
		mDetector.onTouchEvent(ev);
		return true;
	}
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// On the first draw, the matrix is seeded from the canvas.
		if (mScaleMatrix == null){
			mScaleMatrix = canvas.getMatrix();
		}
	
		canvas.save();
		if (mModeZoom){
			canvas.setMatrix(mScaleMatrix);
		} else {
			// Translating and then scaling gives p × scale + translation. The result is stored so
			// the next pinch starts from the current view.
			canvas.translate(mMapTranslationX, mMapTranslationY);
			canvas.scale(mMapScale, mMapScale);
			mScaleMatrix = canvas.getMatrix();
		}
		
		mMap.draw(canvas);
		
		canvas.restore();
	}
	
	/**
	 * Draws circles of radius 8 at each coordinate of the shop stored under key 9, with the
	 * coordinates multiplied by 3.
	 */
	private void drawCoordonnates(Canvas canvas){
		Shop shop = SplashScreen.shopMap.get(9);
		for (Coordinates coord : shop.getCoordinates()){
			canvas.drawCircle(coord.getX()*3, coord.getY()*3, 8, mDebugPaint);
		}
	}
	
	/**
	 * Draws a radius-20 circle at the centre of every shop on the current level, converted to
	 * pixels by density only.
	 */
	private void drawCenters(Canvas canvas){
		Shop shop;
		int size = SplashScreen.shopMap.size();
		for(int i = 0; i < size; i++){
			shop = SplashScreen.shopMap.valueAt(i);
			Coordinates c = Shop.getCenterShopCoordinates(SplashScreen.shopMap, shop.getId(), mLevel);
			if(c!=null){
				  canvas.drawCircle(c.getX()*(mScaleDensity), c.getY()*(mScaleDensity), 20, mDebugPaint);
			}
		}
	}
	
	/**
	 * Posts a "clic" message with the shop id and level but without posX/posY.
	 */
	public void firstLoading(Shop shop){
		invalidate();
		centerMap(shop);
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("mode", "clic");
		b.putInt("shopID", shop.getId());
		b.putInt("level", mLevel);
		msg.setData(b);
	    mHandler.sendMessage(msg);
	}
	
	/**
	 * Example: width 1080, centre x 100dp, density 2, scale 0.5 gives 540 − 100 = 440. If there is
	 * no centre, the translation is unchanged and mCurrentCoordinates becomes null.
	 */
	public void centerMap(Shop shop){
		mCurrentCoordinates = Shop.getCenterShopCoordinates(SplashScreen.shopMap, shop.getId(), mLevel);
		if (mCurrentCoordinates != null) {
			mMapTranslationX = (mWidth/2f) - (float)(mCurrentCoordinates.getX()*(mScaleDensity)*mMapScale);
			mMapTranslationY = (mHeight/2f) - (float)(mCurrentCoordinates.getY()*(mScaleDensity)*mMapScale);
			invalidate();
		}
	}
	
	/**
	 * Returns to the smallest scale, left-aligned and vertically centred. The selected coordinates
	 * are kept.
	 */
	public void initPosScreen(){
		this.mMapTranslationX = 0;
		mMapTranslationY = mPosYInit;
		mMapScale = mScaleFactorMin;
		refresh();
	}
	
	/**
	 * Does not redraw. A later invalidate or refresh shows the new position.
	 */
	public void setPosX(float posX){
		mMapTranslationX=posX;
	}
	
	public void setPosY(float posY){
		mMapTranslationY=posY;
	}
	
	/**
	 * The gesture listener, used for handling drags, scales, clicks
	 * and pointer releases.
	 */
	private class GestureCallback implements VersionedGestureDetector.OnGestureListener {
		@Override
		public void onDrag(float dx, float dy) {
			mModeZoom = false;
			mMapTranslationX += dx ;
			mMapTranslationY += dy ;
			
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("mode", "drag");
			if (mCurrentCoordinates!=null){
				b.putFloat("posX", (float)(mCurrentCoordinates.getX()*(mScaleDensity)*mMapScale + mMapTranslationX));
				b.putFloat("posY", (float)(mCurrentCoordinates.getY()*(mScaleDensity)*mMapScale + mMapTranslationY));
			}
			msg.setData(b);
		    mHandler.sendMessage(msg);
			
			invalidate();
		}
		@Override
		public void onScale(float scaleFactor, float xFocus, float yFocus) {
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("mode", "startZoom");
			msg.setData(b);
		    mHandler.sendMessage(msg);
		    
			mModeZoom=true;
			
			// Constrain scaleFactor to overall scale bounds
			scaleFactor = Math.max(mScaleFactorMin / mMapScale,
					Math.min(scaleFactor, mScaleFactorMax / mMapScale));
			
			// The map origin is mapped before and after scaling about the focus point. The shift
			// is added to the translation so the matrix rebuilt in drag mode matches the zoomed
			// one.
			float[] pts = { 0, 0 };
			mScaleMatrix.mapPoints(pts);
			
			float dx = pts[0];
			float dy = pts[1];
			
			mScaleMatrix.postScale(scaleFactor, scaleFactor, xFocus, yFocus);
			
			pts = new float[] { 0, 0 };
			mScaleMatrix.mapPoints(pts);
			
			dx = pts[0] - dx;
			dy = pts[1] - dy;
			
			mMapScale *= scaleFactor;
			mMapTranslationX += dx ;
			mMapTranslationY += dy ;
			invalidate();
			
		}
		
		@Override
		public void onClick(float xScreen, float yScreen) {
			// Inverts the draw mapping: subtract the translation, divide by density, add 0.5,
			// divide by scale, then truncate. Example: xScreen 640, translation 440, density 2,
			// scale 0.5 gives (100 + 0.5) / 0.5 = 201.
			int x = (int)((((xScreen - mMapTranslationX)/(mScaleDensity))+0.5f)/mMapScale);
			int y = (int)((((yScreen - mMapTranslationY)/(mScaleDensity))+0.5f)/mMapScale);
			
			// Taps outside the map's intrinsic size, measured in dp, are ignored.
			if (x>=0 && x<=mMap.getIntrinsicWidth()/(mScaleDensity)){
				if (y>=0 && y<=mMap.getIntrinsicHeight()/(mScaleDensity)){
					Shop shop = Shop.getShopByCoordinates(SplashScreen.shopMap, x, y , mLevel);
					if (shop != null) {
						// The map is centred before the message is built, so posX/posY equal the
						// screen centre.
						centerMap(shop);
						Message msg = mHandler.obtainMessage();
						Bundle b = new Bundle();
						b.putString("mode", "clic");
						b.putInt("shopID", shop.getId());
						b.putInt("level", mLevel);
						if (mCurrentCoordinates!=null){
							b.putFloat("posX", (float)(mCurrentCoordinates.getX()*(mScaleDensity)*mMapScale + mMapTranslationX));
							b.putFloat("posY", (float)(mCurrentCoordinates.getY()*(mScaleDensity)*mMapScale + mMapTranslationY));
						}
						msg.setData(b);
						mHandler.sendMessage(msg);
					}
				}
			}
		}
		
		@Override
		public void onPointerUp() {
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("mode", "endZoom");
			if (mCurrentCoordinates!=null){
				b.putFloat("posX", (float)(mCurrentCoordinates.getX()*(mScaleDensity)*mMapScale + mMapTranslationX));
				b.putFloat("posY", (float)(mCurrentCoordinates.getY()*(mScaleDensity)*mMapScale + mMapTranslationY));
			}
			msg.setData(b);
		    mHandler.sendMessage(msg);
		    
			
		}
		
	}
}
