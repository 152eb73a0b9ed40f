package com.ixvivel.game.about;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.miracletek.game.R;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.Device;

import app.floatview.OverlayManager;

    /**
     * Row download button. A type "c" item with no device config of the same name goes to the
     * device picker first. Every other item goes straight to the confirm dialog.
     */
    public final class MyPrivateActivity$ConfigAdapter$3 implements View.OnClickListener {
        public final MyPrivateActivity.ConfigAdapter adapter;
        public final AccountManager.ConfigItem configItem;

        public MyPrivateActivity$ConfigAdapter$3(MyPrivateActivity.ConfigAdapter o, AccountManager.ConfigItem a) {
            adapter = o; configItem = a;
        }

        @Override
        public void onClick(View v) {
            // The "MOUSE_GAME_PACKAGE_NAME" entry skips the installed-app check. Any other package
            // must be installed; if it is not, only a toast is shown.
            if (!"MOUSE_GAME_PACKAGE_NAME".equals(configItem.packageName)
                    && !AppHelper.isPackageInstalled(adapter.activity, configItem.packageName)) {
                OverlayManager.getInstance().showToast(
                        adapter.activity, adapter.activity.getString(
                                R.string.please_install_game, configItem.displayName
                        ), true
                );
                return;
            }

            // Exact, case-sensitive name match; the first hit is enough.
            boolean existed = false;
            for (final Device.DeviceConfig dc : Device.getInstance().configs) {
                if (dc.getName().equals(configItem.configName)) {
                    existed = true;
                    break;
                }
            }
            if (existed || !configItem.type.equals("c")) {
                // This path does not go through the picker, so the picker's selection is cleared.
                adapter.activity.deviceAddDialog.setSelectedConfig(null);
                final AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity)
                        .setTitle(configItem.type.equals("i")
                                ? R.string.my_private_configs_remote_download_override_confirm
                                : R.string.my_private_configs_remote_download_confirm)
                        .setPositiveButton(R.string.my_private_configs_remote_download,
                                new MyPrivateActivity$ConfigAdapter$3$DownloadConfirmListener(this))
                        .setNegativeButton(android.R.string.cancel, null);
                builder.create().show();
            } else {
                // Remembered for the device picker, whose item click finishes the download.
                adapter.activity.deviceAddDialog.setSelectedConfig(configItem);
                final MyPrivateActivity.DeviceAddDialog deviceAddDialog = adapter.activity.deviceAddDialog;
                // Show the device picker: fade in the backdrop and slide the panel up
                if (!deviceAddDialog.dialogContainer.isShown()) {
                    final RecyclerView.Adapter listAdapter = deviceAddDialog.listAdapter;
                    if (listAdapter != null) {
                        // Rows are refreshed before the picker becomes visible. A null adapter is
                        // skipped.
                        listAdapter.notifyDataSetChanged();
                    }
                    deviceAddDialog.titleView.setText(R.string.device_select);
                    final View container = deviceAddDialog.dialogContainer;
                    container.setVisibility(View.VISIBLE);
                    final AnimatorSet set = new AnimatorSet();
                    // The backdrop fades in over 1000 ms, while the panel slides up over 250 ms
                    // from one dialog height below its resting place.
                    set.playTogether(
                            ObjectAnimator.ofFloat(container.findViewById(R.id.bg_device_add), "alpha",
                                    0.0F, 1.0F).setDuration(1000L),
                            ObjectAnimator.ofFloat(container.findViewById(R.id.dlg_device_add), "translationY",
                                    deviceAddDialog.activity.getResources()
                                            .getDimensionPixelSize(R.dimen.device_add_dlg_height), 0.0F)
                                    .setDuration(250L));
                    set.setInterpolator(new DecelerateInterpolator());
                    set.start();
                }
            }
        }
    }
