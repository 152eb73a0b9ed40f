package app.floatview;

import android.content.DialogInterface;

import com.ixvivel.game.device.WeaponDetectorClient;
import input.protocol.GamePackageRegistry;

import java.io.File;

public final class ResetConfirmListener implements DialogInterface.OnClickListener {
    public final ResetListener resetListener;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ResetListener resetListener = ResetConfirmListener.this.resetListener;
        File[] files =resetListener.deviceHub. sightDir.listFiles(new com.ixvivel.game.device.ScreenshotFileFilter());
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }

        SightCalibrateView deviceHub = resetListener.deviceHub;
        deviceHub.refreshSights();

        deviceHub.sightValue = 0;
        DbManager.getInstance().setSightSwitcherDetectorFactor(deviceHub.sightValue, resetListener.configName);
        if ((deviceHub.sightValue <= 0 && GamePackageRegistry.isPubgGroupB(resetListener.mode)))
            deviceHub.sightValue = 25;

        if (deviceHub.sightValue < 15 || deviceHub.sightValue > 35)
            deviceHub.sightValue = 25;

        resetListener.valueView.setText(String.valueOf(deviceHub.sightValue));
        WeaponDetectorClient.getInstance().requestRefresh(true);
    }

    public ResetConfirmListener(ResetListener resetListener) {
        this.resetListener = resetListener;
    }
}
