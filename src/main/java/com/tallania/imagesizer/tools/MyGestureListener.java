/*
 * Turns raw touches on a view into single-tap and double-tap callbacks. setListenerView routes
 * each touch event of the view to a GestureDetectorCompat that reports back to this object. Only
 * confirmed single taps and double taps are forwarded to the IOnGestureTouchListener given to
 * setGestureListener, and the other gesture callbacks just report the event handled.
 */
package com.tallania.imagesizer.tools;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class MyGestureListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    private static final String TAG = "MyGestureListener: ";
    private GestureDetectorCompat mDetector;
    private IOnGestureTouchListener gestureListener;

    public MyGestureListener(Context context) {
        mDetector = new GestureDetectorCompat(context, this);
        mDetector.setOnDoubleTapListener(this);
    }

    public void setGestureListener(IOnGestureTouchListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    public void setListenerView(View v) {
        // Replaces any touch listener already set on the view; when the detector reports an event
        // handled, the view's own touch handling does not run for it.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }


    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        Log.e(TAG, "onSingleTapConfirmed: ");

        // With no listener set the tap is consumed but goes nowhere; setGestureListener may be
        // called before or after setListenerView.
        if (gestureListener != null)
            gestureListener.onSingleTapTouch(e);
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        Log.e(TAG, "onDoubleTap: ");
        if (gestureListener != null)
            gestureListener.onDoubleTapTouch(e);
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    public interface IOnGestureTouchListener {
        void onSingleTapTouch(MotionEvent e);

        void onDoubleTapTouch(MotionEvent e);
    }
}
