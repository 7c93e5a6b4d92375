/*
 * Presents a bottom sheet of share targets on top of its parent CoordinatorLayout. When attached,
 * it styles itself for dark or light mode, inserts a dimming view under itself, sets up the sheet
 * behaviour and a four-column grid, and starts hidden. openShareForUrl or openShare then stores
 * the text and post id in shared fields, fills the adapter with installed apps plus built-in
 * actions, and expands the sheet. Tile clicks read those same fields to send, bookmark, report or
 * re-share, and mostly hide the sheet afterwards. The open methods need onAttachedToWindow to have
 * run first, since the behaviour and adapter are created there.
 */
package com.zenririx.android.zenririx.ui;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.ui.articles.ArticleDetailActivity;
import com.zenririx.android.zenririx.ui.audio.ui.AudioPlayerActivity;
import com.zenririx.android.zenririx.utils.ShareUtils;
import com.zenririx.android.zenririx.utils.UrlOpener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class ShareView extends LinearLayout {

	@BindView(R.id.shareViewRecyclerView)
	RecyclerView mRecycler;
	@BindView(R.id.share_view_background)
	View mBackground;

	@BindView(R.id.share_view_handle)
	ImageView mHandle;
	@BindView(R.id.share_view_title)
	TextView mTitle;
	@BindView(R.id.share_view_text)
	TextView mText;
	@BindView(R.id.share_view_copy_text)
	TextView mCopyText;
	@BindView(R.id.share_view_divider)
	View separator;

	@BindView(R.id.share_view_copy_icon)
	ImageView mCopyIcon;

	/**
	 * Created in onAttachedToWindow; hideShare, isOpened and the open methods dereference it, so
	 * they fail if called before attachment.
	 */
	private BottomSheetBehavior mBottomSheetBehaior;
	/**
	 * Full-screen dimming view inserted into the parent just below this sheet; shown while the
	 * sheet is dragged, settling or expanded.
	 */
	private View fadeView;

	@BindView(R.id.share_view_copy_holder)
	View mCopyHolder;

	private ShareItemsAdapter mAdapter;

	/**
	 * Upper bound for the fade alpha in onSlide; with a value of 1, slide offsets from 0 to 1 pass
	 * through unchanged.
	 */
	private static final float FADE_MAX_ALPHA = 1.0f;

	/**
	 * Text sent to every target and copied by the copy row; set by the open methods before the
	 * sheet expands.
	 */
	private String mTextToShare;
	/**
	 * Id of the post being shared; null for a plain URL share, and looked up in Realm by the
	 * bookmark and error-report tiles.
	 */
	private String mPostId;

	public ShareView(Context context) {
		super(context);
		initialize(context, null);
	}

	public ShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public ShareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}

	private void initialize(Context context, AttributeSet attrs) {
		inflate(context, R.layout.share_view_content, this);
		ButterKnife.bind(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// updateColors runs before the adapter exists here, so its notifyDataSetChanged is skipped
		// on this first call.
		updateColors();
		// Must run while attached, since addFadeView casts getParent to CoordinatorLayout and
		// fails with any other parent.
		addFadeView();
		updateWidth();

		// Elevation stays zero while hidden; the callback raises it only on STATE_EXPANDED.
		ViewCompat.setElevation(mBackground, 0);

		mBottomSheetBehaior = BottomSheetBehavior.from(this);
		// Peek height 0 together with skipCollapsed means a dismissed sheet goes straight to
		// hidden rather than resting collapsed.
		mBottomSheetBehaior.setPeekHeight(0);
		mBottomSheetBehaior.setSkipCollapsed(true);
		mBottomSheetBehaior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			// Last state seen, read by onSlide to fade only while the sheet is being dragged or
			// settling.
			int currentState;

			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState) {
				currentState = newState;

				List<Integer> opened = new ArrayList<Integer>() {
					{
						add(BottomSheetBehavior.STATE_DRAGGING);
						add(BottomSheetBehavior.STATE_SETTLING);
						add(BottomSheetBehavior.STATE_EXPANDED);
					}
				};

				// The dimming view stays for dragging, settling and expanded; any other state
				// removes it, so taps reach the content below again.
				final boolean visible = opened.contains(newState);
				fadeView.setVisibility(visible ? View.VISIBLE : View.GONE);

				if (newState == BottomSheetBehavior.STATE_EXPANDED) {
					ViewCompat.setElevation(mBackground, getResources().getDimension(R.dimen.bottom_sheet_elevation));
				} else {
					// Other states, such as dragging or settling, keep whatever elevation was last
					// set.
					if (newState == BottomSheetBehavior.STATE_HIDDEN) {
						ViewCompat.setElevation(mBackground, 0);
					}
				}
			}

			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset) {
				// Fades only while moving; for example slideOffset 0.4 during a drag gives alpha
				// 0.4, and larger offsets are capped at FADE_MAX_ALPHA.
				if (currentState == BottomSheetBehavior.STATE_DRAGGING || currentState == BottomSheetBehavior.STATE_SETTLING) {
					fadeView.setVisibility(View.VISIBLE);
					fadeView.setAlpha(Float.min(slideOffset, FADE_MAX_ALPHA));
				}
			}
		});
		// Starts hidden so the sheet appears only once an open method expands it.
		hideShare();

		// Four columns match the cap of four apps in getApps, so detected apps take at most the
		// first row and built-in tiles follow.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
		mRecycler.setLayoutManager(gridLayoutManager);
		mAdapter = new ShareItemsAdapter(getContext());
		mRecycler.setAdapter(mAdapter);

		mCopyHolder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the text of the most recent open call; the label only describes the clip.
				ClipData clip = ClipData.newPlainText("Copied Text", mTextToShare);
				clipboard.setPrimaryClip(clip);
				hideShare();
				Toast.makeText(getContext(), getContext().getString(R.string.share_view_text_copied), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Reapplies the dark or light palette to every static part of the sheet and rebinds the grid
	 * so tile icons and labels pick up the same mode; can be called again when the mode changes.
	 */
	public void updateColors() {
		mBackground.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.share_bottom_bar_bckg_dark : R.drawable.share_bottom_bar_bckg);
		mHandle.setImageResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.bottom_bar_handle_dark : R.drawable.bottom_bar_handle);
		mTitle.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.share_text_black_dark : R.color.share_text_black));
		mText.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.share_text_black_dark : R.color.share_text_black));
		mCopyText.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.share_gray_text_dark : R.color.share_gray_text));
		separator.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.color.share_separator_dark : R.color.share_separator);
		mCopyIcon.setColorFilter(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.share_gray_icon_dark : R.color.share_gray_icon), PorterDuff.Mode.SRC_IN);
		BaseApplication.getInstance().getColoringUtils().ripple(mCopyHolder);

		// Null only during the first call from onAttachedToWindow, before the adapter is built.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Inserts the dimming view at this sheet's own index in the parent, which shifts the sheet up
	 * one place so the dimming view is drawn beneath it.
	 */
	private void addFadeView() {
		CoordinatorLayout coordinatorLayout = (CoordinatorLayout) getParent();
		final int position = coordinatorLayout.indexOfChild(this);

		fadeView = new View(getContext());
		CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
		fadeView.setLayoutParams(params);

		// Clickable and focusable so that, while visible, it takes touches meant for the content
		// behind.
		fadeView.setClickable(true);
		fadeView.setFocusable(true);
		fadeView.setFocusableInTouchMode(true);

		fadeView.setBackgroundColor(getResources().getColor(R.color.color_black_60_opacity));
		fadeView.setVisibility(View.GONE);
		// Starts gone and transparent; the state callback and onSlide control both afterwards.
		fadeView.setAlpha(0);

		fadeView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch starting on the dimmed area closes the sheet; returning false passes
				// the event on to the view's own clickable handling.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideShare();
				}

				return false;
			}
		});

		coordinatorLayout.addView(fadeView, position);
	}

	/**
	 * Shares a bare URL: clears the post id, also in the analytics tracker, so share events are
	 * logged without a post, and offers only detected apps plus the chooser tile, since
	 * bookmarking and error reports need a post.
	 */
	public void openShareForUrl(String shareUrl) {
		mPostId = null;
		mTextToShare = shareUrl;
		BaseApplication.getInstance().getAnalyticsTrackers().sharePostItemId = null;

		ArrayList<Item> mValuesList = new ArrayList<>();
		List<ShareApplication> sharableApps = ShareApplication.getApps(getContext(), mTextToShare);
		for (ShareApplication app : sharableApps) {
			mValuesList.add(new Item(app));
		}

		mValuesList.add(new Item(BuiltInItem.PICK_OTHER_APP));
		showShareView(mValuesList);
	}

	/**
	 * Shares a post: keeps its share text and id for the click handlers and the tracker, and adds
	 * read-later and error-report tiles after the apps and chooser. For example, two installed
	 * apps give five tiles: two apps, chooser, read later, report.
	 */
	public void openShare(Post post) {

		mTextToShare = post.getShareText();
		mPostId = post.getId();
		BaseApplication.getInstance().getAnalyticsTrackers().sharePostItemId = mPostId;

		ArrayList<Item> mValuesList = new ArrayList<>();
		List<ShareApplication> sharableApps = ShareApplication.getApps(getContext(), mTextToShare);
		for (ShareApplication app : sharableApps) {
			mValuesList.add(new Item(app));
		}

		mValuesList.add(new Item(BuiltInItem.PICK_OTHER_APP));
		mValuesList.add(new Item(BuiltInItem.READ_LATER));
		mValuesList.add(new Item(BuiltInItem.LOG_ERROR));
		showShareView(mValuesList);
	}

	/**
	 * Data is set and the text shown before expanding, so the sheet opens with its final content.
	 */
	private void showShareView(ArrayList<Item> mValuesList) {
		mAdapter.setData(mValuesList);
		mText.setText(mTextToShare);
		mBottomSheetBehaior.setState(BottomSheetBehavior.STATE_EXPANDED);
	}

	/**
	 * Uses the fixed sheet width dimension in landscape or on tablets and full width otherwise;
	 * the layout params must be CoordinatorLayout params, so this only works while inside a
	 * CoordinatorLayout.
	 */
	public void updateWidth() {
		final int width;
		final int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = getResources().getDimensionPixelSize(R.dimen.share_bottom_sheet_width);
		} else if (BaseApplication.getInstance().isRunningOnTablet()) {
			width = getResources().getDimensionPixelSize(R.dimen.share_bottom_sheet_width);
		} else {
			width = CoordinatorLayout.LayoutParams.MATCH_PARENT;
		}

		CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getLayoutParams();
		params.width = width;
		setLayoutParams(params);
	}

	public void hideShare() {
		mBottomSheetBehaior.setState(BottomSheetBehavior.STATE_HIDDEN);
	}

	/**
	 * Only the fully expanded state counts as open; dragging or settling returns false.
	 */
	public boolean isOpened() {
		return mBottomSheetBehaior.getState() == BottomSheetBehavior.STATE_EXPANDED;
	}

	/**
	 * Binds Item entries to grid tiles; each bind reapplies the dark or light colors and sets the
	 * tile's click action from the item kind.
	 */
	public class ShareItemsAdapter extends RecyclerView.Adapter {

		private final Context mContext;
		private List<Item> mListItems;

		public ShareItemsAdapter(final Context context) {
			mContext = context;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.share_view_item, parent, false);
			return new ItemViewHolder(v);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ItemViewHolder itemHolder = (ItemViewHolder) holder;

			// mListItems is non-null here, since getItemCount returns 0 until setData runs.
			final Item item = mListItems.get(position);

			itemHolder.icon.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.circle_share_dark : R.drawable.circle_share);
			BaseApplication.getInstance().getColoringUtils().ripple(itemHolder.holder);
			itemHolder.name.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.share_gray_text_dark : R.color.share_gray_text));

			// App tiles show the installed app's own icon and label untinted; the color filter is
			// cleared because a recycled tile may still carry the tint from a built-in item.
			if (item.appItem != null) {
				final int padding = mContext.getResources().getDimensionPixelSize(R.dimen.share_bottom_icon_padding);
				itemHolder.icon.setPadding(padding, padding, padding, padding);
				itemHolder.icon.setImageDrawable(getIcon(getContext().getPackageManager(), item.appItem.getPackageName()));
				itemHolder.name.setText(item.appItem.getName(getContext()));
				itemHolder.icon.setColorFilter(null);

				itemHolder.holder.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Any failure, for example the app having been removed since the list
							// was built, is recorded in Crashlytics and shown as a toast, and the
							// sheet stays open.
							Intent sharingIntent = item.appItem.getShareIntent(mTextToShare);
							getContext().startActivity(sharingIntent);
							BaseApplication.getInstance().getAnalyticsTrackers().logShareEvent(mPostId, item.appItem.getPackageName());
							hideShare();
						} catch (Exception e) {
							FirebaseCrashlytics.getInstance().recordException(e);
							Toast.makeText(getContext(), getContext().getString(R.string.share_error), Toast.LENGTH_SHORT).show();
						}
					}
				});
			} else if (item.builtInItem == BuiltInItem.READ_LATER) {

				// Logged-out users always see the plain read-later state; when logged in, the
				// post's current bookmark flag is read from a fresh Realm instance that is closed
				// right after.
				if (!BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
					itemHolder.icon.setImageResource(R.drawable.ic_bookmark_outline);
					itemHolder.name.setText(R.string.share_view_read_later);
				} else {
					Realm realm = Realm.getDefaultInstance();
					Post post = Post.find(realm, mPostId);
					boolean isBookmarked = post.isBookmarked();
					realm.close();

					if (isBookmarked) {
						itemHolder.icon.setImageResource(R.drawable.ic_bookmark_full);
						itemHolder.name.setText(R.string.share_view_remove_bookmark);
					} else {
						itemHolder.icon.setImageResource(R.drawable.ic_bookmark_outline);
						itemHolder.name.setText(R.string.share_view_read_later);
					}
				}

				ColoringUtils.tintRedWhiteIcon(itemHolder.icon);

				itemHolder.holder.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Delegates to the hosting screen's own bookmark control so bookmarking
						// follows that screen's logic; in any other host the click only hides the
						// sheet.
						if (mContext instanceof ArticleDetailActivity) {
							((ArticleDetailActivity) mContext).mBookmarkViewClick.performClick();
						} else if (mContext instanceof AudioPlayerActivity) {
							((AudioPlayerActivity) mContext).mBookmarkViewClick.performClick();
						}
						hideShare();
					}
				});
			} else if (item.builtInItem == BuiltInItem.OPEN_IN_EXTERNAL_BROWSER) {

				List<ResolveInfo> allBrowsers = HtmlActivity.getBrowserApps(mContext.getPackageManager());
				// The first browser returned by getBrowserApps is used for both the label and the
				// launch.
				ResolveInfo resolveInfo = allBrowsers.get(0);

				final String browserPackageName = resolveInfo.activityInfo.packageName;
				final PackageManager packageManager = getContext().getPackageManager();

				// If the package lookup fails, the tile keeps whatever name and icon it showed
				// from a previous bind.
				try {
					ApplicationInfo applicationInfo = packageManager.getApplicationInfo(browserPackageName, PackageManager.GET_META_DATA);
					String browserName = (String) packageManager.getApplicationLabel(applicationInfo);
					itemHolder.name.setText(getContext().getString(R.string.share_view_open_in_external_browser, browserName));
					itemHolder.icon.setImageDrawable(getIcon(packageManager, browserPackageName));
				} catch (PackageManager.NameNotFoundException e) {
				}

				itemHolder.icon.setColorFilter(null);

				itemHolder.holder.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Opens the text as a URI in that browser; if launching fails,
							// UrlOpener gets the URL instead and the sheet stays open.
							Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mTextToShare));
							launchIntent.setPackage(resolveInfo.activityInfo.packageName);
							getContext().startActivity(launchIntent);
							hideShare();
						} catch (Exception e) {
							UrlOpener.openInExternalBrowser(getContext(), mTextToShare);
						}
					}
				});

			} else {
				// Remaining built-in tiles take their icon and name straight from the enum; only
				// the error-report and chooser tiles get click actions here.
				ColoringUtils.tintRedWhiteIcon(itemHolder.icon);
				itemHolder.icon.setImageResource(item.builtInItem.icon);
				itemHolder.name.setText(item.builtInItem.nameRes);

				itemHolder.holder.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (item.builtInItem == BuiltInItem.LOG_ERROR) {
							// The post's URL is read inside the Realm session before the instance
							// closes, then passed to the email report.
							Realm realm = Realm.getDefaultInstance();
							Post post = Post.find(realm, mPostId);
							shareErrorInMpm(mContext, post.getUrl());
							realm.close();
							hideShare();
						} else if (item.builtInItem == BuiltInItem.PICK_OTHER_APP) {
							ShareUtils.shareUrl(getContext(), mTextToShare);
							hideShare();
						}
					}
				});
			}

			// Overrides any padding set above: app tiles use their enum's padding dimension, every
			// other tile the standard one.
			final int padding = mContext.getResources().getDimensionPixelSize(item.appItem != null ? item.appItem.getIconPadding() : R.dimen.share_bottom_icon_padding);
			itemHolder.icon.setPadding(padding, padding, padding, padding);
		}

		/**
		 * Returns null when the package lookup or icon load fails, which leaves the ImageView
		 * without an image.
		 */
		private Drawable getIcon(PackageManager packageManager, String packageName) {
			try {
				ApplicationInfo ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				return ai.loadIcon(packageManager);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public int getItemCount() {
			if (mListItems == null) {
				return 0;
			}
			return mListItems.size();
		}

		public class ItemViewHolder extends RecyclerView.ViewHolder {

			@BindView(R.id.name)TextView name;
			@BindView(R.id.icon)ImageView icon;
			@BindView(R.id.holder)LinearLayout holder;

			public ItemViewHolder(View itemView) {
				super(itemView);
				ButterKnife.bind(this, itemView);
			}
		}

		/**
		 * Replaces the whole list by reference and redraws all tiles.
		 */
		public void setData(List<Item> listItems) {
			mListItems = listItems;
			notifyDataSetChanged();
		}
	}

	/**
	 * A tile entry holding exactly one of the two kinds; onBindViewHolder tests appItem first, so
	 * the constructor used decides the kind.
	 */
	public class Item {

		BuiltInItem builtInItem;
		ShareApplication appItem;

		public Item(BuiltInItem builtInItem) {
			this.builtInItem = builtInItem;
		}

		public Item(ShareApplication appItem) {
			this.appItem = appItem;
		}
	}

	/**
	 * Actions offered beside the apps, each with a label string and a drawable; READ_LATER's label
	 * and icon are replaced at bind time according to the bookmark state.
	 */
	private enum BuiltInItem {

		PICK_OTHER_APP(R.string.share_view_pick_other_app, R.drawable.ic_share_view_apps_red),
		LOG_ERROR(R.string.share_view_fix, R.drawable.ic_share_view_error_red),
		READ_LATER(R.string.share_view_read_later, R.drawable.ic_bookmark_outline),
		OPEN_IN_EXTERNAL_BROWSER(R.string.share_view_open_in_external_browser, R.drawable.ic_share_open_in_browser_red);

		int nameRes;
		int icon;
		BuiltInItem(int name, int icon) {
			this.nameRes = name;
			this.icon = icon;
		}
	}

	/**
	 * Known share targets in display order, each with its package name and an icon padding
	 * dimension; getApps keeps the first four that are installed and accept the send intent.
	 */
	public enum ShareApplication {

		MESSANGER("com.facebook.orca", R.dimen.share_bottom_icon_padding_small),
		WHATSUP("com.whatsapp", R.dimen.share_bottom_icon_padding),
		FACEBOOK("com.facebook.katana", R.dimen.share_bottom_icon_padding),
		VIBER("com.viber.voip", R.dimen.share_bottom_icon_padding),
		GMAIL("com.google.android.gm", R.dimen.share_bottom_icon_padding_small),
		INSTAGRAM("com.instagram.android", R.dimen.share_bottom_icon_padding),
		HANGOUT("com.google.android.talk", R.dimen.share_bottom_icon_padding),
		SLACK("com.Slack", R.dimen.share_bottom_icon_padding_small),
		SKYPE("com.skype.raider", R.dimen.share_bottom_icon_padding_small),
		TEAMS("com.microsoft.teams", R.dimen.share_bottom_icon_padding_small);

		String packageName;
		int iconPadding;
		ShareApplication(String packageName, int padding) {
			this.packageName = packageName;
			this.iconPadding = padding;
		}

		public int getIconPadding() {
			return iconPadding;
		}

		public String getPackageName() {
			return packageName;
		}

		/**
		 * Returns the installed app's label, or null when the package is not found.
		 */
		String getName(Context context) {
			final PackageManager pm = context.getPackageManager();
			try {
				ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				return (String) pm.getApplicationLabel(ai);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			return null;
		}

		static List<ShareApplication> getApps(Context context, String url) {

			final int MAX_APPS = 4;
			List<ShareApplication> apps = new ArrayList<>();
			PackageManager pm = context.getPackageManager();

			for (ShareApplication app : ShareApplication.values()) {
				// The size check keeps at most four; if six listed apps are installed, only the
				// first four in enum order are offered. Resolving the intent drops installed apps
				// that have no plain-text send handler.
				if (apps.size() < MAX_APPS && isPackageInstalled(app.packageName, pm) && app.getShareIntent(url).resolveActivity(pm) != null) {
					apps.add(app);
				}
			}

			return apps;
		}

		private static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
			try {
				packageManager.getPackageInfo(packagename, 0);

				return true;
			}
			catch (PackageManager.NameNotFoundException e) {

				return false;
			}
		}

		/**
		 * Builds an ACTION_SEND plain-text intent pinned to this package, with the text in
		 * EXTRA_TEXT; despite the parameter name, any share text is passed here.
		 */
		public Intent getShareIntent(String url) {
			Intent shareIntent = new Intent();
			shareIntent.setPackage(this.packageName);
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, url);

			return shareIntent;
		}
	}

	/**
	 * Opens an email composer addressed to the feedback mailbox with the post URL in the body;
	 * ACTION_SENDTO with mailto data limits handlers to email apps, and a toast is shown instead
	 * when none is installed.
	 */
	public static void shareErrorInMpm(Context context, String postUrl) {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:"));

		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@publisher.example" });
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_view_fix_email_subject));
		intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_view_fix_email_message, postUrl));

		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string._no_email_client, Toast.LENGTH_LONG).show();
		}
	}
}
