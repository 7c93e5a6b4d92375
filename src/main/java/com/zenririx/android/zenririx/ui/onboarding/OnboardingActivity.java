/*
 * Runs a four-page onboarding pager (an intro page, then three steps) together with a row of three
 * step indicators that follows it. Continue, back, a tap on a step, or a swipe each change the
 * page, and each change ends in showStepsView. That method widens the selected step's label and
 * recolors the step circles; the page-change listener also announces the new page for
 * accessibility. Finishing, from the last page or via skip, may first show the
 * important-notifications dialog, whose result then closes the screen and records in shared prefs
 * that onboarding was shown. Follow-sync results arrive as sticky EventBus events while the screen
 * is resumed and refresh the step fragments.
 */
package com.zenririx.android.zenririx.ui.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.services.follows.TopicFollowsSyncService;
import com.zenririx.android.zenririx.ui.dialog.ChoiceBottomDialog;
import com.zenririx.android.zenririx.utils.TalkBackUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * mAfterLoginMode decides both the navigation mode and whether the notifications dialog is always
 * shown at the end.
 */
public class OnboardingActivity extends BaseActivity {

    /**
     * Intent extra key for the after-login flag; getIntent writes it and onCreate reads it,
     * defaulting to false when absent.
     */
    private static final String PARAM_AFTER_LOGIN_MODE = "PARAM_AFTER_LOGIN_MODE";

    @BindView(R.id.holder)
    LinearLayout mColorHolder;

    @BindView(R.id.onboarding_steps_holder)
    LinearLayout mStepsHolder;

    @BindView(R.id.onboarding_step_one_number)
    TextView mStepOneNumber;

    @BindView(R.id.onboarding_step_one_label)
    TextView mStepOneLabel;

    @BindView(R.id.onboarding_step_two_number)
    TextView mStepTwoNumber;

    @BindView(R.id.onboarding_step_two_label)
    TextView mStepTwoLabel;

    @BindView(R.id.onboarding_step_three_number)
    TextView mStepThreeNumber;

    @BindView(R.id.onboarding_step_three_label)
    TextView mStepThreeLabel;

    /**
     * Holds pages 0 to 3: page 0 is the intro, and pages 1 to 3 match steps one to three, so step
     * N is selected exactly when the current item equals N.
     */
    @BindView(R.id.pager)
    ViewPager mPager;

    /**
     * Stays null if initViewPager skips its setup, which is why callers check it before use.
     */
    private OnboardingPagerAdapter mPagerAdapter;

    private boolean mAfterLoginMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        // Read before super.onCreate so the flag is already set for any base-class setup that runs
        // during that call.
        mAfterLoginMode = intent.getBooleanExtra(PARAM_AFTER_LOGIN_MODE, false);

        // The splash screen has to be installed before super.onCreate.
        SplashScreen.installSplashScreen(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateActivity(Bundle inState) {
        // Binding comes first because every later step reads the bound views; initViewPager must
        // precede showColors so the adapter exists when colors are pushed to the fragments.
        ButterKnife.bind(this);

        initViewPager();
        setupStepAccessibility();
        setupPagerAccessibility();
        showColors();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registering delivers any sticky SyncResponse still held by the bus straight to
        // onTopicSynced; with the unregister in onPause, events are received only while the screen
        // is in front.
        EventBus.getDefault().register(this);

        //sync follows
        TopicFollowsSyncService.loadFollowsIfNeeded(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();

        // Reapplies the tints and rebuilds the step row, since showStepsView picks dark or light
        // circle drawables from the current mode.
        showColors();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it moves to the previous page, and on the intro page it acts
        // like skip.
        goToPreviousStep();
    }

    @Override
    public NavigationMode getNavigationMode() {
        if (mAfterLoginMode) {
            return NavigationMode.BACK;
        } else {
            return NavigationMode.X;
        }
    }

    @Override
    public void onDialogResult(int requestCode, int result) {
        super.onDialogResult(requestCode, result);

        // The notifications dialog opened by finishOnBoarding closes the screen with any result,
        // whatever the answer.
        if (requestCode == ChoiceBottomDialog.DIALOG_IMPORTANT_NOTIFICATIONS) {
            closeOnboardingScreen();
        }
    }

    @OnClick(R.id.onboarding_button_skip)
    public void onSkip() {
        finishOnBoarding();
    }

    @OnClick(R.id.onboarding_button_continue)
    public void onContinue() {
        goToNextStep();
    }

    @OnClick({R.id.onboarding_step_one_number, R.id.onboarding_step_one_label})
    public void onStepOneClick() {
        goToStep(1);
    }

    @OnClick({R.id.onboarding_step_two_number, R.id.onboarding_step_two_label})
    public void onStepTwoClick() {
        goToStep(2);
    }

    @OnClick({R.id.onboarding_step_three_number, R.id.onboarding_step_three_label})
    public void onStepThreeClick() {
        goToStep(3);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTopicSynced(TopicFollowsSyncService.SyncResponse response) {
        //update fragments with followed posts if needed
        if (mPagerAdapter != null) {
            mPagerAdapter.refreshData();
        }

        // Removing the sticky event stops the same response from being delivered again at the next
        // onResume registration.
        EventBus.getDefault().removeStickyEvent(response);
    }

    private void finishOnBoarding() {
        //skip notifications push question dialog
        if (mAfterLoginMode || !BaseApplication.getInstance().getSharedPrefsData().wasNotificationDialogOpened()) {
            getChoiceDialog().showImportantNotificationsDialog(this, false);
        } else {
            closeOnboardingScreen();
        }
    }

    private void closeOnboardingScreen() {
        // Once this flag is set, startActivityIfNeeded returns false, so onboarding is not started
        // again.
        BaseApplication.getInstance().getSharedPrefsData().setWasNewOnboardingShown(true);

        finish();
    }

    private void showColors() {
        ColoringUtils.tintScreenBackground(mColorHolder);

        ColoringUtils.tintTextNormal(mStepOneLabel);
        ColoringUtils.tintTextNormal(mStepTwoLabel);
        ColoringUtils.tintTextNormal(mStepThreeLabel);

        // The number views are not tinted above; their backgrounds and text colors are set in
        // showStepsView.
        showStepsView();

        if (mPagerAdapter != null) {
            mPagerAdapter.updateColors();
        }
    }

    private void goToNextStep() {
        int currentItem = mPager.getCurrentItem();

        //last page finishes the onboarding
        if (currentItem == 3) {
            finishOnBoarding();
        } else {
            currentItem++;

            mPager.setCurrentItem(currentItem);

            showStepsView();
        }
    }

    private void goToPreviousStep() {
        int currentItem = mPager.getCurrentItem();

        // On the intro page, back goes through the same finishing path as skip.
        if (currentItem == 0) {
            onSkip();
        } else {
            currentItem--;

            mPager.setCurrentItem(currentItem);

            showStepsView();
        }
    }

    /**
     * Unlike next and previous, this does not call showStepsView itself: the page-change listener
     * added in initViewPager redraws the steps and announces the page once the page is selected.
     * Tapping the step already shown does nothing.
     */
    private void goToStep(int index) {
        if (mPager != null) {
            if (mPager.getCurrentItem() != index) {
                mPager.setCurrentItem(index, true);
            }
        }
    }

    private void showStepsView() {
        int currentStepIndex = mPager.getCurrentItem();

        //hide steps view on intro
        if (currentStepIndex == 0) {
            // INVISIBLE keeps the row's space in the layout, unlike GONE. The early return also
            // leaves the circles unchanged while the row is hidden.
            mStepsHolder.setVisibility(View.INVISIBLE);

            return;
        } else {
            mStepsHolder.setVisibility(View.VISIBLE);
        }

        // Starts a transition before the weight changes below, so labels widen and collapse with
        // animation instead of jumping.
        TransitionManager.beginDelayedTransition(mStepsHolder, new ChangeBounds());

        // The drawables depend on the current dark-mode state, so this must run again after a
        // night-mode change.
        int backgroundSelected = BaseApplication.getInstance().isDarkModeActive() ? R.drawable.circle_onboarding_step_dark : R.drawable.circle_onboarding_step;
        int backgroundDisabled = BaseApplication.getInstance().isDarkModeActive() ? R.drawable.circle_onboarding_step_disabled_dark : R.drawable.circle_onboarding_step_disabled;

        //first step
        boolean stepOneSelected = currentStepIndex == 1;

        // Each step follows the same pattern. The selected step's label gets weight 1 and full
        // alpha, and the other labels get weight 0 and alpha 0, so only one label shows; for
        // example, index 2 shows only the step-two label.
        setWeight(mStepOneLabel, stepOneSelected ? 1.0f : 0.0f);

        mStepOneNumber.setBackgroundResource(stepOneSelected ? backgroundSelected : backgroundDisabled);
        mStepOneNumber.setTextColor(stepOneSelected ?
                BaseApplication.getInstance().getColoringUtils().getOnboardingSelectedStepNumberColor() :
                BaseApplication.getInstance().getColoringUtils().getNormalColor());

        //second step
        boolean stepTwoSelected = currentStepIndex == 2;

        setWeight(mStepTwoLabel, stepTwoSelected ? 1.0f : 0.0f);

        mStepTwoNumber.setBackgroundResource(stepTwoSelected ? backgroundSelected : backgroundDisabled);
        mStepTwoNumber.setTextColor(stepTwoSelected ?
                BaseApplication.getInstance().getColoringUtils().getOnboardingSelectedStepNumberColor() :
                BaseApplication.getInstance().getColoringUtils().getNormalColor());

        //third step
        boolean stepThreeSelected = currentStepIndex == 3;

        setWeight(mStepThreeLabel, stepThreeSelected ? 1.0f : 0.0f);

        mStepThreeNumber.setBackgroundResource(stepThreeSelected ? backgroundSelected : backgroundDisabled);
        mStepThreeNumber.setTextColor(stepThreeSelected ?
                BaseApplication.getInstance().getColoringUtils().getOnboardingSelectedStepNumberColor() :
                BaseApplication.getInstance().getColoringUtils().getNormalColor());
    }

    private void setupStepAccessibility() {
        // Each number view becomes one TalkBack button whose description joins its own text and
        // its label's text with a space. Each step is therefore announced with its label even
        // though only the selected label is visible.
        TalkBackUtils.setViewAsButton(mStepOneNumber, mStepOneNumber.getText() + " " + mStepOneLabel.getText());

        TalkBackUtils.setViewAsButton(mStepTwoNumber, mStepTwoNumber.getText() + " " + mStepTwoLabel.getText());

        TalkBackUtils.setViewAsButton(mStepThreeNumber, mStepThreeNumber.getText() + " " + mStepThreeLabel.getText());
    }

    private void setupPagerAccessibility() {
        String pageLabel = getCurrentPageAccessibilityLabel();
        // Sets the initial description; later updates come from announceCurrentPageAccessibility
        // on each page selection.
        mPager.setContentDescription(pageLabel);

        ViewCompat.setAccessibilityDelegate(mPager, new AccessibilityDelegateCompat() {

        });
    }

    private void announceCurrentPageAccessibility() {
        String pageLabel = getCurrentPageAccessibilityLabel();
        mPager.setContentDescription(pageLabel);

        // Runs on every page selection: it refreshes the pager description and immediately speaks
        // the new page label.
        mPager.announceForAccessibility(getString(R.string.accessibility_onboarding_page_selected, pageLabel));
    }

    private String getCurrentPageAccessibilityLabel() {
        String label;

        int currentStepIndex = mPager.getCurrentItem();

        // Page 0 has no step label, so the intro title is used, with line breaks turned into
        // spaces for speech. Any index above 2 falls into the step-three case.
        if (currentStepIndex == 0) {
            label = getString(R.string.onboarding_intro_title).replace("\n", " ");
        } else if (currentStepIndex == 1) {
            label = mStepOneLabel.getText().toString();
        } else if (currentStepIndex == 2) {
            label = mStepTwoLabel.getText().toString();
        } else {
            label = mStepThreeLabel.getText().toString();
        }

        return getString(R.string.accessibility_onboarding_page, label);
    }

    private void setWeight(TextView view, float weight) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        // Layout params are reassigned only when the weight actually changes, which avoids a
        // layout request for steps that stay the same. Alpha is set every time regardless.
        if (params.weight != weight) {
            params.weight = weight;
            view.setLayoutParams(params);
        }

        view.setAlpha(weight > 0.0f ? 1.0f : 0.0f);
    }

    private void initViewPager() {
        // The tag marks the pager as set up, so a repeated call creates no second adapter and adds
        // no duplicate page listeners.
        if (mPager != null && mPager.getTag() == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            mPagerAdapter = new OnboardingPagerAdapter(fragmentManager);

            mPager.setAdapter(mPagerAdapter);
            mPager.setOffscreenPageLimit(0);
            mPager.setCurrentItem(0, false);
            mPagerAdapter.notifyDataSetChanged();
            mPager.addOnPageChangeListener(mPagerAdapter);
            // This listener handles every selection, including swipes, which never pass through
            // goToNextStep or goToPreviousStep.
            mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    showStepsView();
                    announceCurrentPageAccessibility();
                }
            });

            mPager.setTag(mPagerAdapter);
        }
    }

    @Override
    public int getLayoutXml() {
        return R.layout.activity_onboarding;
    }

    public static Intent getIntent(AppCompatActivity activity, boolean afterLoginMode) {
        Intent intent = new Intent(activity, OnboardingActivity.class);
        intent.putExtra(PARAM_AFTER_LOGIN_MODE, afterLoginMode);

        return intent;
    }

    public static boolean startActivityIfNeeded(AppCompatActivity activity, boolean afterLoginMode) {
        // Onboarding starts only when the shown flag is still unset and a user is logged in. The
        // return value tells the caller whether the screen was started.
        final boolean needStartOnboarding =
                !BaseApplication.getInstance().getSharedPrefsData().wasNewOnboardingShown() &&
                        BaseApplication.getInstance().isUserLoggedIn();

        if (needStartOnboarding) {
            activity.startActivity(getIntent(activity, afterLoginMode));
        }

        return needStartOnboarding;
    }

    /**
     * Supplies the four pages and keeps references to the fragment instances, so the activity can
     * push color and data updates to whichever pages currently exist.
     */
    private static class OnboardingPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        private static final int COUNT = 4;

        public static final int POSITION_POSTS_ONE = 0;
        public static final int POSITION_POSTS_TWO = 1;
        public static final int POSITION_POSTS_THREE = 2;
        public static final int POSITION_POSTS_FOUR = 3;

        /**
         * Each reference stays null until its page is created or restored, hence the null checks
         * in updateColors and refreshData.
         */
        private OnboardingFragment mOne, mTwo, mThree, mFour;

        public OnboardingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
        }

        @Override
        public void onPageSelected(int newPosition) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        /**
         * Builds a fresh fragment per position: the intro, then news filters, tags and authors for
         * steps one to three.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == POSITION_POSTS_ONE) {
                mOne = OnboardingFragment.newInstance(OnboardingFragment.Mode.INTRO);

                return mOne;
            } else if (position == POSITION_POSTS_TWO) {
                mTwo = OnboardingFragment.newInstance(OnboardingFragment.Mode.NEWSFILTERS);

                return mTwo;
            } else if (position == POSITION_POSTS_THREE) {
                mThree = OnboardingFragment.newInstance(OnboardingFragment.Mode.TAGS);

                return mThree;
            } else if (position == POSITION_POSTS_FOUR) {
                mFour = OnboardingFragment.newInstance(OnboardingFragment.Mode.AUTHORS);

                return mFour;
            }

            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // When the screen is recreated, the state adapter returns fragments restored from
            // saved state without calling getItem. The references are therefore reassigned here
            // from whatever the superclass returns.
            Object obj = super.instantiateItem(container, position);
            if (position == POSITION_POSTS_ONE) {
                mOne = (OnboardingFragment) obj;
            } else if (position == POSITION_POSTS_TWO) {
                mTwo = (OnboardingFragment) obj;
            } else if (position == POSITION_POSTS_THREE) {
                mThree = (OnboardingFragment) obj;
            } else if (position == POSITION_POSTS_FOUR) {
                mFour = (OnboardingFragment) obj;
            }

            return obj;
        }

        @Override
        public int getCount() {
            return COUNT;
        }

        private void updateColors() {
            if (mOne != null) {
                mOne.showColors();
            }

            if (mTwo != null) {
                mTwo.showColors();
            }

            if (mThree != null) {
                mThree.showColors();
            }

            if (mFour != null) {
                mFour.showColors();
            }
        }

        /**
         * The intro page (mOne) is left out, so only the three step pages receive the new follow
         * data.
         */
        private void refreshData() {
            //update fragments with followed posts if needed
            if (mTwo != null) {
                mTwo.refreshData();
            }

            if (mThree != null) {
                mThree.refreshData();
            }

            if (mFour != null) {
                mFour.refreshData();
            }
        }
    }
}
