/*
 * Base for the pull indicators: a FrameLayout whose abstract methods are the pull, release,
 * refreshing, reset and disabled states that a subclass draws, plus an enable and disable switch.
 */
package com.obrabex.apps.xinyu.common.view.scroll.internal;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class ScrollLoadingLayout extends FrameLayout {

	public ScrollLoadingLayout(Context context) {
		super(context);
	}

	public abstract void pullToRefresh();

	public abstract void refreshing();

	public abstract void releaseToRefresh();

	public abstract void reset();
	
	public abstract void refreshDisable();
	
	public abstract void enable();
	
	public abstract void disable();
}
