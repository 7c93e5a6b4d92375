/*
 * Binds one article row in a list: the image, the title with an optional inline icon, subtitles,
 * date, rank number, and optional audio and comment buttons. Colors and font sizes come from
 * app-wide settings. show() runs on each bind and sets the visibility, listeners and tint of the
 * views it handles. Static helpers set up bookmark icons: a tap either toggles the read-later
 * bookmark or opens the bookmark dialog, and a long press always toggles read-later. Before
 * starting a sync, that toggle checks the login state and the local Realm database.
 * showTitleWithImage and calculateTitleImageMargin are public static, so titles can be laid out
 * the same way outside this row.
 */
package com.zenririx.android.zenririx.ui.viewholders;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.MainActivity;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.realm.Audio;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.services.bookmarks.BookmarkSyncService;
import com.zenririx.android.zenririx.ui.articles.CommentsActivity;
import com.zenririx.android.zenririx.ui.audio.AudioManager;
import com.zenririx.android.zenririx.utils.DateUtils;
import com.zenririx.android.zenririx.utils.FontLineHeightFixSpan;
import com.zenririx.android.zenririx.utils.FontUtils;
import com.zenririx.android.zenririx.utils.GlideUtils;
import com.zenririx.android.zenririx.utils.TalkBackUtils;
import com.zenririx.android.zenririx.views.AudioActionsView;
import com.zenririx.android.zenririx.views.BookmarkView;
import com.zenririx.android.zenririx.views.CommentsView;

import io.realm.Realm;

import java.util.Date;

import javax.annotation.Nullable;

public class ArticleViewHolder extends RecyclerView.ViewHolder {

    /**
     * View types passed to show(). LARGE makes the image height follow the column width, uses the
     * big title and highlights the row. NONE hides the image. SMALL keeps the default sizes.
     */
    public static final int VIEW_TYPE_ARTICLE_TILE_SMALL = 0;
    public static final int VIEW_TYPE_ARTICLE_TILE_LARGE = 1;
    public static final int VIEW_TYPE_ARTICLE_TILE_NONE = 2;

    public static final int LAYOUT_RES_TILE_LARGE = R.layout.listitem_article_tile_large;
    public static final int LAYOUT_RES_TILE_SMALL = R.layout.listitem_article_tile_small;

    /**
     * Receives the ripple tint in show().
     */
    @BindView(R.id.click_holder)
    public View clickHolder;
    @BindView(R.id.article_holder)
    public View holder;
    @BindView(R.id.article_image)
    ImageView imageView;

    @BindView(R.id.article_divider)
    public View divider;
    @BindView(R.id.article_title)
    TextView title;

    /**
     * Optional in the layout; show() skips all date handling when this view is absent.
     */
    @Nullable
    @BindView(R.id.article_date)
    TextView date;
    @BindView(R.id.article_subtitle)
    TextView subtitle;


    /**
     * Optional in the layout; show() skips the rank number when this view is absent.
     */
    @BindView(R.id.article_counter)
    @Nullable
    TextView counter;

    @BindView(R.id.article_bookmark_icon)
    public BookmarkView bookmarkView;
    @BindView(R.id.article_play_icon)
    public ImageView playAudioIcon;

    @BindView(R.id.article_play_icon_holder)
    View playAudioIconHolder;

    @BindView(R.id.article_subtitle_icon)
    public ImageView subtitleIcon;

    @BindView(R.id.article_subtitle_medium)
    TextView subtitleMedium;

    @BindView(R.id.article_comments_icon)
    public CommentsView commentsView;
    @BindView(R.id.article_comments_icon_holder)
    public View commentsIconHolder;

    @BindView(R.id.article_audio_actions_icon)
    public AudioActionsView audioActionsIconView;
    @BindView(R.id.article_audio_actions_icon_holder)
    public View audioActionsIconHolder;

    @BindView(R.id.article_title_image)
    ImageView titleImage;

    /**
     * Shown only on large tiles and tinted with the same color as the row background.
     */
    @BindView(R.id.article_image_triangle)
    ImageView mImageTriangle;

    public ArticleViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * context must be an Activity. It must also be a BaseActivity for large tiles and audio taps,
     * and an AppCompatActivity for the comments tap. Empty or null strings hide or blank their
     * views.
     */
    public void show(final Context context, String titleStr, String imageUrl, String subtitleIconUrl, String subtitleStr, String subtitleDescriptionStr, boolean noDivider, boolean read, int viewType, final Audio audio, final String articleId, Date date, Integer position, boolean sansMedium, final boolean showComments, int commentCount, String commentDescription, boolean forceNotHighlighted, final String titleImageUrl, String subtitleMediumStr, boolean hasAudioActions) {
        // The image is hidden for the NONE type or when no URL is given, even on tile types.
        if (viewType == VIEW_TYPE_ARTICLE_TILE_NONE || TextUtils.isEmpty(imageUrl)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            GlideUtils.showImage(context, imageView, imageUrl);
        }

        Activity activity = (Activity) context;
        int columns = BaseApplication.getInstance().calculateColumns(activity, false);
        // Large tiles get an image height of two thirds of the column's inner width. For example,
        // a 1080 px screen with 1 column and 16 px padding gives (1080 - 32) / 1.5 = 698 px. The
        // layout params cast needs the image to sit in a FrameLayout.
        if (viewType == VIEW_TYPE_ARTICLE_TILE_LARGE) {
            DisplayMetrics metrics = new DisplayMetrics();
            BaseActivity baseActivity = (BaseActivity) context;
            baseActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels / columns;
            int newWidth = width - context.getResources().getDimensionPixelSize(R.dimen.default_padding) * 2;
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            lp.height = (int) (newWidth / 1.5);
            imageView.setLayoutParams(lp);
        }

        if (!TextUtils.isEmpty(subtitleIconUrl)) {
            subtitleIcon.setVisibility(View.VISIBLE);
            GlideUtils.showImage(context, subtitleIcon, subtitleIconUrl);
        } else {
            subtitleIcon.setVisibility(View.GONE);
        }

        // An empty subtitle is made INVISIBLE rather than GONE, so it still reserves its space in
        // the layout.
        if (TextUtils.isEmpty(subtitleStr)) {
            subtitle.setText("");
            subtitle.setVisibility(View.INVISIBLE);
        } else {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(subtitleStr);
            subtitle.setContentDescription(subtitleDescriptionStr);
        }
        if (TextUtils.isEmpty(subtitleMediumStr)) {
            subtitleMedium.setVisibility(View.GONE);
        } else {
            subtitleMedium.setVisibility(View.VISIBLE);
            subtitleMedium.setText(subtitleMediumStr);
            subtitleMedium.setContentDescription(subtitleMediumStr);
        }

        // Dividers appear only in a single-column layout, and there only when noDivider is false.
        if (columns > 1) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(noDivider ? View.GONE : View.VISIBLE);
        }

        // Audio counts only when an Audio object exists and has a non-empty URL; both the play
        // button and the audio-actions button depend on this.
        final boolean hasAudio = audio != null && !TextUtils.isEmpty(audio.getUrl());
        if (hasAudio) {

            // Native audio goes to the podcast queue, and other audio goes to the post queue.
            final AudioManager.AudioQueType audioQueType = audio.isNativeAudio() ? AudioManager.AudioQueType.PODCASTS : AudioManager.AudioQueType.POSTS;

            playAudioIconHolder.setVisibility(View.VISIBLE);
            // A tap opens the audio actions dialog; a long press starts playback directly through
            // openAudio.
            playAudioIconHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity baseActivity = (BaseActivity) context;
                    baseActivity.showAudioActionsDialog(articleId, false, audioQueType, AudioManager.AudioBeamQueType.DIRECT);
                }
            });

            playAudioIconHolder.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    BaseActivity baseActivity = (BaseActivity) context;
                    baseActivity.openAudio(articleId, audio.getId(), audioQueType, AudioManager.AudioBeamQueType.DIRECT);
                    return true;
                }
            });

            TalkBackUtils.setViewAsButton(playAudioIconHolder, context.getString(R.string.accessibility_post_play_audio));


        } else {
            playAudioIconHolder.setVisibility(View.GONE);
        }

        if (showComments) {

            commentsIconHolder.setVisibility(View.VISIBLE);
            commentsIconHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentsActivity.start((AppCompatActivity) context, articleId, null, null);
                }
            });
            commentsView.show(commentCount);
            TalkBackUtils.setViewAsButton(commentsIconHolder, commentDescription);
        } else {
            commentsIconHolder.setVisibility(View.GONE);
        }

        // The extra actions button needs both the flag and playable audio. Its tap opens the same
        // dialog as the play button's tap.
        if (hasAudioActions && hasAudio) {

            final AudioManager.AudioQueType audioQueType = audio.isNativeAudio() ? AudioManager.AudioQueType.PODCASTS : AudioManager.AudioQueType.POSTS;
            audioActionsIconHolder.setVisibility(View.VISIBLE);
            audioActionsIconHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity baseActivity = (BaseActivity) context;
                    baseActivity.showAudioActionsDialog(articleId, false, audioQueType, AudioManager.AudioBeamQueType.DIRECT);
                }
            });
            audioActionsIconView.show(audioActionsIconHolder);
            TalkBackUtils.setViewAsButton(audioActionsIconView, context.getString(R.string.accessibility_audio_more_actions));


        } else {
            audioActionsIconHolder.setVisibility(View.GONE);
        }

        ColoringUtils.tintDivider(divider);
        ColoringUtils.ripple(clickHolder);

        ColoringUtils.tintToolbarCircleIcon(playAudioIcon);

        // Large tiles get the big title and the triangle. Highlighting also follows the large
        // type, but forceNotHighlighted turns it off while the big title stays.
        boolean bigTitle = viewType == VIEW_TYPE_ARTICLE_TILE_LARGE;
        boolean highlightedTitle = viewType == VIEW_TYPE_ARTICLE_TILE_LARGE;

        if (forceNotHighlighted) {
            highlightedTitle = false;
        }

        if (highlightedTitle) {
            ColoringUtils.tintHighlightedScreenBackground(holder);
            mImageTriangle.setColorFilter(BaseApplication.getInstance().getColoringUtils().getHighlightBackgroundColor(), PorterDuff.Mode.SRC_IN);
        } else {
            ColoringUtils.tintScreenBackground(holder);
            mImageTriangle.setColorFilter(BaseApplication.getInstance().getColoringUtils().getScreenBackgroundColor(), PorterDuff.Mode.SRC_IN);
        }

        if (bigTitle) {
            mImageTriangle.setVisibility(View.VISIBLE);
        } else {
            mImageTriangle.setVisibility(View.GONE);
        }


        // The read state takes priority over highlighting for the title color.
        if (read) {
            ColoringUtils.tintTextRead(title);
        } else if (highlightedTitle) {
            ColoringUtils.tintTextHighlighted(title);
        } else {
            ColoringUtils.tintTextNormal(title);
        }

        if (highlightedTitle) {
            ColoringUtils.tintTextNeutral90(subtitle);
            ColoringUtils.tintTextHighlighted(subtitleMedium);
        } else {
            ColoringUtils.tintTextNeutral90(subtitle);
            ColoringUtils.tintTextNormal(subtitleMedium);
        }

        FontUtils.setAuthorSize(subtitle);
        FontUtils.setAuthorSize(subtitleMedium);

        // Both branches read the same title font size; only the title size style and the icon's
        // top offset differ between large and small tiles.
        int fontSize;
        double imageTopMargin;
        if (viewType == VIEW_TYPE_ARTICLE_TILE_LARGE) {
            FontUtils.setBigTitleSize(title);
            fontSize = BaseApplication.getInstance().getSharedPrefsData().getFontSize().getFontSizeTitle();
            imageTopMargin = BaseApplication.getInstance().getSharedPrefsData().getFontSize().getBigTitleImageTopOffset();
        } else {
            FontUtils.setSmallTitleSize(title);
            fontSize = BaseApplication.getInstance().getSharedPrefsData().getFontSize().getFontSizeTitle();
            imageTopMargin = BaseApplication.getInstance().getSharedPrefsData().getFontSize().getSmallTitleImageTopOffset();
        }

        // indent is true here, so the title icon is placed in a first-line margin rather than
        // before inserted spaces.
        showTitleWithImage(context, title, titleImage, titleStr, titleImageUrl, fontSize, imageTopMargin, true);

        if (this.date != null) {
            ColoringUtils.tintTextNeutral90(this.date);
            FontUtils.setAuthorSize(this.date);
            // The date parameter hides the field of the same name: this.date is the view, and date
            // is the value to show.
            if (date != null) {
                this.date.setVisibility(View.VISIBLE);
                this.date.setText(DateUtils.getFormattedShortDateTime(context, date));
            } else {
                this.date.setVisibility(View.GONE);
            }
        }

        if (this.counter != null) {
            ColoringUtils.tintTextRedWhite(this.counter);
            FontUtils.setSmallTitleSize(this.counter);
            if (position != null) {
                // For example, position 3 shows "3.", with a spoken description built from the
                // same number.
                this.counter.setText((position + "."));
                this.counter.setVisibility(View.VISIBLE);
                this.counter.setContentDescription(context.getString(R.string.accessibility_post_read, position));
            } else {
                this.counter.setVisibility(View.GONE);
            }
        }

        if (sansMedium) {
            title.setTypeface(ResourcesCompat.getFont(context, R.font.sans_medium));
        } else {
            title.setTypeface(ResourcesCompat.getFont(context, R.font.medium));
        }
    }

    /**
     * Same as the four-argument form, with the icon itself receiving the clicks.
     */
    public static void setupBookmarkIcon(final BookmarkView bookmarkView, final Post post, final boolean onlyReadLater) {
        setupBookmarkIcon(bookmarkView, bookmarkView, post, onlyReadLater);
    }

    /**
     * post may be null; it then counts as not bookmarked, and null id and URL go to the click
     * handlers. onlyReadLater picks both the spoken label and the tap action: toggle read-later,
     * or open the bookmark dialog. The label reflects the state at setup time, and the tap does
     * not update it.
     */
    public static void setupBookmarkIcon(final BookmarkView bookmarkView, final View clickView, final Post post, final boolean onlyReadLater) {
        final boolean isBookmarked = post != null && post.isBookmarked();

        String url = null;
        String articleId = null;

        if (post != null) {
            url = post.getUrl();
            articleId = post.getArticleID();
        }

        TalkBackUtils.setViewAsButton(clickView,
                onlyReadLater ?
                        bookmarkView.getContext().getString(isBookmarked ? R.string.accessibility_post_read_later_remove : R.string.accessibility_post_read_later_save)
                        :
                        bookmarkView.getContext().getString(isBookmarked ? R.string.accessibility_post_manage_bookmark_bookmarked : R.string.accessibility_post_manage_bookmark_bookmark));

        bookmarkView.show(isBookmarked);

        // Copied into final locals because the anonymous listener can only capture variables that
        // are not reassigned.
        final String finalArticleId = articleId;
        final String finalUrl = url;

        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onlyReadLater) {
                    addOrArchiveInReadLaterIfPossible(bookmarkView, finalArticleId, finalUrl);
                } else {
                    // The clicked view's context must be a BaseActivity here.
                    BaseActivity baseActivity = (BaseActivity) view.getContext();
                    baseActivity.showBookmarkDialogForPost(finalArticleId);
                }
            }
        });

        setLongClickForBookmark(clickView, articleId, url);
    }

    /**
     * For rows known to be bookmarked: the icon is always shown as bookmarked, and a tap opens the
     * bookmark dialog for this id and URL.
     */
    public static void setupBookmarkIconForBookmarked(final BookmarkView bookmarkView, final String articleId, final String url) {
        TalkBackUtils.setViewAsButton(bookmarkView, bookmarkView.getContext().getString(R.string.accessibility_post_manage_bookmark_bookmarked));

        bookmarkView.show(true);
        bookmarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final BaseActivity baseActivity = (BaseActivity) view.getContext();
                baseActivity.showBookmarkDialog(articleId, url);
            }
        });

        setLongClickForBookmark(bookmarkView, articleId, url);
    }

    /**
     * The long press toggles read-later whatever the tap does; returning true consumes it, so no
     * click follows.
     */
    private static void setLongClickForBookmark(final View bookmarkView, final String articleId, final String url) {
        bookmarkView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                addOrArchiveInReadLaterIfPossible(bookmarkView, articleId, url);
                return true;
            }
        });
    }

    /**
     * Logged-out users are sent to login through the context, which must implement
     * OpenLoginHandler. For logged-in users the local state decides: an archived post opens the
     * bookmark dialog, a post already in read later is removed from it, and any other post is
     * added. After an add, the bookmark intro is offered when the context is MainActivity.
     */
    private static void addOrArchiveInReadLaterIfPossible(final View view, final String articleId, final String url) {
        if (BaseApplication.getInstance().isUserLoggedIn()) {
            // The Realm instance is opened only for the two lookups and is closed before any
            // dialog or sync call.
            Realm realm = Realm.getDefaultInstance();
            boolean postInArchive = Post.isBookmarkedInArchive(realm, articleId);
            boolean postInReadLater = Post.isBookmarkedInReadLater(realm, articleId);
            realm.close();

            if (postInArchive) {
                BaseActivity baseActivity = (BaseActivity) view.getContext();
                baseActivity.showBookmarkDialog(articleId, url);
            } else {
                if (postInReadLater) {
                    BookmarkSyncService.deleteBookmark(view.getContext(), articleId, "read_later");
                } else {
                    BookmarkSyncService.addBookmark(view.getContext(), articleId, url, "read_later");

                    if (view.getContext() instanceof MainActivity) {
                        ((MainActivity) view.getContext()).showBookmarkIntroIfNeeded(articleId);
                    }
                }
            }
        } else {
            BaseActivity.OpenLoginHandler baseActivity = (BaseActivity.OpenLoginHandler) view.getContext();
            baseActivity.openLoginForBookmark(articleId);
        }
    }

    /**
     * The icon's size comes from the font size scaled by density and then reduced to 90 percent.
     * For example, size 20 at density 2 gives 40 px, a 36 px icon and a 10 px margin.
     * imageTopMargin is also multiplied by density. titleImageView must sit in a FrameLayout.
     */
    public static void showTitleWithImage(Context context, TextView titleView, ImageView titleImageView, String title, String titleImageUrl, int fontSize, double imageTopMargin, boolean indent) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) titleImageView.getLayoutParams();
        int fontSizePixel = (int) (fontSize * context.getResources().getDisplayMetrics().density);
        int imageFontSize = (int) (fontSizePixel * 0.90f);
        int imageMargin = calculateTitleImageMargin(imageFontSize);
        lp.height = imageFontSize;
        lp.width = imageFontSize;
        lp.topMargin = (int) (imageTopMargin * context.getResources().getDisplayMetrics().density);
        titleImageView.setLayoutParams(lp);

        if (!TextUtils.isEmpty(titleImageUrl)) {

            titleImageView.setVisibility(View.VISIBLE);

            // Without indent, five non-breaking spaces push the first word past the icon instead
            // of a margin span.
            String titleWithNonBreakingSpaces = indent ? title : "\u00a0\u00a0\u00a0\u00a0\u00a0" + title;
            SpannableStringBuilder sb = new SpannableStringBuilder(titleWithNonBreakingSpaces);
            FontLineHeightFixSpan.setLineSizeSpan(null, sb, titleWithNonBreakingSpaces.length());

            if (indent) {
                //indenting text in TextView (Android style)
                sb.setSpan(new LeadingMarginSpan.Standard(imageFontSize + imageMargin, 0), 0, titleWithNonBreakingSpaces.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }


            titleView.setText(sb);

            GlideUtils.showImage(context, titleImageView, titleImageUrl);
        } else {
            // Without an icon URL, the icon is hidden and the plain title is set, so no indent or
            // leading spaces remain from an earlier bind.
            FontLineHeightFixSpan.setText(titleView, title);
            titleImageView.setVisibility(View.GONE);
        }
    }

    /**
     * The gap after the title icon is 30 percent of its size, truncated: 36 gives 10.
     */
    public static int calculateTitleImageMargin(int imageFontSize) {
        return (int) (imageFontSize * 0.30);
    }
}
