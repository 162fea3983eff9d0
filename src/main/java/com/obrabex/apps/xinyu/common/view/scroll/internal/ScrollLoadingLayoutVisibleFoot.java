/*
 * Holds the visible footer that a list shows under its items during bottom loading. It is a plain
 * object around an inflated view, not a View itself, so callers add getView to the list. Each
 * public method sets the icon and one label for a state: loading with a running animation,
 * complete, failed, or blank. The constructor ends in the blank state.
 */
package com.obrabex.apps.xinyu.common.view.scroll.internal;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.xinyu.R;

public class ScrollLoadingLayoutVisibleFoot{
	
	private ImageView icon;
	private TextView tipTextView;

    private View view;

	private String loadingLabel;
	private String refreshingLabel;
	private String loadingFailedLabel;
	private String loadingCompleteLabel;
	
	public ScrollLoadingLayoutVisibleFoot(Context context){
		refreshingLabel = context.getString(R.string.scroll_foot_refreshing);
		loadingLabel = context.getString(R.string.scroll_foot_loading);
		loadingFailedLabel = context.getString(R.string.scroll_foot_loading_failed);
		loadingCompleteLabel = context.getString(R.string.scroll_foot_loading_complete);
		
		// Inflated with no parent so the view can be added to a list later as a footer.
		view = LayoutInflater.from(context).inflate(R.layout.scroll_footer, null);
		icon = (ImageView) view.findViewById(R.id.scroll_foot_icon);
		// The loading drawable is set once here; onLoading casts it to an AnimationDrawable, which
		// holds only while this background is kept.
		icon.setBackgroundResource(R.drawable.loading);
		tipTextView = (TextView) view.findViewById(R.id.scroll_foot_text);
        setNullFoot();
	}
	
	private void onRefreshing(){
	    icon.clearAnimation();
        icon.setVisibility(View.VISIBLE);
	    tipTextView.setText(refreshingLabel);
	    AnimationDrawable rocketAnimation = (AnimationDrawable)icon.getBackground();
        rocketAnimation.start();
	}
	
	public void onLoading(){
	    icon.clearAnimation();
        icon.setVisibility(View.VISIBLE);
	    tipTextView.setText(loadingLabel);
        AnimationDrawable rocketAnimation = (AnimationDrawable)icon.getBackground();
        rocketAnimation.start();
	}
	
	public void onComplete(){
	    icon.clearAnimation();
        icon.setVisibility(View.GONE);
	    tipTextView.setText(loadingCompleteLabel);
	}
	
	public void onFailed(){
	    icon.clearAnimation();
        icon.setVisibility(View.GONE);
	    tipTextView.setText(loadingFailedLabel);
	}
	
	/**
	 * Hides the icon and empties the text, leaving the footer blank.
	 */
	public void setNullFoot(){
        icon.clearAnimation();
        icon.setVisibility(View.GONE);
        tipTextView.setText("");
    }
	
	public View getView() {
		return view;
	}

    /**
     * Replaces the label for later onComplete calls and also shows it at once, whatever state the
     * footer was in.
     */
    public void setCompleteLabel(String noDataString) {
        loadingCompleteLabel = noDataString;
        tipTextView.setText(loadingCompleteLabel);
    }
	
}
