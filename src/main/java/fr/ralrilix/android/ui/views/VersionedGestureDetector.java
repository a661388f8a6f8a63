/*
 * Feeds each touch event to a ScaleGestureDetector for pinches, then follows a single finger
 * itself: it reports drags once the finger passes the touch slop, and a click on release if it
 * never did. mMoved carries the gesture's state from down to up.
 */
package fr.ralrilix.android.ui.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

/**
 * Turns touch events into drags, pinches, clicks and pointer releases for the map.
 */
public class VersionedGestureDetector {

	public interface OnGestureListener {
		public void onDrag(float dx, float dy);

		public void onScale(float scaleFactor, float focusX, float focusY);

		public void onClick(float x, float y);

		public void onPointerUp();
	}

	private final OnGestureListener mListener;
	private final ScaleGestureDetector mScaleDetector;
	private final float mTouchSlop;
	private float mLastX, mLastY;
	private float mDownX, mDownY;
	/** True once the gesture has moved past the touch slop or used a second finger */
	private boolean mMoved;

	public static VersionedGestureDetector newInstance(Context context, OnGestureListener listener) {
		return new VersionedGestureDetector(context, listener);
	}

	private VersionedGestureDetector(Context context, OnGestureListener listener) {
		mListener = listener;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mListener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	public boolean onTouchEvent(MotionEvent ev) {
		// The scale detector sees every event first, so isInProgress below already reflects this
		// one.
		mScaleDetector.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = mLastY = ev.getY();
			mMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// One finger drags the map; two fingers belong to the pinch.
			if (ev.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
				float x = ev.getX(), y = ev.getY();
				// The slop is measured from the down point but deltas from the last event: with a
				// slop of 8 and a finger going from 0 to 5 to 12 px, no drag fires at 5, then the
				// drag reports 7, so the first 5 px are never applied.
				if (mMoved || Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
					mMoved = true;
					mListener.onDrag(x - mLastX, y - mLastY);
				}
				mLastX = x;
				mLastY = y;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger makes the gesture a pinch, so the final up gives no click.
			mMoved = true;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mListener.onPointerUp();
			// The finger left on the screen goes on dragging from where it is.
			int remaining = ev.getActionIndex() == 0 ? 1 : 0;
			mLastX = ev.getX(remaining);
			mLastY = ev.getY(remaining);
			break;
		case MotionEvent.ACTION_UP:
			if (!mMoved) {
				mListener.onClick(ev.getX(), ev.getY());
			}
			break;
		}
		// Every event is consumed, whatever its action.
		return true;
	}
}
