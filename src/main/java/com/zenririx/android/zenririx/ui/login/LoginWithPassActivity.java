/*
 * Lets the user sign in with email and password and returns RESULT_OK to the caller on success.
 * The email can be prefilled from the launching intent. Each edit to either field re-runs
 * evaluateButton, which enables and recolors the login button only when both fields hold text. A
 * tap, or Enter or Done on the password field, sends the credentials through LoginWithPassService
 * and shows a progress dialog. The answer comes back as a sticky EventBus event while resumed.
 * Wrong credentials open a choice dialog that offers password recovery in a web page; other errors
 * show a network error.
 */
package com.zenririx.android.zenririx.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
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
import com.zenririx.android.zenririx.services.auth.LoginWithPassService;
import com.zenririx.android.zenririx.ui.HtmlActivity;
import com.zenririx.android.zenririx.ui.audio.AudioPlayerService;
import com.zenririx.android.zenririx.ui.dialog.ChoiceBottomDialog;
import com.zenririx.android.zenririx.utils.KeyboardUtils;
import com.zenririx.android.zenririx.utils.TalkBackUtils;
import com.zenririx.android.zenririx.views.CustomEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginWithPassActivity extends BaseActivity {
  /**
   * Intent extra key for the email that prefills the form.
   */
  private static final String PARAM_EMAIL = "PARAM_EMAIL";
  /**
   * Request code for the recovery choice dialog, matched in onDialogResult.
   */
  private static final int DIALOG_PASS_RECOVERY = 1;

  @BindView(R.id.toolbar)
  Toolbar mToolbar;
  @BindView(R.id.login_title)
  TextView mTitle;
  @BindView(R.id.login_subtitle)
  TextView mSubitle;
  @BindView(R.id.login_button)
  TextView mLoginButton;
  @BindView(R.id.login_button_help)
  TextView mHelpButton;
  @BindView(R.id.login_email)
  CustomEditText mEmail;
  @BindView(R.id.login_pass)
  CustomEditText mPass;
  @BindView(R.id.image)
  ImageView mImage;

  public static Intent getIntent(Context context, String email) {
    Intent intent = new Intent(context, LoginWithPassActivity.class);
    intent.putExtra(PARAM_EMAIL, email);
    return intent;
  }

  public static void startActivity(AppCompatActivity activity, String initialEmail, int requestCode) {
    activity.startActivityForResult(getIntent(activity, initialEmail), requestCode);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The androidx splash screen must be installed before super.onCreate.
    SplashScreen.installSplashScreen(this);
    super.onCreate(savedInstanceState);
  }

  @Override
  public boolean shouldShownErrorView() {
    return false;
  }

  @Override
  public int getLayoutXml() {
    return R.layout.activity_login_with_pass;
  }

  @Override
  public void onCreateActivity(Bundle savedInstanceState) {
    ButterKnife.bind(this);

    // toolbar
    Integer customTalkbackTitle = null;
    // A custom toolbar title is passed only when accessibility is on; otherwise null is passed.
    if (TalkBackUtils.isAccessibilityEnabled(this)) {
      customTalkbackTitle = R.string.login_title;
    }
    setupToolbarWithBack(mToolbar, customTalkbackTitle);
    hideToolbarElevation(mToolbar);

    // prefilled email
    if (savedInstanceState == null) {
      // Only on a fresh start, so the extra does not overwrite the email after a recreation.
      mEmail.setText(getIntent().getStringExtra(PARAM_EMAIL));
    }

    // UI
    mPass.setAsPassword();
    mPass.show(getString(R.string.login_hint_pass));
    mEmail.setAsEmail();
    mEmail.show(getString(R.string.login_hint_email));
    mPass.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Login fires on an Enter key-down or the IME Done action, and only when the button is
        // enabled, meaning both fields are filled. Returning false leaves the event to default
        // handling.
        if (mLoginButton.isEnabled()
            && ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN)
            || actionId == EditorInfo.IME_ACTION_DONE)) {
          onLoginClick();
        }
        return false;
      }
    });
    showColors();
    mImage.setImageResource(R.drawable.shooty_login);
    mEmail.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        evaluateButton();
      }
    });
    mPass.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        evaluateButton();
      }
    });
    // Sets the initial state; for example, a prefilled email with an empty password leaves the
    // button disabled.
    evaluateButton();
    TalkBackUtils.setViewAsButton(mLoginButton, mLoginButton.getText().toString());
    TalkBackUtils.setViewAsButton(mHelpButton, mHelpButton.getText().toString());
  }

  @Override
  public void changeNightModeColors() {
    super.changeNightModeColors();

    // UI
    showColors();
  }

  @Override
  protected void onResume() {
    super.onResume();
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    try {
      EventBus.getDefault().unregister(this);
    } catch (Exception ignored) {
    }
  }

  @Override
  public void onDialogResult(int requestCode, int result) {
    super.onDialogResult(requestCode, result);

    // A positive answer to the recovery dialog opens the reset page; the important-notifications
    // dialog ends the screen as a success whatever the answer.
    if (requestCode == DIALOG_PASS_RECOVERY && result == ChoiceBottomDialog.BUTTON_POSITIVE) {
      HtmlActivity.startActivityForUrl(this, "https://account.example/users/users/request-password");
    } else if (requestCode == ChoiceBottomDialog.DIALOG_IMPORTANT_NOTIFICATIONS) {
      finishSuccessfully();
    }
  }

  @OnClick(R.id.login_button_help)
  void onHelpClick() {
    HtmlActivity.startActivityForUrl(this, "https://account.example/users/users/request-password");
  }

  @OnClick(R.id.login_button)
  void onLoginClick() {
    KeyboardUtils.hideKeyboard(this);
    mEditTextClicked = false;

    // go
    LoginWithPassService.login(this, mEmail.getText(), mPass.getText().toString());
    // Hidden again in onLoginFinished, whatever the outcome.
    showProgressDialog();
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onLoginFinished(LoginWithPassService.LoginResponse response) {
    hideProgressDialog();

    // Only a wrong email or password gets the recovery dialog; every other failure goes to
    // showNetworkError.
    if (response.isOk()) {
      finishSuccessfully();
    } else if (response.isWrongEmailOrPassError()) {
      getChoiceDialog().showDialog(DIALOG_PASS_RECOVERY, getString(R.string.login_error_title),
          getString(R.string.login_error_message, "Example Daily"),
          getString(R.string.login_reset_password), true);
    } else {
      response.showNetworkError(this);
    }
    // Removed so the same result is not handled again after the next onResume.
    EventBus.getDefault().removeStickyEvent(response);
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onAudioCallback(AudioPlayerService.AudioPlaybackCallback event) {
    removeLockAudioCallbackFromNonPlayerScreen(event);
  }

  // ----------------------------- PRIVATE ------------------------------------------------------

  private void finishSuccessfully() {
    // Only success sets RESULT_OK.
    setResult(RESULT_OK);
    finish();
  }

  private void evaluateButton() {
    // Any character counts, so a single space in each field enables the button.
    if (mEmail.getText().isEmpty() || mPass.getText().isEmpty()) {
      mLoginButton.setEnabled(false);
    } else {
      mLoginButton.setEnabled(true);
    }
    // The text color is refreshed after every change to the enabled state.
    updateButtonTextColor();
  }

  private void showColors() {
    ColoringUtils.tintToolbar(this, mToolbar);
    ColoringUtils.tintTextNormal(mTitle);
    ColoringUtils.tintTextNormal(mSubitle);
    ColoringUtils.tintRedButton(mLoginButton);
    ColoringUtils.tintTextRedWhite(mHelpButton);
    ColoringUtils.ripple(mHelpButton);
    // Run after tintRedButton so the text color matches whether the button is currently enabled.
    updateButtonTextColor();

    mEmail.showColors();
    mPass.showColors();
  }

  /**
   * Picks the enabled or disabled style from the button's current state.
   */
  private void updateButtonTextColor() {
    if (mLoginButton.isEnabled()) {
      ColoringUtils.tintTextRedButton(mLoginButton);
    } else {
      ColoringUtils.tintRedButtonDisabled(mLoginButton);
    }
  }
}
