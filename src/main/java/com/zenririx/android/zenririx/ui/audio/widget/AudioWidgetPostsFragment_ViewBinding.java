/*
 * Binds the posts fragment's three row views by id, failing with the quoted field description if
 * any is missing. unbind clears them, and a second call throws IllegalStateException.
 */
package com.zenririx.android.zenririx.ui.audio.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class AudioWidgetPostsFragment_ViewBinding implements Unbinder {
	/**
	 * This field is null once unbind has run, and that null marks the bindings as cleared.
	 */
	private AudioWidgetPostsFragment target;

	public AudioWidgetPostsFragment_ViewBinding(AudioWidgetPostsFragment target, View source) {
		this.target = target;

		target.mPostOne = Utils.findRequiredView(source, R.id.post_one, "field 'mPostOne'");
		target.mPostTwo = Utils.findRequiredView(source, R.id.post_two, "field 'mPostTwo'");
		target.mPostThree = Utils.findRequiredView(source, R.id.post_three, "field 'mPostThree'");
	}

	@Override
	public void unbind() {
		AudioWidgetPostsFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mPostOne = null;
		target.mPostTwo = null;
		target.mPostThree = null;
	}
}
