/*
 * Hosts an article listing screen, either for an author, tag or category looked up in Realm by id
 * and type, or for a custom listing described only by a listing type. onCreateActivity reads the
 * intent extras, lets saved state override the id, title, tab position and Beam session id, then
 * builds a ListingUISetup. That setup drives the status bar mode, header height, toolbar title and
 * tab host visibility. A single ArticlesFragment is added on a fresh start and looked up again by
 * tag after recreation. On each resume a Beam listing session is created when a tracking URL is
 * available, and its timer runs until pause.
 */
package com.zenririx.android.zenririx.ui.articles;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.data.realm.BeamListingSession;
import com.zenririx.android.zenririx.services.posts.PostsService;
import com.zenririx.android.zenririx.utils.HeaderAnimation;
import com.zenririx.android.zenririx.utils.StringUtils;
import com.zenririx.android.zenririx.utils.TalkBackUtils;

import io.realm.Realm;

public class ArticlesActivity extends BaseActivity implements BaseActivity.OpenLoginHandler {
    /**
     * Keys for onSaveInstanceState. Only the object id, title, tab position, Beam session id and
     * the custom object survive recreation this way; slug, type, listing type and the Beam URL and
     * referer are read from the intent again each time.
     */
    static final String BUNDLE_CUSTOM_ARTICLES_OBJECT = "BUNDLE_CUSTOM_ARTICLES_OBJECT";
    private static final String BUNDLE_TITLE = "BUNDLE_TITLE";
    private static final String BUNDLE_OBJECT_ID = "BUNDLE_OBJECT_ID";
    private static final String BUNDLE_BEAM_SESSION_ID = "BUNDLE_BEAM_SESSION_ID";
    static final String BUNDLE_TAB_HOST_POSITION = "BUNDLE_TAB_HOST_POSITION";
    private static final String TAG_FRAGMENT = "TAG_FRAGMENT";
    /**
     * Intent extra keys, written by the static intent builders below and read in onCreateActivity.
     */
    static final String PARAM_TITLE = "PARAM_TITLE";
    static final String PARAM_OBJECT_ID = "PARAM_OBJECT_ID";
    static final String PARAM_OBJECT_TYPE = "PARAM_OBJECT_TYPE";
    static final String PARAM_SLUG = "PARAM_SLUG";
    static final String PARAM_LISTING_TYPE = "PARAM_LISTING_TYPE";
    static final String PARAM_BEAM_TRACKING_URL = "PARAM_BEAM_TRACKING_URL";
    static final String PARAM_BEAM_REFERER = "PARAM_BEAM_REFERER";
    /**
     * Tab indices; the same values are passed to TalkBack as item positions and to
     * getParamForTabHostPosition.
     */
    private static final int TAB_POSITION_ONE = 0;
    private static final int TAB_POSITION_TWO = 1;
    private static final int TAB_POSITION_THREE = 2;
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.share_click) View mShareHolder;
    @BindView(R.id.share_icon) ImageView mShareIcon;
    @BindView(R.id.holder) SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.tabhost_holder) View mTabhostHolder;
    @BindView(R.id.tabhost_tab_one) View mTabhostTabOne;
    @BindView(R.id.tabhost_tab_two) View mTabhostTabTwo;
    @BindView(R.id.tabhost_tab_three) View mTabhostTabThree;

    private HeaderAnimation mHeaderAnimation;
    @BindView(R.id.toolbar_holder) View mToolbarHolder;
    private ArticlesFragment mAuthorDetailFragment;
    /**
     * Selected tab. It is restored from saved state with getInt, which gives 0 (the first tab)
     * when the key is absent.
     */
    private int mTabHostPosition = TAB_POSITION_ONE;
    private String mObjectId;
    private String mObjectSlug;
    private String mObjectType;
    private String mTitle;
    /**
     * Id of the current Beam listing session. It is set by createBeamEvent and kept across
     * recreation.
     */
    String mBeamListingSessionId;
    private PostsService.LoaderType mListingType;
    /**
     * Object used for listings whose type is not AUTHOR_TAG_CATEGORY. getArticlesObject creates it
     * lazily, and it is saved as a Parcelable.
     */
    private CustomArticlesObject mCustomArticlesObject;
    private String mBeamCustomTrackingUrl;
    private String mBeamReferer;
    /**
     * Built once in setupUi during onCreateActivity; getStatusBarMode, getToolbarHeight and the
     * header setup all read it and assume it already exists.
     */
    private ListingUISetup mListingUiSetup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // splash screen has to be installed before super.onCreate
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public StatusBarMode getStatusBarMode() {
        // Transparent only for author and tag follow headers that do not use the image layout, as
        // decided in ListingUISetup.
        if (getListingUiSetup().isStatusBarTransparent) {
            return StatusBarMode.TRANSPARENT;
        } else {
            return super.getStatusBarMode();
        }
    }

    @Override
    public int getLayoutXml() {
        return R.layout.activity_articles;
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        // Binding comes first because every later step touches the bound views.
        ButterKnife.bind(this);

        // read data from intent
        mBeamReferer = getIntent().getStringExtra(PARAM_BEAM_REFERER);
        mBeamCustomTrackingUrl = getIntent().getStringExtra(PARAM_BEAM_TRACKING_URL);
        mObjectId = getIntent().getStringExtra(PARAM_OBJECT_ID);
        mObjectType = getIntent().getStringExtra(PARAM_OBJECT_TYPE);
        mObjectSlug = getIntent().getStringExtra(PARAM_SLUG);

        mTitle = getIntent().getStringExtra(PARAM_TITLE);
        // Null when the intent carries no listing type; getArticlesObject then falls back to the
        // custom object, because null never equals AUTHOR_TAG_CATEGORY.
        mListingType = (PostsService.LoaderType) getIntent().getSerializableExtra(PARAM_LISTING_TYPE);

        // read data from saved instance
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(BUNDLE_CUSTOM_ARTICLES_OBJECT)) {
                mCustomArticlesObject = savedInstanceState.getParcelable(BUNDLE_CUSTOM_ARTICLES_OBJECT);
            }

            // Saved values override the intent values read above, so an id or title changed
            // through setObjectId or setScreenTitle survives recreation.
            mTabHostPosition = savedInstanceState.getInt(BUNDLE_TAB_HOST_POSITION);
            mObjectId = savedInstanceState.getString(BUNDLE_OBJECT_ID);
            mTitle = savedInstanceState.getString(BUNDLE_TITLE);
            mBeamListingSessionId = savedInstanceState.getString(BUNDLE_BEAM_SESSION_ID);
        }

        // setup this activity
        setupUi();
        // Depends on mListingUiSetup, which setupUi has just built from the object id and type
        // that were already restored.
        setupToolbarWithModeSpecific();

        // header
        mToolbarHolder.bringToFront();
        // The holder is brought to the front before the animation takes it, so the header is drawn
        // above its sibling views.
        mHeaderAnimation = new HeaderAnimation(mToolbarHolder);
        // Elevation is hidden at the top only for author and tag follow headers.
        mHeaderAnimation.setHideElevationWhenOnTop(getListingUiSetup().showFollowHeader);
        mToolbarHolder.setVisibility(View.VISIBLE);

        if (getListingUiSetup().showTabHost) {
            // prisposobime vysku hlavicky podla toho
            // ake view chceme pouzit
            mTabhostHolder.setVisibility(View.VISIBLE);
            // Uses the doubled height from getToolbarHeight, so the animated header covers both
            // the toolbar and the tabs; for example, a 56 px toolbar gives 112.
            mHeaderAnimation.setCustomHeight(getToolbarHeight());
        } else {
            mTabhostHolder.setVisibility(View.GONE);
        }

        // An empty or missing title, as with intents built from a slug or id, falls back to the
        // generic posts label.
        if (TextUtils.isEmpty(mTitle)) {
            setupToolbarWithBackWithString(mToolbar, getString(R.string.accessibility_posts));
        } else {
            setupToolbarWithBackWithString(mToolbar, mTitle);
        }

        // fragment
        if (savedInstanceState == null) {
            // Fresh start: the fragment is created and added under TAG_FRAGMENT.
            mAuthorDetailFragment = ArticlesFragment.newInstance();

            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.fragment_holder, mAuthorDetailFragment, TAG_FRAGMENT);
            transaction.commit();
        } else {
            FragmentManager manager = getSupportFragmentManager();
            // After recreation the FragmentManager has already restored the fragment, so it is
            // looked up by tag; adding another would put a second copy on screen.
            mAuthorDetailFragment = (ArticlesFragment) manager.findFragmentByTag(TAG_FRAGMENT);
        }

        // Applies the theme tints and redraws the tab indicators for the restored
        // mTabHostPosition.
        showColors();
        showTabHost();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written only when the object exists; onCreateActivity checks containsKey before it reads
        // the value.
        if (mCustomArticlesObject != null) {
            outState.putParcelable(BUNDLE_CUSTOM_ARTICLES_OBJECT, mCustomArticlesObject);
        }

        outState.putInt(BUNDLE_TAB_HOST_POSITION, mTabHostPosition);
        outState.putString(BUNDLE_OBJECT_ID, mObjectId);
        outState.putString(BUNDLE_TITLE, mTitle);
        outState.putString(BUNDLE_BEAM_SESSION_ID, mBeamListingSessionId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The session is created before the timer starts. On each resume mBeamListingSessionId is
        // replaced if a tracking URL exists.
        createBeamEvent();
        startBeamListingTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopBeamListingTimer();
    }

    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();

        showColors();
        // Assumes the fragment reference was set in onCreateActivity, whether it was created or
        // found by tag.
        mAuthorDetailFragment.refreshColors();
        showTabHost();
    }

    @Override
    public void openLogin() {
        // Login is delegated to the fragment. The follow and bookmark variants below ignore their
        // argument and open this same login.
        mAuthorDetailFragment.openLogin();
    }

    @Override
    public void openLoginForFollow(AuthorTagCategory authorTagCategory) {
        openLogin();
    }

    @Override
    public void openLoginForBookmark(String postId) {
        openLogin();
    }

    @Override
    public String getBeamListingSessionId() {
        return mBeamListingSessionId;
    }

    @OnClick(R.id.share_click)
    public void onShareClick() {

        // The Realm instance stays open while the object's share text is read and is closed
        // afterwards, as getArticlesObject requires.
        Realm realm = Realm.getDefaultInstance();
        AuthorTagCategory object = (AuthorTagCategory) getArticlesObject(realm);
        showShare(object.getShareText());
        realm.close();
    }

    @OnClick(R.id.tabhost_tab_one)
    public void onTabOneClick() {
        // A click on the tab that is already selected does nothing. Otherwise the indicators are
        // redrawn and the fragment reloads for the new tab.
        if (mTabHostPosition != TAB_POSITION_ONE) {
            mTabHostPosition = TAB_POSITION_ONE;

            showTabHost();
            mAuthorDetailFragment.refreshAfterTabChange();
        }
    }

    @OnClick(R.id.tabhost_tab_two)
    public void onTabTwoClick() {
        // Same pattern as the first tab, for position 1.
        if (mTabHostPosition != TAB_POSITION_TWO) {
            mTabHostPosition = TAB_POSITION_TWO;

            showTabHost();
            mAuthorDetailFragment.refreshAfterTabChange();
        }
    }

    @OnClick(R.id.tabhost_tab_three)
    public void onTabThreeClick() {
        // Same pattern as the first tab, for position 2.
        if (mTabHostPosition != TAB_POSITION_THREE) {
            mTabHostPosition = TAB_POSITION_THREE;

            showTabHost();
            mAuthorDetailFragment.refreshAfterTabChange();
        }
    }

    public void setScreenTitle(String title) {
        mTitle = title;
    }

    public String getScreenTitle() {
        return mTitle;
    }

    public String getObjectId() {
        return mObjectId;
    }

    public void setObjectId(String mObjectId) {
        this.mObjectId = mObjectId;
    }

    public String getObjectSlug() {
        return mObjectSlug;
    }

    public String getObjectType() {
        return mObjectType;
    }

    /**
     * If you are going to use this method, call Realm.close() manually.
     *
     * You want Realm instance because if you are calling Realm.close,
     * realm instance is not available anymore.
     */
    ArticlesObject getArticlesObject(final Realm realm) {
        // Author, tag and category listings resolve their object from Realm by id and type. The
        // callers below, getBeamUrl and updateShareIconVisibility, check the result for null.
        if (mListingType == PostsService.LoaderType.AUTHOR_TAG_CATEGORY) {
            return AuthorTagCategory.find(realm, mObjectId, mObjectType);
        } else {
            // custom listings get a lazily created object
            if (mCustomArticlesObject == null) {
                mCustomArticlesObject = new CustomArticlesObject();
            }

            return mCustomArticlesObject;
        }
    }

    String getBeamUrl(final Realm realm) {
        // Tracking URL order: first the explicit URL from the intent, then the URL of the Realm
        // object for author, tag and category listings, otherwise null. A null or empty result
        // makes createBeamEvent skip the session.
        if (!TextUtils.isEmpty(mBeamCustomTrackingUrl)) {
            return mBeamCustomTrackingUrl;
        } else {
            if (mListingType == PostsService.LoaderType.AUTHOR_TAG_CATEGORY) {
                AuthorTagCategory authorTagCategory = AuthorTagCategory.find(realm, mObjectId, mObjectType);
                if (authorTagCategory != null) {
                    return authorTagCategory.getUrl();
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    String getBeamReferer() {
        return mBeamReferer;
    }

    public boolean isAudioCategory() {
        // True only for AUTHOR_TAG_CATEGORY listings whose type is exactly "category" and whose id
        // equals the configured audio category id.
        String configAudioCategory = BaseApplication.getInstance().getSharedPrefsData().getAudioCategory();

        return mListingType == PostsService.LoaderType.AUTHOR_TAG_CATEGORY && getObjectType().equals("category") &&
                getObjectId().equals(configAudioCategory);
    }

    public int getTabHostServiceParam(final Realm realm) {
        // Maps the selected tab index (0 to 2) to the service parameter that the current listing
        // object defines for it.
        return getArticlesObject(realm).getParamForTabHostPosition(mTabHostPosition);
    }

    public ListingUISetup getListingUiSetup() {
        return mListingUiSetup;
    }

    void setupUi() {
        Realm realm = Realm.getDefaultInstance();
        // Realm is needed only while ListingUISetup reads the object, so it is closed right after
        // the constructor returns.
        mListingUiSetup = new ListingUISetup(mObjectType, getArticlesObject(realm), getLoaderType());
        realm.close();
    }

    void setupToolbarWithModeSpecific() {
        if (getListingUiSetup().isStatusBarTransparent) {
            // Transparent mode: the header sits under the status bar. Its top padding follows the
            // inset top every time insets are applied.
            ViewCompat.setOnApplyWindowInsetsListener(mToolbarHolder, (v, windowInsets) -> {
                final Insets insets = windowInsets.getInsets(
                        WindowInsetsCompat.Type.navigationBars()
                                | WindowInsetsCompat.Type.systemBars()
                                | WindowInsetsCompat.Type.displayCutout()
                                | WindowInsetsCompat.Type.ime()
                );

                // keep the header below the status bar
                mToolbarHolder.setPadding(0, insets.top, 0, 0);

                // Always return the insets, so that the children can also use them
                return windowInsets;
            });
        } else {
            // Opaque mode: the padding is removed and the translucent status flag is cleared, so
            // the header does not draw under the status bar.
            mToolbarHolder.setPadding(0, 0, 0, 0);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setupStatusBar();

        // title is shown only when the setup allows it
        setTitle(getListingUiSetup().showToolbarTitle ? mTitle : "");
    }

    public void updateShareIconVisibility() {
        Realm realm = Realm.getDefaultInstance();
        ArticlesObject object = getArticlesObject(realm);

        // Share is shown only when an object exists and allows sharing. INVISIBLE keeps the space
        // of the share view in the toolbar layout.
        if (object != null && object.showShare()) {
            mShareHolder.setVisibility(View.VISIBLE);

            TalkBackUtils.setViewAsButton(mShareHolder, getString(R.string.accessibility_share, object.getNameForTalkBackShareButton()));
        } else {
            mShareHolder.setVisibility(View.INVISIBLE);
        }

        realm.close();
    }

    public HeaderAnimation getHeaderAnimation() {
        return mHeaderAnimation;
    }

    public void setToolbarIconsWhite(boolean white) {
        // White tint for transparent headers, neutral tint otherwise. Both the back arrow and the
        // share icon are tinted.
        if (white) {
            Drawable navControl = getToolbar().getNavigationIcon();
            navControl.setColorFilter(getResources().getColor(R.color.icon_toolbar_transparent), PorterDuff.Mode.SRC_IN);

            ColoringUtils.tintToolbarTransparentCircleIcon(mShareIcon);
        } else {
            Drawable navControl = getToolbar().getNavigationIcon();
            navControl.setColorFilter(BaseApplication.getInstance().getColoringUtils().getNeutral90Color(), PorterDuff.Mode.SRC_IN);

            ColoringUtils.tintToolbarCircleIcon(mShareIcon);
        }
    }

    public PostsService.LoaderType getLoaderType() {
        return mListingType;
    }

    public View getHeaderHolder() {
        return mToolbarHolder;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefresh;
    }

    @Override
    public int getToolbarHeight() {
        // Doubled when the tab host is shown; onCreateActivity sizes the header animation with
        // this value.
        int toolbarHeight = super.getToolbarHeight();

        if (getListingUiSetup().showTabHost) {
            return toolbarHeight * 2;
        } else {
            return toolbarHeight;
        }
    }

    private void showColors() {
        ColoringUtils.tintScreenBackground(mSwipeRefresh);
        ColoringUtils.tintScreenBackground(mToolbarHolder);
        ColoringUtils.tintToolbar(this, mToolbar);
        // Icons are reset to the neutral tint here, so a header that needs white icons must call
        // setToolbarIconsWhite(true) after every showColors.
        setToolbarIconsWhite(false);
        ColoringUtils.tintSwipeRefresh(mSwipeRefresh);

        // transparent toolbar, so the holder's background shows through
        mToolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    private void showTabHost() {
        // Every tab is first reset to inactive, and then only the selected one gets its indicator,
        // so at most one indicator is ever visible.
        showTabHostTab(mTabhostTabOne, false);
        showTabHostTab(mTabhostTabTwo, false);
        showTabHostTab(mTabhostTabThree, false);

        // talkback
        TalkBackUtils.showAsTabHost(mTabhostHolder, 3);

        // Each tab's TalkBack description uses its visible title text and marks whether it is the
        // selected tab.
        TalkBackUtils.setTabHostItem(mTabhostTabOne, ((TextView)mTabhostTabOne.findViewById(R.id.tabhost_tab_title)).getText().toString(), mTabHostPosition == TAB_POSITION_ONE, TAB_POSITION_ONE);
        TalkBackUtils.setTabHostItem(mTabhostTabTwo, ((TextView)mTabhostTabTwo.findViewById(R.id.tabhost_tab_title)).getText().toString(), mTabHostPosition == TAB_POSITION_TWO, TAB_POSITION_TWO);
        TalkBackUtils.setTabHostItem(mTabhostTabThree, ((TextView)mTabhostTabThree.findViewById(R.id.tabhost_tab_title)).getText().toString(), mTabHostPosition == TAB_POSITION_THREE, TAB_POSITION_THREE);

        // draw
        if (mTabHostPosition == TAB_POSITION_ONE) {
            showTabHostTab(mTabhostTabOne, true);
        } else if (mTabHostPosition == TAB_POSITION_TWO) {
            showTabHostTab(mTabhostTabTwo, true);
        } else if (mTabHostPosition == TAB_POSITION_THREE) {
            showTabHostTab(mTabhostTabThree, true);
        }
    }

    private void showTabHostTab(View tab, boolean active) {
        TextView title = tab.findViewById(R.id.tabhost_tab_title);
        View indicator = tab.findViewById(R.id.tabhost_tab_indicator);

        // The colors are applied again on every call, so a night-mode switch through
        // changeNightModeColors updates the tabs as well.
        indicator.setVisibility(active ? View.VISIBLE : View.GONE);

        indicator.setBackgroundColor(BaseApplication.getInstance().getColoringUtils().getRedWhiteColor());
        ColoringUtils.tintTextNormal(title);
    }

    public void createBeamEvent() {
        Realm realm = Realm.getDefaultInstance();
        // Without a tracking URL no session is created, and any earlier session id stays in place.
        if (!TextUtils.isEmpty(getBeamUrl(realm))) {
            mBeamListingSessionId = BeamListingSession.createSession(realm, getBeamUrl(realm), getBeamReferer());
        }
        realm.close();
    }

    /**
     * Intent to start this activity for custom listings
     */
    public static Intent getIntentForCustomListing(AppCompatActivity context, String title, PostsService.LoaderType listingType, String beamTrackingUrl) {
        // No object id or type is set, so getArticlesObject uses the lazily created custom object
        // unless listingType is AUTHOR_TAG_CATEGORY.
        final Intent intent = new Intent(context, ArticlesActivity.class);
        intent.putExtra(PARAM_TITLE, title);

        intent.putExtra(PARAM_LISTING_TYPE, listingType);
        intent.putExtra(PARAM_BEAM_TRACKING_URL, beamTrackingUrl);

        return intent;
    }

    public static void startActivityForCustomListing(AppCompatActivity context, String title, PostsService.LoaderType listingType, String beamTrackingUrl) {
        // Both start methods use request code REQUEST_CODE_ARTICLES for the result.
        context.startActivityForResult(getIntentForCustomListing(context, title, listingType, beamTrackingUrl), REQUEST_CODE_ARTICLES);
    }

    /**
     * Always sets AUTHOR_TAG_CATEGORY, so the screen resolves its object from Realm by id and
     * type.
     */
    public static Intent getIntent(AppCompatActivity context, String title, String id, String type, String slug, String beamTrackingUrl, String beamReferer) {
        final Intent intent = new Intent(context, ArticlesActivity.class);
        intent.putExtra(PARAM_OBJECT_ID, id);
        intent.putExtra(PARAM_OBJECT_TYPE, type);
        intent.putExtra(PARAM_TITLE, title);
        intent.putExtra(PARAM_SLUG, slug);
        intent.putExtra(PARAM_LISTING_TYPE, PostsService.LoaderType.AUTHOR_TAG_CATEGORY);

        intent.putExtra(PARAM_BEAM_TRACKING_URL, beamTrackingUrl);
        intent.putExtra(PARAM_BEAM_REFERER, beamReferer);

        return intent;
    }

    public static Intent getIntentForSlugOrId(AppCompatActivity context, String slugOrId, String objectType, String beamReferer) {
        // A numeric string is taken as an id and anything else as a slug; for example "123" fills
        // the id and "some-slug" fills the slug, and the other field stays null.
        if (StringUtils.isNumeric(slugOrId)) {
            // id
            return ArticlesActivity.getIntent(context, null, slugOrId, objectType, null, null, beamReferer);
        } else {
            // slug
            return ArticlesActivity.getIntent(context, null, null, objectType, slugOrId, null, beamReferer);
        }
    }

    public static void startActivity(AppCompatActivity context, String title, String id, String type, String slug) {
        // Passes no Beam tracking URL or referer, so a session is created only if the Realm object
        // supplies a URL.
        context.startActivityForResult(getIntent(context, title, id, type, slug, null, null), REQUEST_CODE_ARTICLES);
    }

    @Override
    public boolean shouldShowSmallAudioPlayerInActivity() {
        return true;
    }

    /**
     * Layout flags derived from the object type, the listing object and the loader type.
     */
    static class ListingUISetup {
        boolean showToolbarTitle = true;
        boolean isStatusBarTransparent;
        boolean showFollowHeader;
        boolean showParallaxImage;
        boolean showTabHost;
        boolean isShooty;

        public ListingUISetup(String objectType, ArticlesObject articlesObject, PostsService.LoaderType loaderType) {
            // Author and tag listings get the follow header, and by default a transparent status
            // bar and a parallax image. Only TRENDING listings show the tab host.
            showFollowHeader = "author".equals(objectType) || "tag".equals(objectType);
            isStatusBarTransparent = showFollowHeader;
            showParallaxImage = showFollowHeader;
            showTabHost = loaderType == PostsService.LoaderType.TRENDING;

            // When an object exists, the image layout overrides these defaults. For example, an
            // author with the image layout gets isShooty true, an opaque status bar, no toolbar
            // title and no parallax image; without the image layout the follow-header defaults
            // stay.
            if (articlesObject != null) {
                isShooty = articlesObject.showImageLayout();
                isStatusBarTransparent = showFollowHeader && !articlesObject.showImageLayout();
                showToolbarTitle = !(showFollowHeader && articlesObject.showImageLayout());
                showParallaxImage = showFollowHeader && !isShooty;
            }
        }
    }
}
