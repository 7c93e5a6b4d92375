package com.zenririx.android.zenririx.utils.photo_view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that shows its drawable fitted and centred and, while zoomable, lets it be pinched
 * (1x to 3x), double-tapped (2x at the tap, and back) and dragged while zoomed in. The photo never
 * leaves a gap at an edge it covers. A single tap performs the view's click.
 */
public class PhotoView extends AppCompatImageView {

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /** Fits the drawable into the view. */
    private Matrix mBaseMatrix;
    /** The user's zoom and drag, applied after mBaseMatrix. */
    private Matrix mSuppMatrix;
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private final float[] mValues = new float[9];
    private boolean mZoomable = true;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    private final OnGestureListener mGestureListener = new OnGestureListener() {
        @Override
        public void onDrag(float dx, float dy) {
            mSuppMatrix.postTranslate(dx, dy);
            applyMatrix();
        }

        @Override
        public void onFling(float startX, float startY, float velocityX, float velocityY) {
            // No fling: the photo stays where the drag left it.
        }

        @Override
        public void onScale(float scaleFactor, float focusX, float focusY) {
            float scale = getScale();
            float target = Math.max(1f, Math.min(MAX_SCALE, scale * scaleFactor));
            mSuppMatrix.postScale(target / scale, target / scale, focusX, focusY);
            applyMatrix();
        }
    };

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBaseMatrix = new Matrix();
        mSuppMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);

        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mGestureListener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!mScaleDetector.isInProgress()) {
                    mGestureListener.onDrag(-distanceX, -distanceY);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mGestureListener.onFling(e2.getX(), e2.getY(), velocityX, velocityY);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getScale() > 1.01f) {
                    mSuppMatrix.reset();
                    applyMatrix();
                } else {
                    mGestureListener.onScale(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
        resetMatrix();
    }

    /**
     * Turning zoom off also returns the photo to its fitted size.
     */
    public void setZoomable(boolean zoomable) {
        mZoomable = zoomable;
        if (!zoomable) {
            resetMatrix();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may set a drawable before the matrices exist.
        if (mSuppMatrix != null) {
            resetMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mZoomable || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // While zoomed in, a parent must not take the drag away from the photo.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f);
        }
        return true;
    }

    private float getScale() {
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private void resetMatrix() {
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * Centres the photo along a side where it is smaller than the view and closes any gap along a
     * side where it is larger, then shows it.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            mDrawMatrix.set(mBaseMatrix);
            mDrawMatrix.postConcat(mSuppMatrix);
            mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mDrawMatrix.mapRect(mRect);
            mSuppMatrix.postTranslate(correction(mRect.left, mRect.right, getWidth()),
                    correction(mRect.top, mRect.bottom, getHeight()));
        }
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }

    private static float correction(float start, float end, int viewSize) {
        if (end - start <= viewSize) {
            return (viewSize - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
