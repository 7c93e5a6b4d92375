/*
 * Connects the explore fragment's three view fields to views found by id under the inflated root,
 * and clears them again on unbind. Each lookup fails with the quoted field description if its view
 * is missing, and the icon and title lookups also check the view type.
 */
package com.zenririx.android.zenririx.ui.audio.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class AudioWidgetExploreFragment_ViewBinding implements Unbinder {
	/**
	 * This field is set to null by unbind and then serves as the flag that the bindings have
	 * already been cleared.
	 */
	private AudioWidgetExploreFragment target;

	public AudioWidgetExploreFragment_ViewBinding(AudioWidgetExploreFragment target, View source) {
		this.target = target;

		target.mExploreBackground = Utils.findRequiredView(source, R.id.explore_background, "field 'mExploreBackground'");
		target.mExploreImage = Utils.findRequiredViewAsType(source, R.id.explore_icon, "field 'mExploreImage'", ImageView.class);
		target.mExploreTitle = Utils.findRequiredViewAsType(source, R.id.explore_title, "field 'mExploreTitle'", TextView.class);
	}

	@Override
	public void unbind() {
		AudioWidgetExploreFragment target = this.target;
		// A second unbind throws instead of doing nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mExploreBackground = null;
		target.mExploreImage = null;
		target.mExploreTitle = null;
	}
}
