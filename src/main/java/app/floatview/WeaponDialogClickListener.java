/*
 * Dialog click handler that acts only when Device reports a connected device, and ignores which
 * button was pressed. It sets DeviceState.deviceIndex to the first entry of filterEntries(2,
 * true). It then passes the detector's weapons to OverlayManager.bindWeapons with an empty
 * selection and a handler tied to the MiniInfoView. Finally it switches the manager's
 * select-weapon view to single mode.
 */
package app.floatview;

import android.content.DialogInterface;

import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.SelectWeaponView;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceState;
import com.ixvivel.input.api.WeaponConfig;

import java.util.ArrayList;

public final class WeaponDialogClickListener implements DialogInterface.OnClickListener {

    public final WeaponDetectorClient detector;

    public final OverlayManager manager;

    public final MiniInfoView receiver;

    public WeaponDialogClickListener(MiniInfoView receiver, OverlayManager manager, WeaponDetectorClient detector) {
        this.receiver = receiver;
        this.manager = manager;
        this.detector = detector;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Device deviceManager = Device.getInstance();
        DeviceState deviceConfig = DeviceState.getInstance();
        if (deviceManager.hasConnectedDevice(true)) {
            ArrayList<Device.DeviceEntry> entries = (ArrayList<Device.DeviceEntry>) deviceManager.filterEntries(2, true);
            // Relies on the filtered list having an entry whenever hasConnectedDevice(true) holds;
            // get(0) throws on an empty list.
            deviceConfig.deviceIndex = entries.get(0).id;
            WeaponConfig.WeaponInfo[] weaponInfos = detector.getWeaponInfos();
            ArrayList<Integer> selected = new ArrayList<>();
            MiniInfoView.WeaponImageHandler imageHandler = new MiniInfoView.WeaponImageHandler(receiver);
            manager.bindWeapons(weaponInfos, selected, imageHandler);
            // Read after bindWeapons, so it sees whatever view that call left in the manager; a
            // null view skips single mode.
            SelectWeaponView selectWeaponView = manager.selectWeaponView;
            if (selectWeaponView != null)
                selectWeaponView.setSingleMode(true);
        }
    }
}
