/*
 * Shows one page of up to three audio podcast posts in three fixed rows. The position argument
 * picks the first list index as position times three in the list from Post.getAudioPodcasts.
 * showPosts hides every row, then fills rows in order and tags each one with its post id.
 * updateShownPosts uses those tags to refresh a single row's audio data, or reloads the whole page
 * when given null. Each read opens the default Realm and closes it when done.
 */
package com.zenririx.android.zenririx.ui.audio.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.zenririx.BaseFragment;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.ui.viewholders.AudioCompactViewHolder;

import io.realm.Realm;

import java.util.List;

public class AudioWidgetPostsFragment extends BaseFragment {

	private static final String PARAM_POSITION = "POSITION";
	/**
	 * Rows per page, also used as the page stride: position 2 starts at index 6.
	 */
	private static final int NUMBER_OF_ITEMS = 3;

	@BindView(R.id.post_one)
	View mPostOne;
	@BindView(R.id.post_two)
	View mPostTwo;
	@BindView(R.id.post_three)
	View mPostThree;

	public int position;

	public static AudioWidgetPostsFragment newInstance(int position) {
		Bundle args = new Bundle();
		args.putInt(PARAM_POSITION, position);
		AudioWidgetPostsFragment fragment = new AudioWidgetPostsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_audio_widget_posts, container, false);
		ButterKnife.bind(this, view);
		showPosts();
		return view;
	}

	private void showPosts() {
		Context context = getContext();
		// Without a context nothing is bound, and the rows keep whatever state they had.
		if (context == null) {
			return;
		}

		// This relies on the arguments set in newInstance; without them getArguments returns null.
		int position = getArguments().getInt(PARAM_POSITION);

		AudioCompactViewHolder postOneHolder = new AudioCompactViewHolder(mPostOne);
		AudioCompactViewHolder postTwoHolder = new AudioCompactViewHolder(mPostTwo);
		AudioCompactViewHolder postThreeHolder = new AudioCompactViewHolder(mPostThree);

		// Hiding every row first keeps rows hidden when fewer than three posts remain, for example
		// on a last page holding one post.
		mPostOne.setVisibility(View.GONE);
		mPostTwo.setVisibility(View.GONE);
		mPostThree.setVisibility(View.GONE);

		Realm realm = Realm.getDefaultInstance();
		List<Post> posts = Post.getAudioPodcasts(realm);
		int start = position * NUMBER_OF_ITEMS;

		// If start is at or beyond the list size, all three rows stay hidden.
		if (posts.size() > start) {
			int cnt = 0;
			for (int i = start; i < posts.size(); i++) {
				Post post = posts.get(i);
				// Posts without audio are skipped and do not use up a row: with start 3 and no
				// audio on post 3, the rows show posts 4, 5 and 6.
				if (post.getAudio() != null) {
					if (cnt == 0) {
						mPostOne.setVisibility(View.VISIBLE);
						postOneHolder.show(context, post, post.getAudio());
						// The post id is stored as the view tag so that updateShownPosts can find
						// this row later.
						mPostOne.setTag(post.getId());
					} else if (cnt == 1) {
						mPostTwo.setVisibility(View.VISIBLE);
						postTwoHolder.show(context, post, post.getAudio());
						mPostTwo.setTag(post.getId());
					} else if (cnt == 2) {
						mPostThree.setVisibility(View.VISIBLE);
						postThreeHolder.show(context, post, post.getAudio());
						mPostThree.setTag(post.getId());
					}
					cnt++;
				}
			}
		}

		realm.close();
	}

	/**
	 * When the id matches no tagged row, nothing happens.
	 */
	public void updateShownPosts(String id) {
		if (id == null) {
			showPosts();
		} else if (id.equals(mPostOne.getTag())) {
			// A fresh holder wraps the existing row view, so only its audio fields are rebound.
			AudioCompactViewHolder holder = new AudioCompactViewHolder(mPostOne);
			updatePostAudio(holder, id);
		} else if (id.equals(mPostTwo.getTag())) {
			AudioCompactViewHolder holder = new AudioCompactViewHolder(mPostTwo);
			updatePostAudio(holder, id);
		} else if (id.equals(mPostThree.getTag())) {
			AudioCompactViewHolder holder = new AudioCompactViewHolder(mPostThree);
			updatePostAudio(holder, id);
		}
	}

	private void updatePostAudio(AudioCompactViewHolder holder, String id) {
		Context context = getContext();
		if (context != null) {
			Realm realm = Realm.getDefaultInstance();
			// This relies on Post.find returning a post, because the id came from a shown row's
			// tag.
			Post post = Post.find(realm, id);
			holder.showAudioData(context, post, post.getAudio());
			realm.close();
		}
	}
}
