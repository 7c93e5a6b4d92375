/*
 * Lets the user pick a reading text size on a seek bar with seven positions and previews it on
 * native title and author views and in a WebView page. Each move of the thumb saves the new size
 * to shared preferences at once. The size in force when the screen first opened is kept in
 * mOriginalFontSize and survives recreation through the saved-state bundle, so the reset link can
 * write it back. onCreateActivity applies colors, sets up the seek bar and loads the page once.
 * Later size and night-mode changes only adjust native views and call JavaScript functions in the
 * page that is already loaded.
 */
package com.zenririx.android.zenririx.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.splashscreen.SplashScreen;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.TimelineFontSize;
import com.zenririx.android.zenririx.ui.audio.AudioPlayerService;
import com.zenririx.android.zenririx.utils.FontLineHeightFixSpan;
import com.zenririx.android.zenririx.utils.FontUtils;
import com.zenririx.android.zenririx.utils.TalkBackUtils;
import com.zenririx.android.zenririx.utils.html.HtmlForWebNew;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FontSizeActivity extends BaseActivity {

  @BindView(R.id.toolbar) Toolbar mToolbar;

  @BindView(R.id.font_size_seekbar_snap_one) View mSeekbarSnapOne;

  @BindView(R.id.font_size_seekbar_snap_two) View mSeekbarSnapTwo;

  @BindView(R.id.font_size_seekbar_snap_three) View mSeekbarSnapThree;

  @BindView(R.id.font_size_reset) TextView mReset;

  @BindView(R.id.font_size_divider_one) View mDividerOne;

  @BindView(R.id.font_size_divider_two) View mDividerTwo;

  @BindView(R.id.font_size_bottom_bar_padding_holder)
  View mBottomBarPaddingHolder;

  @BindView(R.id.font_size_bottom_bar_seekbar)
  AppCompatSeekBar mSeekBar;

  @BindView(R.id.font_size_icon_left)
  ImageView mFontIconLeft;

  @BindView(R.id.font_size_icon_right)
  ImageView mFontIconRight;

  @BindView(R.id.font_size_title_big)
  TextView mTitleBig;

  @BindView(R.id.font_size_title_small)
  TextView mTitleSmall;

  @BindView(R.id.font_size_author_one)
  TextView mAuthorOne;

  @BindView(R.id.font_size_author_two)
  TextView mAuthorTwo;

  @BindView(R.id.web)
  WebView mWebView;

  @BindView(R.id.divider)
  View mDivider;

  /**
   * Holds the size captured when the screen was first created, not the current one; only
   * onResetClick writes it back to preferences.
   */
  private TimelineFontSize mOriginalFontSize;
  /**
   * Bundle key under which mOriginalFontSize is kept across activity recreation.
   */
  private static String BUNDLE_ORIGINAL_SIZE = "BUNDLE_ORIGINAL_SIZE";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The androidx splash screen has to be installed before super.onCreate runs.
    SplashScreen.installSplashScreen(this);
    super.onCreate(savedInstanceState);
  }

  @Override
  public int getLayoutXml() {
    return R.layout.activity_font_size;
  }

  @Override
  public void onCreateActivity(Bundle savedInstanceState) {
    ButterKnife.bind(this);

    // Preferences are read only on a fresh start. After recreation they may already hold a size
    // the user picked here, so the bundle copy is the only record of the original.
    if (savedInstanceState == null) {
      mOriginalFontSize =
          BaseApplication.getInstance().getSharedPrefsData().getFontSize();
    } else {
      mOriginalFontSize =
          (TimelineFontSize) savedInstanceState.getSerializable(
              BUNDLE_ORIGINAL_SIZE);
    }
    setupToolbarWithBack(mToolbar, R.string.settings_font_size_title);

    // Colors come first so the drawables exist before showSeekBar positions the thumb.
    // showItems(true) then loads the page.
    showColors();
    showSeekBar();
    showItems(true);

    // Announces the reset text as a button to accessibility services.
    TalkBackUtils.setViewAsButton(mReset, mReset.getText().toString());
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Stores the original size, not the current one, so reset still restores the opening value
    // after a rotation.
    outState.putSerializable(BUNDLE_ORIGINAL_SIZE, mOriginalFontSize);
  }

  @Override
  public boolean shouldShowSmallAudioPlayerInActivity() {
    return true;
  }

  @Override
  public void changeNightModeColors() {
    super.changeNightModeColors();
    // Toggles dark mode inside the page as well as re-tinting the native views.
    refreshColors();
  }

  /**
   * The sticky event is delivered on the main thread. It is then removed so the same playback
   * callback is not handed to later subscribers again.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onAudioCallback(AudioPlayerService.AudioPlaybackCallback callback) {
    handleAudioCallback(callback);
    EventBus.getDefault().removeStickyEvent(callback);
  }

  @OnClick(R.id.font_size_reset)
  void onResetClick() {
    // Writes the original size back to preferences, then moves the thumb to match.
    // showItems(false) resizes the native views without reloading the page, and refreshHtmlSize
    // pushes the size into the loaded page.
    BaseApplication
        .getInstance()
        .getSharedPrefsData()
        .saveFontSize(mOriginalFontSize);
    showSeekBar();
    showItems(false);
    refreshHtmlSize();
  }

  private void refreshColors() {
    // Turns the flag into the JavaScript literal true or false for the script call below.
    String isDarkMode =
        BaseApplication.getInstance().isDarkModeActive() ? "true" : "false";
    // Runs in the current page and depends on JavaScript having been enabled by showItems(true).
    mWebView.loadUrl(
        "javascript:min60_toggleDarkMode(" + isDarkMode + ");");
    showColors();
  }

  private void showColors() {
    ColoringUtils.tintToolbar(this, mToolbar);
    // The thumb, track and snap circles each get a night or day drawable depending on the current
    // dark-mode flag.
    mSeekBar.setThumb(getResources().getDrawable(
        BaseApplication.getInstance().isDarkModeActive()
        ? R.drawable.seekbar_thumb_night
        : R.drawable.seekbar_thumb));
    mSeekBar.setProgressDrawable(getResources().getDrawable(
        BaseApplication.getInstance().isDarkModeActive()
        ? R.drawable.seekbar_dark
        : R.drawable.seekbar));
    mSeekbarSnapOne.setBackgroundResource(
        BaseApplication.getInstance().isDarkModeActive()
        ? R.drawable.seekbar_circle_night
        : R.drawable.seekbar_circle);
    mSeekbarSnapTwo.setBackgroundResource(
        BaseApplication.getInstance().isDarkModeActive()
        ? R.drawable.seekbar_circle_night
        : R.drawable.seekbar_circle);
    // The condition is negated here, but the mapping is the same as for the other two snap
    // circles.
    mSeekbarSnapThree.setBackgroundResource(
        !BaseApplication.getInstance().isDarkModeActive()
        ? R.drawable.seekbar_circle
        : R.drawable.seekbar_circle_night);
    ColoringUtils.tintTextNormal(mTitleBig);
    ColoringUtils.tintTextNormal(mTitleSmall);
    ColoringUtils.tintTextNeutral90(mAuthorOne);
    ColoringUtils.tintTextNeutral90(mAuthorTwo);
    ColoringUtils.tintNeutral90Icon(mFontIconLeft);
    ColoringUtils.tintNeutral90Icon(mFontIconRight);
    ColoringUtils.tintTextRedWhite(mReset);
    ColoringUtils.ripple(mReset);
    ColoringUtils.tintDivider(mDividerOne);
    ColoringUtils.tintDivider(mDividerTwo);
    ColoringUtils.tintDivider(mDivider);

    // Matches the WebView background to the screen background, so the area around the page follows
    // the theme.
    mWebView.setBackgroundColor(
        BaseApplication.getInstance()
                       .getColoringUtils()
                       .getScreenBackgroundColor());

    // The titles are set after tinting and routed through FontLineHeightFixSpan rather than plain
    // setText.
    FontLineHeightFixSpan.setText(mTitleSmall,
        getString(R.string.settings_font_size_title_two));
    FontLineHeightFixSpan.setText(mTitleBig,
        getString(R.string.settings_font_size_title_one));
  }

  /**
   * Always resizes the native sample views from the size saved in preferences. Only when reload is
   * true does it also configure the WebView and load the preview HTML.
   */
  private void showItems(boolean reload) {
    FontUtils.setBigTitleSize(mTitleBig);
    FontUtils.setSmallTitleSize(mTitleSmall);
    FontUtils.setAuthorSize(mAuthorOne);
    FontUtils.setAuthorSize(mAuthorTwo);
    if (!reload) {
      return;
    }

    // JavaScript must be on for the javascript: calls in refreshColors and refreshHtmlSize. File
    // and content access let the page load resources through the file base URL.
    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.getSettings().setAllowFileAccess(true);
    mWebView.getSettings().setAllowContentAccess(true);
    // Fixes text zoom at 100 percent, so the preview size comes only from the page and the value
    // pushed by refreshHtmlSize.
    mWebView.getSettings()
            .setTextZoom(100);

    // Relative references in the generated HTML resolve against the app's private files directory.
    String baseUrl = "file://" + getFilesDir().getAbsolutePath() + "/";
    // The Realm instance is opened just to build the HTML and closed right away. The result is a
    // plain String, so nothing from Realm is used after close.
    Realm realm = Realm.getDefaultInstance();
    String html = HtmlForWebNew.buildHTMLForTextSizeSettings(this, realm);
    realm.close();
    mWebView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8",
        null);
  }

  private void showSeekBar() {
    // A maximum of 6 gives positions 0 to 6. The thumb starts at the position field of the saved
    // size. On later calls, the previous listener is still attached when setProgress runs, so a
    // change of position fires onProgressChanged once more.
    mSeekBar.setMax(6);
    mSeekBar.setProgress(BaseApplication.getInstance()
                                        .getSharedPrefsData()
                                        .getFontSize().position);

    mSeekBar.setOnSeekBarChangeListener(
        new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress,
              boolean fromUser) {
            // Runs for programmatic changes too, because fromUser is ignored. For example, moving
            // to position 4 saves getFontSizeForPosition(4) and updates both previews at once.
            TimelineFontSize fontSize =
                TimelineFontSize.getFontSizeForPosition(progress);
            BaseApplication.getInstance().getSharedPrefsData().saveFontSize(
                fontSize);
            showItems(false);
            refreshHtmlSize();
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {
          }

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
          }
        });
  }

  private void refreshHtmlSize() {
    // Reads the size back from preferences and appends px. If getHtmlSizeValue returned 18, the
    // script would be min60_setTextSize("18px").
    String textSize = BaseApplication.getInstance()
                                     .getSharedPrefsData()
                                     .getFontSize()
                                     .getHtmlSizeValue() + "px";
    mWebView.loadUrl("javascript:min60_setTextSize(\"" + textSize + "\");");
  }

  /**
   * Started for a result, so the caller receives requestCode when this screen finishes.
   */
  public static void startActivity(AppCompatActivity activity, int requestCode) {
    Intent startIntent = new Intent(activity, FontSizeActivity.class);
    activity.startActivityForResult(startIntent, requestCode);
  }
}
