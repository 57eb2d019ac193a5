package com.zalrotra.apputilities;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Subclasses get swipe callbacks. The detector sees every touch before the child views do.
 */
public abstract class SwipeActivity extends Activity {
	
    private GestureDetector gestureDetector;
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// Exceptions from the detector are printed and swallowed, so the event still reaches the
    	// children.
    	try {
    		if (gestureDetector != null) {
                if (gestureDetector.onTouchEvent(ev))
                    // The user's gesture was already handled, so don't
                    // pass the event to the child views
                    return true;
            }
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
        // Pass the user's gesture to the child views
        return super.dispatchTouchEvent(ev);
    }
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
        gestureDetector = new GestureDetector(new SwipeGestureListener(this));
    }
 
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // gestureDetector is only set in onCreate, so this relies on onCreate having run first.
        return gestureDetector.onTouchEvent(event);
    }
 
    protected abstract void onSwipeLeft();
    protected abstract void onSwipeRight();
}
