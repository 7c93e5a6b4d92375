/*
 * Builds a tappable explore tile for the audio widget: it inflates the layout, binds the
 * background, icon and title, and hooks a one-shot layout listener that makes the background a
 * square. Tapping the background calls the hosting activity's audio menu handler. The tile is
 * announced to TalkBack as a button labelled with the title. Colours are set by updateColors,
 * which runs at creation and is public, so it can be called again to repaint for the current
 * dark-mode setting.
 */
package com.zenririx.android.zenririx.ui.audio.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.BaseFragment;
import com.zenririx.android.zenririx.MainActivity;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.utils.OnSingleClickListener;
import com.zenririx.android.zenririx.utils.TalkBackUtils;

public class AudioWidgetExploreFragment extends BaseFragment {


	@BindView(R.id.explore_background)
	View mExploreBackground;
	@BindView(R.id.explore_icon)
	ImageView mExploreImage;
	@BindView(R.id.explore_title)
	TextView mExploreTitle;

	/**
	 * The arguments bundle stays empty because this fragment reads no arguments.
	 */
	public static AudioWidgetExploreFragment newInstance() {
		Bundle args = new Bundle();
		AudioWidgetExploreFragment fragment = new AudioWidgetExploreFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_audio_widget_explore, container, false);
		ButterKnife.bind(this, view);
		// This final local is captured by both the layout listener and the posted runnable.
		final View savedView = view;

		// Sizes are only known after layout, so the square is computed in a global layout
		// listener; the listener removes itself after the first layout pass.
		savedView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// The listener is removed before anything else, so later layout passes never
				// resize again, including the one started by setLayoutParams below.
				savedView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				// Resizing is deferred to a later message on the UI thread, outside the layout
				// callback.
				savedView.post(new Runnable() {
					@Override
					public void run() {
						// The fragment may be detached by the time the runnable runs, and
						// getResources would then throw, so the work is skipped.
						if (getContext() != null) {
							int width = savedView.getWidth();
							int height = savedView.getHeight();

							// Padding comes off both sides: a width of 1080 px with 16 px padding
							// leaves 1048, and with a height of 600 the square is 600.
							width -= getResources().getDimensionPixelSize(R.dimen.default_padding) * 2;

							// keep the background square, fitting both the padded width and the height
							int size = (width > height) ? height : width;

							ViewGroup.LayoutParams params = mExploreBackground.getLayoutParams();
							params.width = size;
							params.height = size;
							mExploreBackground.setLayoutParams(params);
						}
					}
				});
			}
		});

		// The cast assumes the host activity is MainActivity, and any other host throws
		// ClassCastException on tap.
		mExploreBackground.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				((MainActivity) getBaseActivity()).onAudioMenuItemClick();
			}
		});

		// The label is read once here, so a later change to the title text does not update it.
		TalkBackUtils.setViewAsButton(mExploreBackground, mExploreTitle.getText().toString());

		updateColors();

		return view;
	}

	/**
	 * Dark mode is checked on every call, so each call picks the matching selector drawables for
	 * the background and the icon before tinting the icon and title.
	 */
	public void updateColors() {
		mExploreBackground.setBackgroundResource((BaseApplication.getInstance().isDarkModeActive()) ? R.drawable.bckg_audio_explore_selector_dark : R.drawable.bckg_audio_explore_selector);
		mExploreImage.setBackgroundResource(((BaseApplication.getInstance().isDarkModeActive())) ? R.drawable.icon_circle_border_toolbar_dark_selector : R.drawable.icon_circle_border_toolbar_selector);

		ColoringUtils.tintRedWhiteIcon(mExploreImage);
		ColoringUtils.tintTextNormal(mExploreTitle);
	}
}
