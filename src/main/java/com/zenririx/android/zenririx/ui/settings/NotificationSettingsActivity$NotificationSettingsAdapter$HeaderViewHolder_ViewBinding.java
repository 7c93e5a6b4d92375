/*
 * Connects a header row's view to its holder: the constructor looks up the name TextView inside
 * the row and stores it in the holder's header field, and unbind later drops both that view and
 * the holder reference.
 */
package com.zenririx.android.zenririx.ui.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class NotificationSettingsActivity$NotificationSettingsAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private NotificationSettingsActivity.NotificationSettingsAdapter.HeaderViewHolder target;

  public NotificationSettingsActivity$NotificationSettingsAdapter$HeaderViewHolder_ViewBinding(
      NotificationSettingsActivity.NotificationSettingsAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    target.header = Utils.findRequiredViewAsType(source, R.id.header_name, "field 'header'", TextView.class);
  }

  @Override
  public void unbind() {
    NotificationSettingsActivity.NotificationSettingsAdapter.HeaderViewHolder target = this.target;
    // A second unbind finds target already null and fails here instead of silently clearing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
  }
}
