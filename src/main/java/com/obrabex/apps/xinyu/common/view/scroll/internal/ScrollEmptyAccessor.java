/*
 * Lets a list hand setEmptyView elsewhere while still reaching its own handling.
 */
package com.obrabex.apps.xinyu.common.view.scroll.internal;

import android.view.View;

public interface ScrollEmptyAccessor {
	public abstract void setEmptyView(View emptyView);
	public abstract void setEmptyViewInternal(View emptyView);
}
