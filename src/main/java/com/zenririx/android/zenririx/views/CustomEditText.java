/*
 * Wraps an edit box with a floating top label and an optional show/hide-password toggle.
 * initialize inflates the layout, wires the toggle, gives both inner views fresh IDs and sets the
 * label to be read before the field. show(text) applies colors and the label and hint text, and
 * adds a watcher that keeps the label's visibility in step with the field's content. setAsPassword
 * and setAsEmail replace the input type and autofill hint. The typed text is saved in a Bundle
 * next to the parent state and put back on restore.
 */
package com.zenririx.android.zenririx.views;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.ViewCompat;

import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.utils.TalkBackUtils;

public class CustomEditText extends LinearLayout {
    /**
     * Bundle keys: one for the parent view's own saved state, one for the typed text.
     */
    private static final String STATE_SUPER_CLASS = "super";
    private static final String BUNDLE_TEXT = "BUNDLE_TEXT";

    private AppCompatEditText mEditText;
    private ImageView mShowPassIcon;
    private TextView mTopHint;

    public CustomEditText(Context context) {
        super(context);
        initialize(context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs);
    }

    @Nullable
    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable(STATE_SUPER_CLASS, super.onSaveInstanceState());
        // Only the plain string is saved, so spans and cursor position are not kept across
        // restore.
        bundle.putString(BUNDLE_TEXT, mEditText.getText().toString());

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) { // implicit null check
            Bundle bundle = (Bundle) state;
            // The parent gets back exactly the state it produced, unwrapped from the Bundle.
            super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER_CLASS));
            final String text = bundle.getString(BUNDLE_TEXT);
            // The text is set from a runnable posted to the edit box, so it runs on a later pass
            // of the UI thread after this call returns; watchers added by show or
            // addTextChangedListener will see that change.
            mEditText.post(() -> {
                mEditText.setText(text);
            });
        } else {
            // Any state that is not a Bundle, including null, goes straight to the parent
            // unchanged.
            super.onRestoreInstanceState(state);
        }
    }

    private void initialize(Context context, AttributeSet attrs) {
        inflate(getContext(), R.layout.view_custom_edittext, this);

        mEditText = findViewById(R.id.custom_edittext_edittext);
        mShowPassIcon = findViewById(R.id.custom_edittext_show_pass);
        mTopHint = findViewById(R.id.custom_edittext_top_hint);
        // Raises the label to the top of its parent's child order, so it draws over its siblings.
        mTopHint.bringToFront();

        // Plain text until setAsPassword or setAsEmail replaces the input type.
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT);

        mShowPassIcon.setVisibility(View.GONE);
        mShowPassIcon.setOnClickListener(v -> {
            // A null transformation method means the password is currently shown in clear, so the
            // tap masks it; any other method means it is masked, so the tap reveals it.
            if (mEditText.getTransformationMethod() == null) {
                showPasswordVisibility(false);
            } else {
                showPasswordVisibility(true);
            }
            // Sets cursor to end of the text
            mEditText.setSelection(mEditText.getText().length());
        });

        // Runs once with an empty field, so the label starts visible only when accessibility is
        // enabled.
        evaluateTopHint();

        // Generated IDs replace the layout's IDs, so several instances on one screen get distinct
        // IDs for the traversal order set below; findViewById with the layout's IDs will no longer
        // find these two views.
        mEditText.setId(View.generateViewId());
        mTopHint.setId(View.generateViewId());

        // Set accessibility order for mTopHint and mEditText
        mTopHint.setAccessibilityTraversalBefore(mEditText.getId());
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    /**
     * Shows the toggle and always starts masked, whatever state the field was in before.
     */
    public void setAsPassword() {
        mShowPassIcon.setVisibility(View.VISIBLE);
        // The password variation is set together with TYPE_CLASS_TEXT, replacing the input type set
        // in initialize. The mask itself comes from the transformation method set next.
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        ViewCompat.setAutofillHints(mEditText, "password");
        showPasswordVisibility(false);
    }

    /**
     * Hides the toggle and sets email input and the email autofill hint; the transformation method
     * is not touched here.
     */
    public void setAsEmail() {
        mShowPassIcon.setVisibility(View.GONE);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        ViewCompat.setAutofillHints(mEditText, "emailAddress");
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    /**
     * Each call registers one more watcher, so calling it twice runs evaluateTopHint twice per
     * edit; the visibility result is the same.
     */
    public void show(String text) {
        showColors();

        // With accessibility enabled, the hint is the label text wrapped in the
        // accessibility_edittext_fill format string; otherwise it is the bare label text. The top
        // label always gets the bare text.
        String editTextHint = TalkBackUtils.isAccessibilityEnabled(getContext())
                ? getContext().getString(R.string.accessibility_edittext_fill, text)
                : text;
        mTopHint.setText(text);
        mEditText.setHint(editTextHint);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                evaluateTopHint();
            }
        });
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }

    private void evaluateTopHint() {
        // The label is hidden only when the field is empty and accessibility is off; text in the
        // field, or accessibility being on, shows it.
        if (!mEditText.getText().toString().isEmpty() || TalkBackUtils.isAccessibilityEnabled(getContext())) {
            mTopHint.setVisibility(View.VISIBLE);
        } else {
            mTopHint.setVisibility(View.GONE);
        }
    }

    /**
     * true removes masking and makes the icon offer hiding; false installs a new
     * PasswordTransformationMethod and makes the icon offer showing. The content description
     * always names what the next tap will do.
     */
    private void showPasswordVisibility(boolean showPass) {
        if (showPass) {
            mEditText.setTransformationMethod(null);
            mShowPassIcon.setImageResource(R.drawable.ic_visibility_off);
            mShowPassIcon.setContentDescription(mShowPassIcon.getContext().getString(R.string.accessibility_hide_pass));
        } else {
            mEditText.setTransformationMethod(new PasswordTransformationMethod());
            mShowPassIcon.setImageResource(R.drawable.ic_visibility);
            mShowPassIcon.setContentDescription(mShowPassIcon.getContext().getString(R.string.accessibility_show_pass));
        }
    }

    /**
     * Public and also called from show; each inner view is tinted through ColoringUtils, and the
     * toggle also gets a ripple.
     */
    public void showColors() {
        ColoringUtils.tintEditText(mEditText);
        ColoringUtils.tintNeutral90Icon(mShowPassIcon);
        ColoringUtils.ripple(mShowPassIcon);
        ColoringUtils.tintTextNeutral90(mTopHint);
        ColoringUtils.tintScreenBackground(mTopHint);
    }

    /**
     * Text changes made through this returned view still reach the watcher added in show, so the
     * label stays in step.
     */
    public EditText getEditText() {
        return mEditText;
    }

    public TextView getTopHint() {
        return mTopHint;
    }
}
