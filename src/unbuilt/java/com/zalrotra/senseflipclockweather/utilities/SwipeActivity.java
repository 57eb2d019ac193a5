/*
 * Abstract activity that hands touch events to a GestureDetector built in onCreate around a
 * SwipeGestureListener given this activity; subclasses implement the two swipe callbacks.
 */
package com.zalrotra.senseflipclockweather.utilities;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class SwipeActivity extends Activity {

	private GestureDetector gestureDetector;

    protected abstract void onSwipeLeft();

    protected abstract void onSwipeRight();

    @Override
	public boolean dispatchTouchEvent(MotionEvent event) {
        /*
        * Dispatch the event to the gesture detector. */
        if ((gestureDetector != null) && (gestureDetector.onTouchEvent(event))) {
          return true;
        } else {
          return super.dispatchTouchEvent(event);
        }
      }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gestureDetector = new GestureDetector(new SwipeGestureListener(this));
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no view consumes reach the detector here as well.
		return gestureDetector.onTouchEvent(event);
	}

}
