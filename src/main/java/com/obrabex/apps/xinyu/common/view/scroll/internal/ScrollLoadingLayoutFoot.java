/*
 * Draws the pull-up indicator at the bottom of a scrolling view. It shows an arrow icon and a
 * label that change as the gesture moves through pull, release and refreshing. Two prebuilt
 * rotation animations flip the arrow between its two directions. A disable flag, set by disable
 * and cleared by enable, sends every state method to refreshDisable instead, so only the disabled
 * label shows until enable is called.
 */
package com.obrabex.apps.xinyu.common.view.scroll.internal;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.xinyu.R;

public class ScrollLoadingLayoutFoot extends ScrollLoadingLayout {
	
	private ImageView icon;
	private TextView tipTextView;
	private RelativeLayout container;

	private final Animation rotateAnimation;
	private final Animation resetRotateAnimation;
	
	private String pullLabel;
	private String refreshingLabel;
	private String releaseLabel;
	private String disableLabel;
	private static final int DEFAULT_ROTATION_ANIMATION_DURATION = 150;
	private boolean disable = false;
	
	/**
	 * Inflates the shared scroll_header layout into this view and looks up its children by id; the
	 * mode argument isn't read.
	 */
	public ScrollLoadingLayoutFoot(Context context, int mode) {
		super(context);
		pullLabel = context.getString(R.string.scroll_bottom_pull_label);
		refreshingLabel = context.getString(R.string.scroll_bottom_refreshing_label);
		releaseLabel = context.getString(R.string.scroll_bottom_release_label);
		disableLabel = context.getString(R.string.scroll_bottom_disable_label);
		ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.scroll_header, this);
		container = (RelativeLayout)header.findViewById(R.id.LL_loadMore);
		icon = (ImageView) header.findViewById(R.id.IV_loadMoreIcon);
		icon.setBackgroundResource(R.drawable.loading_icon_pull_up);
		tipTextView = (TextView) header.findViewById(R.id.TV_loadMoreState);
		tipTextView.setText(pullLabel);

		// Both animations turn the icon half a turn about its centre in 150 ms at constant speed.
		// With fill-after the icon keeps its end angle, so the arrow stays flipped after
		// releaseToRefresh until pullToRefresh turns it back.
		final Interpolator interpolator = new LinearInterpolator();
		rotateAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(interpolator);
		rotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
		rotateAnimation.setFillAfter(true);

		resetRotateAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		resetRotateAnimation.setInterpolator(interpolator);
		resetRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
		resetRotateAnimation.setFillAfter(true);
	}
	
	/**
	 * Affects only later refreshDisable calls; the text on screen doesn't change now.
	 */
	public void setDisableLabel(String disableLabel) {
		this.disableLabel = disableLabel;
	}
	
	public void setTextColor(int color) {
		this.tipTextView.setTextColor(color);
	}

	@Override
	public void reset() {
		if(disable){
			this.refreshDisable();
		}else{
			container.setVisibility(View.VISIBLE);
			icon.setVisibility(View.VISIBLE);
			icon.setBackgroundResource(R.drawable.loading_icon_pull_up);
			tipTextView.setText(pullLabel);
		}
	}

	@Override
	public void pullToRefresh() {
		if(disable){
			this.refreshDisable();
		}else{
			container.setVisibility(View.VISIBLE);
			icon.setVisibility(View.VISIBLE);
			icon.setBackgroundResource(R.drawable.loading_icon_pull_up);
			tipTextView.setText(pullLabel);
			// Clearing first restarts the turn from its start angle even if a rotation is still
			// running.
			icon.clearAnimation();
			icon.startAnimation(resetRotateAnimation);
		}
	}

	@Override
	public void releaseToRefresh() {
		if(disable){
			this.refreshDisable();
		}else{
			container.setVisibility(View.VISIBLE);
			icon.setVisibility(View.VISIBLE);
			icon.setBackgroundResource(R.drawable.loading_icon_pull_up);
			tipTextView.setText(releaseLabel);
			icon.clearAnimation();
			icon.startAnimation(rotateAnimation);
		}
	}

	@Override
	public void refreshing() {
		if(disable){
			this.refreshDisable();
		}else{
			container.setVisibility(View.VISIBLE);
			icon.clearAnimation();
			icon.setVisibility(View.VISIBLE);
			icon.setBackgroundResource(R.drawable.loading);
			// The cast requires the loading drawable to be an AnimationDrawable, or it throws
			// ClassCastException.
			AnimationDrawable rocketAnimation = (AnimationDrawable)icon.getBackground();
	        rocketAnimation.start();
			tipTextView.setText(refreshingLabel);
		}
	}
	
	@Override
    public void refreshDisable() {
		container.setVisibility(View.VISIBLE);
		icon.setVisibility(View.GONE);
		icon.setBackgroundResource(R.drawable.loading_icon_pull_up);
		tipTextView.setText(disableLabel);
		icon.clearAnimation();
    }
	
	@Override
	public void enable() {
		disable = false;
	}
	
	@Override
	public void disable() {
		disable = true;
	}

	public TextView getTipTextView() {
		return tipTextView;
	}

}
