/*
 * Draws the pull-down indicator at the top of a scrolling view. It works like the footer version,
 * with the pull, release and refreshing states and a disable flag that sends each state to
 * refreshDisable. It also shows a line with the time of the last refresh. The first call to
 * refreshing stores the current time in refreshTime. From then on every enabled state shows the
 * stored time, and the time line stays hidden until that first refresh.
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

import java.util.Date;

public class ScrollLoadingLayoutHead extends ScrollLoadingLayout {
	private static final int DEFAULT_ROTATION_ANIMATION_DURATION = 150;

	private ImageView icon;
	private TextView tipTextView;
	private RelativeLayout container;

	private final Animation rotateAnimation;
	private final Animation resetRotateAnimation;
	/**
	 * Null until the first enabled refreshing call; it holds the time of the most recent refresh,
	 * already formatted.
	 */
	private String refreshTime = null;
	private TextView timeTextView;
	private String timeString;


	private String pullLabel;
	private String refreshingLabel;
	private String releaseLabel;
	private String disableLabel;

	private boolean disable = false;

	/**
	 * Inflates the same scroll_header layout as the footer but also uses its time text; the mode
	 * argument isn't read.
	 */
	public ScrollLoadingLayoutHead(Context context, int mode) {
		super(context);
		timeString = context.getString(R.string.scroll_top_pull_time);
		pullLabel = context.getString(R.string.scroll_top_pull_label);
		refreshingLabel = context
				.getString(R.string.scroll_top_refreshing_label);
		releaseLabel = context.getString(R.string.scroll_top_release_label);
		disableLabel = context.getString(R.string.scroll_top_disable_label);
		ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.scroll_header, this);
		container = (RelativeLayout) header.findViewById(R.id.LL_loadMore);
		icon = (ImageView) header.findViewById(R.id.IV_loadMoreIcon);
		icon.setBackgroundResource(R.drawable.loading_icon_pull_down);
		tipTextView = (TextView) header.findViewById(R.id.TV_loadMoreState);
		timeTextView = (TextView) header.findViewById(R.id.TV_loadMoreTime);
		tipTextView.setText(pullLabel);

		final Interpolator interpolator = new LinearInterpolator();
		// Both animations turn the icon half a turn about its centre in 150 ms at constant speed,
		// and fill-after keeps the end angle between states.
		rotateAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(interpolator);
		rotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
		rotateAnimation.setFillAfter(true);

		resetRotateAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		resetRotateAnimation.setInterpolator(interpolator);
		resetRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
		resetRotateAnimation.setFillAfter(true);
	}

	public void setTextColor(int color) {
		this.tipTextView.setTextColor(color);
	}

	@Override
	public void reset() {
		if (disable) {
			this.refreshDisable();
		} else {
			container.setVisibility(View.VISIBLE);
			icon.setVisibility(View.VISIBLE);
			icon.setBackgroundResource(R.drawable.loading_icon_pull_down);
			tipTextView.setText(pullLabel);
			// The time line appears only after a refresh has recorded a time.
			if (refreshTime != null) {
				timeTextView.setVisibility(View.VISIBLE);
				timeTextView.setText(timeString + refreshTime);
			} else {
				timeTextView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void pullToRefresh() {
		if (disable) {
			this.refreshDisable();
		} else {
			container.setVisibility(View.VISIBLE);
			icon.setVisibility(View.VISIBLE);
			icon.setBackgroundResource(R.drawable.loading_icon_pull_down);
			tipTextView.setText(pullLabel);
			if (refreshTime != null) {
				timeTextView.setVisibility(View.VISIBLE);
				timeTextView.setText(timeString + refreshTime);
			} else {
				timeTextView.setVisibility(View.GONE);
			}
			icon.clearAnimation();
			icon.startAnimation(resetRotateAnimation);
		}
	}

	@Override
	public void releaseToRefresh() {
		if (disable) {
			this.refreshDisable();
		} else {
			container.setVisibility(View.VISIBLE);
			icon.setVisibility(View.VISIBLE);
			icon.setBackgroundResource(R.drawable.loading_icon_pull_down);
			tipTextView.setText(releaseLabel);
			if (refreshTime != null) {
				timeTextView.setVisibility(View.VISIBLE);
				timeTextView.setText(timeString + refreshTime);
			} else {
				timeTextView.setVisibility(View.GONE);
			}
			icon.clearAnimation();
			icon.startAnimation(rotateAnimation);
		}

	}

	@Override
	public void refreshing() {
		if (disable) {
			this.refreshDisable();
		} else {
			container.setVisibility(View.VISIBLE);
			icon.clearAnimation();
			icon.setVisibility(View.VISIBLE);
			icon.setBackgroundResource(R.drawable.loading);
			// The cast requires the loading drawable to be an AnimationDrawable, or it throws
			// ClassCastException.
			AnimationDrawable rocketAnimation = (AnimationDrawable) icon
					.getBackground();
			rocketAnimation.start();
			tipTextView.setText(refreshingLabel);
			// Shows the previous refresh time before it is replaced, so during refreshing the
			// label still names the earlier refresh.
			if (refreshTime != null) {
				timeTextView.setVisibility(View.VISIBLE);
				timeTextView.setText(timeString + refreshTime);
			} else {
				timeTextView.setVisibility(View.GONE);
			}
			// Stored after display, so the next state shows when this refresh began.
			refreshTime = getTimeString();
		}
	}

	@Override
	public void refreshDisable() {
		container.setVisibility(View.VISIBLE);
		icon.clearAnimation();
		icon.setVisibility(View.VISIBLE);
		icon.setBackgroundResource(R.drawable.loading);
		AnimationDrawable rocketAnimation = (AnimationDrawable) icon
				.getBackground();
		rocketAnimation.start();
		tipTextView.setText(disableLabel);
	}

	@Override
	public void enable() {
		disable = false;
	}

	@Override
	public void disable() {
		disable = true;
	}

	/**
	 * Builds year-month-day hour:minute from the system clock in local time. getYear counts from
	 * 1900 and getMonth from zero, so both are adjusted. Hours and minutes are padded to two
	 * digits, but month and day are not: hour 9 and minute 5 give 09:05, while month index 2
	 * prints as 3.
	 */
	private String getTimeString() {
		Date date = new Date(System.currentTimeMillis());
		String hours = date.getHours() + "";
		if (hours.length() < 2) {
			hours = "0" + hours;
		}
		String min = date.getMinutes() + "";
		if (min.length() < 2) {
			min = "0" + min;
		}
		return (date.getYear() + 1900) + "-" + (date.getMonth() + 1) + "-" + date.getDate() + " "
				+ hours + ":" + min;
	}

}
