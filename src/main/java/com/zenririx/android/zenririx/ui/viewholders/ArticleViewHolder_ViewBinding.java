/*
 * Binds the views of an article list item layout onto the fields of an ArticleViewHolder and later
 * releases them. The constructor looks up each id under the given root view and writes the result
 * straight into the holder, so those fields cannot be private. Required lookups fail at bind time
 * if an id is absent or has the wrong type. Only date and counter are optional. unbind nulls the
 * same fields and can succeed only once per binding instance.
 */
package com.zenririx.android.zenririx.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.views.AudioActionsView;
import com.zenririx.android.zenririx.views.BookmarkView;
import com.zenririx.android.zenririx.views.CommentsView;

/**
 * The target reference doubles as the bound state: it is set in the constructor and nulled by
 * unbind, which is how a repeated unbind is detected.
 */
public class ArticleViewHolder_ViewBinding implements Unbinder {
  private ArticleViewHolder target;

  public ArticleViewHolder_ViewBinding(ArticleViewHolder target, View source) {
    this.target = target;

    // The quoted field description only feeds the exception message that ButterKnife raises when
    // the id is missing under source.
    target.holder = Utils.findRequiredView(source, R.id.article_holder, "field 'holder'");
    target.clickHolder = Utils.findRequiredView(source, R.id.click_holder, "field 'clickHolder'");
    target.title = Utils.findRequiredViewAsType(source, R.id.article_title, "field 'title'", TextView.class);
    target.titleImage = Utils.findRequiredViewAsType(source, R.id.article_title_image, "field 'titleImage'", ImageView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.article_subtitle, "field 'subtitle'", TextView.class);
    target.subtitleMedium = Utils.findRequiredViewAsType(source, R.id.article_subtitle_medium, "field 'subtitleMedium'", TextView.class);
    target.divider = Utils.findRequiredView(source, R.id.article_divider, "field 'divider'");
    target.bookmarkView = Utils.findRequiredViewAsType(source, R.id.article_bookmark_icon, "field 'bookmarkView'", BookmarkView.class);
    target.subtitleIcon = Utils.findRequiredViewAsType(source, R.id.article_subtitle_icon, "field 'subtitleIcon'", ImageView.class);
    target.playAudioIconHolder = Utils.findRequiredView(source, R.id.article_play_icon_holder, "field 'playAudioIconHolder'");
    target.playAudioIcon = Utils.findRequiredViewAsType(source, R.id.article_play_icon, "field 'playAudioIcon'", ImageView.class);
    target.commentsIconHolder = Utils.findRequiredView(source, R.id.article_comments_icon_holder, "field 'commentsIconHolder'");
    target.commentsView = Utils.findRequiredViewAsType(source, R.id.article_comments_icon, "field 'commentsView'", CommentsView.class);
    target.audioActionsIconHolder = Utils.findRequiredView(source, R.id.article_audio_actions_icon_holder, "field 'audioActionsIconHolder'");
    target.audioActionsIconView = Utils.findRequiredViewAsType(source, R.id.article_audio_actions_icon, "field 'audioActionsIconView'", AudioActionsView.class);
    // Optional lookup: layouts without article_date leave date null, so holder code has to
    // null-check it before use.
    target.date = Utils.findOptionalViewAsType(source, R.id.article_date, "field 'date'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.article_image, "field 'imageView'", ImageView.class);
    // counter is optional as well and may be null for the same reason as date.
    target.counter = Utils.findOptionalViewAsType(source, R.id.article_counter, "field 'counter'", TextView.class);
    target.mImageTriangle = Utils.findRequiredViewAsType(source, R.id.article_image_triangle, "field 'mImageTriangle'", ImageView.class);
  }

  @Override
  public void unbind() {
    ArticleViewHolder target = this.target;
    // A second unbind fails loudly instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is cleared so the holder keeps no references to the item views after
    // unbinding. The optional fields may already be null.
    target.holder = null;
    target.clickHolder = null;
    target.title = null;
    target.titleImage = null;
    target.subtitle = null;
    target.subtitleMedium = null;
    target.divider = null;
    target.bookmarkView = null;
    target.subtitleIcon = null;
    target.playAudioIconHolder = null;
    target.playAudioIcon = null;
    target.commentsIconHolder = null;
    target.commentsView = null;
    target.audioActionsIconHolder = null;
    target.audioActionsIconView = null;
    target.date = null;
    target.imageView = null;
    target.counter = null;
    target.mImageTriangle = null;
  }
}
