/*
 * Static helpers that shape how screen readers see views. Most install an
 * AccessibilityDelegateCompat whose onInitializeAccessibilityNodeInfo rewrites the node's class
 * name, description, actions or collection data each time the node is built, using values captured
 * when the helper was called. Collection positions for single items go through the shared
 * getCollectionItemInfo. Several helpers act only when isAccessibilityEnabled reports an enabled
 * AccessibilityManager. Each delegate replaces any delegate set earlier on the same view, so the
 * last helper called on a view decides what is reported.
 */
package com.zenririx.android.zenririx.utils;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.zenririx.android.zenririx.R;

public class TalkBackUtils {
    /**
     * Returns false when the system service is unavailable, so callers can gate work on it without
     * their own null check.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return (accessibilityManager != null && accessibilityManager.isEnabled());
    }

    /**
     * Reports the container as a tab host with one row of numberOfColumns columns and single
     * selection. It pairs with setTabHostItem on each child, which supplies the column index of
     * that child.
     */
    public static void showAsTabHost(View view, int numberOfColumns) {
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName("android.widget.TabHost");
                info.setCollectionInfo(AccessibilityNodeInfoCompat.CollectionInfoCompat.obtain(1, numberOfColumns, false, AccessibilityNodeInfoCompat.CollectionInfoCompat.SELECTION_MODE_SINGLE));
            }
        });
    }

    /**
     * Marks a child as one tab in row 0 at columnIndex, spanning one cell. The title and
     * isSelected are fixed when this is called, so it has to be called again when the selection
     * moves or the old state keeps being reported.
     */
    public static void setTabHostItem(View item, String title, boolean isSelected, int columnIndex) {
        ViewCompat.setAccessibilityDelegate(item, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                info.setClassName("android.widget.TabWidget");
                info.setContentDescription(title);
                info.setSelected(isSelected);
                info.setCollectionItemInfo(AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(0, 1, columnIndex, 1, false, isSelected));
            }
        });
    }

    public static void setViewAsButton(View button, String title) {
        setViewAsButton(button, title, null);
    }


    /**
     * The content description is set on the view itself, while the Button class name is applied
     * through the delegate each time the node is built. A non-null position adds collection item
     * info from getCollectionItemInfo.
     */
    public static void setViewAsButton(View button, String title, Integer position) {
        button.setContentDescription(title);

        ViewCompat.setAccessibilityDelegate(button, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                if (position != null) {
                    info.setCollectionItemInfo(getCollectionItemInfo(position, false));
                }

                info.setClassName(Button.class.getName());
            }
        });
    }

    public static void setViewAsButtonWithCustomActionLabel(View button, String title, String actionLabel) {
        setViewAsButtonWithCustomActionLabel(button, title, actionLabel, null);
    }


    /**
     * Unlike setViewAsButton, the title goes only into the node info and not onto the view. The
     * click action carries actionLabel, so the screen reader speaks that text instead of its
     * default click hint.
     */
    public static void setViewAsButtonWithCustomActionLabel(View button, String title, String actionLabel, Integer position) {
        ViewCompat.setAccessibilityDelegate(button, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setContentDescription(title);


                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, actionLabel));
                if (position != null) {
                    info.setCollectionItemInfo(getCollectionItemInfo(position, false));
                }

                info.setClassName(Button.class.getName());
            }
        });
    }

    /**
     * When isVertical is false, position becomes the first index argument of obtain and 0 the
     * second; when true, they swap. Each has span 1 and is not a heading. Example: position 3 with
     * isVertical false gives obtain(3, 1, 0, 1, false). Every caller in this class passes false.
     */
    private static AccessibilityNodeInfoCompat.CollectionItemInfoCompat getCollectionItemInfo(int position, boolean isVertical) {
        int column = isVertical ? 0 : position;
        int row = isVertical ? position : 0;

        return AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(column, 1, row, 1, false);
    }

    /**
     * Hides or restores every sibling of view under the same parent, but not view itself.
     * Restoring sets siblings to AUTO rather than to whatever value they had before. Nothing
     * happens when accessibility is off or the view has no parent.
     */
    public static void blockAccessibilityBelow(View view, boolean block) {
        if (isAccessibilityEnabled(view.getContext())) {
            final ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                // Loop through all sibling views of the given one and update their accessibility
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    if (child != view) {
                        // NO_HIDE_DESCENDANTS hides each sibling's whole subtree, not only the
                        // sibling view.
                        child.setImportantForAccessibility(block ? View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS : View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    }
                }
            }
        }
    }

    /**
     * Declares a flat collection of count items: 1 row by count columns when horizontal, and count
     * rows by 1 column otherwise. Example: count 5 with isHorizontal true gives 1 row and 5
     * columns.
     */
    public static void setHolderAsList(View contentView, int count, boolean isHorizontal) {
        ViewCompat.setAccessibilityDelegate(contentView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                AccessibilityNodeInfoCompat.CollectionInfoCompat collectionInfo = AccessibilityNodeInfoCompat.CollectionInfoCompat.obtain(isHorizontal ? 1 : count, isHorizontal ? count : 1, false);
                info.setCollectionInfo(collectionInfo);
            }
        });
    }

    /**
     * The click action is labelled with the accessibility_for_change string, so the click is
     * announced as changing the value.
     */
    public static void setViewAsPicker(View holder, String label, String value, Integer position) {
        ViewCompat.setAccessibilityDelegate(holder, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (position != null) {
                    info.setCollectionItemInfo(getCollectionItemInfo(position, false));
                }

                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, holder.getContext().getString(R.string.accessibility_for_change)));

                // Example: label Size and value Large produce "Size." followed by the picker
                // phrase, then "." and "Large", with no spaces added.
                String finalLabel = label;
                finalLabel += ".";
                finalLabel += holder.getContext().getString(R.string.accessibility_picker_with_value);
                finalLabel += ".";
                info.setContentDescription(finalLabel + value);
            }
        });
    }

    public static void setViewAsLink(View linkView, String title) {
        setViewAsLink(linkView, title, null);
    }

    /**
     * The description (title, a dot, then the link phrase) is always set on the view. A delegate
     * is installed only for a non-null position, so without one the view keeps any delegate it
     * already had.
     */
    public static void setViewAsLink(View linkView, String title, Integer position) {
        String finalLabel = title;
        finalLabel += ".";
        finalLabel += linkView.getContext().getString(R.string.accessibility_link);

        linkView.setContentDescription(finalLabel);

        if (position != null) {
            ViewCompat.setAccessibilityDelegate(linkView, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);

                    info.setCollectionItemInfo(getCollectionItemInfo(position, false));
                }
            });
        }
    }

    /**
     * The delegate sits on holder, not on switchView, and reads switchView.isChecked() each time
     * the node is built. This keeps the checked state and the turn-on or turn-off click label
     * current. The node is reported as a framework Switch.
     */
    public static void setViewAsSwitch(SwitchCompat switchView, View holder, String label, Integer position) {
        ViewCompat.setAccessibilityDelegate(holder, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (position != null) {
                    info.setCollectionItemInfo(getCollectionItemInfo(position, false));
                }

                AccessibilityNodeInfoCompat.AccessibilityActionCompat focusAction = AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_FOCUS;
                String actionLabel = switchView.isChecked() ? switchView.getContext().getString(R.string.accessibility_to_turn_off)
                        : switchView.getContext().getString(R.string.accessibility_to_turn_on);

                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, actionLabel));
                info.setContentDescription(label);
                info.setClassName(Switch.class.getName());
                info.setChecked(switchView.isChecked());
            }
        });
    }

    /**
     * Meant to be called after the switch toggles. It reinstalls the holder delegate, then, when
     * accessibility is on, sends a TYPE_VIEW_SELECTED event through holderView's parent whose
     * description states the new on or off state. holderView must have a parent at this point.
     */
    public static void onSwitchCheckChange(SwitchCompat switchView, View holderView, String label, Integer position) {
        setViewAsSwitch(switchView, holderView, label, position);

        if (TalkBackUtils.isAccessibilityEnabled(switchView.getContext())) {
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_SELECTED);
            event.setClassName(Switch.class.getName());
            event.setSource(holderView);
            event.setContentDescription(switchView.isChecked() ? switchView.getContext().getString(R.string.accessibility_turned_on) : switchView.getContext().getString(R.string.accessibility_turned_off));
            holderView.getParent().requestSendAccessibilityEvent(holderView, event);
        }
    }

    /**
     * Adds the underline only while accessibility is enabled and clears it otherwise. The OR and
     * AND-NOT masks leave all other paint flags unchanged.
     */
    public static void addUnderlineToTextIfNeeded(TextView textView) {
        if (TalkBackUtils.isAccessibilityEnabled(textView.getContext())) {
            textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            textView.setPaintFlags(textView.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
        }
    }

    /**
     * NO excludes only this view from accessibility; its children can still be reached.
     */
    public static void disableViewFromTalkBack(View view) {
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }


    public static void enableViewFromTalkBack(View view) {
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    /**
     * Picks one of three string resources by count, each formatted with count: below 2 uses
     * single, 2 to 3 uses few, and 4 or more uses many. Example: count 3 uses
     * accessibility_contains_few, while 0 and negative counts fall into single.
     */
    public static String getContainsXItemsLabel(Context context, int count) {
        if (count < 2) {
            return context.getString(R.string.accessibility_contains_single, count);
        } else if (count < 4) {
            return context.getString(R.string.accessibility_contains_few, count);
        } else {
            return context.getString(R.string.accessibility_contains_many, count);
        }
    }

    /**
     * Sends a TYPE_ANNOUNCEMENT carrying the resolved string, so the screen reader speaks it
     * without moving focus. Nothing is sent when accessibility is off.
     */
    public static void announceEvent(Context context, int messageId) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.getText().add(context.getString(messageId));
            event.setPackageName(context.getPackageName());

            manager.sendAccessibilityEvent(event);
        }
    }

    /**
     * Each time the node is built, sets the host's description to the header text, then " . N z M"
     * when there is more than one group (N is groupPosition + 1), then " . " and the item-count
     * label. Example: "News", group 0 of 3, with 5 items gives "News . 1 z 3 . " followed by the
     * many-items label.
     */
    public static void showAsHeader(TextView headerName, int groupPosition, int totalCount, int totalGroups) {
        ViewCompat.setAccessibilityDelegate(headerName, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                String itemsCount = getContainsXItemsLabel(headerName.getContext(), totalCount);
                String position = totalGroups <= 1 ? "" : " . " + (groupPosition + 1) + " z " + totalGroups;

                host.setContentDescription(headerName.getText().toString() + position + " . " + itemsCount);
                info.setContentDescription(host.getContentDescription());
            }
        });
    }

    /**
     * The search runs one second later. Only the first child TextView whose text equals title
     * becomes a heading; if none matches by then, nothing is marked. Nothing is scheduled when
     * accessibility is off.
     */
    public static void setScreenTitle(Toolbar toolbar, String title) {
        if (isAccessibilityEnabled(toolbar.getContext())) {
            /*
             * Find the toolbar's text view showing the title and mark it as an accessibility heading
             */
            toolbar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < toolbar.getChildCount(); i++) {
                        View child = toolbar.getChildAt(i);
                        if (child instanceof TextView) {
                            TextView textView = (TextView) child;
                            if (textView.getText().equals(title)) {
                                ViewCompat.setAccessibilityHeading(textView, true);
                                break;
                            }
                        }
                    }
                }
            }, 1_000);
        }
    }
}
