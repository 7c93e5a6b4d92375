/*
 * Shows one compact audio row in a RecyclerView. The constructor binds the views through
 * ButterKnife, and only after that can show be called. show sets fixed font sizes, the title, the
 * image, colours and a click listener that opens the post's audio in the podcast queue.
 * showAudioData sets just the label, the playing background and the completed tint, so it can also
 * be called alone to refresh an already bound row.
 */
package com.zenririx.android.zenririx.ui.viewholders;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.TimelineFontSize;
import com.zenririx.android.zenririx.data.realm.Audio;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.ui.audio.AudioManager;
import com.zenririx.android.zenririx.utils.FontLineHeightFixSpan;
import com.zenririx.android.zenririx.utils.GlideUtils;

public class AudioCompactViewHolder extends RecyclerView.ViewHolder {
    /**
     * This is the layout the adapter should inflate for this holder. Every id bound below must
     * exist in it.
     */
    public static final int LAYOUT_RES = R.layout.listitem_audio_compact;

    public AudioCompactViewHolder(View itemView) {
        super(itemView);
        // Fills the @BindView fields through the generated binding, and throws if a required view
        // is missing. It must run before show touches any field.
        ButterKnife.bind(this, itemView);
    }


    @BindView(R.id.article_title)
    TextView title;

    @BindView(R.id.article_image)
    ImageView imageView;

    @BindView(R.id.article_holder)
    public View holder;

    @BindView(R.id.article_subtitle)
    TextView subtitle;

    @BindView(R.id.click_holder)
    public View clickHolder;

    /**
     * context must be a BaseActivity, because the click handler casts it and would throw
     * ClassCastException otherwise. Each call replaces the previous click listener, so rebinding a
     * recycled holder is fine.
     */
    public void show(final Context context, final Post post, Audio audio){
        // Sizes always come from TimelineFontSize.NORMAL and are applied as dip values.
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TimelineFontSize.NORMAL.getFontSizeTitle());
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TimelineFontSize.NORMAL.getFontSizeAuthor());
        FontLineHeightFixSpan.setText(title, post.getTitle());

        // The width is the pixel size of the small image dimension, handed to the post so it can
        // return an image source for that width.
        int width = context.getResources().getDimensionPixelSize(R.dimen.article_small_image_width);
        String imageVertical = post.getImageForAudio(width);

        GlideUtils.showImage(context, imageView, imageVertical);
        showAudioData(context, post, audio);

        ColoringUtils.tintTextNeutral90(subtitle);
        ColoringUtils.ripple(clickHolder);

        /**
         * Click listener for whole recyclerview item
         * */
        clickHolder.setOnClickListener(new View.OnClickListener() {
            // The click uses post.getAudio().getId(), taken from the post, not the audio argument
            // given to show.
            @Override
            public void onClick(View v) {
                ((BaseActivity) context).openAudio(post.getId(),
                        post.getAudio().getId(),
                        AudioManager.AudioQueType.PODCASTS,
                        AudioManager.AudioBeamQueType.DIRECT);
            }
        });
    }

    /**
     * The audio argument is what the playing check and the label use, so passing a different Audio
     * than the post's own changes what is shown.
     */
    public void showAudioData(final Context context, final Post post, Audio audio) {
        AudioViewHolder.showAudioLabel(subtitle, context, post, audio);

        // Audio is playing, lets paint the background indicator
        if (post.isPlayingInCurrentQue(audio, AudioManager.AudioQueType.PODCASTS)) {
            // The highlight colour resource depends on whether dark mode is active.
            int colorId = BaseApplication.getInstance().isDarkModeActive() ? R.color.audio_playing_widget_bckg_dark : R.color.audio_playing_widget_bckg;
            int color = context.getResources().getColor(colorId);
            holder.setBackgroundColor(color);
        } else {
            // The explicit transparent reset matters because holders are recycled. Without it, a
            // row that once showed a playing item would keep the highlight.
            holder.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }

        // Both branches set a tint for the same reason, so a recycled row does not keep the read
        // colour from an earlier item.
        if (post.isAudioCompleted()) {
            ColoringUtils.tintTextRead(title);
        } else {
            ColoringUtils.tintTextNormal(title);
        }
    }
}
