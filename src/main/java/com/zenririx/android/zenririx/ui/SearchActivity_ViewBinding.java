/*
 * Looks up the SearchActivity layout's views by id and assigns them to the activity's fields,
 * attaching click handlers to two of them. The close-click area calls onClearClick and the third
 * no-data subtitle calls onWriteUsClick. unbind nulls every field, removes both listeners and
 * marks the binding cleared, so a second call throws IllegalStateException.
 */
package com.zenririx.android.zenririx.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class SearchActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses null to detect a repeated call.
     */
    private SearchActivity target;

    /**
     * These two references exist only so unbind can remove the listeners they received.
     */
    private View closeClickView;
    private View writeUsView;

    public SearchActivity_ViewBinding(SearchActivity target) {
        // Uses the decor view as the lookup root, so the content view must already be set or the
        // first required lookup throws.
        this(target, target.getWindow().getDecorView());
    }

    public SearchActivity_ViewBinding(final SearchActivity target, View source) {
        this.target = target;

        View view;
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mEditText = Utils.findRequiredViewAsType(source, R.id.search_edittext, "field 'mEditText'", EditText.class);
        // mClear is the icon with id close, while taps go to the separate close_click view bound
        // next.
        target.mClear = Utils.findRequiredViewAsType(source, R.id.close, "field 'mClear'", ImageView.class);
        // Looked up without a type check because the field is a plain View.
        view = Utils.findRequiredView(source, R.id.close_click, "field 'mClearClick' and method 'onClearClick'");
        target.mClearClick = view;
        closeClickView = view;
        // The debouncing listener drops a rapid second tap, so onClearClick runs once for a double
        // tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClearClick();
            }
        });
        target.mToolbarHolder = Utils.findRequiredView(source, R.id.toolbar_holder, "field 'mToolbarHolder'");
        target.mHolder = Utils.findRequiredViewAsType(source, R.id.holder, "field 'mHolder'", LinearLayout.class);
        target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
        target.mNoDataHolder = Utils.findRequiredView(source, R.id.no_data_holder, "field 'mNoDataHolder'");
        target.mNoDataTitle = Utils.findRequiredViewAsType(source, R.id.no_data_title, "field 'mNoDataTitle'", TextView.class);
        target.mNoDataSubtitleOne = Utils.findRequiredViewAsType(source, R.id.no_data_subtitle_one, "field 'mNoDataSubtitleOne'", TextView.class);
        target.mNoDataSubtitleTwo = Utils.findRequiredViewAsType(source, R.id.no_data_subtitle_two, "field 'mNoDataSubtitleTwo'", TextView.class);
        // Found first as a plain view so the same reference can carry the listener, then cast for
        // the field; castView throws if the view is not a TextView.
        view = Utils.findRequiredView(source, R.id.no_data_subtitle_three, "field 'mNoDataSubtitleThree' and method 'onWriteUsClick'");
        target.mNoDataSubtitleThree = Utils.castView(view, R.id.no_data_subtitle_three, "field 'mNoDataSubtitleThree'", TextView.class);
        writeUsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onWriteUsClick();
            }
        });
        target.mNoDataImage = Utils.findRequiredViewAsType(source, R.id.no_data_image, "field 'mNoDataImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        SearchActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields means any later unbind fails at once.
        this.target = null;

        target.mToolbar = null;
        target.mEditText = null;
        target.mClear = null;
        target.mClearClick = null;
        target.mToolbarHolder = null;
        target.mHolder = null;
        target.mRecycler = null;
        target.mSwipeRefresh = null;
        target.mNoDataHolder = null;
        target.mNoDataTitle = null;
        target.mNoDataSubtitleOne = null;
        target.mNoDataSubtitleTwo = null;
        target.mNoDataSubtitleThree = null;
        target.mNoDataImage = null;

        // Removing the listeners releases the anonymous listeners' hold on the activity.
        closeClickView.setOnClickListener(null);
        closeClickView = null;
        writeUsView.setOnClickListener(null);
        writeUsView = null;
    }
}
