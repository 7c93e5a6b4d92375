/*
 * Shows the confirmation screen after registration and reports back to the activity that opened
 * it, which gets RESULT_OK or RESULT_CANCELED under the request code given to startActivity. The
 * email arrives as an intent extra and is formatted into the second subtitle by showColors, which
 * also runs again whenever night-mode colours change. The done button, the toolbar arrow, the
 * important-notifications dialog and an OK result from request ACTIVITY_LOGIN_WITH_PASS all end in
 * finishSuccessfully. The go-back button logs out first and then cancels. While the screen is
 * resumed it listens on the default EventBus for audio playback callbacks.
 */
package com.zenririx.android.zenririx.ui.login;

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
import com.zenririx.android.zenririx.ui.dialog.ChoiceBottomDialog;
import com.zenririx.android.zenririx.utils.FontLineHeightFixSpan;
import com.zenririx.android.zenririx.utils.OnSingleClickListener;
import com.zenririx.android.zenririx.utils.StringUtils;
import com.zenririx.android.zenririx.utils.TalkBackUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegistrationSuccessActivity extends BaseActivity {

    /**
     * Intent extra key; getIntent writes it and onCreateActivity reads it back into mEmail.
     */
    private static final String PARAM_EMAIL = "PARAM_EMAIL";
    /**
     * Request code checked in onActivityResult; only a RESULT_OK result under this code finishes
     * this screen.
     */
    private static final int ACTIVITY_LOGIN_WITH_PASS = 1;

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.registration_success_title)  TextView mTitle;
    @BindView(R.id.registration_success_subtitle) TextView mSubtitle;
    @BindView(R.id.registration_success_subtitle_two) TextView mSubtitleTwo;
    @BindView(R.id.registration_success_button) TextView mButton;
    @BindView(R.id.registration_success_button_two) TextView mButtonTwo;
    @BindView(R.id.image) ImageView mImage;

    /**
     * Null if the starting intent carried no email extra.
     */
    private String mEmail;

    @Override
    public int getLayoutXml() {
        return R.layout.activity_registration_success;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, as the splash-screen library requires it to be installed
        // first.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        // Views must be bound first, because the toolbar setup and showColors below dereference
        // the bound fields.
        ButterKnife.bind(this);
        // Read before showColors, which formats this value into the second subtitle.
        mEmail = getIntent().getStringExtra(PARAM_EMAIL);
        setupToolbarWithBack(mToolbar, R.string.register_success_title);
        // The back arrow counts as success, like the main button, not as the go-back button.
        mToolbar.setNavigationOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onDoneClick();
            }
        });
        // The toolbar stays visible only when TalkBackUtils reports accessibility as enabled, so
        // otherwise the back arrow cannot be reached.
        if (!TalkBackUtils.isAccessibilityEnabled(this)) mToolbar.setVisibility(View.GONE);
        hideToolbarElevation(mToolbar);
        showColors();
        mImage.setImageResource(R.drawable.shooty_login);
        FontLineHeightFixSpan.setText(mSubtitle, getString(R.string.register_success_subtitle));
    }

    @Override
    public boolean shouldShownErrorView() {
        return false;
    }
    
    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();
        // Reapplies tints and rebuilds the coloured subtitle with the new normal colour.
        showColors();
    }

    @OnClick(R.id.registration_success_button)
    void onDoneClick() {
        finishSuccessfully();
    }

    @OnClick(R.id.registration_success_button_two)
    void onGoBackClick() {
        // The login state is cleared before the caller is told the flow was cancelled.
        BaseApplication.getInstance().getAppData().logout();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode) {
        super.onDialogResult(requestCode, resultCode);
        // Any result of the important-notifications dialog finishes successfully, whatever its
        // resultCode.
        if (requestCode == ChoiceBottomDialog.DIALOG_IMPORTANT_NOTIFICATIONS) {
            finishSuccessfully();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code is left to the superclass alone.
        if (requestCode == ACTIVITY_LOGIN_WITH_PASS) {
            if (resultCode == RESULT_OK) finishSuccessfully();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the subscriber is sticky, the most recent posted audio callback is delivered
        // right after this registration.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregistering throws if the activity is not registered, so the failure is swallowed.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            // ignore
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAudioCallback(AudioPlayerService.AudioPlaybackCallback callback) {
        removeLockAudioCallbackFromNonPlayerScreen(callback);
    }

    private void finishSuccessfully() {
        setResult(RESULT_OK);
        finish();
    }

    private void showColors() {
        ColoringUtils.tintToolbar(this, mToolbar);
        ColoringUtils.tintTextNormal(mTitle);
        ColoringUtils.tintTextNormal(mSubtitle);
        ColoringUtils.tintTextNormal(mSubtitleTwo);
        ColoringUtils.tintRedButton(mButton);
        ColoringUtils.ripple(mButtonTwo);
        // Rebuilt on every call so the email text takes the current normal colour.
        StringUtils.showColoredText(mSubtitleTwo, getString(R.string.register_success_subtitle_two, mEmail), BaseApplication.getInstance().getColoringUtils().getNormalColor());
    }

    /**
     * The caller receives RESULT_OK or RESULT_CANCELED in its onActivityResult under requestCode.
     */
    public static void startActivity(AppCompatActivity activity, String email, int requestCode) {
        activity.startActivityForResult(getIntent(activity, email), requestCode);
    }

    public static Intent getIntent(AppCompatActivity activity, String email) {
        Intent intent = new Intent(activity, RegistrationSuccessActivity.class);
        intent.putExtra(PARAM_EMAIL, email);
        return intent;
    }
}
