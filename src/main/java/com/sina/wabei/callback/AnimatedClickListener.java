/*
 * Wraps a click listener so every click first starts the AnimationUtils animation on the clicked
 * view, then calls the delegate if there is one.
 */
package com.sina.wabei.callback;

import android.view.View;

import com.sina.wabei.anim.AnimationUtils;

public class AnimatedClickListener implements View.OnClickListener {

	private final View.OnClickListener delegate;

	public AnimatedClickListener(View.OnClickListener delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onClick(View v) {
		AnimationUtils.startViewImageAnim(v);
		if (delegate != null) {
			delegate.onClick(v);
		}
	}

}
