/*
 * Shows the screen that follows a successful subscription purchase, with content that depends on
 * whether the user is logged in. onCreate installs the splash screen, and onCreateActivity binds
 * the views, picks the title and hides or relabels views. A logged-out user can tap the first
 * button to go to RegisterLauncherActivity. The second button closes the screen with a cancelled
 * result. While the screen is resumed it is registered on the default EventBus, so sticky audio
 * callbacks reach it only between onResume and onPause.
 */
package com.zenririx.android.zenririx.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.splashscreen.SplashScreen;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.ui.audio.AudioPlayerService;
import com.zenririx.android.zenririx.utils.TalkBackUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubscriptionSuccessActivity extends BaseActivity {

    private static final int ACTIVITY_LOGIN = 1;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.subscription_success_title)
    TextView mTitle;
    @BindView(R.id.subscription_success_subtitle)
    TextView mSubtitle;
    @BindView(R.id.subscription_success_subtitle_two)
    TextView mSubtitleTwo;
    @BindView(R.id.subscription_success_button)
    TextView mButton;
    @BindView(R.id.subscription_success_button_two)
    TextView mButtonTwo;
    @BindView(R.id.image)
    ImageView mImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The androidx splash screen has to be installed before super.onCreate, so this call stays
        // first.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutXml() {
        return R.layout.activity_subscription_success;
    }

    @Override
    public NavigationMode getNavigationMode() {
        return NavigationMode.X;
    }

    @Override
    public boolean shouldShownErrorView() {
        return false;
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        // Fills every @BindView field. Each line below reads those fields, so binding must come
        // first or they would still be null.
        ButterKnife.bind(this);

        Integer textId = BaseApplication.getInstance().isUserLoggedIn() ? R.string.subscription_buy_success_title_logged : R.string.subscription_buy_success_title_unlogged;
        setupToolbarWithBack(mToolbar, textId);
        hideToolbarElevation(mToolbar);
        // The toolbar is kept only when accessibility is enabled; sighted users see the
        // full-screen layout without it.
        if (!TalkBackUtils.isAccessibilityEnabled(this)) {
            mToolbar.setVisibility(View.GONE);
        }
        showColors();

        // Logged in: the first button turns INVISIBLE, keeping its space, while the first subtitle
        // turns GONE and frees its space. The second button becomes a continue button, yet it
        // still finishes with RESULT_CANCELED.
        if (BaseApplication.getInstance().isUserLoggedIn()) {
            mButton.setVisibility(View.INVISIBLE);
            mSubtitle.setVisibility(View.GONE);
            mSubtitleTwo.setVisibility(View.INVISIBLE);
            mButtonTwo.setText(R.string._continue);

            mTitle.setText(R.string.subscription_buy_success_title_logged);
        } else {
            mTitle.setText(R.string.subscription_buy_success_title_unlogged);
        }

        mImage.setImageResource(R.drawable.shooty_subscription_success);

        // Accessibility labels are read from the current text, so these calls must come after the
        // relabel to _continue above, or TalkBack would announce the old text.
        TalkBackUtils.setViewAsButton(mButton, mButton.getText().toString());
        TalkBackUtils.setViewAsButton(mButtonTwo, mButtonTwo.getText().toString());

    }

    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();

        // Tints are reapplied after the base class switches night mode, because the earlier tints
        // used the old palette.
        showColors();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registration is paired with unregister in onPause. Because the subscriber is sticky, the
        // last posted AudioPlaybackCallback is delivered as soon as this registers.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Any exception from unregister is swallowed, so onPause never fails.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            // ignoring
        }
    }

    @OnClick(R.id.subscription_success_button)
    void onDoneClick() {
        // Opens the login flow as a request with code ACTIVITY_LOGIN and leaves this screen on the
        // back stack.
        RegisterLauncherActivity.startActivity(this, ACTIVITY_LOGIN, true);
    }

    @OnClick(R.id.subscription_success_button_two)
    void onGoBackClick() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Runs on the main thread, and again on each resume for the latest sticky callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onAudioCallback(AudioPlayerService.AudioPlaybackCallback callback) {
        removeLockAudioCallbackFromNonPlayerScreen(callback);
    }

    private void showColors() {
        ColoringUtils.tintToolbar(this, mToolbar);
        ColoringUtils.tintTextNormal(mTitle);
        ColoringUtils.tintTextNormal(mSubtitle);
        ColoringUtils.tintTextNormal(mSubtitleTwo);
        ColoringUtils.tintRedButton(mButton);
        ColoringUtils.ripple(mButtonTwo);
    }


    public static Intent getIntent(AppCompatActivity activity) {
        return new Intent(activity, SubscriptionSuccessActivity.class);
    }

    /**
     * The caller's requestCode comes back with the RESULT_CANCELED set by onGoBackClick.
     */
    public static void startActivity(AppCompatActivity activity, int requestCode) {
        activity.startActivityForResult(getIntent(activity), requestCode);
    }

}
