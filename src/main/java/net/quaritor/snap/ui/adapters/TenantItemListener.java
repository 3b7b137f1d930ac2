/*
 * Callbacks from tenant rows: a delete-button press with its login, and a drag start from a row
 * handle.
 */
package net.quaritor.snap.ui.adapters;

import androidx.recyclerview.widget.RecyclerView;

import login.DeviceLogin;

public interface TenantItemListener {
    void onTenantSelected(DeviceLogin deviceLogin);
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
