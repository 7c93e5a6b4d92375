/*
 * Shows the magic-link login screen for one email address: the user can have a login link emailed
 * or switch to password login, and if the screen is started with a token it logs in with that
 * token at once. Requests go out through SendMagicLinkService and MagicLinkLoginService while a
 * progress dialog is shown. Their answers come back as sticky EventBus events, which are received
 * only between onResume and onPause and are removed once handled. A successful token login closes
 * the screen, and a successful password login hands RESULT_OK back to the caller.
 */
package com.zenririx.android.zenririx.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.zenririx.android.zenririx.services.auth.MagicLinkLoginService;
import com.zenririx.android.zenririx.services.auth.SendMagicLinkService;
import com.zenririx.android.zenririx.ui.audio.AudioPlayerService;
import com.zenririx.android.zenririx.ui.dialog.ChoiceBottomDialog;
import com.zenririx.android.zenririx.utils.IntentUtils;
import com.zenririx.android.zenririx.utils.StringUtils;
import com.zenririx.android.zenririx.utils.TalkBackUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MagicLinkActivity extends BaseActivity {

    /**
     * Request code for LoginWithPassActivity; onActivityResult matches it so that a successful
     * password login is passed on to whoever started this screen.
     */
    private static final int ACTIVITY_LOGIN_WITH_PASS = 1;
    private static final String PARAM_EMAIL = "PARAM_EMAIL";
    private static final String PARAM_TOKEN_TO_LOGIN_WITH = "PARAM_TOKEN_TO_LOGIN_WITH";
    /**
     * Request code for the choice dialog shown after the link is sent; it shares its value with
     * ACTIVITY_LOGIN_WITH_PASS, but the two are only compared in separate callbacks.
     */
    private static final int DIALOG_MAGIC_LINK_SUCCESS = 1;

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.magic_link_title) TextView mTitle;
    @BindView(R.id.magic_link_subtitle) TextView mSubitle;
    @BindView(R.id.magic_link_button) TextView mButton;
    @BindView(R.id.magic_link_login_with_pass) TextView mLoginWithPass;
    @BindView(R.id.magic_link_image) ImageView mMagicLinkImage;

    private String mEmail;
    private String mTokenToLoginWith;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash screen is installed before super.onCreate, as the SplashScreen library
        // requires.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        // Views must be bound before the toolbar, coloring and TalkBack setup below reads them.
        ButterKnife.bind(this);
        // Either extra may be null, because startActivity puts whatever it is given.
        mEmail = getIntent().getStringExtra(PARAM_EMAIL);
        mTokenToLoginWith = getIntent().getStringExtra(PARAM_TOKEN_TO_LOGIN_WITH);

        // log in with the token from the magic link only on first creation
        if (savedInstanceState == null && !TextUtils.isEmpty(mTokenToLoginWith))
            loginWithToken(mTokenToLoginWith);

        // A toolbar title is set only when accessibility is on; otherwise null is passed to
        // setupToolbarWithBack.
        Integer titleResId = null;
        if (TalkBackUtils.isAccessibilityEnabled(this))
            titleResId = R.string.magic_link_title;
        setupToolbarWithBack(mToolbar, titleResId);
        hideToolbarElevation(mToolbar);
        showColors();

        mMagicLinkImage.setImageResource(R.drawable.shooty_magic);

        // Both clickable texts are announced to TalkBack as buttons, labelled with their visible
        // text.
        TalkBackUtils.setViewAsButton(mButton, mButton.getText().toString());
        TalkBackUtils.setViewAsButton(mLoginWithPass, mLoginWithPass.getText().toString());
    }

    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();
        // Tints are reapplied after the base class switches night-mode colors, because showColors
        // reads the current palette.
        showColors();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful password login closes this screen; a cancelled one leaves the user
        // here to try again.
        if (requestCode == ACTIVITY_LOGIN_WITH_PASS && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onDialogResult(int requestCode, int buttonPressed) {
        super.onDialogResult(requestCode, buttonPressed);
        // The positive button of the success dialog opens an email app, so the user can reach the
        // link that was just sent.
        if (requestCode == DIALOG_MAGIC_LINK_SUCCESS && buttonPressed == ChoiceBottomDialog.BUTTON_POSITIVE) {
            IntentUtils.openEmailApp(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the subscribers are sticky, registering here also delivers a response that was
        // posted while the screen was paused.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {

        }
    }

    @OnClick(R.id.magic_link_button)
    void onSendMagicLinkClick() {
        // The progress dialog stays up until onMagicLinkSend hides it when the response event
        // arrives.
        SendMagicLinkService.sendMagicLink(this, mEmail);
        showProgressDialog();
    }

    @OnClick(R.id.magic_link_login_with_pass)
    void onLoginWithPassClick() {
        LoginWithPassActivity.startActivity(this, mEmail, ACTIVITY_LOGIN_WITH_PASS);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMagicLinkSend(SendMagicLinkService.SendMagicLinkResponse response) {
        hideProgressDialog();
        if (response.isOk())
            getChoiceDialog().showDialog(DIALOG_MAGIC_LINK_SUCCESS, getString(R.string.magic_link_success_title), getString(R.string.magic_link_success_message), getString(R.string.magic_link_success_button), true);
        else
            response.showNetworkError(this);
        // Removing the sticky event keeps it from being handled again on the next onResume
        // registration.
        EventBus.getDefault().removeStickyEvent(response);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMagicLoginResponse(MagicLinkLoginService.MagicLinkLoginResponse response) {
        hideProgressDialog();
        // On success the screen closes without setting a result, unlike the password path in
        // onActivityResult.
        if (response.isOk())
            finish();
        else
            response.showNetworkError(this);
        // Removed for the same reason as in onMagicLinkSend: a sticky login response would
        // otherwise be replayed after every resume.
        EventBus.getDefault().removeStickyEvent(response);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAudioCallback(AudioPlayerService.AudioPlaybackCallback playbackCallback) {
        removeLockAudioCallbackFromNonPlayerScreen(playbackCallback);
    }

    @Override
    public boolean shouldShownErrorView() {
        return false;
    }

    private void loginWithToken(String token) {
        MagicLinkLoginService.login(this, token);
        // The progress dialog is hidden in onMagicLoginResponse.
        showProgressDialog();
    }

    private void showColors() {
        ColoringUtils.tintToolbar(this, mToolbar);
        ColoringUtils.tintTextNormal(mTitle);
        ColoringUtils.tintTextNormal(mSubitle);
        ColoringUtils.tintRedButton(mButton);
        ColoringUtils.tintTextRedWhite(mLoginWithPass);
        ColoringUtils.ripple(mLoginWithPass);
        // The subtitle is rebuilt from the email on every color change, so its colored text
        // follows night mode as well.
        StringUtils.showColoredText(mSubitle, getString(R.string.magic_link_subtitle, mEmail), BaseApplication
                                                                                                        .getInstance()
                                                                                                        .getColoringUtils()
                                                                                                        .getNormalColor());
    }

    /**
     * Both extras are always put, even when null; onCreateActivity treats a null or empty token as
     * nothing to log in with.
     */
    private static Intent getIntent(AppCompatActivity activity, String email, String tokenToLoginWith) {
        Intent intent = new Intent(activity, MagicLinkActivity.class);
        intent.putExtra(PARAM_EMAIL, email);
        intent.putExtra(PARAM_TOKEN_TO_LOGIN_WITH, tokenToLoginWith);
        return intent;
    }

    public static void startActivity(AppCompatActivity activity, String email, String tokenToLoginWith) {
        activity.startActivity(getIntent(activity, email, tokenToLoginWith));
    }

    /**
     * This variant lets the caller receive the RESULT_OK that a successful password login sets.
     */
    public static void startActivity(AppCompatActivity activity, String email, String tokenToLoginWith, int requestCode) {
        activity.startActivityForResult(getIntent(activity, email, tokenToLoginWith), requestCode);
    }

    @Override
    public int getLayoutXml() {
        return R.layout.activity_magic_link;
    }
}
