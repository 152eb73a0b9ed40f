/*
 * Handles three clicks on the mouse config editor, chosen by the operation code. Code 0 asks the
 * user to confirm an intensity reset. Code 1 hides the collapsed view and shows the list. Any
 * other code opens an import dialog whose list is fed by the WeaponDetectorClient singleton and
 * can be refreshed by pulling. That dialog's adapter, refresh listeners and empty placeholder all
 * share the same views and client. The reset and import paths act only while the PC connection is
 * connected; the expand path has no such check.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miracletek.game.R;

import androidx.recyclerview.widget.DividerItemDecoration;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class MouseDialogClickListener implements View.OnClickListener {
    public final int operation;
    public final DeviceSettingsFragment.ConfigEditor holder;
    public MouseDialogClickListener(DeviceSettingsFragment.ConfigEditor holder, int operation) {
        this.operation = operation;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        switch (this.operation) {
            case 0:
                DeviceSettingsFragment f = this.holder.fragment;

                if (f.connection.connected) {
                    // The reset action sits on the negative button and cancel on the positive one,
                    // so the button roles do not follow their labels' usual sides.
                    new AlertDialog.Builder(f.activity).setTitle(R.string.intensity_reset_tip_s)
                            .setNegativeButton(R.string.intensity_reset_s,
                                    new DeviceSettingsFragment.ConfigEditor.ResetIntensityClickListener(this.holder))
                            .setPositiveButton(R.string.cancel,
                                    new DeviceSettingsFragment.ConfigEditor.DismissClickListener())
                            .show();
                }
                break;
            case 1:
                // Swaps the collapsed view for the full list without checking the connection.
                this.holder.collapsedView.setVisibility(View.GONE);
                this.holder.listView.setVisibility(View.VISIBLE);
                break;
            default:
                f = this.holder.fragment;

                if (f.connection.connected) {
                    AlertDialog ad;
                    // The layout is inflated with no parent because the dialog, not a view group,
                    // takes ownership of it.
                    View view = LayoutInflater.from(f.activity).inflate(R.layout.mouse_intensity_import, null);
                    ad = new AlertDialog.Builder(f.activity)
                            .setTitle(R.string.intensity_import)
                            .setNegativeButton(android.R.string.cancel, null)
                            .setCancelable(false)
                            .create();
                    // The view, with 70 px left and right spacing, is attached only when the
                    // dialog has a window, after create() and before show().
                    if (ad.getWindow() != null) {
                        ad.setView(view, 70, 0, 70, 0);
                    }
                    ad.show();

                    final WeaponDetectorClient weaponDetectorClient = WeaponDetectorClient.getInstance();

                    final View empty = view.findViewById(R.id.import_empty);
                    // The adapter is an inner class bound to this holder and is given the empty
                    // placeholder and the dialog.
                    final DeviceSettingsFragment.ConfigEditor.ImportAdapter adapter = this.holder.new ImportAdapter(
                            f, empty, ad);
                    final RecyclerView listView = view.findViewById(R.id.list);
                    listView.setLayoutManager(new LinearLayoutManager(f.activity, LinearLayoutManager.VERTICAL, false));
                    listView.addItemDecoration(new DividerItemDecoration(f.activity, DividerItemDecoration.VERTICAL));
                    listView.setAdapter(adapter);

                    SmartRefreshLayout refreshLayout = view.findViewById(R.id.refreshLayout);
                    refreshLayout.setRefreshHeader(new ClassicsHeader(f.activity));
                    // Any refresh state is ended before the refresh listeners are attached.
                    refreshLayout.finishRefresh();
                    refreshLayout.setOnRefreshListener(new DeviceSettingsFragment.ConfigEditor.RefreshListener(
                            weaponDetectorClient, refreshLayout, adapter));
                    refreshLayout.setOnMultiListener(new DeviceSettingsFragment.ConfigEditor.WeaponListRefreshListener(
                            empty, weaponDetectorClient));

                    // The placeholder reflects the names known when the dialog opens and is shown
                    // when getNames returns zero entries.
                    final String[] names = weaponDetectorClient.getNames("MOUSE_GAME_PACKAGE_NAME");
                    if (names.length == 0) {
                        empty.setVisibility(View.VISIBLE);
                    } else {
                        empty.setVisibility(View.GONE);
                    }

                    // A refresh starts on its own only when the client reports the package, which
                    // runs the refresh listener set above.
                    if (weaponDetectorClient.hasPackage("MOUSE_GAME_PACKAGE_NAME")) {
                        refreshLayout.autoRefresh();
                    }
                }
        }
    }
}
