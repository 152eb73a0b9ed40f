package app.floatview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.miracletek.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.DeviceState;
import com.ixvivel.game.util.GameSettings;

/**
 * Confirm-layer OK. It writes the mapping under the resolved config index, pushes it to the
 * device, then closes as a save.
 */
public final class SaveClickListener implements View.OnClickListener
{
    public final SaveConfigView dialog;

    @Override
    public void onClick(View v) {
        // Nothing happens unless this is a new config or there is a key list.
        if (dialog.isNewConfig || dialog.gameList != null) {
            String title = dialog.titleEdit.getText().toString();
            // Empty or whitespace-only titles are ignored and the dialog stays open.
            if (!(title == null || TextUtils.isEmpty(title.trim()))) {
                Context context = dialog.context;
                DeviceState settings = DeviceState.getInstance();
                DbManager db = DbManager.getInstance();
                db.bindDevice(dialog.titlePair.first,
                        settings.getConfigId(),
                        settings.getDeviceName(),
                        GameConfig.getInstance().currentName);

                db = DbManager.getInstance();
                String currentName = GameConfig.getInstance().currentName;
                // Old rows for this index are deleted before the loop saves, so a save replaces
                // them instead of adding to them.
                db.deleteConfigData(dialog.titlePair.first);

                MacroItem macro = new MacroItem();
                macro.key = GameConfig.getInstance().currentName;
                macro.index = dialog.titlePair.first;
                String second = dialog.titlePair.second;

                if (null != dialog.gameList) {
                    for (int i = 0; i < dialog.gameList.size(); i++) {
                        MouseConfig config = dialog.gameList.get(i);
                        // Skips null entries and entries whose title is neither valid nor a
                        // supported key.
                        if (config == null || (!config.hasValidTitle() && !DeviceKeys.isKeySupported(
                                null, config.title)))
                            continue;
                        // One MacroItem is reused, and each saveConfig writes it with the position
                        // just set.
                        macro.setPosition(config);
                        DbManager.getInstance().saveConfig(macro);
                    }
                }

                boolean flag = GameSettings.getInstance().isSimpleMappingKey();
                // In simple mapping mode the data is saved but not sent to the device.
                if (!flag)
                    GameConfig.getInstance().applyConfigsToDevice(context, dialog.gameList, settings.deviceIndex);
                dialog.dismiss(false);
                OverlayManager.getInstance().showMiniInfo(
                        context,
                        context.getResources().getString(R.string.save_success),
                        true);

            }
        }

    }

    public SaveClickListener(SaveConfigView dialog) {
        this.dialog = dialog;
    }
}
