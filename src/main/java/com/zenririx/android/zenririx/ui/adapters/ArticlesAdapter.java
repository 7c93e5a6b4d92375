/*
 * Feeds a RecyclerView with a mixed list of rows: article tiles, bookmarks, audio posts, ads, a
 * header, footers, a loader and special widgets. Callers build ArticleListItem rows through its
 * static factories, can splice ads in with addAdvertisingItems, and hand the list to setData.
 * onCreateViewHolder then picks a layout and holder from each row's viewType, and onBindViewHolder
 * fills it. The refresh and remove methods find rows by scanning the same list and notify
 * RecyclerView, sometimes with a small payload object that the three-argument onBindViewHolder
 * turns into a partial update instead of a full rebind.
 */
package com.zenririx.android.zenririx.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.AdData;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.Feature;
import com.zenririx.android.zenririx.data.realm.Audio;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.data.realm.Bookmark;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.ui.articles.ArticleDetailActivity;
import com.zenririx.android.zenririx.ui.audio.AudioManager;
import com.zenririx.android.zenririx.ui.viewholders.AdvertisingViewHolder;
import com.zenririx.android.zenririx.ui.viewholders.ArticleViewHolder;
import com.zenririx.android.zenririx.ui.viewholders.AudioViewHolder;
import com.zenririx.android.zenririx.ui.viewholders.AudioWidgetViewHolder;
import com.zenririx.android.zenririx.ui.viewholders.FooterLogoViewHolder;
import com.zenririx.android.zenririx.ui.viewholders.FooterViewHolder;
import com.zenririx.android.zenririx.ui.viewholders.ShootyPostViewHolder;
import com.zenririx.android.zenririx.utils.AnimUtils;
import com.zenririx.android.zenririx.utils.FontLineHeightFixSpan;
import com.zenririx.android.zenririx.utils.GlideUtils;
import com.zenririx.android.zenririx.utils.OnSingleClickListener;
import com.zenririx.android.zenririx.utils.TalkBackUtils;
import com.zenririx.android.zenririx.utils.UrlOpener;
import com.zenririx.android.zenririx.utils.html.HtmlTextViewUtils;
import com.zenririx.android.zenririx.views.FeatureView;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

/**
 * Rows made full span cast their layout params to the staggered grid kind, and click handlers cast
 * the context to BaseActivity or AppCompatActivity, so the adapter needs a
 * StaggeredGridLayoutManager and an activity context of those types.
 */
public class ArticlesAdapter extends RecyclerView.Adapter {

    /**
     * A row's type is kept in ArticleListItem.viewType. The values 0, 1 and 2 are used for plain
     * article tiles without names here, and onBindViewHolder treats them as such, so new constants
     * should not reuse them.
     */
    public static final int VIEW_TYPE_HEADER = 3;
    public static final int VIEW_TYPE_FOOTER = 4;
    public static final int VIEW_TYPE_FOOTER_LOGO = 6;
    public static final int VIEW_TYPE_LOADER = 5;
    public static final int VIEW_TYPE_MPM_STICKY = 8;
    public static final int VIEW_TYPE_FEATURE = 9;
    public static final int VIEW_TYPE_BOOKMARK = 10;
    public static final int VIEW_TYPE_AUDIO_POST = 12;
    public static final int VIEW_TYPE_AUDIO_WIDGET = 13;
    public static final int VIEW_TYPE_ADVERTISING = 14;

    /**
     * Spacing for addAdvertisingItems: the first ad goes this many rows after the start position,
     * and later ads come every ADVERTISING_NEXT_ITEMS_OFFSET rows. Both are non-final statics, so
     * a change applies to every list built afterwards.
     */
    public static int ADVERTISING_FIRST_POSITION_OFFSET = 5;
    public static int ADVERTISING_NEXT_ITEMS_OFFSET = 10;

    public static final int VIEW_TYPE_SHOOTY_ITEM = 7;
    private final Context mContext;
    /**
     * Rows in display order, null until setData. setData stores the caller's list itself, so the
     * removals below also change that list.
     */
    private List<ArticleListItem> mListItems;
    /**
     * Used only when an audio widget row is bound; it is null there unless setFragmentManager was
     * called first.
     */
    private FragmentManager mFragmentManager;

    /**
     * Chooses the extra detail on article tiles: WITH_DATE passes the publish date, WITH_COUNTER
     * passes the row position, DEFAULT passes neither.
     */
    private PostType mPostType;

    private ArticlesAdapterHandler mHandler;

    /**
     * Callbacks to the screen that owns the list: the header layout and its content, the article
     * ids handed to the detail screen along with the tapped one, whether a tap on a post with
     * audio should play it, and the footer button action.
     */
    public interface ArticlesAdapterHandler {
        int getHeaderLayoutXml();
        void showHeaderLayout(View holder);

        ArrayList<String> getArticleIds();
        boolean onClickOpenAudio();
        void onFooterButtonClick();
    }

    /**
     * Keeps the context for inflation and for starting screens; it is also cast to an activity
     * type in click handlers.
     */
    public ArticlesAdapter(Context context, ArticlesAdapterHandler handler, PostType type) {
        mContext = context;
        mHandler = handler;
        mPostType = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Maps each viewType to a layout and holder. Type 1 inflates the large tile and 0 the
        // small one, and bookmarks reuse the small tile. Any other unlisted value, including 2,
        // falls to the last branch and also gets a small tile. The header layout id comes from the
        // handler, so each screen supplies its own header.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == VIEW_TYPE_HEADER) {
            View view = inflater.inflate(mHandler.getHeaderLayoutXml(), parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == VIEW_TYPE_FOOTER) {
            View view = inflater.inflate(R.layout.listitem_list_footer, parent, false);
            return new FooterViewHolder(view);
        } else if (viewType == VIEW_TYPE_FOOTER_LOGO) {
            View view = inflater.inflate(R.layout.listitem_list_footer_logo, parent, false);
            return new FooterLogoViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADER) {
            View view = inflater.inflate(LoaderViewHolder.LAYOUT_RES, parent, false);
            return new LoaderViewHolder(view);
        } else if (viewType == VIEW_TYPE_MPM_STICKY) {
            View view = inflater.inflate(MpmStickyViewHolder.LAYOUT_RES, parent, false);
            return new MpmStickyViewHolder(view);
        } else if (viewType == VIEW_TYPE_FEATURE) {
            View view = inflater.inflate(FeatureViewHolder.LAYOUT_RES, parent, false);
            return new FeatureViewHolder(view);
        } else if (viewType == VIEW_TYPE_SHOOTY_ITEM) {
            View view = inflater.inflate(R.layout.listitem_shooty_post, parent, false);
            return new ShootyPostViewHolder(view);
        } else if (viewType == 1) {
            // large article tile
            View view = inflater.inflate(R.layout.listitem_article_tile_large, parent, false);
            return new ArticleViewHolder(view);
        } else if (viewType == 0) {
            // small article tile
            View view = inflater.inflate(R.layout.listitem_article_tile_small, parent, false);
            return new ArticleViewHolder(view);
        } else if (viewType == VIEW_TYPE_BOOKMARK) {
            View view = inflater.inflate(R.layout.listitem_article_tile_small, parent, false);
            return new ArticleViewHolder(view);
        } else if (viewType == VIEW_TYPE_AUDIO_POST) {
            View view = inflater.inflate(R.layout.listitem_audio_with_download_manager, parent, false);
            return new AudioViewHolder(view);
        } else if (viewType == VIEW_TYPE_AUDIO_WIDGET) {
            View view = inflater.inflate(R.layout.listitem_audio_widget, parent, false);
            return new AudioWidgetViewHolder(view);
        } else if (viewType == VIEW_TYPE_ADVERTISING) {
            View view = inflater.inflate(R.layout.listitem_list_advertising, parent, false);
            return new AdvertisingViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.listitem_article_tile_small, parent, false);
            return new ArticleViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Branches on the row's own viewType, the same value getItemViewType gave for this
        // position, so each cast matches the holder onCreateViewHolder built.
        final ArticleListItem item = mListItems.get(position);
        // view types 0, 1 and 2 are plain article tiles
        if (item.viewType == 1 ||
            item.viewType == 2 ||
            item.viewType == 0) {

            final ArticleViewHolder vh = (ArticleViewHolder)holder;
            final Post post = item.post;
            // The divider is dropped under the last row and above a footer. The order of the tests
            // matters: on the last row position + 1 is out of range, and the first test being true
            // keeps getItemViewType from being called with it. Example: with 10 rows, position 9
            // stops at the first test.
            boolean skipBottomDivider = position + 1 == getItemCount() || getItemViewType(position + 1) == VIEW_TYPE_FOOTER;

            // On phones a tile directly above the audio widget also loses its divider; tablets
            // keep it. An already true value again skips the lookup past the last row.
            if (!BaseApplication.getInstance().isRunningOnTablet()) {
                skipBottomDivider = skipBottomDivider ||
                    getItemViewType(position + 1) == VIEW_TYPE_AUDIO_WIDGET;
            }
            Date dateToShow = mPostType == PostType.WITH_DATE ? post.getPublishedAt() : null;
            // The counter is the adapter position itself, so rows before the first article shift
            // the numbers: with a header at position 0 the first article shows 1.
            Integer counterToShow = mPostType == PostType.WITH_COUNTER ? position : null;

            // The image URL is requested with the row's viewType, so the tile kind is part of
            // choosing the image.
            vh.show(mContext,
                post.getTitle(),
                post.getImageUrl(mContext, item.viewType),
                post.getTileIcon(mContext),
                post.getAuthorsString(mContext),
                post.getAuthorsContentDescription(mContext),
                skipBottomDivider,
                post.isRead(),
                item.viewType,
                post.getAudio(),
                post.getId(), dateToShow, counterToShow,
                post.isBlog(),
                post.hasCommentsEnabled(),
                post.getCommentsCount(),
                post.getCommentsTalkBackLabel(mContext),
                item.forceNotHighlighted,
                post.getTitleImage(mContext), post.getTileTitle(), false);

            // A fresh listener is set on every bind so it captures this row's post; a recycled
            // holder would otherwise keep opening the post it showed before.
            vh.clickHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on a post that is no longer valid does nothing. Audio is played only
                    // when the post has audio with a non-empty URL and the handler's
                    // onClickOpenAudio returns true; native audio is queued as PODCASTS, other
                    // audio as POSTS. In every other case the article detail screen opens.
                    if (post.isValid()) {
                        if (post.getAudio() != null &&
                            !TextUtils.isEmpty(post.getAudio().getUrl()) &&
                            mHandler.onClickOpenAudio()) {
                            Audio audio = post.getAudio();
                            ((BaseActivity) mContext).openAudio(post.getId(), post.getAudio().getId(),
                                audio.isNativeAudio() ? AudioManager.AudioQueType.PODCASTS : AudioManager.AudioQueType.POSTS,
                                AudioManager.AudioBeamQueType.DIRECT);
                        } else {
                            ArticleDetailActivity.startActivity((AppCompatActivity) mContext, post.getId(), mHandler.getArticleIds(), null);
                        }
                    }
                }
            });
            // The last argument is false for plain tiles; audio rows pass true.
            ArticleViewHolder.setupBookmarkIcon(vh.bookmarkView, post, false);
        } else if (item.viewType == ArticlesAdapter.VIEW_TYPE_BOOKMARK) {
            // A bookmark row has no Post, so the values a Post would give are fixed: never shown
            // as read, tile type 0, no date or counter, zero comments with the matching spoken
            // label.
            ArticleViewHolder vh = (ArticleViewHolder)holder;
            Bookmark bookmark = item.bookmark;
            boolean skipBottomDivider = position + 1 == getItemCount() || getItemViewType(position + 1) == VIEW_TYPE_FOOTER;
            vh.show(mContext,
                bookmark.getTitle(),
                bookmark.getImageUrl(mContext.getResources().getDimensionPixelSize(R.dimen.article_small_image_width)),
                bookmark.getTileIcon(mContext),
                bookmark.getAuthorsString(mContext),
                bookmark.getAuthorsContentDescription(mContext),
                skipBottomDivider,
                false,
                0,
                bookmark.getAudio(),
                bookmark.getArticleId(), null, null,
                bookmark.isBlog(),
                bookmark.hasCommentsEnabled(),
                0,
                mContext.getString(R.string.accessibility_post_discussion_zero),
                item.forceNotHighlighted,
                bookmark.getTitleIcon(mContext), bookmark.getTileTitle(), false);
            // The bookmark icon is driven by the bookmark's remote id and URL instead of a Post.
            ArticleViewHolder.setupBookmarkIconForBookmarked(vh.bookmarkView, bookmark.getRemoteId(), bookmark.getUrl());

            vh.clickHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike post rows there is no validity check and no audio path; a tap always
                    // opens the bookmarked article id.
                    ArticleDetailActivity.startActivity((AppCompatActivity) mContext, bookmark.getArticleId(), mHandler.getArticleIds(), null);
                }
            });
        } else if (item.viewType == ArticlesAdapter.VIEW_TYPE_AUDIO_POST) {
            final AudioViewHolder vh = (AudioViewHolder)holder;
            final Post post = item.post;

            // The download bar is turned on only for rows queued as DOWNLOAD, and shows the
            // progress stored on the row by refreshAudioDownloadProgress.
            vh.show(mContext, post, item.audio, item.audioQueType,
                AudioManager.AudioBeamQueType.DIRECT, item.audioQueType == AudioManager.AudioQueType.DOWNLOAD,
                item.downloadProgress);

            vh.clickHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) mContext).openAudio(post.getId(), item.audio.getId(),
                        item.audioQueType, AudioManager.AudioBeamQueType.DIRECT);
                    // The row recolors itself right after starting playback instead of waiting for
                    // a refresh call.
                    vh.showItemColor(mContext, post, item.audio, item.audioQueType);
                }
            });

            ArticleViewHolder.setupBookmarkIcon(vh.bookmarkView, post, true);
        } else if (item.viewType == ArticlesAdapter.VIEW_TYPE_HEADER) {
            HeaderViewHolder vh = (HeaderViewHolder)holder;
            // The handler fills the header view on every bind, so its content belongs to the
            // owning screen.
            mHandler.showHeaderLayout(vh.itemView);
            // Full-span rows stretch across every column of the staggered grid; the header,
            // feature, footer, loader and footer logo rows are the ones set this way.
            setRowAsFullSize(vh);
        } else if (item.viewType == ArticlesAdapter.VIEW_TYPE_MPM_STICKY) {
            MpmStickyViewHolder vh = (MpmStickyViewHolder)holder;
            vh.show(mContext, item.html, item.lives);
        } else if (item.viewType == ArticlesAdapter.VIEW_TYPE_FEATURE) {
            FeatureViewHolder vh = (FeatureViewHolder)holder;
            // A full bind sets the feature view up; a RefreshFeature payload calls
            // refreshFeatureWeb instead.
            vh.setupFeatureWeb(mContext);
            setRowAsFullSize(vh);
        } else if (item.viewType == VIEW_TYPE_FOOTER) {
            FooterViewHolder vh = (FooterViewHolder)holder;
            vh.show(item.title, item.button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHandler.onFooterButtonClick();
                }
            });
            setRowAsFullSize(vh);
        } else if (item.viewType == VIEW_TYPE_LOADER) {
            LoaderViewHolder vh = (LoaderViewHolder)holder;
            vh.show();
            setRowAsFullSize(vh);
        } else if (item.viewType == VIEW_TYPE_FOOTER_LOGO) {
            FooterLogoViewHolder vh = (FooterLogoViewHolder)holder;
            vh.show();
            setRowAsFullSize(vh);
        } else if (item.viewType == VIEW_TYPE_SHOOTY_ITEM) {
            ShootyPostViewHolder vh = (ShootyPostViewHolder)holder;
            // Shooty rows receive the adapter position, like the counter on plain tiles.
            vh.show(mContext, item.post, position);
            vh.clickHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.post.isValid()) {
                        ArticleDetailActivity.startActivity((AppCompatActivity) mContext, item.post.getId(), mHandler.getArticleIds(), null);
                    }
                }
            });
        } else if (item.viewType == ArticlesAdapter.VIEW_TYPE_AUDIO_WIDGET) {
            AudioWidgetViewHolder vh = (AudioWidgetViewHolder)holder;
            // Passes the FragmentManager from setFragmentManager, null if it was never set.
            vh.show(mContext, mFragmentManager);
        } else if (item.viewType == ArticlesAdapter.VIEW_TYPE_ADVERTISING) {
            AdvertisingViewHolder vh = (AdvertisingViewHolder) holder;
            // Ad rows only render item.advertising; no click listener is set on them here.
            vh.showAdvertising(mContext, item.advertising);
        }
    }

    /**
     * Partial updates. Only the first payload is read, and its class picks the work:
     * RefreshFeature reruns the feature view, RefreshAudioDownload redraws the download bar, and
     * RefreshAudio refreshes an audio row or tells the audio widget which post changed. Each
     * branch checks the row type, so a payload that reaches another kind of row does nothing.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List payloads) {
        ArticleListItem item = mListItems.get(position);
        if (!payloads.isEmpty()) {
            Object object = payloads.get(0);
            if (object instanceof RefreshFeature) {
                if (item.viewType == VIEW_TYPE_FEATURE) {
                    FeatureViewHolder vh = (FeatureViewHolder)holder;
                    vh.refreshFeatureWeb(mContext, ((RefreshFeature)object).mode);
                }
            } else if (object instanceof RefreshAudioDownload) {
                if (item.viewType == VIEW_TYPE_AUDIO_POST) {
                    AudioViewHolder vh = (AudioViewHolder)holder;
                    // Progress is read from the row, not the payload; refreshAudioDownloadProgress
                    // stores it there before notifying.
                    vh.showDownloadBar(mContext, item.post, item.audio, item.downloadProgress);
                }
            } else if (object instanceof RefreshAudio) {
                RefreshAudio refreshAudio = (RefreshAudio)object;
                if (item.viewType == VIEW_TYPE_AUDIO_POST) {
                    AudioViewHolder vh = (AudioViewHolder)holder;
                    vh.showAudioData(mContext, item.post, item.audio, item.audioQueType);
                }
                if (item.viewType == VIEW_TYPE_AUDIO_WIDGET) {
                    AudioWidgetViewHolder vh = (AudioWidgetViewHolder)holder;
                    vh.updatePosts(refreshAudio.postId);
                }
            }
        } else {
            // With no payload RecyclerView's default runs, which does the full two-argument bind.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView asks only for positions below getItemCount, which is 0 while the list is
        // null, so this read is not reached then.
        return mListItems.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return getListItems().size();
    }

    public List<ArticleListItem> getListItems() {
        // A null list reads as empty, so getItemCount is 0 before setData. The empty list is new
        // on each call, so adding to it does not reach the adapter.
        return mListItems == null ? new ArrayList<>() : mListItems;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public void setData(List<ArticleListItem> articles) {
        mListItems = articles;
        // Every row is rebound, because the whole list is reported as changed.
        notifyDataSetChanged();
    }

    /**
     * Sends a RefreshFeature payload to the first feature row only, so it is refreshed in place
     * rather than set up again.
     */
    public void refreshFeature(FeatureView.RefreshFeatureMode mode) {
        if (!getListItems().isEmpty()) {
            for (int i = 0; i < mListItems.size(); i++) {
                ArticleListItem item = mListItems.get(i);
                if (item.viewType == VIEW_TYPE_FEATURE) {
                    notifyItemChanged(i, new RefreshFeature(mode));
                    break;
                }
            }
        }
    }

    /**
     * Full rebind, with no payload, of the row holding the post; nothing happens when the id is
     * absent.
     */
    public void refreshPost(String postId) {
        int position = getPostPosition(postId);
        if (position != -1) {
            notifyItemChanged(position);
        }
    }

    /**
     * Scans every row and keeps the last match, so a post listed twice gives its later position.
     * Returns -1 when the post is absent or the list is empty.
     */
    public int getPostPosition(String postId) {
        int position = -1;
        if (!getListItems().isEmpty()) {
            for (int i = 0; i < mListItems.size(); i++) {
                ArticleListItem item = mListItems.get(i);
                if (item.post != null && item.post.getId().equals(postId)) {
                    position = i;
                }
            }
        }
        return position;
    }

    public ArticleViewHolder getViewHolderForPost(RecyclerView recyclerView, String postId) {
        int position = getPostPosition(postId);
        // A post that is not found gives null, and so does a row whose holder is not an
        // ArticleViewHolder.
        if (position >= 0) {
            // RecyclerView has no holder for a row that is not laid out, so an off-screen post
            // also gives null.
            RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(position);
            if (vh instanceof ArticleViewHolder) {
                return (ArticleViewHolder)vh;
            }
        }
        return null;
    }

    /**
     * Removes the first bookmark or audio row whose bookmark has the given type and article id.
     * Returns true once no row carrying a post or bookmark is left, also when the list was empty
     * to begin with. Example: a header plus one matching bookmark leaves just the header and
     * returns true.
     */
    public boolean removeBookmarkItem(String postId, String bookmarkType) {
        if (!getListItems().isEmpty()) {
            int position = -1;
            for (int i = 0; i < mListItems.size(); i++) {
                ArticleListItem item = mListItems.get(i);
                if (
                    (item.viewType == VIEW_TYPE_BOOKMARK || item.viewType == VIEW_TYPE_AUDIO_POST) &&
                    item.bookmark != null && item.bookmark.getType() != null && item.bookmark.getType().equals(bookmarkType) &&
                    item.bookmark.getArticleId() != null && item.bookmark.getArticleId().equals(postId)
                ) {
                    position = i;
                    break;
                }
            }

            if (position != -1) {
                // The list is changed before RecyclerView is told, so its next count query matches
                // the new size.
                mListItems.remove(position);
                notifyItemRemoved(position);
            }
        }

        return !containsSomePostItem();
    }

    /**
     * Removes the first audio row for the podcast, any of its audio when audioId is null, and
     * reports like removeBookmarkItem whether no content rows remain.
     */
    public boolean removeAudioPost(String podcastId, String audioId) {
        int position = getAudioPosition(podcastId, audioId);
        if (position != -1) {
            mListItems.remove(position);
            notifyItemRemoved(position);
        }

        return !containsSomePostItem();
    }

    /**
     * The factories never put a post or bookmark on header, footer, loader, ad, feature or widget
     * rows, so for rows built through them only content rows count here.
     */
    public boolean containsSomePostItem() {
        for (ArticleListItem item: getListItems()) {
            if (item.post != null || item.bookmark != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null audioId matches the first audio row of that podcast, whatever its audio; otherwise
     * both ids must match. Only audio post rows are checked, so plain tiles for the same post are
     * skipped.
     */
    public int getAudioPosition(String podcastId, String audioId) {
        if (!getListItems().isEmpty()) {
            for (int i = 0; i < mListItems.size(); i++) {
                ArticleListItem item = mListItems.get(i);
                if (item.viewType == VIEW_TYPE_AUDIO_POST &&
                    item.post.getId().equals(podcastId) &&
                    (audioId == null || item.audio.getId().equals(audioId))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Needs an exact podcast and audio id match and sends RefreshAudio to that first row only,
     * which makes its holder redraw the audio data.
     */
    public void refreshAudioTimeForPlayingAudio(String podcastId, String audioId) {
        int position = -1;
        if (!getListItems().isEmpty()) {
            for (int i = 0; i < mListItems.size(); i++) {
                ArticleListItem item = mListItems.get(i);
                if (item.viewType == VIEW_TYPE_AUDIO_POST &&
                    item.post.getId().equals(podcastId) &&
                    item.audio.getId().equals(audioId)) {
                    position = i;
                    break;
                }
            }
        }
        if (position != -1) {
            notifyItemChanged(position, new RefreshAudio(podcastId));
        }
    }

    /**
     * Targets the first audio widget row; there the same RefreshAudio payload updates the widget's
     * posts for the id instead of redrawing an audio row.
     */
    public void refreshAudioWidgetPosts(String podcastId) {
        int position = -1;
        if (!getListItems().isEmpty()) {
            for (int i = 0; i < mListItems.size(); i++) {
                ArticleListItem item = mListItems.get(i);
                if (item.viewType == VIEW_TYPE_AUDIO_WIDGET) {
                    position = i;
                    break;
                }
            }
        }
        if (position != -1) {
            notifyItemChanged(position, new RefreshAudio(podcastId));
        }
    }

    /**
     * A null progress keeps the stored value but still redraws the bar. The value is stored on the
     * row so a later full rebind shows it too.
     */
    public void refreshAudioDownloadProgress(String podcastId, String audioId, Integer progress) {
        int position = getAudioPosition(podcastId, audioId);
        if (position != -1) {
            if (progress != null) {
                ArticleListItem item = mListItems.get(position);
                item.downloadProgress = progress;
            }
            notifyItemChanged(position, new RefreshAudioDownload(podcastId));
        }
    }

    /**
     * The cast needs a StaggeredGridLayoutManager; other layout managers give a different params
     * class and this throws. The existing params object is changed in place.
     */
    private void setRowAsFullSize(RecyclerView.ViewHolder vh) {
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams)vh.itemView.getLayoutParams();
        params.setFullSpan(true);
    }

    public enum PostType {
        DEFAULT, WITH_DATE, WITH_COUNTER
    }

    /**
     * Builds a new list on each call, so callers may change it. Audio post rows are always listed,
     * while the header is listed only when hasSubsectionWidget is true.
     */
    public List<Integer> getViewTypesWithoutBottomDivider(boolean hasSubsectionWidget) {
        List<Integer> types = new ArrayList<>();
        types.add(VIEW_TYPE_FOOTER);
        types.add(VIEW_TYPE_FOOTER_LOGO);
        types.add(VIEW_TYPE_LOADER);
        types.add(VIEW_TYPE_AUDIO_POST);
        if (hasSubsectionWidget) {
            types.add(VIEW_TYPE_HEADER);
        }
        return types;
    }

    /**
     * One row of the list. Which fields matter depends on viewType: the factories below fill only
     * what that type's bind branch reads, and the rest keep their defaults of null, 0 or false.
     */
    public static class ArticleListItem {
        public int viewType;
        public String title;
        public String button;
        public Post post;
        public AudioManager.AudioQueType audioQueType;
        public Bookmark bookmark;
        public List<AuthorTagCategory> lives;
        public String html;
        public Audio audio;
        public String postAudioDownloadId;
        public AdData.Ad advertising;
        /**
         * Download progress shown in the audio row's bar; kept here between refreshes.
         */
        public int downloadProgress = 0;
        /**
         * Set only through the three-argument createArticle; the other factories leave it false.
         */
        public boolean forceNotHighlighted;

        public static ArticleListItem createLoading() {
            ArticleListItem item = new ArticleListItem();
            item.viewType = VIEW_TYPE_LOADER;
            return item;
        }

        public static ArticleListItem createHeader() {
            ArticleListItem item = new ArticleListItem();
            item.viewType = VIEW_TYPE_HEADER;
            return item;
        }

        /**
         * The post chooses its tile type; false asks for the general list variant, while
         * createArticleForHome passes true.
         */
        public static ArticleListItem createArticle(Post post) {
            return createArticle(post, post.getListViewHolderType(false), false);
        }

        public static ArticleListItem createArticleForHome(Post post) {
            return createArticle(post, post.getListViewHolderType(true), false);
        }

        public static ArticleListItem createBookmark(Bookmark bookmark) {
            ArticleListItem item = new ArticleListItem();
            item.viewType = VIEW_TYPE_BOOKMARK;
            item.bookmark = bookmark;
            return item;
        }

        public static ArticleListItem createArticleWithSmallImage(Post post) {
            // Example: a post whose type is 1 becomes 0 and inflates the small tile; 0 and 2 pass
            // through unchanged.
            int viewType = post.getListViewHolderType(false);
            // a large tile is shown as a small one
            if (viewType == 1) {
                viewType = 0;
            }
            return createArticle(post, viewType, false);
        }

        /**
         * Audio rows carry the post, the specific audio and the queue type; a DOWNLOAD queue type
         * also turns on the download bar when bound.
         */
        public static ArticleListItem createForAudioPost(Post post, Audio audio, AudioManager.AudioQueType audioQueType) {
            ArticleListItem item = new ArticleListItem();
            item.viewType = VIEW_TYPE_AUDIO_POST;
            item.post = post;
            item.audio = audio;
            item.audioQueType = audioQueType;
            return item;
        }

        public static ArticleListItem createArticle(Post post, int viewType, boolean forceNotHighlighted) {
            ArticleListItem item = new ArticleListItem();
            item.viewType = viewType;
            item.post = post;
            item.forceNotHighlighted = forceNotHighlighted;
            return item;
        }

        public static ArticleListItem createShootyPost(Post post) {
            ArticleListItem item = new ArticleListItem();
            item.viewType = VIEW_TYPE_SHOOTY_ITEM;
            item.post = post;
            return item;
        }

        public static ArticleListItem createFooter(String title, String button) {
            ArticleListItem item = new ArticleListItem();
            item.viewType = VIEW_TYPE_FOOTER;
            item.title = title;
            item.button = button;
            return item;
        }

        public static ArticleListItem createFooterLogo() {
            ArticleListItem item = new ArticleListItem();
            item.viewType = VIEW_TYPE_FOOTER_LOGO;
            return item;
        }

        public static ArticleListItem createMpmSticky(String html, List<AuthorTagCategory> lives) {
            ArticleListItem item = new ArticleListItem();
            item.viewType = VIEW_TYPE_MPM_STICKY;
            item.lives = lives;
            item.html = html;
            return item;
        }

        public static ArticleListItem createFeature() {
            ArticleListItem item = new ArticleListItem();
            item.viewType = VIEW_TYPE_FEATURE;
            return item;
        }

        /**
         * Builds the audio widget row that refreshAudioWidgetPosts looks for.
         */
        public static ArticleListItem createAudioPager() {
            ArticleListItem item = new ArticleListItem();
            item.viewType = VIEW_TYPE_AUDIO_WIDGET;
            return item;
        }

        public static ArticleListItem createAdvertisingItem(AdData.Ad ad) {
            ArticleListItem item = new ArticleListItem();
            item.viewType = VIEW_TYPE_ADVERTISING;
            item.advertising = ad;
            return item;
        }

    }

    /**
     * Tells a paging screen whether the last visible row is near the end, using only the first
     * column's last visible position. Lists of more than 7 rows answer true within the last 6:
     * with 20 rows, position 14 or later. Shorter lists wait for the final row: with 5 rows, only
     * position 4. With no layout manager the answer is false.
     */
    public static boolean shouldLoadNextPage(RecyclerView recyclerView, ArticlesAdapter adapter) {
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager)recyclerView.getLayoutManager();
        if (layoutManager != null) {
           int[] positions = layoutManager.findLastVisibleItemPositions(null);
           if (positions.length > 0) {
               if (adapter.getItemCount() > 7) {
                    return positions[0] >= adapter.getItemCount() - 6;
               } else {
                   return positions[0] >= adapter.getItemCount() - 1;
               }
           }
        }
        return false;
    }

    /**
     * Row holding a progress wheel; each bind re-tints the wheel with the current colors.
     */
    public static class LoaderViewHolder extends RecyclerView.ViewHolder {
        public static final int LAYOUT_RES = R.layout.listitem_loading;

        @BindView(R.id.loaderProgress) ProgressWheel progressWheel;

        public LoaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void show() {
            ColoringUtils.tintProgress(progressWheel);
        }
    }

    /**
     * Binds no views itself: its layout comes from the handler, and the handler fills it on each
     * bind.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Row with a sticky HTML text and a list of live entries, each inflated from its own layout
     * into livesHolder.
     */
    public static class MpmStickyViewHolder extends RecyclerView.ViewHolder {
        public static final int LAYOUT_RES = R.layout.listitem_mpm_sticky;

        @BindView(R.id.holder) LinearLayout holder;
        @BindView(R.id.mpm_sticky_app_label) TextView mpmAppLabel;
        @BindView(R.id.mpm_sticky_app_logo) ImageView mpmAppLogo;
        @BindView(R.id.mpm_sticky_text) TextView stickyText;
        @BindView(R.id.mpm_sticky_lives) LinearLayout livesHolder;
        @BindView(R.id.mpm_sticky_button) TextView mAllButton;
        @BindView(R.id.mpm_sticky_triangle) ImageView mTriangle;

        public MpmStickyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * All views are re-tinted and reset on every bind, so a recycled holder keeps nothing from
         * its previous row.
         */
        public void show(final Context context, String stickyHtml, List<AuthorTagCategory> lives) {
            ColoringUtils.tintTextNormal(mpmAppLabel);
            ColoringUtils.tintHighlightedScreenBackground(holder);
            ColoringUtils.tintTextRedWhite(mAllButton);
            ColoringUtils.ripple(mAllButton);
            TalkBackUtils.setViewAsButton(mAllButton, context.getString(R.string.accessibility_mpm_show));
            mpmAppLabel.setText("Minúta po minúte");
            mpmAppLogo.setImageResource(R.drawable.ic_logo_mpm);
            mTriangle.setVisibility(View.VISIBLE);
            HtmlTextViewUtils.setTextViewHTML(stickyText, stickyHtml, true);

            // Visibility is decided after the HTML is set, from the resulting text, so markup that
            // renders to nothing also hides the view.
            boolean noStickyText = stickyText.getText().length() <= 0;
            stickyText.setVisibility(noStickyText ? View.GONE : View.VISIBLE);

            // Old entries are removed first; without this a rebind would append a second copy of
            // each live.
            livesHolder.removeAllViews();
            if (lives != null && !lives.isEmpty()) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for (int i = 0; i < lives.size(); i++) {
                    AuthorTagCategory live = lives.get(i);
                    // Every live has a divider except the last, which gets one only when sticky
                    // text is shown. Example: three lives and no text give dividers on the first
                    // two; with text, on all three.
                    boolean showDivider = i != lives.size() - 1 || !noStickyText;
                    inflateLive(context, inflater, livesHolder, live, showDivider);
                }
                // The count is read after inflation, so the spoken list size matches the entries
                // actually added.
                TalkBackUtils.setHolderAsList(livesHolder, livesHolder.getChildCount(), false);
            }

            mAllButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    UrlOpener.openMpmMainScreen(context);
                }
            });
        }

        /**
         * Builds one live entry from R.layout.live, fills its name, colors, image and click
         * action, and appends it to parentView.
         */
        private void inflateLive(final Context context, LayoutInflater inflater, final LinearLayout parentView, AuthorTagCategory live, boolean showDivider) {
            final LinearLayout liveView = (LinearLayout)inflater.inflate(R.layout.live, parentView, false);
            LinearLayout holder = liveView.findViewById(R.id.holder);
            LinearLayout marginHolder = liveView.findViewById(R.id.margin_holder);
            TextView liveText = liveView.findViewById(R.id.live_text);
            View bottomDivider = liveView.findViewById(R.id.live_separator);
            ImageView liveImage = liveView.findViewById(R.id.live_image);
            TextView liveBadgeText = liveView.findViewById(R.id.live_badge_text);
            View badgeDot = liveView.findViewById(R.id.live_badge_dot);

            FontLineHeightFixSpan.setText(liveText, live.getName());
            // A null name becomes empty, so the spans below get a valid length of 0.
            String name = live.getName() != null ? live.getName() : "";
            SpannableStringBuilder str = new SpannableStringBuilder(name);
            FontLineHeightFixSpan.setLineSizeSpan(null, str, name.length());
            // Only the first line is indented, by live_small_width plus padding_4; wrapped lines
            // start at 0.
            str.setSpan(new LeadingMarginSpan.Standard(context.getResources().getDimensionPixelSize(R.dimen.live_small_width) + context.getResources().getDimensionPixelSize(R.dimen.padding_4), 0),
                0, name.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            liveText.setText(str);

            ColoringUtils.tintDivider(bottomDivider);
            ColoringUtils.ripple(holder);
            ColoringUtils.tintTextWhite(liveBadgeText);
            // The text color follows the dark mode flag at the time of binding.
            liveText.setTextColor(context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ?
                R.color.live_text_dark : R.color.live_text));

            // The image is shown only when a URL exists for the full-width size; otherwise the
            // view is hidden.
            if (live.getImageUrl(BaseApplication.getInstance().getFullWidthImageSize()) != null) {
                liveImage.setVisibility(View.VISIBLE);
                GlideUtils.showImage(context, liveImage, live.getImageUrl(BaseApplication.getInstance().getFullWidthImageSize()));
            } else {
                liveImage.setVisibility(View.GONE);
            }

            View.OnClickListener clickListener;
            final String url = live.getUrl();
            clickListener = new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The activity is started only when UrlOpener returns an intent.
                    Intent intent = UrlOpener.openUrl(context, url, null);
                    if (intent != null) {
                        context.startActivity(intent);
                    }
                }
            };
            holder.setOnClickListener(clickListener);

            AnimUtils.launchLiveDotAnimation(badgeDot);

            // The child count read before addView is this entry's index among its siblings; the
            // third live gets 2.
            TalkBackUtils.setViewAsButton(liveView, context.getString(R.string.accessibility_live, name),
                parentView.getChildCount());

            parentView.addView(liveView);
        }
    }

    public static class FeatureViewHolder extends RecyclerView.ViewHolder {
        public static final int LAYOUT_RES = R.layout.listitem_feature;

        @BindView(R.id.featureView) FeatureView mFeatureView;

        public FeatureViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Reads the stored Feature settings and passes whether it may show on the home screen,
         * with home URL parameters; the context must be a BaseActivity.
         */
        private void setupFeatureWeb(Context context) {
            Feature feature = BaseApplication.getInstance().getSharedPrefsData().getFeature();
            mFeatureView.setupFeatureWebIfNeeded((BaseActivity)context, feature.canShowOnHomeScreen(), FeatureView.FeatureUrlParameters.createForHome());
        }

        private void refreshFeatureWeb(Context context, FeatureView.RefreshFeatureMode mode) {
            mFeatureView.refreshFeatureWeb(context, mode);
        }
    }

    /**
     * Payload marker sent through notifyItemChanged; the three-argument onBindViewHolder tells the
     * markers apart by class.
     */
    private static class RefreshAudio {
        public String postId;

        public RefreshAudio(String postId) {
            this.postId = postId;
        }
    }

    /**
     * Marks a download-bar-only refresh; the bind reads the progress from the row, not from this
     * object.
     */
    private static class RefreshAudioDownload {
        public String postId;

        public RefreshAudioDownload(String postId) {
            this.postId = postId;
        }
    }

    /**
     * Carries the refresh mode for the feature row's partial update.
     */
    private static class RefreshFeature {
        FeatureView.RefreshFeatureMode mode;

        public RefreshFeature(FeatureView.RefreshFeatureMode mode) {
            this.mode = mode;
        }
    }

    /**
     * Inserts ad rows into a list of any row type, with mapper wrapping each AdData.Ad as a row.
     * The first ad goes ADVERTISING_FIRST_POSITION_OFFSET rows after position, then one every
     * ADVERTISING_NEXT_ITEMS_OFFSET rows, and each insert grows the list before the next index is
     * tested. Example with position 0, offsets 5 and 10 and 30 rows: ads land at 5, 16 and 27, the
     * list ends with 33 rows, and the next index, 38, is past the end.
     */
    public static <T> void addAdvertisingItems(Context context, List<T> listItems, int position, boolean isFirst, Function<AdData.Ad, T> mapper) {
        if (canShowAds(context)) {
            List<AdData.Ad> placements = BaseApplication.getInstance().getAdData().getAdPlacements();

            // If the first slot is past the end nothing is inserted there, but index still
            // advances, so no later slot fits either.
            int index = position + ADVERTISING_FIRST_POSITION_OFFSET;
            if (index < listItems.size()) {
                // with a single placement the same ad is always used for the first slot
                T item;
                if (placements.size() == 1){
                    item = mapper.apply(placements.get(0));
                } else {
                    item = isFirst ? mapper.apply(placements.get(0)) : mapper.apply(placements.get(1));
                }
                listItems.add(index, item);
            }

            // Later slots rotate through the placements from index 1 on the first page or 2
            // afterwards; with two placements and isFirst true that gives 1, 0, 1 and so on.
            // canShowAds has already ensured the placement list is not empty, so the modulo never
            // divides by zero.
            int replacement = isFirst ? 1 : 2;
            int nextIndex = ADVERTISING_NEXT_ITEMS_OFFSET;
            while (true) {
                index += nextIndex + 1;
                if (!(index < listItems.size())) {
                    break;
                } else {
                    AdData.Ad ad = placements.get(replacement % placements.size());
                    // A null placement inserts nothing, but the rotation and the index still move
                    // on, so that slot stays empty.
                    if (ad != null) {
                        T nextItem = mapper.apply(ad);
                        listItems.add(index, nextItem);
                    }
                    replacement++;
                }
            }
        }
    }

    /**
     * Ads are allowed only when all four hold: the ad data has ads enabled, canRequestAds is true,
     * the subscription allows ads, and at least one placement exists.
     */
    public static boolean canShowAds(Context context) {
        boolean userConsentDialogState = BaseApplication.getInstance().getAdData().canRequestAds();
        boolean adEnabledForSubscription = BaseApplication.getInstance().getSubscriptionsData().adsEnabled();
        boolean isAdDataEmpty = BaseApplication.getInstance().getAdData().getAdPlacements().isEmpty();
        return BaseApplication.getInstance().getAdData().isAdEnabled() && userConsentDialogState
            && adEnabledForSubscription && !isAdDataEmpty;
    }
}
