/*
 * Shows the subscription offer screen, where the user can buy one of two subscription products,
 * log in, or continue without either, and reports the outcome to the caller through result codes.
 * Setup runs in onCreateActivity: views are bound, the layout is sized for phone or tablet, a
 * device token is fetched in the background, and prices are queried from the shared billing
 * client. Login, continue and buy all need a stored device token. Without one, the token is
 * fetched first and the pending action in mActionAfterLogin is replayed when the token event
 * arrives. Token, billing and purchase results come back as sticky EventBus events, which are
 * received only between onResume and onPause and are removed after handling.
 */
package com.zenririx.android.zenririx.ui.login;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.splashscreen.SplashScreen;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.InAppPurchase;
import com.zenririx.android.zenririx.services.auth.GetDeviceTokenService;
import com.zenririx.android.zenririx.services.auth.VerifyPurchaseService;
import com.zenririx.android.zenririx.ui.audio.AudioPlayerService;
import com.zenririx.android.zenririx.ui.dialog.ChoiceBottomDialog;
import com.zenririx.android.zenririx.utils.FontLineHeightFixSpan;
import com.zenririx.android.zenririx.utils.TalkBackUtils;
import com.zenririx.android.zenririx.views.SubscriptionView;
import com.google.firebase.crashlytics.internal.model.ImmutableList;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubscriptionLauncherActivity extends BaseActivity {

    /**
     * Intent extra keys read in onCreateActivity and written by the static getIntent.
     * BUNDLE_ACTION is the saved-state key for the pending action.
     */
    private static final String PARAM_SHOW_LOGIN = "PARAM_SHOW_LOGIN";
    private static final String PARAM_SHOW_NOTIFICATION_DIALOG = "PARAM_SHOW_NOTIFICATION_DIALOG";
    private static final String PARAM_TITLE = "PARAM_TITLE";
    private static final String BUNDLE_ACTION = "BUNDLE_ACTION";
    private static final String PARAM_IS_AUDIO_LOCK = "PARAM_IS_AUDIO_LOCK";
    /**
     * Request code for RegisterLauncherActivity, matched in onActivityResult.
     */
    private static final int ACTIVITY_LOGIN = 1;

    /**
     * Result codes handed back to the activity that started this screen for a result.
     */
    public static final int RESULT_BACK_WITHOUT_SUB_AND_LOGIN = 100;
    public static final int RESULT_LOGGED_IN = 101;
    public static final int RESULT_SUB_CHANGED = 102;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.subscription_title)
    TextView mScreenTitle;

    @BindView(R.id.subscription_continue_without)
    TextView mContinue;

    @BindView(R.id.subscription_login)
    TextView mLogin;

    @BindView(R.id.subscription_info)
    ImageView mInfoIcon;

    @BindView(R.id.sub_image)
    ImageView mSubscriptionImage;

    @BindView(R.id.subscription_sub_one)
    SubscriptionView mSubOne;

    @BindView(R.id.subscription_sub_two)
    SubscriptionView mSubTwo;


    /**
     * These flags are copied from the intent extras. mShowNotifDialog decides whether continuing
     * first shows the notifications dialog, and mPlayAudioLock makes onDestroy clear the audio
     * lock player.
     */
    private boolean mShowNotifDialog;
    private boolean mPlayAudioLock;
    private boolean mShowLogin;
    private String mTitle;
    /**
     * Action deferred until a device token exists. It is non-null only while a token request
     * started by a login or continue click is pending, and it survives recreation through
     * onSaveInstanceState.
     */
    private ActionAfterLogin mActionAfterLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // installSplashScreen has to run before super.onCreate, as the androidx splash screen API
        // requires.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);

    }

    @Override
    public int getLayoutXml() {
        return R.layout.activity_subscription_launcher;
    }

    @Override
    public NavigationMode getNavigationMode() {
        return NavigationMode.X;
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        // Binding must come first, because every later step touches the bound views.
        ButterKnife.bind(this);
        setupToolbarWithBack(mToolbar, R.string.subscription_launcher_title);
        hideToolbarElevation(mToolbar);

        // With TalkBack off, the toolbar is hidden and the large page title stands in for it. With
        // TalkBack on, the toolbar is kept and the page title is hidden.
        if (!TalkBackUtils.isAccessibilityEnabled(this)) {
            mToolbar.setVisibility(View.GONE);
            mScreenTitle.setVisibility(View.VISIBLE);
        } else {
            mScreenTitle.setVisibility(View.GONE);
        }

        // When the extras are absent, login and the notifications dialog default to shown and the
        // audio lock defaults to off.
        mShowLogin = getIntent().getBooleanExtra(PARAM_SHOW_LOGIN, true);
        mShowNotifDialog = getIntent().getBooleanExtra(PARAM_SHOW_NOTIFICATION_DIALOG, true);
        mTitle = getIntent().getStringExtra(PARAM_TITLE);
        mPlayAudioLock = getIntent().getBooleanExtra(PARAM_IS_AUDIO_LOCK, false);

        // With login hidden, the continue text is centred on its own.
        if (!mShowLogin) {
            mLogin.setVisibility(View.GONE);
            mContinue.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }

        showColors();
        mSubOne.show(true);
        mSubTwo.show(false);

        // A restored instance only takes back its pending action. Only a fresh start asks for the
        // device token, and it does so silently, without a progress dialog.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(BUNDLE_ACTION)) {
                mActionAfterLogin = (ActionAfterLogin) savedInstanceState.getSerializable(BUNDLE_ACTION);
            }
        } else {
            loadToken(false);
        }

        hideStandardSubIfNeeded();
        showScreenOnSmallScreen();
        // Prices load here only if the billing client is already ready. Otherwise onBillingReady
        // runs the query once the client reports readiness.
        loadInAppPurchaseProducts();

        mSubscriptionImage.setImageResource(R.drawable.shooty_subscription);
        // mTitle is never empty when the screen is started through the static helpers, because
        // getIntent falls back to the default title.
        FontLineHeightFixSpan.setText(mScreenTitle, mTitle);
        TalkBackUtils.setViewAsButton(mLogin, mLogin.getText().toString());
        TalkBackUtils.setViewAsButton(mContinue, mContinue.getText().toString());
        TalkBackUtils.setViewAsButton(mInfoIcon, getString(R.string.accessibility_subscription_info));

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null action is saved, so restoring without the key leaves the field null.
        if (mActionAfterLogin != null) {
            outState.putSerializable(BUNDLE_ACTION, mActionAfterLogin);
        }
    }

    @Override
    public void onNetworkConnected(boolean available) {
        super.onNetworkConnected(available);
        // Each reconnect retries the silent token fetch. loadToken does nothing when a token is
        // already stored.
        loadToken(false);
    }

    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();
        // Re-applies every colour set in code so the views follow the new night mode.
        showColors();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code from the register screen leaves this screen open.
        if (requestCode == ACTIVITY_LOGIN) {
            // A login on the register launcher is passed on as RESULT_LOGGED_IN, and continuing
            // there without login as RESULT_BACK_WITHOUT_SUB_AND_LOGIN.
            if (resultCode == RegisterLauncherActivity.RESULT_LOGGED_IN) {
                setResult(RESULT_LOGGED_IN);
                finish();
            } else if (resultCode == RegisterLauncherActivity.RESULT_CONTINUE_WHOUT_LOGGIN) {
                setResult(RESULT_BACK_WITHOUT_SUB_AND_LOGIN);
                finish();
            }
        } else if (requestCode == 555) {
            onContinueClick();
        }
    }

    @Override
    public boolean shouldShownErrorView() {
        return false;
    }

    @Override
    public void onDialogResult(int tag, int selectedIndex) {
        super.onDialogResult(tag, selectedIndex);

        // Any result from the important notifications dialog finishes the screen, whichever option
        // was chosen.
        if (tag == ChoiceBottomDialog.DIALOG_IMPORTANT_NOTIFICATIONS) {
            finishActivityWithoutLoginAndSub();
        } else if (tag == 556) {
            // Index 1 opens subscription help and passes along the message the choice dialog
            // currently shows.
            if (selectedIndex == 1) {
                InAppPurchase.openSubscriptionHelp(this, getChoiceDialog().getMessage());
            }
        } else if (tag == 557) {
            // Continue runs 300 ms later, posted on the choice dialog, instead of directly inside
            // the dialog callback.
            getChoiceDialog().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onContinueClick();
                }
            }, 300);
        } else if (tag == 558) {
            // Restore runs only for index 1 and only while the billing client is ready. Otherwise
            // the choice is ignored.
            if (selectedIndex == 1 && BaseApplication.getInstance().billingClient.isReady()) {
                InAppPurchase.handleSubscriptionRestore(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering also delivers any sticky event posted while this screen was paused, such as
        // a token or verification result.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // isFinishing is false on a configuration change. The audio lock player is therefore
        // cleared only when the screen really goes away, and only if it was started for audio.
        if (isFinishing() && mPlayAudioLock) {
            BaseApplication.getInstance().getAudioManager().clearAudioLockMediaPlayer();
        }
    }

    @OnClick(R.id.subscription_continue_without)
    void onContinueClick() {
        // Without a token, a progress dialog is shown and CONTINUE is stored.
        // onDeviceTokenResponse then calls this method again once the token arrives.
        if (!hasDeviceToken()) {
            loadToken(true);
            mActionAfterLogin = ActionAfterLogin.CONTINUE;
        } else {
            if (mShowNotifDialog) {
                // The dialog's result comes back through onDialogResult, which finishes the
                // screen.
                getChoiceDialog().showImportantNotificationsDialog(this, true);
            } else {
                finishActivityWithoutLoginAndSub();
            }
        }
    }

    @OnClick(R.id.subscription_login)
    void onLoginClick() {
        // Same deferral as continue, with LOGIN stored instead.
        if (!hasDeviceToken()) {
            loadToken(true);
            mActionAfterLogin = ActionAfterLogin.LOGIN;
        } else {
            // Marks the launcher as opened before handing off. The register screen receives the
            // inverse of mShowNotifDialog, and its result returns under ACTIVITY_LOGIN.
            BaseApplication.getInstance().getSharedPrefsData().setSubscriptionLauncherOpened(true);
            RegisterLauncherActivity.startActivity(this, ACTIVITY_LOGIN, !mShowNotifDialog);
        }
    }

    @OnClick(R.id.subscription_info)
    void onInfoClick() {
        new MaterialDialog.Builder(this)
                .content(R.string.subscription_launcher_info)
                .positiveText(R.string._close)
                .autoDismiss(true)
                .cancelable(true)
                .show();
    }

    /**
     * Hides the dialog that loadToken(true) may have shown. On success the stored action is
     * replayed once and then cleared; on failure the network error is shown and the action is
     * dropped. Example: continue is tapped without a token, so CONTINUE is stored; an ok event
     * arrives, onContinueClick now finds the token and proceeds, and the field is set to null.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDeviceTokenResponse(final GetDeviceTokenService.DeviceTokenResponse dataEvent) {
        hideProgressDialog();

        if (dataEvent.isOk()) {
            if (mActionAfterLogin != null) {
                if (mActionAfterLogin == ActionAfterLogin.LOGIN) {
                    onLoginClick();
                } else if (mActionAfterLogin == ActionAfterLogin.CONTINUE) {
                    onContinueClick();
                }

                mActionAfterLogin = null;
            }
        } else {
            dataEvent.showNetworkError(this);
            mActionAfterLogin = null;
        }

        // Removing the sticky event stops it from being delivered again on the next onResume.
        EventBus.getDefault().removeStickyEvent(dataEvent);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBillingReady(InAppPurchase.OnBillingClientReady data) {
        // An empty error means the billing client connected, so the product query that may have
        // been skipped in onCreateActivity is retried.
        if (TextUtils.isEmpty(data.error)) {
            loadInAppPurchaseProducts();
        }

        EventBus.getDefault().removeStickyEvent(data);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBillingReady(InAppPurchase.OnVerificationStarted data) {
        // Shows a blocking progress dialog, which onPurchaseVerificationResponse hides again.
        showProgressDialog();
        EventBus.getDefault().removeStickyEvent(data);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPurchaseVerificationResponse(VerifyPurchaseService.VerifyPurchaseResponse dataEvent) {
        hideProgressDialog();

        // A non-null mActivatedSubId marks a new purchase and null marks a restore. Both the
        // success branch and the error branch use it to pick the purchase or the restore variant.
        if (dataEvent.isOk()) {
            if (dataEvent.mActivatedSubId != null) {
                InAppPurchase.showSubscriptionSuccessScreen(this);
            } else {
                InAppPurchase.showSubscriptionRestoreSuccess(this);
            }
        } else {
            if (dataEvent.mActivatedSubId != null) {
                InAppPurchase.showSubscriptionErrorDialog(this, dataEvent.getErrorMessage(), dataEvent.mActivatedSubId);
            } else {
                InAppPurchase.showSubscriptionRestoreErrorDialog(this, dataEvent.getErrorMessage());
            }
        }

        EventBus.getDefault().removeStickyEvent(dataEvent);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAudioCallback(final AudioPlayerService.AudioPlaybackCallback callback){
        removeLockAudioCallbackFromNonPlayerScreen(callback);
    }


    /**
     * PRIVATE METHODS
     */

    private void loadInAppPurchaseProducts() {
        // Queries both subscription products from the shared billing client and binds each
        // product's price and buy action to its view. Nothing happens while the client is not
        // ready.
        if (BaseApplication.getInstance().billingClient.isReady()) {
            ImmutableList<QueryProductDetailsParams.Product> productList =
                    ImmutableList.from(
                            QueryProductDetailsParams.Product.newBuilder().setProductId("inapp_club_28days_2022").setProductType(BillingClient.ProductType.SUBS).build(),
                            QueryProductDetailsParams.Product.newBuilder().setProductId("inapp_standard_28days_2022").setProductType(BillingClient.ProductType.SUBS).build()
                    );

            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();
            BaseApplication.getInstance().billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                             @NonNull List<ProductDetails> prodDetailsList) {

                            // Products are matched by ID: the club product goes to mSubTwo and the
                            // standard product to mSubOne. Any other ID is ignored.
                            for (ProductDetails skuDetails : prodDetailsList) {

                                // The last pricing phase of the last offer is shown
                                String price = "---";
                                List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = skuDetails.getSubscriptionOfferDetails();
                                // Example: with two offers whose pricing phases are [p1, p2] and
                                // [p3], the loops leave price as p3. With a null offer list, price
                                // stays "---".
                                if (subscriptionOfferDetailsList != null) {
                                    for (final ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails : subscriptionOfferDetailsList) {
                                        for (final ProductDetails.PricingPhase pricingPhase : subscriptionOfferDetails.getPricingPhases().getPricingPhaseList()) {
                                            price = pricingPhase.getFormattedPrice();
                                        }
                                    }
                                }


                                if (skuDetails.getProductId().equals("inapp_club_28days_2022")) {

                                    final String finalPrice = price;
                                    // View updates go through runOnUiThread so they run on the
                                    // main thread, whatever thread calls the billing listener.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSubTwo.showPrice(finalPrice, view -> {
                                                // Buying needs a device token. Without one, the
                                                // token is fetched with a progress dialog and the
                                                // pending action is cleared, so the purchase is not
                                                // replayed and the user must tap again.
                                                if (!hasDeviceToken()) {
                                                    loadToken(true);
                                                    mActionAfterLogin = null;
                                                } else {
                                                    // The click listener captures this loop's
                                                    // ProductDetails, so each view launches the purchase
                                                    // flow for its own product.
                                                    launchBuyProcess(skuDetails);
                                                }
                                            });
                                        }
                                    });

                                } else if (skuDetails.getProductId().equals("inapp_standard_28days_2022")) {

                                    final String finalPrice = price;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Same token check and buy flow as the club product,
                                            // applied to the standard product's view.
                                            mSubOne.showPrice(finalPrice, view -> {
                                                if (!hasDeviceToken()) {
                                                    loadToken(true);
                                                    mActionAfterLogin = null;
                                                } else {
                                                    launchBuyProcess(skuDetails);
                                                }
                                            });
                                        }
                                    });

                                }
                            }
                        }
                    }
            );
        }
    }

    private void launchBuyProcess(final ProductDetails skuDetails) {
        InAppPurchase.launchBuyFlow(this, skuDetails);
    }

    private void hideStandardSubIfNeeded() {
        // When the user has the standard subscription but not the club one, the standard offer is
        // hidden, only mSubTwo remains, and the continue text changes.
        if (BaseApplication.getInstance().getSubscriptionsData().hasOnlyStandardNotClub()) {
            mSubOne.setVisibility(View.GONE);

            if (BaseApplication.getInstance().isRunningOnTablet()) {
                // On tablets the single offer gets a fixed width and weight 0, so LinearLayout
                // sizes it from that width instead of sharing spare space by weight.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSubTwo.getLayoutParams();
                params.width = getResources().getDimensionPixelSize(R.dimen.single_subscription_view_max_width);
                params.weight = 0;
                mSubTwo.setLayoutParams(params);
                mSubTwo.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            } else {
                ViewGroup.LayoutParams params = mSubTwo.getLayoutParams();
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                mSubTwo.setLayoutParams(params);
            }

            mContinue.setText(R.string.subscription_launcher_continue_when_upgrading);
        } else {
            mSubOne.setVisibility(View.VISIBLE);

            // On phones in portrait, each offer is the screen width minus a dimen offset. For
            // example, a 1080 px screen and a 120 px offset give both views 960 px. Tablets and
            // landscape keep the layout's widths.
            if (!BaseApplication.getInstance().isRunningOnTablet() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                int width = metrics.widthPixels - getResources().getDimensionPixelSize(R.dimen.subscription_offset_to_calculate_width);

                ViewGroup.LayoutParams params = mSubOne.getLayoutParams();
                params.width = width;
                mSubOne.setLayoutParams(params);

                params = mSubTwo.getLayoutParams();
                params.width = width;
                mSubTwo.setLayoutParams(params);
            }
        }
    }

    private void showScreenOnSmallScreen() {
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Only phones in portrait are checked. If the display is shorter than
        // subscription_min_height, the image loses its margins and becomes INVISIBLE, which still
        // keeps its own measured size in the layout.
        if (!BaseApplication.getInstance().isRunningOnTablet() && isPortrait) {
            int minHeight = getResources().getDimensionPixelSize(R.dimen.subscription_min_height);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            if (metrics.heightPixels < minHeight) {
                // Hide image to fit content
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSubscriptionImage.getLayoutParams();
                params.bottomMargin = 0;
                params.topMargin = 0;
                mSubscriptionImage.setLayoutParams(params);
                mSubscriptionImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    private boolean hasDeviceToken() {
        // TextUtils.isEmpty treats a null or an empty stored token as missing.
        return !TextUtils.isEmpty(BaseApplication.getInstance().getSharedPrefsData().getDeviceToken());
    }

    private void loadToken(boolean showDialog) {
        // Repeated calls fetch only while the token is missing. The result arrives as a
        // DeviceTokenResponse event, and the progress dialog is shown only for requests started by
        // a click.
        if (!hasDeviceToken()) {
            if (showDialog) {
                showProgressDialog();
            }
            GetDeviceTokenService.getTokenIfNeeded(this);
        }
    }

    private void finishActivityWithoutLoginAndSub() {
        // Records in shared prefs that both launchers were opened, then returns
        // RESULT_BACK_WITHOUT_SUB_AND_LOGIN to the caller.
        BaseApplication.getInstance().getSharedPrefsData().setLoginLauncherWasOpened(true);
        BaseApplication.getInstance().getSharedPrefsData().setSubscriptionLauncherOpened(true);
        setResult(RESULT_BACK_WITHOUT_SUB_AND_LOGIN);
        finish();
    }

    private void showColors() {
        // Called at creation and on every night mode change, so every colour set in code belongs
        // here.
        ColoringUtils.tintToolbar(this, mToolbar);
        ColoringUtils.tintTextNormal(mScreenTitle);
        ColoringUtils.tintTextRedWhite(mContinue);
        ColoringUtils.tintTextRedWhite(mLogin);
        ColoringUtils.ripple(mContinue);
        ColoringUtils.ripple(mLogin);
        ColoringUtils.ripple(mInfoIcon);
        ColoringUtils.tintNeutral90Icon(mInfoIcon);
        mSubOne.showColors();
        mSubTwo.showColors();
    }


    /**
     * INTENT
     */

    private static Intent getIntent(AppCompatActivity activity, boolean showNotifDialog, String title, boolean isAudioLock) {
        // Builds the launch intent. Login is offered only when no user is logged in, and a null or
        // empty title falls back to the default launcher title.
        Intent intent = new Intent(activity, SubscriptionLauncherActivity.class);
        intent.putExtra(PARAM_SHOW_LOGIN, !BaseApplication.getInstance().isUserLoggedIn());
        intent.putExtra(PARAM_SHOW_NOTIFICATION_DIALOG, showNotifDialog);
        intent.putExtra(PARAM_IS_AUDIO_LOCK, isAudioLock);
        intent.putExtra(PARAM_TITLE, TextUtils.isEmpty(title) ? activity.getString(R.string.subscription_launcher_title) : title);
        return intent;
    }

    /**
     * Standard entry with the default title and no audio lock. The result comes back to the caller
     * under the given request code.
     */
    public static void startActivity(final AppCompatActivity activity, boolean showNotifDialog, final int code) {
        activity.startActivityForResult(getIntent(activity, showNotifDialog, null, false), code);
    }

    /**
     * Audio entry: it sets the audio-lock extra, so the lock player is cleared when this screen
     * finishes.
     */
    public static void startActivityForAudio(final AppCompatActivity activity, boolean showNotifDialog, final int code, String title) {
        activity.startActivityForResult(getIntent(activity, showNotifDialog, title, true), code);
    }

    /**
     * Pending action replayed once the device token arrives. As an enum it can be stored in the
     * saved-state bundle as a Serializable.
     */
    private enum ActionAfterLogin {LOGIN, CONTINUE}
}
