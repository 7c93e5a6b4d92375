/*
 * Shows a single-tag prompt that offers to follow the tag returned by getShootyTag. mRealm is open
 * between onStart and onStop, and showData, run on each start, wires the follow button and
 * Continue to that tag. Continue and a REQUEST_DIALOG_FOLLOW result both clear the prompt flag and
 * finish the screen. The static startIfNeeded checks the same gates as the news-filter prompt,
 * then either turns the flag off if the tag is already followed or launches this screen.
 */
package com.zenririx.android.zenririx.ui.follow;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.splashscreen.SplashScreen;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.ui.dialog.ChoiceBottomDialog;
import com.zenririx.android.zenririx.utils.FontLineHeightFixSpan;
import com.zenririx.android.zenririx.utils.GlideUtils;
import com.zenririx.android.zenririx.utils.TalkBackUtils;
import com.zenririx.android.zenririx.views.FollowButtonView;

import io.realm.Realm;

public class ShootyFollowPromptActivity extends BaseActivity {

    private Realm mRealm;

    @BindView(R.id.shooty_prompt_image)
    ImageView mImage;

    @BindView(R.id.shooty_prompt_title)
    TextView mTitle;

    @BindView(R.id.shooty_prompt_message)
    TextView mMessage;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.shooty_prompt_follow)
    FollowButtonView mFollowButton;

    @BindView(R.id.shooty_prompt_continue)
    TextView mContinue;

    /**
     * The tag name is cached so showColors can redraw the follow button after a color change. It
     * is null until showData first runs, since showColors is called in onCreateActivity before
     * onStart.
     */
    private String mTagName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        SplashScreen.installSplashScreen(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        ButterKnife.bind(this);

        // A low-resolution image is set right away, and Glide loads the full image further below.
        mImage.setImageResource(R.drawable.shooty_onboarding_low);

        if (!BaseApplication.getInstance().isRunningOnTablet() && !BaseApplication.getInstance().isInPortrait(this)) {
            mImage.setVisibility(View.GONE);
        } else {
            mImage.setVisibility(View.VISIBLE);
        }

        setupToolbarWithBack(mToolbar, R.string.shooty_prompt_title);
        hideToolbarElevation(mToolbar);

        // The toolbar is visible with accessibility on. Otherwise it is GONE on a tablet in
        // landscape and INVISIBLE elsewhere, where it keeps its space in the layout.
        if (TalkBackUtils.isAccessibilityEnabled(this)) {
            mToolbar.setVisibility(View.VISIBLE);
        } else {
            if (BaseApplication.getInstance().isRunningOnTablet() && !BaseApplication.getInstance().isInPortrait(this)) {
                mToolbar.setVisibility(View.GONE);
            } else {
                mToolbar.setVisibility(View.INVISIBLE);
            }
        }

        showColors();

        GlideUtils.showResourceImage(this, mImage, R.drawable.shooty_onboarding_full, false);

        TalkBackUtils.setViewAsButton(mContinue, mContinue.getText().toString());
    }

    @Override
    public NavigationMode getNavigationMode() {
        return NavigationMode.X;
    }

    @Override
    public int getLayoutXml() {
        return R.layout.activity_shooty_prompt;
    }

    @Override
    public void onBackPressed () {
    }

    @Override
    protected void onStart() {
        super.onStart();

        mRealm = Realm.getDefaultInstance();

        showData();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }
    }

    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();

        showColors();
    }

    private void showData() {
        final AuthorTagCategory shooty = AuthorTagCategory.getShootyTag(mRealm);

        mTagName = shooty.getName();

        // The same label is passed for both button states.
        mFollowButton.setText(getString(R.string.shooty_prompt_button_follow), getString(R.string.shooty_prompt_button_follow));
        mFollowButton.show(false, mTagName);

        FontLineHeightFixSpan.setText(mTitle, getString(R.string.shooty_prompt_title));
        FontLineHeightFixSpan.setText(mMessage, getString(R.string.shooty_prompt_message));

        // The tag's follow state is toggled, then the button is redrawn with the new name passed
        // as true.
        mFollowButton.setOnClickListener((view) -> {
             shooty.followUnfollow(ShootyFollowPromptActivity.this);
            mFollowButton.show(true, shooty.getName());
        });

        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Continue only turns the prompt off. It does not follow anything.
               BaseApplication.getInstance().getSharedPrefsData().setShowShootyFollowPrompt(false);
               finish();
            }
        });
    }

    @Override
    public void onDialogResult(int requestCode, int result) {
        super.onDialogResult(requestCode, result);

        // REQUEST_DIALOG_FOLLOW is the follow-notification dialog. A positive result means
        // notifications were accepted and the system permission is then requested.
        if (requestCode == REQUEST_DIALOG_FOLLOW) {

            // The system permission is requested only on a positive result. The flag is cleared
            // and the screen finishes either way.
            boolean isAllowed = (result == ChoiceBottomDialog.BUTTON_POSITIVE);

            if (isAllowed) {
                BaseApplication.getInstance().showNotificationPermissionDialog(this);
            }

            BaseApplication.getInstance().getSharedPrefsData().setShowShootyFollowPrompt(false);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 100);
        }
    }

    private void showColors() {
        ColoringUtils.tintToolbar(this, mToolbar);

        ColoringUtils.tintTextNormal(mTitle);
        ColoringUtils.tintTextNeutral90(mMessage);

        ColoringUtils.ripple(mContinue);
        ColoringUtils.tintTextRedWhite(mContinue);

        // Before the first showData, this is called with a null tag name.
        mFollowButton.show(false, mTagName);
    }

    /**
     * Nothing happens unless the intro is finished, the prompt flag is set and the user is logged
     * in. If getShootyTag returns null, the flag stays set and the check runs again on the next
     * call.
     */
    public static void startIfNeeded(AppCompatActivity activity) {
        if (!BaseApplication.getInstance().getSharedPrefsData().introWasFinished() ||
                !BaseApplication.getInstance().getSharedPrefsData().showShootyFollowPrompt() ||
                !BaseApplication.getInstance().isUserLoggedIn()) {
            return;
        }

        Realm realm = Realm.getDefaultInstance();

        AuthorTagCategory shooty = AuthorTagCategory.getShootyTag(realm);

        if (shooty != null) {
            if (shooty.isFollowed()) { // already following shooty - no reason to show
                BaseApplication.getInstance().getSharedPrefsData().setShowShootyFollowPrompt(false);
            } else {
                Intent intent = new Intent(activity, ShootyFollowPromptActivity.class);

                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                activity.startActivity(intent);
            }
        }

        // The Realm instance is closed only after shooty is no longer used.
        realm.close();
    }
}
