/*
 * An ImageView that plays a loading animation from the moment it is created. Every constructor
 * calls initAnimation, so callers need no start call.
 */
package com.cmic.soo.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.cmic.soo.sdk.common.ResourceHelper;

public class LoadingImageView extends ImageView {
	/**
	 * Loaded and started once per instance by every constructor; it runs while the view is drawn.
	 */
	private Animation animation = null;
	private LinearInterpolator interpolator = null;

	public LoadingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAnimation();
	}

	public LoadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnimation();
	}

	public LoadingImageView(Context context) {
		super(context);
		initAnimation();
	}

	/**
	 * 初始化动画
	 */
	protected void initAnimation() {
		// The animation resource is looked up by name at runtime; the linear interpolator keeps
		// its speed constant. An override of this method runs before a subclass's own field
		// initializers.
		animation = AnimationUtils
				.loadAnimation(getContext(),
						ResourceHelper.getAnimId(getContext(), "umcsdk_anim_loading"));
		interpolator = new LinearInterpolator();
		animation.setInterpolator(interpolator);
		startAnimation(animation);
	}
}
