/*
 * Touch listener with no state that forwards every touch to static SearchView.i and returns that
 * result as the consumed flag.
 */
package app.callbacks;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.search.SearchView;

public final class SearchTouchListener implements View.OnTouchListener {
    public SearchTouchListener() {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return SearchView.i(view, motionEvent);
    }
}
