/*
 * Supplies a RelativeLayout as the content of a PullToRefreshBase. It builds that layout according
 * to the platform level, and it decides from scroll positions when a pull may begin at either end.
 * The constructors only forward to the base class.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Pull-to-refresh view whose refreshable content is a RelativeLayout.
 */
public class PullToRefreshRelativeLayoutView extends
		PullToRefreshBase<RelativeLayout> {

	public PullToRefreshRelativeLayoutView(Context context) {
		super(context);
	}

	public PullToRefreshRelativeLayoutView(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshRelativeLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshRelativeLayoutView(Context context, Mode mode,
			@SuppressWarnings("rawtypes") Class loadingViewClass) {
		super(context, mode, loadingViewClass);
	}

	@Override
	public final u r() {
		return u.VERTICAL;
	}

	@Override
	protected final RelativeLayout createRefreshableView(Context context,
			AttributeSet attrs) {
		RelativeLayout relativeLayout;
		// On API level 9 and later an ae built with this view is used; older levels get a plain
		// RelativeLayout.
		if (Build.VERSION.SDK_INT >= 9) {
			relativeLayout = new ae(this,
					context, attrs);
		} else {
			relativeLayout = new RelativeLayout(context, attrs);
		}

		// Both branches get the same id, so a lookup by that id finds the content on any platform
		// level.
		relativeLayout.setId(R.id.pull_refresh_relativelayout);
		return relativeLayout;
	}

	@Override
	protected final boolean isReadyForPullStart() {
		return this.a.getScrollY() == 0;
	}

	@Override
	protected final boolean isReadyForPullEnd() {
		// Pull-end readiness compares a's scroll offset with how far the first child overhangs
		// this view. For example, a child 1500 tall in a view 600 tall is ready once the offset
		// reaches 900. With no child the result is false.
		View scrollViewChild = this.a.getChildAt(0);
		if (null != scrollViewChild) {
			return this.a.getScrollY() >= (scrollViewChild
					.getHeight() - getHeight());
		}
		return false;
	}
}
