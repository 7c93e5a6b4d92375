/*
 * Wires the six child views of a notification row into its item holder when the holder is built,
 * and clears all six again on unbind. The constructor runs once per holder, so every field is set
 * before the adapter first binds data to it. Unbind may run at most once per binding.
 */
package com.zenririx.android.zenririx.ui.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class NotificationSettingsActivity$NotificationSettingsAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private NotificationSettingsActivity.NotificationSettingsAdapter.ItemViewHolder target;

  public NotificationSettingsActivity$NotificationSettingsAdapter$ItemViewHolder_ViewBinding(
      NotificationSettingsActivity.NotificationSettingsAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the row layout lacks that id, so a
    // layout change that drops a view breaks when the holder is built rather than at bind time.
    target.holder = Utils.findRequiredView(source, R.id.notif_holder, "field 'holder'");
    target.image = Utils.findRequiredViewAsType(source, R.id.notif_image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.notif_title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.notif_subtitle, "field 'subtitle'", TextView.class);
    target.notificationsSwitch = Utils.findRequiredViewAsType(source, R.id.notif_switch, "field 'notificationsSwitch'", SwitchCompat.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
  }

  @Override
  public void unbind() {
    NotificationSettingsActivity.NotificationSettingsAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind hit the check above.
    this.target = null;

    target.holder = null;
    target.image = null;
    target.title = null;
    target.subtitle = null;
    target.notificationsSwitch = null;
    target.divider = null;
  }
}
