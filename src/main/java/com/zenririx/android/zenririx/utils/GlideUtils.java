/*
 * Loads images into ImageViews through Glide, applying a crop transform, a cross-fade and a
 * placeholder taken from the app's ColoringUtils. The URL loaders differ in shape: rounded
 * corners, a circle or a plain center crop. showResourceImage loads a drawable resource id, crops
 * it only when asked and uses no fade. Each call starts a request tied to the given Context's
 * lifecycle, and that request replaces any earlier one on the same ImageView.
 */
package com.zenririx.android.zenririx.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;

public class GlideUtils {

    public static void showImageWithRoundedCorners(Context context, ImageView imageView, String imageUrl) {
        // The radius defaults to R.dimen.corner_radius, converted to whole pixels.
        showImageWithRoundedCorners(context, imageView, imageUrl, context.getResources().getDimensionPixelSize(R.dimen.corner_radius));
    }

    @SuppressLint("CheckResult")
    public static void showImageWithRoundedCorners(Context context, ImageView imageView, String imageUrl, int radius) {
        // With cross-fade enabled, the placeholder fades out while the image fades in, instead of
        // the image being drawn over it.
        DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
        // CenterCrop runs before RoundedCorners, so the corners are cut on the cropped bitmap and
        // stay visible at the edges of the view.
        RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(radius));

        Glide.with(context)
                .load(imageUrl)
                .apply(requestOptions)
                .transition(DrawableTransitionOptions.withCrossFade(factory))
                .placeholder(BaseApplication.getInstance().getColoringUtils().getImagePlaceholder())
                .into(imageView);
    }

    @SuppressLint("CheckResult")
    public static void showCircleImage(Context context, ImageView imageView, String imageUrl) {
        // CircleCrop alone crops the image to a square on its shorter side and masks it to a
        // circle.
        RequestOptions requestOptions = new RequestOptions().transforms(new CircleCrop());

        Glide.with(context)
                .load(imageUrl)
                .apply(requestOptions)
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(BaseApplication.getInstance().getColoringUtils().getCircleImagePlaceholder())
                .into(imageView);
    }

    @SuppressLint("CheckResult")
    public static void showImage(Context context, ImageView imageView, String imageUrl) {
        RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop());

        Glide.with(context)
                .load(imageUrl)
                .apply(requestOptions)
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(BaseApplication.getInstance().getColoringUtils().getImagePlaceholderColor())
                .into(imageView);
    }

    @SuppressLint("CheckResult")
    public static void showResourceImage(Context context, ImageView imageView, int resourceId, boolean crop) {
        RequestOptions requestOptions = new RequestOptions();
        if (crop)
            requestOptions = requestOptions.transforms(new CenterCrop());

        Glide.with(context)
                .load(resourceId)
                .apply(requestOptions)
                .placeholder(BaseApplication.getInstance().getColoringUtils().getImagePlaceholderColor())
                .into(imageView);
    }

}
