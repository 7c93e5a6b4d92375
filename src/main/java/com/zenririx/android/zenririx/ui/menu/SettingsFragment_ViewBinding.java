/*
 * Connects a SettingsFragment to the views of its inflated layout using ButterKnife helpers. The
 * constructor looks up every required view under the given root, writes each one into a fragment
 * field, and attaches click listeners that forward to the fragment's handler methods. Each view
 * that gets a listener is also kept in one of this object's own view7f… fields. unbind() reverses
 * this: it nulls every fragment field, then detaches each stored listener, and it may be called
 * only once per binding. The constructor must run before the fragment reads any bound field.
 */
package com.zenririx.android.zenririx.ui.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

/**
 * Implements Unbinder so the owner can release every binding with one call; one instance serves
 * exactly one fragment and the single source view passed to its constructor.
 */
public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; it is non-null from construction until unbind(), and unbind() treats its
   * null value as the sign of a repeated call.
   */
  private SettingsFragment target;

  /**
   * Each view7f… field keeps one view that received a click listener, so unbind() can remove that
   * listener without going through the fragment. This matters because the fragment's fields are
   * cleared first, and the fragment has no field at all for two of these views.
   */
  private View view7f090374;

  private View view7f090378;

  private View view7f090394;

  private View view7f0903b9;

  private View view7f0903ac;

  private View view7f0903a8;

  private View view7f0903c8;

  private View view7f0903c2;

  private View view7f0903c0;

  private View view7f0903be;

  private View view7f0903c6;

  private View view7f0903c3;

  private View view7f0903b4;

  private View view7f09039b;

  private View view7f0903a2;

  private View view7f0903a0;

  private View view7f0903a1;

  private View view7f09038e;

  /**
   * This field and view7f090380 are the only references to the two agreement holders; no fragment
   * field points at them.
   */
  private View view7f09037c;

  private View view7f090380;

  /**
   * Binds everything in one pass over source, which must contain every id named below. Any lookup
   * that finds no view, or finds one of the wrong class, throws IllegalStateException. The
   * fragment is then left partly bound up to that point, no binding object is returned, and
   * listeners attached before the failure stay on their views.
   */
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    // Stored so unbind() can reach the fragment. The listeners below capture the final parameter
    // instead of this field, so nulling this field does not affect them.
    this.target = target;

    // Scratch reference reused for each clickable view: it carries the raw lookup result to the
    // fragment field, to the view7f… field and to setOnClickListener, in that order.
    View view;
    // findRequiredViewAsType does the lookup and the cast together. The quoted text names the
    // field, so a failure message points at the fragment member that could not be filled.
    target.mHolder = Utils.findRequiredViewAsType(source, R.id.settings_holder, "field 'mHolder'", LinearLayout.class);
    target.mScreenTitle = Utils.findRequiredViewAsType(source, R.id.screen_title, "field 'mScreenTitle'", TextView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
    // The description names both the field and the handler because this one view serves both; if
    // the view is missing, neither the field nor the click gets bound.
    view = Utils.findRequiredView(source, R.id.settings_account_holder, "field 'mAccountHolder' and method 'onAccountClick'");
    // Stored as a plain View with no cast, so any view class in the layout is accepted for this
    // holder.
    target.mAccountHolder = view;
    view7f090374 = view;
    // DebouncingOnClickListener calls doClick for an accepted click and ignores clicks that arrive
    // before it re-enables itself after that click, so a quick double tap reaches onAccountClick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view p0 is ignored; the handler takes no arguments and reads any state it
        // needs from the fragment itself.
        target.onAccountClick();
      }
    });
    target.mAccountTitle = Utils.findRequiredViewAsType(source, R.id.settings_account_title, "field 'mAccountTitle'", TextView.class);
    target.mAccountName = Utils.findRequiredViewAsType(source, R.id.settings_account_name, "field 'mAccountName'", TextView.class);
    target.mAccountIcon = Utils.findRequiredViewAsType(source, R.id.settings_account_icon, "field 'mAccountIcon'", ImageView.class);
    target.mAccountInfo = Utils.findRequiredViewAsType(source, R.id.settings_account_info, "field 'mAccountInfo'", TextView.class);
    // The view is looked up untyped first so the same reference can receive the listener, and is
    // then cast separately for the field. castView throws if the view is not a TextView, and in
    // that case no listener is attached.
    view = Utils.findRequiredView(source, R.id.settings_account_sub_button, "field 'mAccountSubButton' and method 'onSubscriptionButtonClick'");
    target.mAccountSubButton = Utils.castView(view, R.id.settings_account_sub_button, "field 'mAccountSubButton'", TextView.class);
    view7f090378 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubscriptionButtonClick();
      }
    });
    target.mCategoriesTitle = Utils.findRequiredViewAsType(source, R.id.settings_categories_title, "field 'mCategoriesTitle'", TextView.class);
    target.mMenuHolder = Utils.findRequiredViewAsType(source, R.id.settings_menu_holder, "field 'mMenuHolder'", LinearLayout.class);
    target.mCategoryShowAll = Utils.findRequiredViewAsType(source, R.id.settings_category_all, "field 'mCategoryShowAll'", TextView.class);
    // The click is attached to the holder LinearLayout, not to the mCategoryShowAll label bound
    // just before it.
    view = Utils.findRequiredView(source, R.id.settings_category_all_holder, "field 'mCategoryShowAllHolder' and method 'onShowAllCategoriesClick'");
    target.mCategoryShowAllHolder = Utils.castView(view, R.id.settings_category_all_holder, "field 'mCategoryShowAllHolder'", LinearLayout.class);
    view7f090394 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowAllCategoriesClick();
      }
    });
    // Bound as a plain View with no cast and no listener; the only requirement is that the id
    // exists in the layout.
    target.mMenuUnseenIndicator = Utils.findRequiredView(source, R.id.settings_category_all_unseen_indicator, "field 'mMenuUnseenIndicator'");
    target.mNotificationsTitle = Utils.findRequiredViewAsType(source, R.id.settings_notifications_title, "field 'mNotificationsTitle'", TextView.class);
    // The whole options holder takes the click, while the label and icon bound after it get fields
    // only.
    view = Utils.findRequiredView(source, R.id.settings_notifications_options_holder, "field 'mNotificationsOptionsHolder' and method 'onNotificationOptionsClick'");
    target.mNotificationsOptionsHolder = Utils.castView(view, R.id.settings_notifications_options_holder, "field 'mNotificationsOptionsHolder'", LinearLayout.class);
    view7f0903b9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNotificationOptionsClick();
      }
    });
    target.mNotificationsOptionsLabel = Utils.findRequiredViewAsType(source, R.id.settings_notifications_options, "field 'mNotificationsOptionsLabel'", TextView.class);
    target.mNotificationsOptionsIcon = Utils.findRequiredViewAsType(source, R.id.settings_notifications_options_icon, "field 'mNotificationsOptionsIcon'", ImageView.class);
    target.mLookTitle = Utils.findRequiredViewAsType(source, R.id.settings_look_title, "field 'mLookTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.settings_look_font_size_holder, "field 'mLookFontSizeHolder' and method 'onFontSizeClick'");
    target.mLookFontSizeHolder = Utils.castView(view, R.id.settings_look_font_size_holder, "field 'mLookFontSizeHolder'", LinearLayout.class);
    view7f0903ac = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFontSizeClick();
      }
    });
    target.mLookFontSize = Utils.findRequiredViewAsType(source, R.id.settings_look_font_size, "field 'mLookFontSize'", TextView.class);
    target.mLookFontSizeIcon = Utils.findRequiredViewAsType(source, R.id.settings_look_font_size_icon, "field 'mLookFontSizeIcon'", ImageView.class);
    // Follows the font-size pattern: the holder gets the listener, and the label and value
    // TextViews after it only get fields.
    view = Utils.findRequiredView(source, R.id.settings_look_dark_mode_holder, "field 'mDarkModeHolder' and method 'onDarkModeClick'");
    target.mDarkModeHolder = Utils.castView(view, R.id.settings_look_dark_mode_holder, "field 'mDarkModeHolder'", LinearLayout.class);
    view7f0903a8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDarkModeClick();
      }
    });
    target.mLookDarkModeLabel = Utils.findRequiredViewAsType(source, R.id.settings_look_dark_mode_label, "field 'mLookDarkModeLabel'", TextView.class);
    target.mLookDarkModeValue = Utils.findRequiredViewAsType(source, R.id.settings_look_dark_mode_value, "field 'mLookDarkModeValue'", TextView.class);
    target.mOtherTitle = Utils.findRequiredViewAsType(source, R.id.settings_other_title, "field 'mOtherTitle'", TextView.class);
    // The tip, share, rate and help rows are each bound the same way, as a LinearLayout holder
    // with a listener followed by its TextView label.
    view = Utils.findRequiredView(source, R.id.settings_other_tip_holder, "field 'mOtherTipHolder' and method 'onTipClick'");
    target.mOtherTipHolder = Utils.castView(view, R.id.settings_other_tip_holder, "field 'mOtherTipHolder'", LinearLayout.class);
    view7f0903c8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTipClick();
      }
    });
    target.mOtherTip = Utils.findRequiredViewAsType(source, R.id.settings_other_tip, "field 'mOtherTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.settings_other_share_holder, "field 'mOtherShareHolder' and method 'onShareHolder'");
    target.mOtherShareHolder = Utils.castView(view, R.id.settings_other_share_holder, "field 'mOtherShareHolder'", LinearLayout.class);
    view7f0903c2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareHolder();
      }
    });
    target.mOtherShare = Utils.findRequiredViewAsType(source, R.id.settings_other_share, "field 'mOtherShare'", TextView.class);
    view = Utils.findRequiredView(source, R.id.settings_other_rate_holder, "field 'mOtherRateHolder' and method 'onRateHolder'");
    target.mOtherRateHolder = Utils.castView(view, R.id.settings_other_rate_holder, "field 'mOtherRateHolder'", LinearLayout.class);
    view7f0903c0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRateHolder();
      }
    });
    target.mOtherRate = Utils.findRequiredViewAsType(source, R.id.settings_other_rate, "field 'mOtherRate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.settings_other_help_holder, "field 'mOtherHelpHolder' and method 'onHelpClick'");
    target.mOtherHelpHolder = Utils.castView(view, R.id.settings_other_help_holder, "field 'mOtherHelpHolder'", LinearLayout.class);
    view7f0903be = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHelpClick();
      }
    });
    target.mOtherHelp = Utils.findRequiredViewAsType(source, R.id.settings_other_help, "field 'mOtherHelp'", TextView.class);
    target.mOtherSubTitle = Utils.findRequiredViewAsType(source, R.id.settings_sub_title, "field 'mOtherSubTitle'", TextView.class);
    // Like mAccountHolder, this holder and mOtherShowSubsHolder are kept as plain View, so any
    // view class works here, whereas the other holders must be LinearLayout.
    view = Utils.findRequiredView(source, R.id.settings_other_sub_renew_holder, "field 'mOtherSubRenewHolder' and method 'onSubRenewClick'");
    target.mOtherSubRenewHolder = view;
    view7f0903c6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubRenewClick();
      }
    });
    target.mOtherSubRenew = Utils.findRequiredViewAsType(source, R.id.settings_other_sub_renew, "field 'mOtherSubRenew'", TextView.class);
    view = Utils.findRequiredView(source, R.id.settings_other_show_subs_holder, "field 'mOtherShowSubsHolder' and method 'onShowSubsClick'");
    target.mOtherShowSubsHolder = view;
    view7f0903c3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowSubsClick();
      }
    });
    target.mOtherShowSubsTitle = Utils.findRequiredViewAsType(source, R.id.settings_other_show_subs_title, "field 'mOtherShowSubsTitle'", TextView.class);
    target.mZenriRixTitle = Utils.findRequiredViewAsType(source, R.id.settings_dennik_header_title, "field 'mZenriRixTitle'", TextView.class);
    // The mpm and dennik rows each bind a clickable LinearLayout, then a label and two ImageViews.
    // The label and the ImageViews get fields only; the holder is the row's only click target in
    // this binding.
    view = Utils.findRequiredView(source, R.id.settings_mpm_holder, "field 'mMpmHolder' and method 'onMpmClick'");
    target.mMpmHolder = Utils.castView(view, R.id.settings_mpm_holder, "field 'mMpmHolder'", LinearLayout.class);
    view7f0903b4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMpmClick();
      }
    });
    target.mMpmLabel = Utils.findRequiredViewAsType(source, R.id.settings_mpm_label, "field 'mMpmLabel'", TextView.class);
    target.mMpmArrow = Utils.findRequiredViewAsType(source, R.id.settings_mpm_arrow_icon, "field 'mMpmArrow'", ImageView.class);
    target.mMpmIcon = Utils.findRequiredViewAsType(source, R.id.settings_mpm_icon, "field 'mMpmIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.settings_dennik_holder, "field 'mDennikHolder' and method 'onDennikClick'");
    target.mDennikHolder = Utils.castView(view, R.id.settings_dennik_holder, "field 'mDennikHolder'", LinearLayout.class);
    view7f09039b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDennikClick();
      }
    });
    target.mDennikLabel = Utils.findRequiredViewAsType(source, R.id.settings_dennik_label, "field 'mDennikLabel'", TextView.class);
    target.mDennikArrowIcon = Utils.findRequiredViewAsType(source, R.id.settings_dennik_arrow_icon, "field 'mDennikArrowIcon'", ImageView.class);
    target.mDennikIcon = Utils.findRequiredViewAsType(source, R.id.settings_dennik_icon, "field 'mDennikIcon'", ImageView.class);
    // The developer holder is required and is bound as a plain View, but it gets no listener; each
    // of the three developer entries below has its own.
    target.mDeveloperHolder = Utils.findRequiredView(source, R.id.settings_developer_holder, "field 'mDeveloperHolder'");
    target.mDeveloperTitle = Utils.findRequiredViewAsType(source, R.id.settings_developer_title, "field 'mDeveloperTitle'", TextView.class);
    // Here the clickable view is the TextView itself rather than a holder, so the cast target is
    // TextView and one object is both the field value and the listener host.
    view = Utils.findRequiredView(source, R.id.settings_developer_test_article, "field 'mDeveloperTestArticle' and method 'onDeveloperTestArticle'");
    target.mDeveloperTestArticle = Utils.castView(view, R.id.settings_developer_test_article, "field 'mDeveloperTestArticle'", TextView.class);
    view7f0903a2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeveloperTestArticle();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_developer_refresh_setup, "field 'mDeveloperRefreshSetup' and method 'onDeveloperRefreshSetup'");
    target.mDeveloperRefreshSetup = Utils.castView(view, R.id.settings_developer_refresh_setup, "field 'mDeveloperRefreshSetup'", TextView.class);
    view7f0903a0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeveloperRefreshSetup();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_developer_reset_intro, "field 'mDeveloperResetIntro' and method 'onDeveloperResetIntro'");
    target.mDeveloperResetIntro = Utils.castView(view, R.id.settings_developer_reset_intro, "field 'mDeveloperResetIntro'", TextView.class);
    view7f0903a1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeveloperResetIntro();
      }
    });
    target.mSettingsInfo = Utils.findRequiredViewAsType(source, R.id.settings_info, "field 'mSettingsInfo'", TextView.class);
    target.mSettingsCopyright = Utils.findRequiredViewAsType(source, R.id.settings_copyright, "field 'mSettingsCopyright'", TextView.class);
    target.mSettingsAudioTitle = Utils.findRequiredViewAsType(source, R.id.settings_audio_title, "field 'mSettingsAudioTitle'", TextView.class);
    // The audio click holders receive no listener here, so nothing in this binding reacts to taps
    // on them or on the switches next to them.
    target.mSettingsAudioAutoDeleteClickHolder = Utils.findRequiredView(source, R.id.settings_audio_auto_delete_holder, "field 'mSettingsAudioAutoDeleteClickHolder'");
    target.mSettingsAudioAutoDeleteLabel = Utils.findRequiredViewAsType(source, R.id.settings_audio_auto_delete_label, "field 'mSettingsAudioAutoDeleteLabel'", TextView.class);
    target.mSettingsAudioAutoDeleteSublabel = Utils.findRequiredViewAsType(source, R.id.settings_audio_auto_delete_sublabel, "field 'mSettingsAudioAutoDeleteSublabel'", TextView.class);
    // The lookup succeeds only if the layout holds a SwitchCompat or a subclass of it at this id;
    // any other class makes construction throw.
    target.mSettingsAudioAutoDeleteSwitch = Utils.findRequiredViewAsType(source, R.id.settings_audio_auto_delete_switch, "field 'mSettingsAudioAutoDeleteSwitch'", SwitchCompat.class);
    target.mSettingsAudioCellularClickHolder = Utils.findRequiredView(source, R.id.settings_audio_celular_holder, "field 'mSettingsAudioCellularClickHolder'");
    target.mSettingsAudioCellularLabel = Utils.findRequiredViewAsType(source, R.id.settings_audio_celular_label, "field 'mSettingsAudioCellularLabel'", TextView.class);
    target.mSettingsAudioCellularSwitch = Utils.findRequiredViewAsType(source, R.id.settings_audio_celular_switch, "field 'mSettingsAudioCellularSwitch'", SwitchCompat.class);
    // The delete-all holder is the only audio row that this binding gives a click listener.
    view = Utils.findRequiredView(source, R.id.settings_audio_delete_all_holder, "field 'mSettingsAudioDeleteAllHolder' and method 'onAudioDeleteAllClick'");
    target.mSettingsAudioDeleteAllHolder = Utils.castView(view, R.id.settings_audio_delete_all_holder, "field 'mSettingsAudioDeleteAllHolder'", LinearLayout.class);
    view7f09038e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAudioDeleteAllClick();
      }
    });
    target.mSettingsAudioDeleteAllLabel = Utils.findRequiredViewAsType(source, R.id.settings_audio_delete_all_label, "field 'mSettingsAudioDeleteAllLabel'", TextView.class);
    target.mSettingsAudioDeleteAllSublabel = Utils.findRequiredViewAsType(source, R.id.settings_audio_delete_all_sublabel, "field 'mSettingsAudioDeleteAllSublabel'", TextView.class);
    target.mSettingsAudioAutoPlayClickHolder = Utils.findRequiredView(source, R.id.settings_audio_auto_play_holder, "field 'mSettingsAudioAutoPlayClickHolder'");
    target.mSettingsAudioAutoPlayLabel = Utils.findRequiredViewAsType(source, R.id.settings_audio_auto_play_label, "field 'mSettingsAudioAutoPlayLabel'", TextView.class);
    target.mSettingsAudioAutoPlaySubLabel = Utils.findRequiredViewAsType(source, R.id.settings_audio_auto_play_sublabel, "field 'mSettingsAudioAutoPlaySubLabel'", TextView.class);
    target.mSettingsAudioAutoPlaySwitch = Utils.findRequiredViewAsType(source, R.id.settings_audio_auto_play_switch, "field 'mSettingsAudioAutoPlaySwitch'", SwitchCompat.class);
    target.mSettingsAgreementsTitle = Utils.findRequiredViewAsType(source, R.id.settings_agreements_header_title, "field 'mSettingsAgreementsTitle'", TextView.class);
    target.mSettingsGeneralLabel = Utils.findRequiredViewAsType(source, R.id.settings_agreements_general, "field 'mSettingsGeneralLabel'", TextView.class);
    target.mSettingsGeneralIcon = Utils.findRequiredViewAsType(source, R.id.settings_agreements_general_icon, "field 'mSettingsGeneralIcon'", ImageView.class);
    target.mSettingsPersonalLabel = Utils.findRequiredViewAsType(source, R.id.settings_agreements_personal, "field 'mSettingsPersonalLabel'", TextView.class);
    target.mSettingsPersonalIcon = Utils.findRequiredViewAsType(source, R.id.settings_agreements_personal_icon, "field 'mSettingsPersonalIcon'", ImageView.class);
    // All 29 dividers are required even though they only receive plain View fields; if any divider
    // id is missing from the layout, construction throws.
    target.mDivider1 = Utils.findRequiredView(source, R.id.divider1, "field 'mDivider1'");
    target.mDivider2 = Utils.findRequiredView(source, R.id.divider2, "field 'mDivider2'");
    target.mDivider3 = Utils.findRequiredView(source, R.id.divider3, "field 'mDivider3'");
    target.mDivider4 = Utils.findRequiredView(source, R.id.divider4, "field 'mDivider4'");
    target.mDivider5 = Utils.findRequiredView(source, R.id.divider5, "field 'mDivider5'");
    target.mDivider6 = Utils.findRequiredView(source, R.id.divider6, "field 'mDivider6'");
    target.mDivider7 = Utils.findRequiredView(source, R.id.divider7, "field 'mDivider7'");
    target.mDivider8 = Utils.findRequiredView(source, R.id.divider8, "field 'mDivider8'");
    target.mDivider9 = Utils.findRequiredView(source, R.id.divider9, "field 'mDivider9'");
    target.mDivider10 = Utils.findRequiredView(source, R.id.divider10, "field 'mDivider10'");
    target.mDivider11 = Utils.findRequiredView(source, R.id.divider11, "field 'mDivider11'");
    target.mDivider12 = Utils.findRequiredView(source, R.id.divider12, "field 'mDivider12'");
    target.mDivider13 = Utils.findRequiredView(source, R.id.divider13, "field 'mDivider13'");
    target.mDivider14 = Utils.findRequiredView(source, R.id.divider14, "field 'mDivider14'");
    target.mDivider15 = Utils.findRequiredView(source, R.id.divider15, "field 'mDivider15'");
    target.mDivider16 = Utils.findRequiredView(source, R.id.divider16, "field 'mDivider16'");
    target.mDivider17 = Utils.findRequiredView(source, R.id.divider17, "field 'mDivider17'");
    target.mDivider18 = Utils.findRequiredView(source, R.id.divider18, "field 'mDivider18'");
    target.mDivider19 = Utils.findRequiredView(source, R.id.divider19, "field 'mDivider19'");
    target.mDivider20 = Utils.findRequiredView(source, R.id.divider20, "field 'mDivider20'");
    target.mDivider21 = Utils.findRequiredView(source, R.id.divider21, "field 'mDivider21'");
    target.mDivider22 = Utils.findRequiredView(source, R.id.divider22, "field 'mDivider22'");
    target.mDivider23 = Utils.findRequiredView(source, R.id.divider23, "field 'mDivider23'");
    target.mDivider24 = Utils.findRequiredView(source, R.id.divider24, "field 'mDivider24'");
    target.mDivider25 = Utils.findRequiredView(source, R.id.divider25, "field 'mDivider25'");
    target.mDivider26 = Utils.findRequiredView(source, R.id.divider26, "field 'mDivider26'");
    target.mDivider27 = Utils.findRequiredView(source, R.id.divider27, "field 'mDivider27'");
    target.mDivider28 = Utils.findRequiredView(source, R.id.divider28, "field 'mDivider28'");
    target.mDivider29 = Utils.findRequiredView(source, R.id.divider29, "field 'mDivider29'");
    // These two agreement holders are clickable but have no fragment field. For that reason the
    // description names only the method, and the view reference is kept only in view7f09037c and
    // view7f090380.
    view = Utils.findRequiredView(source, R.id.settings_agreements_general_holder, "method 'onGeneralAgreementsClick'");
    view7f09037c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGeneralAgreementsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_agreements_personal_holder, "method 'onPersonalAgreementsClick'");
    view7f090380 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPersonalAgreementsClick();
      }
    });
  }

  /**
   * Releases the fragment's view references and the attached listeners. A second call throws,
   * because target is already null by then.
   */
  @Override
  public void unbind() {
    // The fragment is read into a local first, so its fields can still be cleared after
    // this.target is set to null.
    SettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first: from this point the binding counts as used, and the check above rejects any
    // later call.
    this.target = null;

    // Every field the constructor filled is set back to null. Fragment code that reads these views
    // after unbind() therefore gets null rather than a view from the released hierarchy.
    target.mHolder = null;
    target.mScreenTitle = null;
    target.mScrollView = null;
    target.mAccountHolder = null;
    target.mAccountTitle = null;
    target.mAccountName = null;
    target.mAccountIcon = null;
    target.mAccountInfo = null;
    target.mAccountSubButton = null;
    target.mCategoriesTitle = null;
    target.mMenuHolder = null;
    target.mCategoryShowAll = null;
    target.mCategoryShowAllHolder = null;
    target.mMenuUnseenIndicator = null;
    target.mNotificationsTitle = null;
    target.mNotificationsOptionsHolder = null;
    target.mNotificationsOptionsLabel = null;
    target.mNotificationsOptionsIcon = null;
    target.mLookTitle = null;
    target.mLookFontSizeHolder = null;
    target.mLookFontSize = null;
    target.mLookFontSizeIcon = null;
    target.mDarkModeHolder = null;
    target.mLookDarkModeLabel = null;
    target.mLookDarkModeValue = null;
    target.mOtherTitle = null;
    target.mOtherTipHolder = null;
    target.mOtherTip = null;
    target.mOtherShareHolder = null;
    target.mOtherShare = null;
    target.mOtherRateHolder = null;
    target.mOtherRate = null;
    target.mOtherHelpHolder = null;
    target.mOtherHelp = null;
    target.mOtherSubTitle = null;
    target.mOtherSubRenewHolder = null;
    target.mOtherSubRenew = null;
    target.mOtherShowSubsHolder = null;
    target.mOtherShowSubsTitle = null;
    target.mZenriRixTitle = null;
    target.mMpmHolder = null;
    target.mMpmLabel = null;
    target.mMpmArrow = null;
    target.mMpmIcon = null;
    target.mDennikHolder = null;
    target.mDennikLabel = null;
    target.mDennikArrowIcon = null;
    target.mDennikIcon = null;
    // mDeveloperHolder is nulled like the others even though no listener was ever attached to it.
    target.mDeveloperHolder = null;
    target.mDeveloperTitle = null;
    target.mDeveloperTestArticle = null;
    target.mDeveloperRefreshSetup = null;
    target.mDeveloperResetIntro = null;
    target.mSettingsInfo = null;
    target.mSettingsCopyright = null;
    target.mSettingsAudioTitle = null;
    target.mSettingsAudioAutoDeleteClickHolder = null;
    target.mSettingsAudioAutoDeleteLabel = null;
    target.mSettingsAudioAutoDeleteSublabel = null;
    target.mSettingsAudioAutoDeleteSwitch = null;
    target.mSettingsAudioCellularClickHolder = null;
    target.mSettingsAudioCellularLabel = null;
    target.mSettingsAudioCellularSwitch = null;
    target.mSettingsAudioDeleteAllHolder = null;
    target.mSettingsAudioDeleteAllLabel = null;
    target.mSettingsAudioDeleteAllSublabel = null;
    target.mSettingsAudioAutoPlayClickHolder = null;
    target.mSettingsAudioAutoPlayLabel = null;
    target.mSettingsAudioAutoPlaySubLabel = null;
    target.mSettingsAudioAutoPlaySwitch = null;
    target.mSettingsAgreementsTitle = null;
    target.mSettingsGeneralLabel = null;
    target.mSettingsGeneralIcon = null;
    target.mSettingsPersonalLabel = null;
    target.mSettingsPersonalIcon = null;
    target.mDivider1 = null;
    target.mDivider2 = null;
    target.mDivider3 = null;
    target.mDivider4 = null;
    target.mDivider5 = null;
    target.mDivider6 = null;
    target.mDivider7 = null;
    target.mDivider8 = null;
    target.mDivider9 = null;
    target.mDivider10 = null;
    target.mDivider11 = null;
    target.mDivider12 = null;
    target.mDivider13 = null;
    target.mDivider14 = null;
    target.mDivider15 = null;
    target.mDivider16 = null;
    target.mDivider17 = null;
    target.mDivider18 = null;
    target.mDivider19 = null;
    target.mDivider20 = null;
    target.mDivider21 = null;
    target.mDivider22 = null;
    target.mDivider23 = null;
    target.mDivider24 = null;
    target.mDivider25 = null;
    target.mDivider26 = null;
    target.mDivider27 = null;
    target.mDivider28 = null;
    target.mDivider29 = null;

    // Listeners are removed through this object's own fields, because the fragment fields are
    // already null and the agreement holders never had one. Detaching a listener also drops the
    // reference that each anonymous listener holds to the fragment through its captured target.
    view7f090374.setOnClickListener(null);
    view7f090374 = null;
    view7f090378.setOnClickListener(null);
    view7f090378 = null;
    view7f090394.setOnClickListener(null);
    view7f090394 = null;
    view7f0903b9.setOnClickListener(null);
    view7f0903b9 = null;
    view7f0903ac.setOnClickListener(null);
    view7f0903ac = null;
    view7f0903a8.setOnClickListener(null);
    view7f0903a8 = null;
    view7f0903c8.setOnClickListener(null);
    view7f0903c8 = null;
    view7f0903c2.setOnClickListener(null);
    view7f0903c2 = null;
    view7f0903c0.setOnClickListener(null);
    view7f0903c0 = null;
    view7f0903be.setOnClickListener(null);
    view7f0903be = null;
    view7f0903c6.setOnClickListener(null);
    view7f0903c6 = null;
    view7f0903c3.setOnClickListener(null);
    view7f0903c3 = null;
    view7f0903b4.setOnClickListener(null);
    view7f0903b4 = null;
    view7f09039b.setOnClickListener(null);
    view7f09039b = null;
    view7f0903a2.setOnClickListener(null);
    view7f0903a2 = null;
    view7f0903a0.setOnClickListener(null);
    view7f0903a0 = null;
    view7f0903a1.setOnClickListener(null);
    view7f0903a1 = null;
    view7f09038e.setOnClickListener(null);
    view7f09038e = null;
    // After a completed constructor every view7f… field is non-null, because findRequiredView
    // throws rather than returning null, so none of these calls can hit a null reference.
    view7f09037c.setOnClickListener(null);
    view7f09037c = null;
    // Nulling each field right after detaching its listener means this binding holds no views once
    // unbind() returns.
    view7f090380.setOnClickListener(null);
    view7f090380 = null;
  }
}
