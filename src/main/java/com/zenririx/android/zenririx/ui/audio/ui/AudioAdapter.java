/*
 * Shows a mixed list in a RecyclerView: headers, audio rows, a loader, a footer, an empty-queue
 * placeholder and spacer rows. Each row is described by a ListItem, and its viewType picks both
 * the layout and the holder. The caller supplies the whole list through setData. The adapter then
 * edits that same list in place on drag moves and removals and sends the matching notify calls.
 * Queue state and user actions go through AdapterCallbacks: headers ask it whether the queue is
 * empty and forward clear clicks to it, and each audio row is handed it when bound. After a drag,
 * saveOrderAfterDragAndDrop writes list positions into Realm as playlist order.
 */
package com.zenririx.android.zenririx.ui.audio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.realm.Audio;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.ui.audio.AudioManager;
import com.zenririx.android.zenririx.ui.viewholders.ArticleViewHolder;
import com.zenririx.android.zenririx.ui.viewholders.PlayerAudioViewHolder;
import com.zenririx.android.zenririx.utils.OnSingleClickListener;
import com.zenririx.android.zenririx.utils.TalkBackUtils;
import com.pnikosis.materialishprogress.ProgressWheel;

import io.realm.Realm;

import java.util.Collections;
import java.util.List;

public class AudioAdapter extends RecyclerView.Adapter {
    private final Context mContext;
    /**
     * Null until setData is called and again after clearData, and getItemCount reports 0 in both
     * cases. It holds the caller's list itself, not a copy.
     */
    private List<ListItem> mData;
    private AdapterCallbacks mAdapterCallbacks;

    /**
     * isQueEmpty is read each time a header is bound, to enable or disable its clear button.
     * onDragging and onDragFinished are called by AudioDragManageAdapter around a reorder.
     */
    public interface AdapterCallbacks {
        boolean isQueEmpty();

        void onClearQueClick();

        void onDragStart(RecyclerView.ViewHolder holder);

        void onDragging();

        void onDragFinished();

        void onPlaylistItemDeleted(@NonNull String postId, @NonNull String audiId);
    }

    /**
     * Describes one row, and only the fields for its viewType are filled in. Headers use
     * headerName and showHeaderClearButton, audio rows use post, audio and isPlaylistItem, and
     * spacer rows use headerHeight. Build rows through the factories so that viewType always
     * matches the filled fields.
     */
    public static class ListItem {
        String headerName;
        boolean showHeaderClearButton;
        Post post;
        Audio audio;
        boolean isPlaylistItem;
        int viewType;
        int headerHeight;

        /**
         * These values also serve as RecyclerView view types, so a new value needs a case in both
         * onCreateViewHolder and onBindViewHolder.
         */
        public static final int VIEW_TYPE_EMPTY_HEADER = 0;
        public static final int VIEW_TYPE_HEADER = 1;
        public static final int VIEW_TYPE_FOOTER = 2;
        public static final int VIEW_TYPE_LOADER = 3;
        public static final int VIEW_TYPE_AUDIO = 4;
        public static final int VIEW_TYPE_EMPTY_QUE = 5;

        /**
         * The same post can appear twice, once with each isPlaylistItem flag. Lookups such as
         * getAudioPostPosition therefore match on both the post id and this flag.
         */
        public static ListItem createForAudio(Post post, Audio audio, boolean isPlaylistItem) {
            ListItem item = new ListItem();
            item.post = post;
            item.audio = audio;
            item.isPlaylistItem = isPlaylistItem;
            item.viewType = VIEW_TYPE_AUDIO;
            return item;
        }

        public static ListItem createForHeader(String headerName, boolean showHeaderClearButton) {
            ListItem item = new ListItem();
            item.headerName = headerName;
            item.showHeaderClearButton = showHeaderClearButton;
            item.viewType = VIEW_TYPE_HEADER;
            return item;
        }

        public static ListItem createForFooter() {
            ListItem item = new ListItem();
            item.viewType = VIEW_TYPE_FOOTER;
            return item;
        }

        public static ListItem createForLoader() {
            ListItem item = new ListItem();
            item.viewType = VIEW_TYPE_LOADER;
            return item;
        }

        /**
         * height is in pixels and becomes the spacer view's layout height in
         * EmptyHeaderViewHolder.setHeight.
         */
        public static ListItem createForEmptyHeader(int height) {
            ListItem item = new ListItem();
            item.viewType = VIEW_TYPE_EMPTY_HEADER;
            item.headerHeight = height;
            return item;
        }

        public static ListItem createForEmptyQue() {
            ListItem item = new ListItem();
            item.viewType = VIEW_TYPE_EMPTY_QUE;
            return item;
        }
    }

    public AudioAdapter(Context context, AdapterCallbacks callbacks) {
        mContext = context;
        mAdapterCallbacks = callbacks;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from the row's ListItem; an undefined value throws instead of returning
        // no holder. Inflating with attachToRoot false lets RecyclerView attach the view while it
        // still gets the parent's layout params.
        switch (viewType) {
            case ListItem.VIEW_TYPE_EMPTY_HEADER: {
                View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_empty_header, parent, false);
                return new EmptyHeaderViewHolder(view);
            }

            case ListItem.VIEW_TYPE_HEADER: {
                View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_audio_post_header, parent, false);
                return new HeaderViewHolder(view);
            }

            case ListItem.VIEW_TYPE_FOOTER: {
                View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_audio_post_footer, parent, false);
                return new FooterViewHolder(view);
            }

            case ListItem.VIEW_TYPE_LOADER: {
                View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_audio_post_loader, parent, false);
                return new LoaderViewHolder(view);
            }

            case ListItem.VIEW_TYPE_AUDIO: {
                View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_audio_audio_item, parent, false);
                return new PlayerAudioViewHolder(view);
            }

            case ListItem.VIEW_TYPE_EMPTY_QUE: {
                View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_audio_empty_que, parent, false);
                return new EmptyQueViewHolder(view);
            }

            default: {
                throw new IllegalArgumentException("Unknown viewType: " + viewType);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView calls this only while getItemCount is positive, so mData is non-null here.
        return mData.get(position).viewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder was created for this same view type, so each cast below matches; every
        // non-audio branch returns early.
        int viewType = getItemViewType(position);
        ListItem item = mData.get(position);

        if (viewType == ListItem.VIEW_TYPE_HEADER) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.show(item.headerName, item.showHeaderClearButton);
            return;
        }

        if (viewType == ListItem.VIEW_TYPE_FOOTER) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            footerHolder.show();
            return;
        }

        if (viewType == ListItem.VIEW_TYPE_EMPTY_HEADER) {
            EmptyHeaderViewHolder emptyHeaderViewHolder = (EmptyHeaderViewHolder) holder;
            emptyHeaderViewHolder.setHeight(item.headerHeight);
            return;
        }

        if (viewType == ListItem.VIEW_TYPE_LOADER) {
            LoaderViewHolder loaderViewHolder = (LoaderViewHolder) holder;
            loaderViewHolder.show();
            return;
        }

        if (viewType == ListItem.VIEW_TYPE_EMPTY_QUE) {
            EmptyQueViewHolder emptyQueViewHolder = (EmptyQueViewHolder) holder;
            emptyQueViewHolder.show();
            return;
        }

        // post
        if (viewType == ListItem.VIEW_TYPE_AUDIO) {
            // Audio rows also get the context and the adapter callbacks, and their binding logic
            // lives in PlayerAudioViewHolder.
            PlayerAudioViewHolder audioHolder = (PlayerAudioViewHolder) holder;
            audioHolder.show(mContext, item.post, item.audio, item.isPlaylistItem, mAdapterCallbacks, holder);
        }
    }

    @Override
    public int getItemCount() {
        // Returning 0 while mData is null keeps RecyclerView from calling getItemViewType or
        // onBindViewHolder after clearData.
        if (mData != null) {
            return mData.size();
        }
        return 0;
    }

    // ================================ DATA ========================================

    // Set data
    public void setData(List<ListItem> optimisePortalListItems) {
        // Keeps the list reference, so later moves and removals change the caller's list too.
        // notifyDataSetChanged rebinds every row without animations.
        mData = optimisePortalListItems;
        notifyDataSetChanged();
    }

    public void clearData() {
        mData = null;
        notifyDataSetChanged();
    }

    public List<ListItem> getData() {
        return mData;
    }

    // Drag and drop
    public void onItemMove(int fromPosition, int toPosition) {
        // Called from the drag helper's onMove. When the steps are adjacent, repeated swaps carry
        // the dragged row along: swap(2,3) then swap(3,4) leaves it at 4 and shifts the former
        // rows 3 and 4 up by one.
        Collections.swap(mData, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }


    // Used for refreshing item of audio or article
    public void refreshPost(@NonNull String postId) {
        // The post may be listed once with each isPlaylistItem flag, so both entries are looked up
        // and each one found is rebound; -1 means absent.
        int postIndexFromDownload = getAudioPostPosition(postId, true);
        int postIndexFromBookmarks = getAudioPostPosition(postId, false);

        if (postIndexFromDownload != -1) {
            notifyItemChanged(postIndexFromDownload);
        }
        if (postIndexFromBookmarks != -1) {
            notifyItemChanged(postIndexFromBookmarks);
        }
    }

    public void onAudioCreated(@NonNull String newAudioPostId) {
        refreshPost(newAudioPostId);
    }

    public void onBookmarkCreated(@NonNull String post) {
        refreshPost(post);
    }

    /**
     * Removes the post's non-playlist row only when the queue type is DOWNLOAD, then returns true
     * if no row with a post remains. For any other queue type the row is only rebound, and the
     * method returns false.
     */
    public boolean removeAudioDownload(@NonNull String deletedPostId) {
        AudioManager.AudioQueType queType = BaseApplication.getInstance().getAudioManager().getQueType();
        if (queType == AudioManager.AudioQueType.DOWNLOAD) {
            int index = getAudioPostPosition(deletedPostId, false);
            if (index != -1) {
                mData.remove(index);
                notifyItemRemoved(index);
            }
            return !containsSomePostItem();
        } else {
            refreshPost(deletedPostId);
        }
        return false;
    }

    /**
     * In a BOOKMARKS queue the row is removed through removeItem, whose result says whether the
     * list is left without posts. In other queues the post's rows are only refreshed, and the
     * method returns false.
     */
    public boolean onBookmarkDeleted(@NonNull String deletedPostId) {
        AudioManager.AudioQueType queType = BaseApplication.getInstance().getAudioManager().getQueType();
        if (queType == AudioManager.AudioQueType.BOOKMARKS) {
            // this is bookmarks queue
            return removeItem(deletedPostId, false);
        } else {
            refreshPost(deletedPostId);
        }
        return false;
    }


    /**
     * Returns true when, after the removal, no row with a post is left.
     */
    public boolean removeItem(String postId, boolean isPlaylistItem) {
        int position = getAudioPostPosition(postId, isPlaylistItem);
        for (int i = 0; i < mData.size(); i++) {
            ListItem item = mData.get(i);
            if (item.viewType == ListItem.VIEW_TYPE_AUDIO) {
                if (item.post.getId().equals(postId)) {
                    position = i;
                    break;
                }
            }
        }

        // -1 means nothing matched, so nothing is removed, but the emptiness check below still
        // runs.
        if (position != -1) {
            mData.remove(position);
            notifyItemRemoved(position);
        }

        return !containsSomePostItem();
    }

    /**
     * Returns the index of the first row with this viewType, or null when there is none, so
     * callers must check for null rather than -1.
     */
    @Nullable
    public Integer findPosition(int viewType) {
        for (int i = 0; i < mData.size(); i++) {
            int type = mData.get(i).viewType;
            if (type == viewType) {
                return i;
            }
        }
        return null;
    }

    /**
     * Returns the index of the second header, or null if there are fewer than two. For example,
     * types [HEADER, AUDIO, AUDIO, HEADER, AUDIO] give 3. Together with findPosition, this bounds
     * the draggable section.
     */
    @Nullable
    public Integer findSecondHeaderPosition() {
        boolean firstHeaderFound = false;
        for (int i = 0; i < mData.size(); i++) {
            int type = mData.get(i).viewType;
            if (type == ListItem.VIEW_TYPE_HEADER) {
                if (firstHeaderFound) {
                    return i;
                }
                firstHeaderFound = true;
            }
        }
        return null;
    }

    /**
     * A linear scan that returns the first audio row whose post id and isPlaylistItem flag both
     * match, or -1. Non-audio rows are skipped, since their post is null.
     */
    public int getAudioPostPosition(String postId, boolean isPlaylistItem) {
        for (int i = 0; i < mData.size(); i++) {
            ListItem item = mData.get(i);
            if (item.viewType == ListItem.VIEW_TYPE_AUDIO) {
                if (item.post.getId().equals(postId) && item.isPlaylistItem == isPlaylistItem) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Only the audio factory sets post, so this is true exactly when some row still carries a
     * non-null post.
     */
    public boolean containsSomePostItem() {
        for (ListItem item : mData) {
            if (item.post != null) {
                return true;
            }
        }
        return false;
    }

    // save order from que (is called after drag and drop)
    public void saveOrderAfterDragAndDrop(@Nullable Realm realm) {
        // Does nothing if realm is missing or closed. In a single transaction, each playlist audio
        // row gets its adapter index as its order, so the numbering counts headers and other rows
        // too. With a header at 0 and playlist rows at 1 and 2, the orders become 1 and 2, and
        // ascending order matches the on-screen order. Every playlist row's post must have a
        // playlist item.
        if (realm != null && !realm.isClosed()) {
            realm.executeTransaction(r -> {
                List<ListItem> data = getData();
                for (int i = 0; i < data.size(); i++) {
                    ListItem listItem = data.get(i);
                    if (listItem.viewType == ListItem.VIEW_TYPE_AUDIO && listItem.isPlaylistItem) {
                        listItem.post.getPlaylistItem().setOrder(i);
                    }
                }
            });
        }
    }


    // ================================ VIEW HOLDERS ========================================

    public class PostViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.article_divider)
        View divider;

        /**
         * The same item view is also wrapped in an ArticleViewHolder. showDivider tints the
         * divider before making it visible.
         */
        ArticleViewHolder viewHolder;

        public PostViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            viewHolder = new ArticleViewHolder(itemView);
        }

        void showDivider() {
            ColoringUtils.tintDivider(divider);
            divider.setVisibility(View.VISIBLE);
        }
    }

    public class EmptyHeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.empty_header_view)
        View emptyHeader;

        public EmptyHeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Height is in pixels. The view must already have layout params, which inflating with a
         * parent provides, and setLayoutParams is what makes it re-measure with the new height.
         */
        public void setHeight(int heightPixels) {
            ViewGroup.LayoutParams params = emptyHeader.getLayoutParams();
            params.height = heightPixels;
            emptyHeader.setLayoutParams(params);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.header_name)
        TextView headerName;

        @BindView(R.id.header_button)
        TextView headerButton;

        @BindView(R.id.header_holder)
        View holder;

        @BindView(R.id.divider)
        View divider;


        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Runs on every bind, so it resets the text, listener, visibility and enabled state
         * instead of relying on what a recycled holder had before.
         */
        public void show(String headerText, boolean showClearButton) {
            headerName.setText(headerText);
            ColoringUtils.tintTextNormal(headerName);
            ColoringUtils.tintDivider(divider);

            // INVISIBLE rather than GONE keeps the button's space, so the header layout does not
            // shift when the button is hidden.
            int visibility = View.INVISIBLE;
            if (showClearButton) {
                visibility = View.VISIBLE;
            }
            headerButton.setVisibility(visibility);
            headerButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    mAdapterCallbacks.onClearQueClick();
                }
            });

            // isQueEmpty is read only at bind time, so the button's enabled state changes only
            // when the header is rebound.
            if (mAdapterCallbacks.isQueEmpty()) {
                headerButton.setEnabled(false);
                ColoringUtils.tintTextNeutral60(headerButton);
            } else {
                headerButton.setEnabled(true);
                ColoringUtils.tintTextRedWhite(headerButton);
                ColoringUtils.ripple(headerButton);
            }

            TalkBackUtils.setViewAsButton(headerButton, headerButton.getText().toString());
        }
    }

    public class EmptyQueViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.empty_que_background)
        View holder;

        @BindView(R.id.empty_que_title)
        TextView title;

        @BindView(R.id.empty_que_subtitle)
        TextView subtitle;

        @BindView(R.id.empty_que_icon)
        ImageView emptyQueIcon;

        @BindView(R.id.empty_que_icon_background)
        View emptyQueIconBckg;

        public EmptyQueViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void show() {
            ColoringUtils.tintHighlightedScreenBackground(holder);
            ColoringUtils.tintTextNormal(title);
            ColoringUtils.tintTextNormal(subtitle);
            ColoringUtils.tintDefaultIcon(emptyQueIcon);
            // The icon circle uses circle_bckg_dark in dark mode and circle_bckg otherwise,
            // checked at each bind.
            emptyQueIconBckg.setBackgroundResource(
                    BaseApplication.getInstance().isDarkModeActive() ?
                            R.drawable.circle_bckg_dark :
                            R.drawable.circle_bckg);
        }
    }

    public class LoaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.loader_holder)
        View holder;

        @BindView(R.id.loaderProgress)
        ProgressWheel progress;


        public LoaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }

        public void show() {
            ColoringUtils.tintProgressSecondary(progress);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.footer_holder)
        View holder;
        @BindView(R.id.footer_logo)
        ImageView footerLogo;

        public FooterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void show() {
            ColoringUtils.tintNeutral60Icon(footerLogo);
        }
    }


}
