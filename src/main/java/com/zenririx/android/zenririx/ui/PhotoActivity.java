/*
 * Shows one image full screen. Glide loads it either from a local file or from a URL, taken from
 * intent extras that the static factory methods set. onCreate binds the views, makes the toolbar
 * room for system insets, reads the extras and then starts the load. While the image loads, a
 * progress holder is visible and zoom is off. On success the photo becomes zoomable and a tap on
 * it closes the screen, and on either outcome the progress holder shrinks away. Every exit goes
 * through finish, which plays the closing transition.
 */
package com.zenririx.android.zenririx.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.utils.TalkBackUtils;
import com.zenririx.android.zenririx.utils.photo_view.PhotoView;

import java.io.File;

public class PhotoActivity extends AppCompatActivity {
    private static final String PARAM_URL = "PARAM_URL";
    private static final String PARAM_FILE_NAME = "PARAM_FILE_NAME";

    /**
     * Length in milliseconds of the scale-down animation in hideProgress.
     */
    private static final int PROGRESS_ANIMATION_DURATION = 300;
    @BindView(R.id.photo) PhotoView mPhotoImage;
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.photo_progress_holder) View mProgressHolder;

    private boolean mImageLoaded = false;

    private String mImageUrl;
    private String mFileName;
    /**
     * Base toolbar height and progress padding, captured before any insets apply, so each inset
     * pass adds to the original values instead of piling up.
     */
    private int mToolbarHeight;
    private int mProgressPadding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate, as the SplashScreen API requires.
        SplashScreen.installSplashScreen(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        // The opening transition plays only on a fresh start, not when the activity is recreated
        // from saved state.
        if (savedInstanceState == null) {
            overridePendingTransition(R.anim.x_in, R.anim.x_none);
        }

        // Binding must follow setContentView so the views exist, and setupInsets and the toolbar
        // setup below read the bound fields.
        ButterKnife.bind(this);

        setupInsets();

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The visible title stays empty unless an accessibility service is on, in which case the
        // photo label is set so it can be read aloud.
        this.setTitle(TalkBackUtils.isAccessibilityEnabled(this) ? getString(R.string.accessibility_photo) : "");

        mToolbar.setNavigationOnClickListener(view -> finish());

        mImageUrl = getIntent().getStringExtra(PARAM_URL);
        mFileName = getIntent().getStringExtra(PARAM_FILE_NAME);
        if (!TextUtils.isEmpty(mFileName) && mFileName.startsWith("file://")) {
            mFileName = mFileName.replace("file://", "");
        }

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white);
        // SRC_IN keeps the icon's shape but paints it entirely white.
        mToolbar.getNavigationIcon().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_IN);

        showPhoto();

        mToolbar.setTitleTextAppearance(this, R.style.MyTheme_ActionBar_Title_Dark);
        mToolbar.getContext().setTheme(R.style.ToolbarThemeDark);
        mToolbar.setNavigationContentDescription(R.string.accessibility_back_to_previous_screen);
        TalkBackUtils.setScreenTitle(mToolbar, getString(R.string.accessibility_photo));
    }

    private void setupInsets() {
        // Below API level 35 no listener is installed, and the toolbar and progress holder keep
        // their layout sizes.
        if (Build.VERSION.SDK_INT < 35) return;

        mToolbarHeight = mToolbar.getLayoutParams().height;
        mProgressPadding = mProgressHolder.getPaddingTop();

        ViewCompat.setOnApplyWindowInsetsListener(mToolbar, (view, windowInsets) -> {
            // Trace: with a 56 px toolbar and a 24 px top inset, the toolbar gets 24 px of top
            // padding and an 80 px height, so its content sits below the status bar or cutout.
            final Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.displayCutout());
            view.setPadding(view.getPaddingLeft(), insets.top, view.getPaddingRight(), view.getPaddingBottom());

            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = mToolbarHeight + insets.top;
            view.setLayoutParams(layoutParams);

            // The progress holder's top padding grows by the same top inset and its right padding
            // by the right inset, while left and bottom keep the base padding.
            mProgressHolder.setPadding(mProgressPadding, mProgressPadding + insets.top, mProgressPadding + insets.right, mProgressPadding);

            // The insets are returned unconsumed so other views still receive them.
            return windowInsets;
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the menu exists but stays empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button shows the clear icon here, and it closes the screen like the navigation
        // click does.
        if (item.getItemId() == android.R.id.home) {
            finish();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so every exit path, whether toolbar, home item or photo tap,
        // plays the closing animation.
        overridePendingTransition(R.anim.x_none, R.anim.x_out);
    }

    private void showPhoto() {
        showMainPhoto();
    }

    private void showMainPhoto() {
        showProgress();

        // Zoom stays off until the image arrives and is switched on in onResourceReady.
        mPhotoImage.setZoomable(false);
        // A non-empty file name wins over the URL. The memory cache is skipped, the disk cache
        // uses Glide's automatic strategy, and dontAnimate turns off the fade-in.
        Glide.with(this)
                .load(!TextUtils.isEmpty(mFileName) ? new File(mFileName) : mImageUrl)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(true).dontAnimate()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        hideProgress();

                        // Returning false lets Glide go on with its default failure handling after
                        // the progress is hidden.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        mImageLoaded = true;
                        // Forces the options menu to be rebuilt through onCreateOptionsMenu now
                        // that the image is present.
                        invalidateOptionsMenu();
                        hideProgress();

                        mPhotoImage.setZoomable(true);
                        mPhotoImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });

                        // Returning false lets Glide still place the drawable into the photo view.
                        return false;
                    }
                })
                .into(mPhotoImage);
    }

    private void showProgress() {
        mProgressHolder.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        // Cancels any animation still running on the holder before starting the new one.
        mProgressHolder.clearAnimation();

        // Scales from full size to zero about the holder's centre (pivot 0.5, 0.5 of its own
        // size).
        final ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(PROGRESS_ANIMATION_DURATION);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is set only at the end so the shrink stays visible for its full 300 ms.
                mProgressHolder.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mProgressHolder.startAnimation(scaleAnimation);
    }

    /**
     * Sets only the URL extra, so the file name is null and showMainPhoto loads from the URL.
     */
    public static Intent getIntentForUrl(Context context, String url) {
        final Intent i = new Intent(context, PhotoActivity.class);
        i.putExtra(PhotoActivity.PARAM_URL, url);

        return i;
    }

    public static void startForUrl(Context context, String url) {
        context.startActivity(getIntentForUrl(context, url));
    }

    public static Intent getIntentForFile(Context context, String fileName) {
        final Intent i = new Intent(context, PhotoActivity.class);
        i.putExtra(PhotoActivity.PARAM_FILE_NAME, fileName);

        return i;
    }

    public static void startForFile(Context context, String fileName) {
        context.startActivity(getIntentForFile(context, fileName));
    }
}
