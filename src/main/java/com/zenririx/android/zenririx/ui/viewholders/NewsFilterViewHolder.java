/*
 * Binds one AuthorTagCategory entry into a list row with a title, featured text, an optional icon,
 * a follow toggle, a TalkBack description and a divider. show fills the row and wires two click
 * targets: the follow button and the whole holder. It ends by calling showColors, which tints the
 * views and switches between a bordered card with margins and a flat row, depending on
 * isAfterLedge. The holder's original margins are read once in the constructor and kept in final
 * fields, because showColors may zero them on a recycled row and must be able to put them back
 * later.
 */
package com.zenririx.android.zenririx.ui.viewholders;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.ui.articles.ArticlesActivity;
import com.zenririx.android.zenririx.utils.FontLineHeightFixSpan;
import com.zenririx.android.zenririx.utils.GlideUtils;
import com.zenririx.android.zenririx.views.CircleCheckView;

public class NewsFilterViewHolder extends RecyclerView.ViewHolder {
  public static final int LAYOUT = R.layout.listitem_newsfilter;

  @BindView(R.id.newsfilter_holder)
  LinearLayout recommendedHolder;

  @BindView(R.id.newsfilter_title)
  TextView recommendedTitle;

  @BindView(R.id.newsfilter_text)
  TextView recommendedText;

  @BindView(R.id.newsfilter_icon)
  ImageView recommendedIcon;

  @BindView(R.id.newsfilter_follow)
  CircleCheckView recommendedFollow;

  @BindView(R.id.newsfilter_divider)
  View newsfilterDivider;

  /**
   * Margins from the inflated layout, captured before any bind can change them; showColors
   * restores these when isAfterLedge is true after an earlier bind set them to zero.
   */
  private final int holderLeftMargin;
  private final int holderRightMargin;
  private final int holderTopMargin;
  private final int holderBottomMargin;

  public NewsFilterViewHolder(View itemView) {
    super(itemView);

    ButterKnife.bind(this, itemView);

    // ButterKnife.bind must run first so recommendedHolder is set, and its layout params must be
    // MarginLayoutParams or the cast throws.
    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recommendedHolder.getLayoutParams();
    holderLeftMargin = params.leftMargin;
    holderRightMargin = params.rightMargin;
    holderTopMargin = params.topMargin;
    holderBottomMargin = params.bottomMargin;
  }


  public void show(final Context context, final AuthorTagCategory item, int position, int numberOfItems, boolean showNotifDialogAfterFollow, boolean isAfterLedge) {
    // getDimensionPixelSize already yields pixels, so the size is applied with COMPLEX_UNIT_PX;
    // passing it in the default sp unit would scale it a second time. Tablets get the larger
    // dimension.
    int titleSize = context.getResources().getDimensionPixelSize((BaseApplication.getInstance().isRunningOnTablet() ? R.dimen.newsfilter_title_big : R.dimen.newsfilter_title));
    recommendedTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);

    // setup title, description
    recommendedTitle.setText(item.getName());
    FontLineHeightFixSpan.setText(recommendedText, item.getFeaturedText());
    recommendedTitle.setContentDescription(item.getNameForTalkBack(context));

    // setup follow button
    recommendedFollow.show(item.isFollowed(), item.getName());

    recommendedFollow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Logged-in users toggle the follow state directly and the button is redrawn from the
        // item's new state. Otherwise login is requested only if the context implements
        // OpenLoginHandler, and the click does nothing if it does not.
        if (BaseApplication.getInstance().isUserLoggedIn()) {
          item.followUnfollow(context, showNotifDialogAfterFollow);

          recommendedFollow.show(item.isFollowed(), item.getName());
        }
        else {
          if (context instanceof BaseActivity.OpenLoginHandler) {
            ((BaseActivity.OpenLoginHandler)context).openLoginForFollow(item);
          }
        }
      }
    });

    // setup icon
    String imageUrl = item.getIconUrl(context.getResources().getDimensionPixelSize(R.dimen.follow_option_newsfilter_icon_size));
    // TextUtils.isEmpty treats null and empty alike; either hides the icon with GONE so it takes
    // no space, and the VISIBLE branch undoes that on a recycled row.
    if (!TextUtils.isEmpty(imageUrl)) {
      recommendedIcon.setVisibility(View.VISIBLE);
      GlideUtils.showImage(context, recommendedIcon, imageUrl);
    }
    else {
      recommendedIcon.setVisibility(View.GONE);
    }

    // setup click listener
    recommendedHolder.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The context is cast to AppCompatActivity, so show must be given an activity of that
        // type.
        ArticlesActivity.startActivity((AppCompatActivity) context, item.getName(), item.getObjectId(), item.getType(), null);
      }
    });

    // setup content description for talkback
    String contentDescription = recommendedTitle.getContentDescription().toString();
    contentDescription += ". ";
    contentDescription += recommendedText.getText().toString();
    contentDescription += ". ";
    contentDescription += (position + 1);
    contentDescription += " z ";
    contentDescription += numberOfItems;

    recommendedHolder.setContentDescription(contentDescription);

    // setup after ledge
    if (isAfterLedge) {
      newsfilterDivider.setVisibility(View.GONE);
    }
    else {
      newsfilterDivider.setVisibility(View.VISIBLE);
    }

    showColors(isAfterLedge);
  }


  /**
   * Can be called on its own to re-tint the row; the flag decides both the background and the
   * margins.
   */
  public void showColors(boolean isAfterLedge) {
    ColoringUtils.tintBorderBckg(recommendedHolder);
    ColoringUtils.tintTextNormal(recommendedTitle);
    ColoringUtils.tintTextNormal(recommendedText);

    ColoringUtils.tintDivider(newsfilterDivider);

    // After the ledge the row keeps its tinted border background and the layout's original
    // margins; before it, the background is removed and the margins are zeroed so the row sits
    // flush with its parent.
    if (isAfterLedge) {
      ColoringUtils.tintBorderBckg(recommendedHolder);

      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recommendedHolder.getLayoutParams();
      params.leftMargin = holderLeftMargin;
      params.rightMargin = holderRightMargin;
      params.topMargin = holderTopMargin;
      params.bottomMargin = holderBottomMargin;
      recommendedHolder.setLayoutParams(params);
    } else {
      // Margins are reset here and restored to the layout's original values in the other branch.
      recommendedHolder.setBackground(null);

      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recommendedHolder.getLayoutParams();
      params.leftMargin = 0;
      params.rightMargin = 0;
      params.topMargin = 0;
      params.bottomMargin = 0;
      recommendedHolder.setLayoutParams(params);
    }
  }
}
