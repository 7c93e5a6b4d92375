/*
 * Runs the screen where a user enters an email to register or log in, signs in with Google, or
 * continues without an account. Email submission goes through UserCreateService, and Google
 * sign-in goes through the Play Services sign-in activity and then GoogleLoginService. Both
 * services answer with sticky EventBus events, which this activity receives only between onResume
 * and onPause. A successful email or Google path reaches finishLoginProcess, which runs onboarding
 * and then finishes with RESULT_LOGGED_IN. Skipping finishes with RESULT_CONTINUE_WHOUT_LOGGIN,
 * and when mShowToolbar is false it first goes through the notifications choice dialog.
 */
package com.zenririx.android.zenririx.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.splashscreen.SplashScreen;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.services.auth.GetDeviceTokenService;
import com.zenririx.android.zenririx.services.auth.GoogleLoginService;
import com.zenririx.android.zenririx.services.auth.UserCreateService;
import com.zenririx.android.zenririx.ui.HtmlActivity;
import com.zenririx.android.zenririx.ui.audio.AudioPlayerService;
import com.zenririx.android.zenririx.ui.dialog.ChoiceBottomDialog;
import com.zenririx.android.zenririx.ui.onboarding.OnboardingActivity;
import com.zenririx.android.zenririx.utils.KeyboardUtils;
import com.zenririx.android.zenririx.utils.TalkBackUtils;
import com.zenririx.android.zenririx.views.CustomEditText;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegisterLauncherActivity extends BaseActivity {

    /**
     * Result codes returned to the caller that started this screen for result. A screen closed
     * from the missing-token dialog sets neither, so the caller gets Activity.RESULT_CANCELED.
     */
    public static final int RESULT_LOGGED_IN = 100;
    public static final int RESULT_CONTINUE_WHOUT_LOGGIN = 101;

    /**
     * Intent extra keys that getIntent writes and creation reads back.
     */
    private static final String PARAM_EMAIL = "PARAM_EMAIL";
    private static final String PARAM_SHOW_TOOLBAR = "PARAM_SHOW_TOOLBAR";
    /**
     * Saved-state key that carries mLoggedInWithGoogle across activity recreation.
     */
    private static final String BUNDLE_LOGGED_IN_WITH_GOOGLE = "BUNDLE_LOGGED_IN_WITH_GOOGLE";

    /**
     * Request codes that tell onActivityResult which child screen is returning, so they must stay
     * distinct.
     */
    private static final int ACTIVITY_LOGIN_MAGIC_LINK = 1;
    private static final int ACTIVITY_REGISTRATION_SUCCESS = 2;
    private static final int ACTIVITY_GOOGLE_LOGIN = 3;
    private static final int ACTIVITY_ONBOARDING = 4;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.register_launcher_title)
    TextView mTitle;

    @BindView(R.id.register_launcher_subtitle)
    TextView mSubitle;

    @BindView(R.id.register_launcher_button)
    TextView mButton;

    @BindView(R.id.register_launcher_without_login)
    TextView mContinueWithoutLogin;

    @BindView(R.id.register_launcher_email)
    CustomEditText mEmail;

    @BindView(R.id.register_launcher_agreement)
    TextView mAgreementLabel;

    @BindView(R.id.register_launcher_agreement_policy)
    TextView mAgreementTermsLabel;

    @BindView(R.id.image)
    ImageView mImage;

    @BindView(R.id.register_launcher_google_button)
    View mGoogleSignInButton;

    @BindView(R.id.register_launcher_separator_holder)
    View mSeparatorHolder;

    @BindView(R.id.register_launcher_separator_left)
    View mSeparatorLeft;

    @BindView(R.id.register_launcher_separator_right)
    View mSeparatorRight;

    @BindView(R.id.register_launcher_separator_text)
    TextView mSeparatorText;

    /**
     * Taken from the launching intent. It selects the navigation mode and decides whether skipping
     * exits at once or asks the notifications dialog first.
     */
    private boolean mShowToolbar;
    /**
     * Becomes true once the Google login event reports success. onDialogResult reads it to choose
     * between onboarding and a plain exit.
     */
    private boolean mLoggedInWithGoogle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash screen is installed and mShowToolbar is read before super.onCreate, so both
        // are in place before any base-class setup runs.
        SplashScreen.installSplashScreen(this);
        mShowToolbar = getIntent().getBooleanExtra(PARAM_SHOW_TOOLBAR, false);

        super.onCreate(savedInstanceState);
    }

    public NavigationMode getNavigationMode() {
        if (mShowToolbar) {
            return NavigationMode.X;
        } else {
            return NavigationMode.BACK;
        }
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        ButterKnife.bind(this);

        setupToolbarWithBack(mToolbar, R.string.login_screen_title);

        // toolbar stays visible only when accessibility services are enabled
        if (!TalkBackUtils.isAccessibilityEnabled(this)) {
            mToolbar.setVisibility(View.GONE);
        }

        // Restores the Google flag after recreation so a later notifications-dialog result still
        // routes correctly.
        if (savedInstanceState != null) {
            mLoggedInWithGoogle = savedInstanceState.getBoolean(BUNDLE_LOGGED_IN_WITH_GOOGLE);
        }

        // hide shadow of toolbar
        hideToolbarElevation(mToolbar);

        // Phones in landscape hide the illustration, while tablets show it in both orientations.
        if (!BaseApplication.getInstance().isRunningOnTablet() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mImage.setVisibility(View.GONE);
        }

        // Prefills the field only when the caller passed a non-empty email. startActivity always
        // passes null, so that route leaves the field blank.
        String email = getIntent().getStringExtra(PARAM_EMAIL);
        if (!TextUtils.isEmpty(email)) {
            mEmail.setText(email);
        }

        mEmail.setAsEmail();

        mEmail.show(getString(R.string.login_hint_email));

        TalkBackUtils.addUnderlineToTextIfNeeded(mAgreementTermsLabel);
        TalkBackUtils.setViewAsLink(mAgreementTermsLabel, mAgreementTermsLabel.getText().toString());
        // Tapping the terms label opens the terms page inside HtmlActivity.
        mAgreementTermsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HtmlActivity.startActivityForUrl(RegisterLauncherActivity.this, "https://publisher.example/vseobecne-obchodne-podmienky");
            }
        });

        showColors();
        mImage.setImageResource(R.drawable.shooty_login);

        // Requests a device token early, because onLoginRegisterClick refuses to submit without
        // one.
        loadTokenIfNeeded();

        TalkBackUtils.setViewAsButton(mButton, mButton.getText().toString());
        TalkBackUtils.setViewAsButton(mContinueWithoutLogin, mContinueWithoutLogin.getText().toString());
        TalkBackUtils.setViewAsButton(mGoogleSignInButton, getString(R.string.register_launcher_login_with_google));

        mGoogleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress dialog stays up while the Google sign-in activity runs, and
                // onActivityResult hides it when that activity returns.
                showProgressDialog();
                Intent signInIntent = BaseApplication.getInstance().getGoogleLoginManager().getClient().getSignInIntent();
                startActivityForResult(signInIntent, ACTIVITY_GOOGLE_LOGIN);
            }
        });

        // While the soft keyboard is visible, the separator and the Google button are GONE. They
        // return when the keyboard hides.
        KeyboardUtils.onKeyboardVisibilityListener(getWindow().getDecorView(), new KeyboardUtils.KeyboardVisibilityListener() {
            @Override
            public void onKeyboardVisibilityChange(boolean visible) {
                if (visible) {
                    mSeparatorHolder.setVisibility(View.GONE);
                    mGoogleSignInButton.setVisibility(View.GONE);
                } else {
                    mSeparatorHolder.setVisibility(View.VISIBLE);
                    mGoogleSignInButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // Re-checks the submit button after every edit of the email text.
        mEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                evaluateButton();
            }
        });
        // Sets the initial button state for a prefilled or empty field before any edit happens.
        evaluateButton();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_LOGGED_IN_WITH_GOOGLE, mLoggedInWithGoogle);
    }

    @Override
    public int getLayoutXml() {
        return R.layout.activity_register_launcher;
    }

    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();
        // Reapplies every tint when the night mode changes.
        showColors();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the handlers are sticky, registering here delivers any response that was posted
        // while this screen was paused.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any exception from unregistering is swallowed, so pausing never fails.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            // ignore
        }
    }

    @OnClick(R.id.register_launcher_button)
    void onLoginRegisterClick() {
        String deviceToken = BaseApplication.getInstance().getSharedPrefsData().getDeviceToken();
        if (TextUtils.isEmpty(deviceToken)) { // device token missing - report issue and show dialog
            FirebaseCrashlytics.getInstance().recordException(new Exception("Device token missing"));
            loadTokenIfNeeded();

            new MaterialDialog.Builder(this)
                    .title("Device token missing")
                    .positiveText(R.string._ok)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            finish();
                            super.onPositive(dialog);
                        }
                    })
                    .autoDismiss(true)
                    .cancelable(true)
                    .show();
        } else {
            KeyboardUtils.hideKeyboard(this);
            mEditTextClicked = false;
            UserCreateService.createUser(this, mEmail.getText());
            showProgressDialog();
        }
    }

    @OnClick(R.id.register_launcher_without_login)
    void onContinueWithoutLoginClick() {
        if (mShowToolbar) {
            finishProcess();
        } else {
            getChoiceDialog().showImportantNotificationsDialog(this, true);
        }
    }

    @Override
    public void onNetworkConnected(boolean active) {
        super.onNetworkConnected(active);
        if (active) {
            // Retries the token fetch when connectivity comes back, so a fetch that failed offline
            // can still succeed.
            loadTokenIfNeeded();
        }
    }

    @Override
    public boolean shouldShownErrorView() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ACTIVITY_LOGIN_MAGIC_LINK) { // successfully logged using magic link
            if (resultCode == Activity.RESULT_OK) {
                finishLoginProcess();
            }
        }
        if (requestCode == ACTIVITY_REGISTRATION_SUCCESS) { // successfully registered
            if (resultCode == Activity.RESULT_OK) {
                finishLoginProcess();
            }
        }
        if (requestCode == ACTIVITY_GOOGLE_LOGIN) { // Using google login
            // Hides the dialog shown at the Google button tap before the result is parsed, so
            // every branch below starts without it.
            hideProgressDialog();

            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed or was cancelled. On success,
                // the ID token and server auth code go to GoogleLoginService, and progress shows
                // again until onGoogleLoginFinish.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                GoogleLoginService.launchGoogleLogin(this, account.getIdToken(), account.getServerAuthCode());
                showProgressDialog();
            } catch (ApiException e) {
                int errorCode = e.getStatusCode();
                // A network error shows the plain error view and a user cancel shows nothing. Any
                // other code shows its numeric code and status, for example "Google sign in failed
                // with code 10 and status: …".
                if (errorCode == GoogleSignInStatusCodes.NETWORK_ERROR) {
                    showNetworkErrorView(null);
                } else if (errorCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    // sign in was cancelled, nothing to show
                } else {
                    showNetworkErrorView("Google sign in failed with code " + errorCode + " and status: " + e.getStatus());
                }
            }
        }
        if (requestCode == ACTIVITY_ONBOARDING) {
            finishSuccessfully();
        }
    }

    @Override
    public void onDialogResult(int id, int which) {
        super.onDialogResult(id, which);
        if (id == ChoiceBottomDialog.DIALOG_IMPORTANT_NOTIFICATIONS) {
            if (mLoggedInWithGoogle) {
                finishLoginProcess();
            } else {
                finishProcess();
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCreateUserFinish(UserCreateService.UserCreateResponse response) {
        if (response.isOk()) { // first registration, show registration success
            RegistrationSuccessActivity.startActivity(this, mEmail.getText(), ACTIVITY_REGISTRATION_SUCCESS);
        } else if (response.isEmailTaken()) { // invite to login by magic link
            MagicLinkActivity.startActivity(this, mEmail.getText(), null, ACTIVITY_LOGIN_MAGIC_LINK);
        } else if (response.isWrongEmail()) { // wrong email
            new MaterialDialog.Builder(this)
                    .title(R.string.wrong_email_title)
                    .content(getString(R.string.wrong_email_message, mEmail.getText().toString()))
                    .cancelable(true)
                    .positiveText(R.string._ok)
                    .build()
                    .show();
        } else {
            response.showNetworkError(this);
        }

        hideProgressDialog();

        // Removing the sticky event matters: otherwise every re-registration in onResume would
        // deliver it again and repeat the navigation.
        EventBus.getDefault().removeStickyEvent(response);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGoogleLoginFinish(GoogleLoginService.GoogleLoginResponse response) {
        if (response.isOk()) {
            mLoggedInWithGoogle = true;
            finishLoginProcess();
        } else {
            response.showNetworkError(this);
            // A failed backend login also signs out of the Google sign-in client.
            BaseApplication.getInstance().getGoogleLoginManager().signOut();
        }

        hideProgressDialog();

        EventBus.getDefault().removeStickyEvent(response);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAudioCallback(AudioPlayerService.AudioPlaybackCallback callback) {
        // consume the sticky audio playback callback on this non-player screen
        removeLockAudioCallbackFromNonPlayerScreen(callback);
    }

    private void loadTokenIfNeeded() {
        GetDeviceTokenService.getTokenIfNeeded(this);
    }

    private void finishProcess() {
        // Stores in shared prefs that the launcher was opened before the screen returns the skip
        // result.
        BaseApplication.getInstance().getSharedPrefsData().setLoginLauncherWasOpened(true);
        setResult(RESULT_CONTINUE_WHOUT_LOGGIN);
        finish();
    }

    private void finishLoginProcess() {
        // start and wait for completion of onboarding
        Intent intent = OnboardingActivity.getIntent(this, true);
        // The onboarding result comes back to onActivityResult under ACTIVITY_ONBOARDING, and only
        // then does this screen finish.
        startActivityForResult(intent, ACTIVITY_ONBOARDING);
    }

    private void evaluateButton() {
        // Only a completely empty field disables the button, so a lone space already enables it.
        if (mEmail.getText().isEmpty()) {
            mButton.setEnabled(false);
        } else {
            mButton.setEnabled(true);
        }
        // The text colour follows the enabled state, so this call must come after setEnabled.
        updateButtonTextColor();
    }

    private void showColors() {
        ColoringUtils.tintToolbar(this, mToolbar);

        ColoringUtils.tintTextNormal(mTitle);
        ColoringUtils.tintTextNormal(mSubitle);
        ColoringUtils.tintTextNormal(mAgreementLabel);
        ColoringUtils.tintTextRedWhite(mAgreementTermsLabel);
        mEmail.showColors();
        ColoringUtils.tintRedButton(mButton);
        ColoringUtils.tintTextRedWhite(mContinueWithoutLogin);
        ColoringUtils.ripple(mContinueWithoutLogin);
        ColoringUtils.ripple(mAgreementTermsLabel);

        ColoringUtils.tintTextNeutral90(mSeparatorText);
        ColoringUtils.tintDivider(mSeparatorLeft);
        ColoringUtils.tintDivider(mSeparatorRight);

        // Re-runs the enabled-state text tint after the button is retinted, so its text matches
        // the current state.
        updateButtonTextColor();
    }

    private void finishSuccessfully() {
        setResult(RESULT_LOGGED_IN);
        finish();
    }

    private void updateButtonTextColor() {
        if (mButton.isEnabled()) {
            ColoringUtils.tintTextRedButton(mButton);
        } else {
            ColoringUtils.tintRedButtonDisabled(mButton);
        }
    }


    /**
     * Builds the launch intent, with an optional email to prefill (null leaves the field empty)
     * and the toolbar mode.
     */
    public static Intent getIntent(Context context, boolean showToolbar, String email) {
        Intent intent = new Intent(context, RegisterLauncherActivity.class);
        intent.putExtra(PARAM_SHOW_TOOLBAR, showToolbar);
        intent.putExtra(PARAM_EMAIL, email);
        return intent;
    }

    /**
     * Starts this screen for result. The caller later receives RESULT_LOGGED_IN,
     * RESULT_CONTINUE_WHOUT_LOGGIN or a cancel under requestCode.
     */
    public static void startActivity(AppCompatActivity context, int requestCode, boolean showToolbar) {
        Intent intent = getIntent(context, showToolbar, null);
        context.startActivityForResult(intent, requestCode);
    }
}
