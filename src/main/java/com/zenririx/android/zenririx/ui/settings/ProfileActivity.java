/*
 * Shows the profile screen: a title, a subtitle, a button that opens subscription management in
 * HtmlActivity, and a logout link. Logout takes two steps: the link opens a choice dialog, and
 * confirming it in onDialogResult shows a progress dialog and starts LogoutService.logout. The
 * outcome arrives as a sticky LogoutResponse event on the main thread. On success the screen
 * finishes with RESULT_LOGGED_OUT; otherwise it shows a network error. The screen listens on the
 * event bus only between onResume and onPause, and because the events are sticky, one posted while
 * paused is delivered at the next registration.
 */
package com.zenririx.android.zenririx.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.splashscreen.SplashScreen;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.services.auth.LogoutService;
import com.zenririx.android.zenririx.ui.HtmlActivity;
import com.zenririx.android.zenririx.ui.audio.AudioPlayerService;
import com.zenririx.android.zenririx.ui.dialog.ChoiceBottomDialog;
import com.zenririx.android.zenririx.utils.TalkBackUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileActivity extends BaseActivity {

  @BindView(R.id.toolbar) Toolbar mToolbar;

  @BindView(R.id.profile_title) TextView mTitle;

  @BindView(R.id.profile_subtitle) TextView mSubtitle;

  @BindView(R.id.profile_button) TextView mButton;

  @BindView(R.id.profile_image) ImageView mProfileImage;

  @BindView(R.id.logout) TextView mLogout;

  /**
   * Identifies the logout dialog when its answer comes back through onDialogResult.
   */
  private static final int DIALOG_LOGOUT = 1;
  /**
   * Result code the caller sees when logout succeeded and this screen closed itself.
   */
  public static final int RESULT_LOGGED_OUT = 2;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    SplashScreen.installSplashScreen(this);
    super.onCreate(savedInstanceState);
  }

  @Override
  public int getLayoutXml() {
    return R.layout.activity_profile;
  }

  @Override
  public void onCreateActivity(Bundle savedInstanceState) {
    ButterKnife.bind(this);
    hideToolbarElevation(mToolbar);
    setupToolbarWithBack(mToolbar, R.string.settings_profile_screen_title);
    // The formatted resources take the site name as their argument.
    mSubtitle.setText(
        getString(R.string.settings_profile_subtitle, "Newspaper.example"));
    mButton.setText(
        getString(R.string.settings_profile_button, "Newspaper.example"));
    // Accessibility services announce the subscription button as a link and logout as a button.
    TalkBackUtils.setViewAsLink(mButton, mButton.getText().toString());
    TalkBackUtils.setViewAsButton(mLogout, mLogout.getText().toString());
    mProfileImage.setImageResource(R.drawable.shooty_profile_settings);
    showColors();
  }

  @Override
  public boolean shouldShowSmallAudioPlayerInActivity() {
    return true;
  }

  @Override
  public void changeNightModeColors() {
    super.changeNightModeColors();
    showColors();
  }

  @Override
  public void onDialogResult(int dialogCode, int choiceCode) {
    super.onDialogResult(dialogCode, choiceCode);

    // Only the positive choice of the logout dialog starts logout; any other choice, or a
    // different dialog, does nothing here.
    if (dialogCode == DIALOG_LOGOUT && choiceCode == ChoiceBottomDialog.BUTTON_POSITIVE) {
      showProgressDialog();
      LogoutService.logout(this);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Registering here also delivers any sticky LogoutResponse or playback callback posted while
    // the screen was paused.
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Any exception from unregistering is swallowed, so onPause always completes.
    try {
      EventBus.getDefault().unregister(this);
    } catch (Exception ignored) { }
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onAudioCallback(AudioPlayerService.AudioPlaybackCallback callback) {
    handleAudioCallback(callback);
    EventBus.getDefault().removeStickyEvent(callback);
  }

  @OnClick(R.id.logout)
  void onLogout() {
    String message =
        getString(R.string.logout_dialog_message, getString(R.string.app_name));
    // Shows a choice dialog tagged with DIALOG_LOGOUT; the answer returns through onDialogResult.
    getChoiceDialog().showDialog(DIALOG_LOGOUT,
        getString(R.string.logout_dialog_title), message,
        getString(R.string.logout_dialog_button), true);
  }

  @OnClick(R.id.profile_button)
  void onProfileClick() {
  }

  @OnClick(R.id.profile_button)
  void onWebClick() {
      // Both this and onProfileClick are bound to the same button; the binding calls
      // onProfileClick first, then this.
      HtmlActivity.startActivityForUrl(this, "https://shop.example/subscriptions/subscriptions/my");
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onLogoutFinished(LogoutService.LogoutResponse response) {
    // The progress dialog shown in onDialogResult is hidden whether logout succeeded or failed.
    hideProgressDialog();
    if (response.isOk()) {
      setResult(RESULT_LOGGED_OUT);
      finish();
    } else {
      response.showNetworkError(this);
    }

    // Removing the sticky response keeps a later registration from handling the same logout result
    // again.
    EventBus.getDefault().removeStickyEvent(response);
  }

  private void showColors() {
    ColoringUtils.tintToolbar(this, mToolbar);
    ColoringUtils.tintTextNormal(mTitle);
    ColoringUtils.tintTextNeutral90(mSubtitle);
    ColoringUtils.tintRedButton(mButton);
    ColoringUtils.tintTextRedWhite(mLogout);
    ColoringUtils.ripple(mLogout);
  }

  /**
   * Builds the explicit intent that startActivity launches for a result.
   */
  public static Intent getIntent(AppCompatActivity activity) {
    return new Intent(activity, ProfileActivity.class);
  }

  public static void startActivity(AppCompatActivity activity, int requestCode) {
    activity.startActivityForResult(ProfileActivity.getIntent(activity),
        requestCode);
  }
}
