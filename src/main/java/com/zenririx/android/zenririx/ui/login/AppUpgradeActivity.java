/*
 * Runs an upgrade through UpgradeService behind a progress wheel, then closes the screen. The
 * upgrade starts on first creation and again whenever the network comes back. mIsLoading guards
 * both paths so only one request runs at a time. The result arrives as a sticky EventBus event on
 * the main thread while the activity is resumed. Success, with a notice dialog if subscriptions
 * failed to load, and failure both end in finishUpgrade; on failure the user is first logged out
 * and several launcher and dialog flags are reset.
 */
package com.zenririx.android.zenririx.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.services.UpgradeService;
import com.zenririx.android.zenririx.utils.NetworkingUtils;
import com.pnikosis.materialishprogress.ProgressWheel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppUpgradeActivity extends BaseActivity {
  @BindView(R.id.progress)
  ProgressWheel mProgressWheel;
  @BindView(R.id.importSubtitle)
  TextView mSubitle;
  /**
   * True from the moment a request is sent until its response event is handled; it blocks a second
   * request and the back-button exit.
   */
  private boolean mIsLoading;

  public static Intent getIntent(AppCompatActivity activity) {
    return new Intent(activity, AppUpgradeActivity.class);
  }

  public static void startActivity(AppCompatActivity activity, int requestCode) {
    activity.startActivityForResult(getIntent(activity), requestCode);
  }

  @Override
  public boolean shouldShownErrorView() {
    return true;
  }

  @Override
  public int getLayoutXml() {
    return R.layout.activity_app_upgrade;
  }

  @Override
  public void onCreateActivity(Bundle savedInstanceState) {
    ButterKnife.bind(this);

    // UI
    showColors();

    // Skipped on recreation so a rotation does not send a second request; a pending sticky
    // response still reaches the new instance when it registers in onResume.
    if (savedInstanceState == null) {
      loadData();
    }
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
    // Registering in onResume means a sticky UpgradeResponse posted while paused is delivered as
    // soon as the screen returns.
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Any exception from unregistering is swallowed, so pausing never fails on it.
    try {
      EventBus.getDefault().unregister(this);
    } catch (Exception ignored) {
    }
  }

  @Override
  public void onBackPressed() {
    // Back leaves the whole task only when offline and no request is running; in every other case
    // back does nothing, because super is not called.
    if (!NetworkingUtils.isConnected(this) && !mIsLoading) {
      finishAffinity();
    }
  }

  @Override
  public void onNetworkConnected(boolean isConnected) {
    super.onNetworkConnected(isConnected);

    // A reconnect retries the upgrade, but only if no request is already running.
    if (isConnected && !mIsLoading) {
      loadData();
    }
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onUpgrade(UpgradeService.UpgradeResponse response) {
    // Cleared first, so a later reconnect can start a fresh request.
    mIsLoading = false;

    if (response.isOk()) {
      // The upgrade itself succeeded, but the user must see a notice; both the OK button and
      // cancelling the dialog continue to finishUpgrade.
      if (response.isSubscriptionError) {
        // notice dialog
        new MaterialDialog.Builder(this)
            .title(R.string.upgrade_app_sub_load_error_title)
            .content(R.string.upgrade_app_sub_load_error_message)
            .positiveText(R.string._ok)
            .callback(new MaterialDialog.ButtonCallback() {
              @Override
              public void onPositive(MaterialDialog dialog) {
                continueAfterSuccessUpgrade();
                super.onPositive(dialog);
              }
            })
            .autoDismiss(true)
            .cancelable(true)
            .cancelListener(dialog -> continueAfterSuccessUpgrade())
            .show();
      } else {
        // ok - continue
        continueAfterSuccessUpgrade();
      }
    } else {
      // upgrade failed - log the user out
      BaseApplication.getInstance().getAppData().logout();
      BaseApplication.getInstance().getSharedPrefsData().setLoginLauncherWasOpened(false);
      BaseApplication.getInstance().getSharedPrefsData().setSubscriptionLauncherOpened(false);
      BaseApplication.getInstance().getSharedPrefsData().setNotificationDialogOpened(false);
      finishUpgrade();
    }

    // Removed so the same response is not delivered again on the next resume or to a recreated
    // instance.
    EventBus.getDefault().removeStickyEvent(response);
  }

  private void continueAfterSuccessUpgrade() {
    if (BaseApplication.getInstance().getSubscriptionsData().hasAppSubscription()) {
      finishUpgrade();
    } else {
      finishUpgrade();
    }
  }

  private void loadData() {
    // Example: onNetworkConnected(true) arriving while a request runs sees mIsLoading true and
    // sends nothing.
    if (NetworkingUtils.isConnected(this) && !mIsLoading) {
      mIsLoading = true;
      UpgradeService.upgrade(this);
    }
  }

  /**
   * finish() only schedules the close, so the preference write below still runs; with the flag
   * false this screen is not asked for again.
   */
  private void finishUpgrade() {
    finish();

    // SP
    BaseApplication.getInstance().getSharedPrefsData().setShouldShowUpgradeScreen(false);
  }

  /**
   * Called both on creation and on a night-mode switch, so the tints follow the current theme.
   */
  private void showColors() {
    ColoringUtils.tintTextNeutral90(mSubitle);
    ColoringUtils.tintProgress(mProgressWheel);
  }
}
