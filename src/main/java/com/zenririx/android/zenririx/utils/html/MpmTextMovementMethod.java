/*
 * Sends touches on a TextView to the MpmClicableSpan under the finger, with its own press, release
 * and long-press handling. A down presses the link and schedules mLongPressed, and an up on a link
 * opens it unless a long press already fired. Leaving the link or a cancel resets it. A long press
 * turns text selection off and back on by installing new copies of this method, which carry
 * enableOnUpClick over. Every action except cancel that does not land on a link goes on to Touch.
 */
package com.zenririx.android.zenririx.utils.html;

import android.os.Handler;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

public class MpmTextMovementMethod extends LinkMovementMethod {
    /**
     * The link shown as pressed and the one the long-press runnable acts on; null when there is
     * none.
     */
    MpmClicableSpan hoveredLink = null;
    final Handler h = new Handler();
    Spannable text;
    TextView widget;
    Runnable mLongPressed = new Runnable() {
        public void run() {
            if (hoveredLink != null) {
                // Cleared so the release that ends this long press does not also open the link.
                enableOnUpClick = false;
                removeTextSelectionOption();
                hoveredLink.onLongCLick(widget);
                enableTextSelection();
            }
        }
    };
    /**
     * True when a release over a link may open it. It is set to true on every down and after every
     * up over a link.
     */
    boolean enableOnUpClick = true;
    boolean isSelectable;

    public MpmTextMovementMethod(boolean isSelectable) {
        this.isSelectable = isSelectable;
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        this.widget = widget;
        this.text = text;
        // Places the cursor at the end of the text.
        Selection.setSelection(text, text.length());
    }

    @Override
    public void onTakeFocus(TextView widget, Spannable text, int dir) {
        if ((dir & (View.FOCUS_FORWARD | View.FOCUS_DOWN)) != 0) {
            if (widget.getLayout() == null)
                Selection.setSelection(text, text.length());
        } else {
            Selection.setSelection(text, text.length());
        }
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        this.widget = widget;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_MOVE) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts the touch point to layout coordinates by removing padding and adding
            // scroll, then maps it to a character offset.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // When several links overlap at that offset, only the first is used.
            MpmClicableSpan[] links = buffer.getSpans(off, off, MpmClicableSpan.class);

            if (links.length != 0) {
                MpmClicableSpan link = links[0];
                if (action == MotionEvent.ACTION_UP) {
                    if (enableOnUpClick) {
                        link.changeSpanState(widget, false);
                        link.onClick(widget);
                        removeLongClickHandler();
                        hoveredLink = null;
                    }

                    // Re-armed after every release, so the next tap works even after a long press.
                    enableOnUpClick = true;

                } else if (action == MotionEvent.ACTION_DOWN) {
                    enableOnUpClick = true;
                    link.changeSpanState(widget, true);
                    hoveredLink = link;

                    // The long press fires after the system timeout unless an up, a touch off the
                    // link or a cancel removes the callback first.
                    h.postDelayed(mLongPressed, ViewConfiguration.getLongPressTimeout());
                }
                // Move events over a link are consumed without scrolling or any change of state.
                return true;
            } else {
                if (hoveredLink != null) {
                    hoveredLink.changeSpanState(widget, false);
                    hoveredLink = null;
                    removeLongClickHandler();
                }
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            if (hoveredLink != null) {
                hoveredLink.changeSpanState(widget, false);
                hoveredLink = null;
                removeLongClickHandler();
            }
        }

        // Touches off a link and all other actions reach Touch, so scrolling keeps working.
        return Touch.onTouchEvent(widget, buffer, event);
    }

    public void removeLongClickHandler() {
        h.removeCallbacks(mLongPressed);
    }

    public void removeTextSelectionOption() {
        if (widget.isTextSelectable()) {
            widget.setTextIsSelectable(false);
            // The installed copy starts with no hovered link and its own Handler.
            widget.setMovementMethod(copyKeepingClickState());
        }
    }

    /**
     * A new instance for the same widget setting that carries whether lifting the finger may still
     * open the link, so a long press in progress stays one.
     */
    private MpmTextMovementMethod copyKeepingClickState() {
        MpmTextMovementMethod method = new MpmTextMovementMethod(isSelectable);
        method.enableOnUpClick = enableOnUpClick;
        return method;
    }

    public void enableTextSelection() {
        if (isSelectable) {
            // Selection returns after 200 ms, and only if the view was selectable when this method
            // was created.
            widget.postDelayed(new Runnable() {
                @Override
                public void run() {
                    widget.setTextIsSelectable(true);
                    widget.setMovementMethod(copyKeepingClickState());
                }
            }, 200);
        }
    }

    @Override
    public boolean canSelectArbitrarily() {
        // Lets a selection start or end at any position in the text.
        return true;
    }
}
