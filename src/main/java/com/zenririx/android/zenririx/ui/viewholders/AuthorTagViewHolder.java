/*
 * Renders one author or tag row: its name, a circular image, an optional follow toggle, and a
 * click target that opens the article list for it. show sets the text and accessibility
 * description, wires the follow and row click listeners, sizes the row as big or small, and
 * applies colors. The follow toggle calls followUnfollow only for logged-in users. Otherwise it
 * asks the context, which must then be a BaseActivity.OpenLoginHandler, to open login.
 */
package com.zenririx.android.zenririx.ui.viewholders;

import android.content.Context;
import android.view.View;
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

public class AuthorTagViewHolder extends RecyclerView.ViewHolder {
    /**
     * Row layout; it must contain the holder, author_name, author_image and author_follow ids that
     * the bindings require.
     */
    public static final int LAYOUT = R.layout.listitem_author_tag_row;

    /* View variables */
    @BindView(R.id.holder) View holder;
    @BindView(R.id.author_name) public TextView name;
    @BindView(R.id.author_image) ImageView image;
    @BindView(R.id.author_follow) CircleCheckView followIcon;

    public AuthorTagViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * The shorter overloads pass null for index and count, which leaves the position suffix off
     * the row's content description, and they keep showNotifDialogAfterFollow true.
     */
    public void show(final Context context, final AuthorTagCategory author, boolean big) {
        show(context, author, big, null, null, true);
    }

    public void show(final Context context, final AuthorTagCategory author, boolean big, Integer index, Integer count) {
        show(context, author, big, index, count, true);
    }

    public void show(final Context context, final AuthorTagCategory author, boolean big, Integer index, Integer count, boolean showNotifDialogAfterFollow) {
        FontLineHeightFixSpan.setText(name, author.getName());
        name.setContentDescription(author.getNameForTalkBack(context));

        if (author.isFollowable()) {
            followIcon.setVisibility(View.VISIBLE);
            followIcon.show(author.isFollowed(), author.getName());

            followIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both click listeners check isValid first, so a click does nothing once the
                    // author object is no longer valid.
                    if (author.isValid()) {
                        if (BaseApplication.getInstance().isUserLoggedIn()) {
                            author.followUnfollow(context, showNotifDialogAfterFollow);
                            // Redraws the icon from the state after followUnfollow, so the toggle
                            // shows the new followed value.
                            followIcon.show(author.isFollowed(), author.getName());
                        }
                        else {
                            ((BaseActivity.OpenLoginHandler) context).openLoginForFollow(author);
                        }
                    }
                }
            });
        } else {
            followIcon.setVisibility(View.GONE);
        }

        // The small circle dimension is passed to getIconOrImage whether or not big is set.
        int circleSize = context.getResources().getDimensionPixelSize(R.dimen.author_tag_small_circle_image_size);
        GlideUtils.showCircleImage(context, image, author.getIconOrImage(circleSize));

        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (author.isValid()) {
                    ArticlesActivity.startActivity((AppCompatActivity) context, author.getName(), author.getObjectId(), author.getType(), null);
                }
            }
        });

        // The cast requires the holder's parent to be a LinearLayout. The height and the equal top
        // and bottom margins come from the big or the small dimension pair.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.getLayoutParams();
        layoutParams.height = context.getResources().getDimensionPixelSize(big ? R.dimen.author_height_big : R.dimen.author_height_small);
        int margin = context.getResources().getDimensionPixelSize(big ? R.dimen.author_top_margin_big : R.dimen.author_top_margin_small);
        layoutParams.setMargins(0, margin, 0, margin);
        holder.setLayoutParams(layoutParams);

        showColors();


        String talkBackContentDesc = author.getNameForTalkBack(context);

        // index is zero based: index 0 with count 5 appends ". 1 z 5" to the description. When
        // either value is null, the plain name description is used.
        if (index != null && count != null) {
            talkBackContentDesc += ". " + (index + 1) + " z " + count;
        }

        holder.setContentDescription(talkBackContentDesc);
    }

    /**
     * Sets the name without FontLineHeightFixSpan and leaves the content description unchanged.
     */
    public void setTitle(String title) {
        name.setText(title);
    }

    public void showColors() {
        ColoringUtils.tintTextNormal(name);
        ColoringUtils.tintBorderBckg(holder);
    }
}
