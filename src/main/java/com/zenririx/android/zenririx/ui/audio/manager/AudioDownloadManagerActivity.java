/*
 * Lists the stored audio downloads of posts and lets the user open each article or delete its
 * download. Each time the screen becomes visible, a Realm is opened, the download records become
 * list items with one footer after them, and AudioDownloader.downloadAudio is called. On stop the
 * Realm is closed and the list is emptied. While resumed, the screen takes sticky download events,
 * matches them to rows by record id, and either rebinds a row or updates only its progress
 * figures. Rows use the activity's Realm and post id list directly, and their action buttons
 * rebuild the whole list.
 */
package com.zenririx.android.zenririx.ui.audio.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.splashscreen.SplashScreen;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.data.realm.PostAudioDownload;
import com.zenririx.android.zenririx.services.audio.AudioDownloader;
import com.zenririx.android.zenririx.ui.articles.ArticleDetailActivity;
import com.zenririx.android.zenririx.ui.login.RegisterLauncherActivity;
import com.zenririx.android.zenririx.ui.viewholders.ArticleViewHolder;
import com.zenririx.android.zenririx.utils.FontLineHeightFixSpan;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioDownloadManagerActivity extends BaseActivity implements BaseActivity.OpenLoginHandler {

  /**
   * Request code handed to the register screen when a row's bookmark or follow action needs a
   * login.
   */
  private static final int ACTIVITY_MANUAL_REGISTER_LAUNCHER = 2;

  @BindView(R.id.toolbar)
  Toolbar mToolbar;
  @BindView(R.id.recycler)
  RecyclerView mRecycler;
  @BindView(R.id.no_data_holder)
  View mNoDataHolder;
  @BindView(R.id.no_data_icon)
  ImageView mNoDataIcon;
  @BindView(R.id.no_data_title)
  TextView mNoDataTitle;
  @BindView(R.id.no_data_subtitle)
  TextView mNoDataSubtitle;

  private AudioManagerAdapter mAdapter;
  private Realm mRealm;
  /**
   * Post ids of the listed downloads in list order, passed to the article screen so it gets the
   * whole list. It is replaced on every showData.
   */
  private ArrayList<String> mPostIds = new ArrayList<>();

  @Override protected void onCreate(Bundle savedInstanceState) {
    // Handle the splash screen transition.
    SplashScreen.installSplashScreen(this);
    // The androidx splash API must be installed before super.onCreate, so this order must stay.
    super.onCreate(savedInstanceState);
  }

  @Override public void onCreateActivity(@Nullable Bundle savedInstanceState) {
    // Needs the getLayoutXml layout already set as content, otherwise the required-view lookups
    // throw.
    ButterKnife.bind(this);
    setupToolbarWithBack(mToolbar);
    setTitle(R.string.audio_download_manager_title);
    showColors();

    mRecycler.setLayoutManager(new LinearLayoutManager(this));
    mAdapter = new AudioManagerAdapter(this);
    mRecycler.setAdapter(mAdapter);

    FontLineHeightFixSpan.setText(mNoDataTitle, getString(R.string.audio_download_no_data_title));
    FontLineHeightFixSpan.setText(mNoDataSubtitle, getString(R.string.audio_download_no_data_subtitle));
  }

  @Override public int getLayoutXml() {
    return R.layout.activity_audio_download_manager;
  }

  @Override public void changeNightModeColors() {
    super.changeNightModeColors();
    showColors();
    // Rows pick their tints and seekbar drawable at bind time, so every row must be rebound to
    // take the new mode.
    mAdapter.notifyDataSetChanged();
  }

  @Override protected void onStart() {
    super.onStart();
    // The Realm lives from onStart to onStop, and the records held by list items stay readable
    // only while it is open.
    mRealm = Realm.getDefaultInstance();
    // Runs before showData, so the list is built from the records as they are after this call.
    PostAudioDownload.testFileExistenceOfDownloadAudio(mRealm);
    showData();
    AudioDownloader.downloadAudio(this);
  }

  @Override protected void onStop() {
    super.onStop();
    if (mRealm != null) {
      mRealm.close();
      // Nulled so that onNetworkChanged and later code can tell the Realm is gone.
      mRealm = null;
    }
    // Drops the Realm-backed items after the Realm is closed. getItemCount then returns 0, so no
    // bind touches them.
    mAdapter.clearData();
  }

  @Override protected void onResume() {
    super.onResume();
    // Registration only while resumed. Sticky events posted in the meantime are delivered as soon
    // as this call runs, which keeps rows current after a pause.
    EventBus.getDefault().register(this);
  }

  @Override protected void onPause() {
    super.onPause();
    EventBus.getDefault().unregister(this);
  }

  @Override public void openLogin() {
    RegisterLauncherActivity.startActivity(this, ACTIVITY_MANUAL_REGISTER_LAUNCHER, true);
  }

  @Override public void openLoginForFollow(AuthorTagCategory target) {
    openLogin();
  }

  @Override public void openLoginForBookmark(String postId) {
    openLogin();
  }

  @Override public void onNetworkChanged() {
    super.onNetworkChanged();
    // Rebinds all rows because show() decides between progress and waiting-for-wifi from
    // canDownloadAudio. It is skipped when the Realm is closed, since the list is then empty.
    if (mRealm != null && !mRealm.isClosed()) {
      mAdapter.notifyDataSetChanged();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onDownloadStateChange(AudioDownloader.AudioDownloadStateChange item) {
    int position = getItemPosition(item.id);
    if (position != -1) {
      mAdapter.notifyItemChanged(position);
    }
    // Removed even when no row matches, so the same sticky event is not delivered again on the
    // next register.
    EventBus.getDefault().removeStickyEvent(item);
  }

  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onDownloadProgressChange(AudioDownloader.AudioDownloadProgressChange item) {
    int position = getItemPosition(item.id);
    if (position != -1) {
      mAdapter.mData.get(position).downloadProgress = item.progress;
      mAdapter.notifyItemChanged(position, "Progress");
    }
    EventBus.getDefault().removeStickyEvent(item);
  }

  /**
   * Linear search by download record id that returns the first matching index, or -1 if no row
   * matches. The footer has no record, so the null check skips it. It reads mData, which is set
   * from onStart to onStop, and events only arrive inside that span because registration is
   * limited to the resumed state.
   */
  private int getItemPosition(String postId) {
    for (int i = 0; i < mAdapter.mData.size(); i++) {
      ListItem item = mAdapter.mData.get(i);
      if (item.postAudioDownload != null && item.postAudioDownload.getId().equals(postId)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Rebuilds the list from Realm and resets every row's progress to 0, because the items are new.
   * With no records, the empty-state views are shown and the adapter gets an empty list with no
   * footer. With three records, the list has four items, with the footer at index 3, and mPostIds
   * holds three ids in the same order.
   */
  private void showData() {
    List<ListItem> data = new ArrayList<>();
    mPostIds = new ArrayList<>();

    RealmResults<PostAudioDownload> posts = PostAudioDownload.getPostAudioDownloads(mRealm);
    if (posts.isEmpty()) {
      mNoDataHolder.setVisibility(View.VISIBLE);
      mRecycler.setVisibility(View.GONE);
    } else {
      mNoDataHolder.setVisibility(View.GONE);
      mRecycler.setVisibility(View.VISIBLE);

      for (PostAudioDownload post : posts) {
        data.add(ListItem.createAudio(post));
        // Collects the related post's id, not the download record id that getItemPosition matches.
        mPostIds.add(post.getPost().getId());
      }

      data.add(ListItem.createFooter());
    }
    mAdapter.setData(data);
  }

  private void showColors() {
    ColoringUtils.tintToolbar(this, mToolbar);
    ColoringUtils.tintBlackIcon(mNoDataIcon);
    ColoringUtils.tintTextBlack(mNoDataTitle);
    ColoringUtils.tintTextGray(mNoDataSubtitle);
  }

  public static Intent getIntent(Context context) {
    return new Intent(context, AudioDownloadManagerActivity.class);
  }

  public static void startActivity(Context context) {
    context.startActivity(getIntent(context));
  }

  /**
   * Inner class so that rows can reach the activity's mRealm and mPostIds and call showData.
   */
  public class AudioManagerAdapter extends RecyclerView.Adapter {
    private final Context mContext;
    private List<ListItem> mData;

    public AudioManagerAdapter(Context context) {
      mContext = context;
    }

    @Override public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
        int viewType) {
      // Any view type other than the footer is treated as an audio row.
      if (viewType == ListItem.VIEW_TYPE_FOOTER) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_list_footer_logo, parent, false);
        return new FooterViewHolder(view);
      } else {
        View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_audio_download_manager, parent, false);
        return new AudioViewHolder(view);
      }
    }

    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
        int position, @NonNull List payloads) {
      // RecyclerView's default for this overload calls the two-argument bind. Empty payloads and
      // footer rows therefore get a full bind, while a payload on an audio row refreshes only its
      // progress.
      if (payloads.isEmpty() || !(holder instanceof AudioViewHolder)) {
        super.onBindViewHolder(holder, position, payloads);
      } else {
        AudioViewHolder vh = (AudioViewHolder) holder;
        vh.showProgress(mData.get(position));
      }
    }

    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      int viewType = getItemViewType(position);
      ListItem item = mData.get(position);
      if (viewType == ListItem.VIEW_TYPE_AUDIO) {
        AudioViewHolder vh = (AudioViewHolder) holder;
        vh.show(item);
      } else {
        FooterViewHolder vh = (FooterViewHolder) holder;
        vh.show();
      }
    }

    @Override public int getItemCount() {
      // A null list after clearData counts as empty, so no bind reads stale items.
      return mData != null ? mData.size() : 0;
    }

    @Override public int getItemViewType(int position) {
      ListItem item = mData.get(position);
      return item.viewType;
    }

    public void setData(List<ListItem> data) {
      mData = data;
      // The whole list is replaced and fully redrawn, with no per-item diff.
      notifyDataSetChanged();
    }

    public void clearData() {
      mData = null;
      notifyDataSetChanged();
    }

    /**
     * Wraps an ArticleViewHolder over the same item view to draw the article part of the row. The
     * download controls bound here sit alongside it.
     */
    public class AudioViewHolder extends RecyclerView.ViewHolder {

      ArticleViewHolder viewHolder;

      @BindView(R.id.holder)
      View mHolder;
      @BindView(R.id.audio_download_button)
      TextView actionButton;
      @BindView(R.id.audio_downloaded_holder)
      View mDownloadedHolder;
      @BindView(R.id.audio_progres_holder)
      View mProgressHolder;
      @BindView(R.id.audio_progres_percentage)
      TextView mProgressPercentage;
      @BindView(R.id.audio_waiting_for_wifi)
      View mWaitingForWifiHolder;
      @BindView(R.id.audio_waiting_for_wifi_icon)
      ImageView mWaitingForWifiIcon;
      @BindView(R.id.audio_waiting_for_wifi_text)
      TextView mWaitingForWifiText;
      @BindView(R.id.audio_size)
      TextView mAudioSize;
      @BindView(R.id.article_audio_divider)
      View mDivider;
      @BindView(R.id.audio_progres_seekbar)
      AppCompatSeekBar mProgressSeekBar;

      public AudioViewHolder(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        viewHolder = new ArticleViewHolder(itemView);
      }

      public void show(ListItem item) {
        PostAudioDownload postAudioDownload = item.postAudioDownload;
        Post post = postAudioDownload.getPost();
        viewHolder.show(
            mContext,
            post.getTitle(),
            post.getImageUrl(mContext, 0),
            post.getIconUrl(mContext),
            post.getAuthorsString(),
            false,
            post.isRead(),
            0,
            post.getAudio(),
            post.getId(),
            null,
            null,
            null,
            post.isBlog()
        );
        // Opens the article together with the full id list. mPostIds is read when the row is
        // bound, so a click after a rebuild uses the list from that bind.
        mHolder.setOnClickListener(v -> ArticleDetailActivity.startActivity((AppCompatActivity) mContext, post.getId(), mPostIds));

        ArticleViewHolder.setupBookmarkIcon(viewHolder.bookmarkView, post.getId(), false);
        // Clears the article part's own divider and backgrounds, so this row's divider and ripple
        // on mHolder are the only ones shown.
        viewHolder.divider.setVisibility(View.GONE);
        viewHolder.clickHolder.setBackground(null);
        viewHolder.holder.setBackground(null);
        ColoringUtils.ripple(mHolder);
        ColoringUtils.tintTextRed(actionButton);
        ColoringUtils.ripple(actionButton);
        ColoringUtils.tintGrayIcon(mWaitingForWifiIcon);
        ColoringUtils.tintTextGray(mWaitingForWifiText);
        ColoringUtils.tintTextGray(mAudioSize);
        ColoringUtils.tintDivider(mDivider);
        ColoringUtils.tintTextBlack(mProgressPercentage);
        // Chooses the seekbar drawable on every bind, so a mode change shows only after a rebind.
        mProgressSeekBar.setProgressDrawable(getResources().getDrawable(
            BaseApplication.getInstance().isDarkModeActive() ? R.drawable.seekbar_black_dark : R.drawable.seekbar_black
            )
        );

        actionButton.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            // Deletes the record in the activity's Realm as it is at click time, whether the
            // button reads delete or cancel download. The list is then rebuilt, so every row's
            // progress starts again at 0.
            postAudioDownload.delete(mRealm);
            showData();
          }
        });

        if (postAudioDownload.isDownloaded()) {
          mDownloadedHolder.setVisibility(View.VISIBLE);
          actionButton.setText(R.string.audio_download_button_delete);

          mWaitingForWifiHolder.setVisibility(View.GONE);
          mProgressHolder.setVisibility(View.GONE);
          mAudioSize.setVisibility(View.VISIBLE);
        } else {
          // Not downloaded: when canDownloadAudio allows it, progress and size are shown,
          // otherwise the waiting-for-wifi notice replaces both.
          if (BaseApplication.getInstance().getSharedPrefsData().canDownloadAudio(mContext)) {
            mWaitingForWifiHolder.setVisibility(View.GONE);
            mAudioSize.setVisibility(View.VISIBLE);
            mProgressHolder.setVisibility(View.VISIBLE);
            showProgress(item);
          } else {
            mWaitingForWifiHolder.setVisibility(View.VISIBLE);
            mAudioSize.setVisibility(View.GONE);
            mProgressHolder.setVisibility(View.GONE);
          }
          mDownloadedHolder.setVisibility(View.GONE);
          actionButton.setText(R.string.audio_download_button_cancel_download);
        }

        // Set in every branch, even when the size view is hidden.
        mAudioSize.setText(postAudioDownload.getFormattedFileSize(mContext));
      }

      void showProgress(ListItem item) {
        // The whole-number percentage drives both the label and the seekbar, so 42 gives "42%" and
        // seekbar position 42.
        mProgressPercentage.setText(item.downloadProgress + "%");
        mProgressSeekBar.setProgress(item.downloadProgress);
      }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
      @BindView(R.id.footer_logo)
      ImageView footerLogo;

      public FooterViewHolder(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
      }

      public void show() {
        ColoringUtils.tintGrayIcon(footerLogo);
      }
    }
  }

  /**
   * One row of the adapter, either the footer with no download record or an audio row that carries
   * its record.
   */
  private static class ListItem {

    private static final int VIEW_TYPE_FOOTER = 0;
    private static final int VIEW_TYPE_AUDIO = 1;
    private int viewType;
    PostAudioDownload postAudioDownload;
    /**
     * Written only by progress events and reset to 0 whenever showData builds new items.
     */
    private int downloadProgress = 0;

    public static ListItem createFooter() {
      ListItem item = new ListItem();
      item.viewType = VIEW_TYPE_FOOTER;
      return item;
    }

    public static ListItem createAudio(PostAudioDownload postAudioDownload) {
      ListItem item = new ListItem();
      item.viewType = VIEW_TYPE_AUDIO;
      item.postAudioDownload = postAudioDownload;
      item.downloadProgress = 0;
      return item;
    }
  }
}
