/*
 * Resolves theme-dependent colors, drawable ids and styles, and applies them to views, windows,
 * toolbars, dialogs and widgets. Most getters read BaseApplication's dark-mode flag on each call
 * and pick either the _dark resource or the light one. The static helpers do not take an instance.
 * They fetch the application-wide ColoringUtils from BaseApplication and use its getters, so a
 * mode switch shows up the next time a helper is called. Views tinted earlier keep their old
 * colors until they are tinted again.
 */
package com.zenririx.android.zenririx.data;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.utils.ArticleDividerItemDecoration;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * The suppression covers the single-argument Resources.getColor calls used throughout, which
 * resolve colors without a theme.
 */
@SuppressWarnings("deprecation")
public class ColoringUtils {

    /**
     * The instance getters resolve colors through this context's resources, while the static
     * helpers reach them through the application's shared instance.
     */
    private Context context;

    public ColoringUtils(Context context) {
        this.context = context;
    }

    private Resources getResources() {
        return context.getResources();
    }

    public void setTheme(AppCompatActivity activity) {
        // The theme applies only to views inflated after this call, so it has to run before the
        // activity's content view is set.
        activity.setTheme(isDarkModeActive() ? R.style.AppThemeDark : R.style.AppTheme);
    }

    public static void setupStatusBarAndNavigationBarColors(AppCompatActivity activity) {
        Window window = activity.getWindow();
        // Without this flag the window does not draw the bar backgrounds, and the
        // setStatusBarColor and setNavigationBarColor calls below have no visible effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        boolean darkModeActive = BaseApplication.getInstance().isDarkModeActive();

        if (darkModeActive) {
            // In dark mode only the light status bar and light navigation bar bits are cleared,
            // and other visibility flags are kept.
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR));
            // Both bars get bckg_dark here, and the light branch gives both bars bckg, so the bars
            // always match the screen background from getScreenBackgroundColor.
            window.setStatusBarColor(activity.getResources().getColor(R.color.bckg_dark));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bckg_dark));
        } else {
            // In light mode the visibility value is replaced instead of combined, so any other
            // flags already set on the decor view are cleared and only the two light bits remain.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

            int color = activity.getResources().getColor(R.color.bckg);
            window.setStatusBarColor(color);
            window.setNavigationBarColor(color);
        }
    }

    /**
     * The flag is read again on each call and never cached, which lets one long-lived instance
     * follow mode changes.
     */
    private boolean isDarkModeActive() {
        return BaseApplication.getInstance().isDarkModeActive();
    }

    /**
     * Like most color getters below, this returns a resolved ARGB int rather than a resource id,
     * choosing the _dark resource whenever dark mode is active.
     */
    public int getNeutral90Color() {
        return getResources().getColor(isDarkModeActive() ? R.color.neutral_90_dark : R.color.neutral_90);
    }

    public int getNeutral80Color() {
        return getResources().getColor(isDarkModeActive() ? R.color.neutral_80_dark : R.color.neutral_80);
    }

    public int getNeutral60Color() {
        return getResources().getColor(isDarkModeActive() ? R.color.neutral_60_dark : R.color.neutral_60);
    }

    public int getTextReadColor() {
        return getResources().getColor(isDarkModeActive() ? R.color.title_read_dark : R.color.title_read);
    }

    public int getNormalColor() {
        return getResources().getColor(isDarkModeActive() ? R.color.normal_dark : R.color.normal);
    }

    public int getOnboardingSelectedStepNumberColor() {
        return getResources().getColor(isDarkModeActive() ? R.color.onboarding_selected_step_number_text_dark : R.color.onboarding_selected_step_number_text);
    }

    public int getHighlightedTextColor() {
        return getResources().getColor(isDarkModeActive() ? R.color.text_highlight_dark : R.color.text_highlight);
    }

    /**
     * Resolves to red in light mode and red_dark in dark mode. The helpers below use it for dialog
     * buttons, checked switch thumbs, checked dialog choices and the main progress bar.
     */
    public int getRedWhiteColor() {
        return getResources().getColor(isDarkModeActive() ? R.color.red_dark : R.color.red);
    }

    /**
     * Always white, whatever the mode; getDennikColor likewise always returns dennik_color.
     */
    public int getWhiteColor() {
        return getResources().getColor(R.color.white);
    }

    public int getBlackColor() {
        return getResources().getColor(isDarkModeActive() ? R.color.black_dark : R.color.black);
    }

    public int getScreenBackgroundColor() {
        return getResources().getColor(isDarkModeActive() ? R.color.bckg_dark : R.color.bckg);
    }

    public int getIconDefaultColor() {
        return getResources().getColor(isDarkModeActive() ? R.color.icon_default_dark : R.color.icon_default);
    }

    public int getGrayTextColor() {
        return getResources().getColor(isDarkModeActive() ? R.color.gray_text_dark : R.color.gray_text);
    }

    public int getDennikColor() {
        return getResources().getColor(R.color.dennik_color);
    }

    /**
     * Returns a drawable resource id, not a color, meant for View.setBackgroundResource as used by
     * the ripple helpers below.
     */
    public int getRippleResource() {
        return isDarkModeActive() ? R.drawable.ripple_dark : R.drawable.ripple;
    }

    public int getRippleCircleResource() {
        return isDarkModeActive() ? R.drawable.ripple_circle_dark : R.drawable.ripple_circle;
    }

    public int getRippleCircleTopResource() {
        return isDarkModeActive() ? R.drawable.ripple_circle_top_dark : R.drawable.ripple_circle_top;
    }

    public int getRippleCircleBottomResource() {
        return isDarkModeActive() ? R.drawable.ripple_circle_bottom_dark : R.drawable.ripple_circle_bottom;
    }

    public int getDividerColor() {
        return getResources().getColor(isDarkModeActive() ? R.color.divider_dark : R.color.divider);
    }

    /**
     * The placeholder getters return drawable ids, so callers load them as drawables rather than
     * apply them as colors.
     */
    public int getCircleImagePlaceholder() {
        return isDarkModeActive() ? R.drawable.image_placeholder_circle_dark : R.drawable.image_placeholder_circle;
    }

    public int getImagePlaceholder() {
        return isDarkModeActive() ? R.drawable.image_placeholder_dark : R.drawable.image_placeholder;
    }

    public int getImagePlaceholderColor() {
        return isDarkModeActive() ? R.color.image_placeholder_dark : R.drawable.image_placeholder;
    }

    /**
     * Used by tintDialog as the dialog background color.
     */
    public int geActionBackgroundColor() {
        return getResources().getColor(isDarkModeActive() ? R.color.gray_bckg_dark : R.color.gray_bckg);
    }

    public int getHighlightBackgroundColor() {
        return getResources().getColor(isDarkModeActive() ? R.color.highlight_bckg_dark : R.color.highlight_bckg);
    }

    /**
     * Each static helper asks BaseApplication for its shared ColoringUtils, so colors come from
     * that instance's context and not from the view's own context.
     */
    public static void ripple(View view) {
        view.setBackgroundResource(BaseApplication.getInstance().getColoringUtils().getRippleResource());
    }

    public static void rippleCircle(View view) {
        view.setBackgroundResource(BaseApplication.getInstance().getColoringUtils().getRippleCircleResource());
    }

    public static void rippleCircleTop(View view) {
        view.setBackgroundResource(BaseApplication.getInstance().getColoringUtils().getRippleCircleTopResource());
    }

    public static void rippleCircleBottom(View view) {
        view.setBackgroundResource(BaseApplication.getInstance().getColoringUtils().getRippleCircleBottomResource());

    }

    public static void tintScreenBackground(View view) {
        view.setBackgroundColor(BaseApplication.getInstance().getColoringUtils().getScreenBackgroundColor());
    }

    public static void tintHighlightedScreenBackground(View view) {
        view.setBackgroundColor(BaseApplication.getInstance().getColoringUtils().getHighlightBackgroundColor());
    }

    public static void tintToolbar(Context context, Toolbar toolbar) {
        // The toolbar must already have a navigation icon: getNavigationIcon returns null
        // otherwise, and this call throws.
        toolbar.getNavigationIcon().setColorFilter(
                BaseApplication.getInstance().getColoringUtils().getNeutral90Color(), PorterDuff.Mode.SRC_IN);

        toolbar.setBackgroundColor(BaseApplication.getInstance().getColoringUtils().getScreenBackgroundColor());
        toolbar.setTitleTextAppearance(context, BaseApplication.getInstance().isDarkModeActive() ?
                R.style.MyTheme_ActionBar_Title_Dark :
                R.style.MyTheme_ActionBar_Title);
        // This changes the theme of the toolbar's own context, not the theme of the context
        // argument used for the title and subtitle appearances.
        toolbar.getContext().setTheme(BaseApplication.getInstance().isDarkModeActive() ?
                R.style.ToolbarThemeDark : R.style.ToolbarTheme);
        toolbar.setSubtitleTextAppearance(context, BaseApplication.getInstance().isDarkModeActive() ?
                R.style.MyTheme_ActionBar_Subtitle_Dark :
                R.style.MyTheme_ActionBar_Subtitle);
    }

    public static void tintToolbarCircleIcon(ImageView toolbarItem) {
        // Sets the circle border selector for the current mode, then tints the icon with the
        // neutral 90 color through tintNeutral90Icon.
        toolbarItem.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.icon_circle_border_toolbar_dark_selector : R.drawable.icon_circle_border_toolbar_selector);
        tintNeutral90Icon(toolbarItem);
    }

    /**
     * The same selector and icon_toolbar_transparent tint apply in both modes, so this icon looks
     * the same in light and dark.
     */
    public static void tintToolbarTransparentCircleIcon(ImageView icon) {
        icon.setBackgroundResource(R.drawable.icon_circle_border_toolbar_transparent_selector);
        icon.setColorFilter(icon.getResources().getColor(R.color.icon_toolbar_transparent), PorterDuff.Mode.SRC_IN);
    }

    public static void tintNeutral90Icon(ImageView icon) {
        icon.setColorFilter(BaseApplication.getInstance().getColoringUtils().getNeutral90Color(), PorterDuff.Mode.SRC_IN);
    }

    public static void tintNeutral80Icon(ImageView icon) {
        icon.setColorFilter(BaseApplication.getInstance().getColoringUtils().getNeutral80Color(), PorterDuff.Mode.SRC_IN);
    }

    public static void tintNeutral60Icon(ImageView icon) {
        icon.setColorFilter(BaseApplication.getInstance().getColoringUtils().getNeutral60Color(), PorterDuff.Mode.SRC_IN);
    }

    public static void tintNormal10Icon(ImageView icon) {
        icon.setColorFilter(BaseApplication.getInstance().getColoringUtils().getNeutral80Color(), PorterDuff.Mode.SRC_IN);
    }

    public static void tintWhiteIcon(ImageView icon) {
        icon.setColorFilter(BaseApplication.getInstance().getColoringUtils().getWhiteColor(), PorterDuff.Mode.SRC_IN);
    }

    public static void tintRedWhiteIcon(ImageView icon) {
        icon.setColorFilter(BaseApplication.getInstance().getColoringUtils().getRedWhiteColor(), PorterDuff.Mode.SRC_IN);
    }

    /**
     * The icon is white in both modes because getWhiteColor ignores the mode.
     */
    public static void tintRedButtonIcon(ImageView icon) {
        icon.setColorFilter(BaseApplication.getInstance().getColoringUtils().getWhiteColor(), PorterDuff.Mode.SRC_IN);
    }

    public static void tintDefaultIcon(ImageView mainIcon) {
        mainIcon.setColorFilter(BaseApplication.getInstance().getColoringUtils().getIconDefaultColor(), PorterDuff.Mode.SRC_IN);
    }

    public static void tintBlackIcon(ImageView toolbarItem) {
        toolbarItem.setColorFilter(BaseApplication.getInstance().getColoringUtils().getBlackColor(), PorterDuff.Mode.SRC_IN);
    }

    public static void tintDennikColorIcon(ImageView toolbarItem) {
        toolbarItem.setColorFilter(BaseApplication.getInstance().getColoringUtils().getDennikColor(), PorterDuff.Mode.SRC_IN);
    }

    public static void tintTextNormal(TextView text) {
        text.setTextColor(BaseApplication.getInstance().getColoringUtils().getNormalColor());
    }

    public static void tintTextHighlighted(TextView text) {
        text.setTextColor(BaseApplication.getInstance().getColoringUtils().getHighlightedTextColor());
    }

    public static void tintTextNeutral90(TextView text) {
        text.setTextColor(BaseApplication.getInstance().getColoringUtils().getNeutral90Color());
    }

    public static void tintTextNeutral80(TextView text) {
        text.setTextColor(BaseApplication.getInstance().getColoringUtils().getNeutral80Color());
    }

    public static void tintTextNeutral60(TextView text) {
        text.setTextColor(BaseApplication.getInstance().getColoringUtils().getNeutral60Color());
    }

    public static void tintTextRedWhite(TextView text) {
        text.setTextColor(BaseApplication.getInstance().getColoringUtils().getRedWhiteColor());
    }

    public static void tintTextRedButton(TextView text) {
        // Uses the fixed neutral_10 color in both modes; tintRedButton pairs it with the red
        // selector background.
        text.setTextColor(text.getResources().getColor(R.color.neutral_10));
    }

    public static void tintTextWhite(TextView text) {
        text.setTextColor(BaseApplication.getInstance().getColoringUtils().getWhiteColor());
    }

    public static void tintTextRead(TextView text) {
        text.setTextColor(BaseApplication.getInstance().getColoringUtils().getTextReadColor());
    }

    public static void tintRedButton(TextView successButton) {
        tintTextRedButton(successButton);
        tintRedButtonBckg(successButton);
    }

    /**
     * The disabled state keeps the same red selector background, and only the text switches to the
     * color_white_50_opacity resource.
     */
    public static void tintRedButtonDisabled(TextView successButton) {
        successButton.setTextColor(successButton.getResources().getColor(R.color.color_white_50_opacity));
        tintRedButtonBckg(successButton);
    }

    public static void tintRedButtonBckg(View successButton) {
        successButton.setBackgroundResource(R.drawable.bckg_button_red_selector);
    }

    public static void tintGreenButtonBckg(View imageIconBackgroundPointer) {
        imageIconBackgroundPointer.setBackgroundResource(R.drawable.bckg_button_green_selector);
    }

    public static void tintBorderBckg(View view) {
        view.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.bckg_border_selector_dark : R.drawable.bckg_border_selector);
    }

    public static void tintEditText(EditText editText) {
        // Sets the background drawable for the current mode; the hint and the typed text then both
        // get the normal color.
        editText.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.edittext_dark : R.drawable.edittext);
        editText.setHintTextColor(BaseApplication.getInstance().getColoringUtils().getNormalColor());
        tintTextNormal(editText);
    }

    public static void tintSwitch(SwitchCompat switchCompat) {
        // ColorStateList uses the first state spec that matches, so index 0 (not checked) covers
        // every unchecked state. Each color array must keep the order unchecked first, then
        // checked.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked}  // checked
        };

        int[] thumbColors =
                new int[]{
                        Color.parseColor("#f1f1f1"),
                        BaseApplication.getInstance().getColoringUtils().getRedWhiteColor()
                };

        int[] trackColors =
                new int[]{
                        Color.parseColor("#c6c5c5"),
                        Color.parseColor("#de8392")
                };

        // Dark mode replaces both arrays entirely. The checked thumb still calls getRedWhiteColor,
        // which itself returns red_dark at this point.
        if (BaseApplication.getInstance().isDarkModeActive()) {
            thumbColors =
                    new int[]{
                            Color.parseColor("#bdbdbd"),
                            BaseApplication.getInstance().getColoringUtils().getRedWhiteColor()
                    };

            trackColors =
                    new int[]{
                            Color.parseColor("#595959"),
                            Color.parseColor("#7d0b1f")
                    };
        }

        // Tint the thumb
        DrawableCompat.setTintList(
                DrawableCompat.wrap(switchCompat.getThumbDrawable()),
                new ColorStateList(states, thumbColors));

        // Tint the track
        DrawableCompat.setTintList(
                DrawableCompat.wrap(switchCompat.getTrackDrawable()),
                new ColorStateList(states, trackColors));
    }

    public static void tintDivider(View view) {
        view.setBackgroundColor(BaseApplication.getInstance().getColoringUtils().getDividerColor());
    }

    public static void tintDialog(MaterialDialog.Builder builder) {
        // Choice widgets show the gray text color when unchecked and the red variant when checked.
        // The positive, negative and neutral buttons and the widgets all share that red variant.
        ColorStateList colorStateList = new ColorStateList(new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked}  // checked
        }, new int[]{BaseApplication.getInstance().getColoringUtils().getGrayTextColor(),
                BaseApplication.getInstance().getColoringUtils().getRedWhiteColor()});

        builder.backgroundColor(BaseApplication.getInstance().getColoringUtils().geActionBackgroundColor())
                .titleColor(BaseApplication.getInstance().getColoringUtils().getNormalColor())
                .contentColor(BaseApplication.getInstance().getColoringUtils().getNormalColor())
                .positiveColor(BaseApplication.getInstance().getColoringUtils().getRedWhiteColor())
                .negativeColor(BaseApplication.getInstance().getColoringUtils().getRedWhiteColor())
                .neutralColor(BaseApplication.getInstance().getColoringUtils().getRedWhiteColor())
                .widgetColor(BaseApplication.getInstance().getColoringUtils().getRedWhiteColor())
                .choiceWidgetColor(colorStateList);
    }

    public static void tintErrorView(View errorView) {
        // The error view must contain all three ids: findViewById returns null for a missing view,
        // and the color calls below would then throw.
        TextView title = errorView.findViewById(R.id.no_connection_bottom_title);
        TextView message = errorView.findViewById(R.id.no_connection_bottom_message);
        // The icon later gets the same subtitle color as the message in each mode; its condition
        // is negated with the two operands swapped, so the choice is identical.
        ImageView icon = errorView.findViewById(R.id.no_connection_bottom_icon);

        // set background resource
        errorView.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.error_view_background_dark : R.drawable.error_view_background);

        // set title TextView color
        title.setTextColor(errorView.getContext().getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.offline_title_dark : R.color.offline_title));

        // set message TextView color
        message.setTextColor(errorView.getContext().getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.offline_subtitle_dark : R.color.offline_subtitle));

        // set icon color
        icon.setColorFilter(errorView.getContext().getResources().getColor(!BaseApplication.getInstance().isDarkModeActive() ? R.color.offline_subtitle : R.color.offline_subtitle_dark), PorterDuff.Mode.SRC_IN);

    }

    public static void tintProgress(ProgressWheel progress) {
        // Main progress uses the red variant, while tintProgressSecondary uses neutral 90.
        progress.setBarColor(BaseApplication.getInstance().getColoringUtils().getRedWhiteColor());
    }

    public static void tintProgressSecondary(ProgressWheel progress) {
        progress.setBarColor(BaseApplication.getInstance().getColoringUtils().getNeutral90Color());
    }

    public static void tintArticleGridDivider(RecyclerView articleRecyclerView) {

        // Acts only on tablets with at least one decoration. The decoration at index 0 must be an
        // ArticleDividerItemDecoration, or the cast throws ClassCastException. Phones and lists
        // without decorations are left untouched.
        if (BaseApplication.getInstance().isRunningOnTablet()) {
            // Update the divider drawable to match the current mode
            if (articleRecyclerView.getItemDecorationCount() > 0) {
                ArticleDividerItemDecoration decoration = (ArticleDividerItemDecoration) articleRecyclerView.getItemDecorationAt(0);
                decoration.updateDividerDrawable();
            }
        }
    }

    public static void tintSwipeRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        // The same red resource is used in both modes, unlike most helpers here.
        swipeRefreshLayout.setColorSchemeResources(R.color.red);
    }

    public static void tintUnseenIndicator(View unseenIndicator) {
        // Only the indicator's background drawable changes with the mode; nothing else on the view
        // is tinted.
        unseenIndicator.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.circle_unseen_indicator_dark : R.drawable.circle_unseen_indicator);
    }

    /**
     * Unlike its neighbours this is an instance method, so colors come from this instance's
     * context. The layout must contain toast_icon, toast_label and toast_color_holder.
     */
    public void tintToast(View feedbackLayout) {
        ImageView icon = feedbackLayout.findViewById(R.id.toast_icon);
        TextView label = feedbackLayout.findViewById(R.id.toast_label);
        View background = feedbackLayout.findViewById(R.id.toast_color_holder);

        // set colors to views
        background.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.toast_view_bckg_dark : R.drawable.toast_view_bckg);
        // In light mode the icon and the label both get toast_text, and in dark mode both get
        // toast_text_dark; the label's negated condition with swapped operands gives the same
        // result.
        icon.setColorFilter(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.toast_text_dark : R.color.toast_text), PorterDuff.Mode.SRC_IN);
        label.setTextColor(getResources().getColor(!BaseApplication.getInstance().isDarkModeActive() ? R.color.toast_text : R.color.toast_text_dark));
    }
}
