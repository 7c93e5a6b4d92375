/*
 * Dialog that shows author tag categories as inflated rows inside one holder layout.
 * referenceViews must run before showAuthors or showColors, because both use the holder it finds.
 * showAuthors rebuilds the holder's rows from scratch. showColors recolors whatever rows are there
 * at that moment.
 */
package com.zenririx.android.zenririx.ui.articles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.ui.dialog.BaseDialog;
import com.zenririx.android.zenririx.ui.viewholders.AuthorTagViewHolder;

import java.util.List;

public class AuthorsDialog extends BaseDialog {

    private LinearLayout mAuthorsHolder;

    public AuthorsDialog(Context context) {
        super(context);
    }

    public AuthorsDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AuthorsDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AuthorsDialog(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void referenceViews(View root) {
        mAuthorsHolder = root.findViewById(R.id.authors_holder);
    }

    @Override
    public void showColors() {
        super.showColors();
        // Each existing row is wrapped in a new view holder only to recolor it. The holders are
        // not kept afterwards.
        if (mAuthorsHolder.getChildCount() > 0) {
            for (int i = 0; i < mAuthorsHolder.getChildCount(); i++) {
                View child = mAuthorsHolder.getChildAt(i);
                AuthorTagViewHolder holder = new AuthorTagViewHolder(child);
                holder.showColors();
            }
        }
    }

    public void showAuthors(List<AuthorTagCategory> authors, boolean newAuthorsForm) {
        // Clearing first makes repeated calls replace the rows instead of appending to them. An
        // empty list leaves the dialog with no rows.
        mAuthorsHolder.removeAllViews();

        AuthorTagViewHolder viewObj = null;
        for (AuthorTagCategory category : authors) {
            // The row is inflated with no parent, so its root layout attributes are dropped and
            // addView supplies default layout params.
            View v = LayoutInflater.from(getContext()).inflate(R.layout.listitem_author_tag_row, null);
            viewObj = new AuthorTagViewHolder(v);
            mAuthorsHolder.addView(v);
            viewObj.show(getContext(), category, true);
            // newAuthorsForm is passed through to choose which name of the category becomes the
            // row title.
            viewObj.setTitle(category.getName(newAuthorsForm));
        }
    }

    @Override
    public int getLayoutXml() {
        return R.layout.dialog_authors;
    }
}
