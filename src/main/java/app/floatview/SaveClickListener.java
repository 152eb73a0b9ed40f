/*
 * Handles the dialog's final OK by writing the dialog's gameList into the database through
 * DbManager, then closing with dismiss(false) and showing a success toast. Both paths need a
 * non-blank title in titleEdit and either isNewConfig or a non-null gameList; otherwise the click
 * does nothing. Save reuses the config index in titlePair.first, resolved when the dialog was
 * built. Save as creates a new index with insertConfig and stores it back into titlePair.
 */
package app.floatview;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.miracletek.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.DeviceState;
import com.ixvivel.game.util.GameSettings;

/**
 * Confirm-layer OK of the save dialog. It branches on SaveConfigView.isNewConfig.
 * Save (isNewConfig false) writes the mapping under the resolved config index, pushes it to the
 * device, then closes as a save.
 * Save as (isNewConfig true) saves the current mapping as a new config under the typed title. If
 * that title already exists for this game and device config, it shows coverLayout and inserts
 * nothing.
 */
public final class SaveClickListener implements View.OnClickListener
{
    public final SaveConfigView dialog;

    @Override
    public void onClick(View v) {
        if (dialog.isNewConfig) {
            saveAs();
        } else {
            save();
        }
    }

    private void save() {
        // save only runs when isNewConfig is false, so it goes ahead only when gameList has been
        // set.
        if (dialog.isNewConfig || dialog.gameList != null) {
            String title = dialog.titleEdit.getText().toString();
            // The typed text only gates the save; this path never writes it, so the config keeps
            // its stored title.
            if (!(title == null || TextUtils.isEmpty(title.trim()))) {
                Context context = dialog.context;
                DeviceState settings = DeviceState.getInstance();
                DbManager db = DbManager.getInstance();
                // Binds the resolved config index to this device config, device name and current
                // game before its key data is replaced.
                db.bindDevice(dialog.titlePair.first,
                        settings.getConfigId(),
                        settings.getDeviceName(),
                        GameConfig.getInstance().currentName);

                db = DbManager.getInstance();
                String currentName = GameConfig.getInstance().currentName;
                // Old key rows for this index are deleted first, so the loop below rewrites the
                // mapping from gameList instead of adding to it.
                db.deleteConfigData(dialog.titlePair.first);

                // One MacroItem is reused for every row: key and index stay fixed, and setPosition
                // reloads it from each config before saveKeyInfo.
                MacroItem macro = new MacroItem();
                macro.key = GameConfig.getInstance().currentName;
                macro.index = dialog.titlePair.first;
                String second = dialog.titlePair.second;

                if (null != dialog.gameList) {
                    for (int i = 0; i < dialog.gameList.size(); i++) {
                        MouseConfig config = dialog.gameList.get(i);
                        // Null entries are skipped, and so are entries that have no valid title
                        // and whose title is not a supported key. Save as has no such title
                        // filter.
                        if (config == null || (!config.hasValidTitle() && !DeviceKeys.isKeySupported(
                                null, config.title)))
                            continue;
                        macro.setPosition(config);
                        DbManager.getInstance().saveKeyInfo(macro);
                    }
                }

                // Unless simple mapping mode is on, the saved list is also pushed to the device at
                // settings.deviceIndex before the dialog closes.
                boolean flag = GameSettings.getInstance().isSimpleMappingKey();
                if (!flag)
                    GameConfig.getInstance().applyConfigsToDevice(context, dialog.gameList, settings.deviceIndex);
                dialog.dismiss(false);
                OverlayManager.getInstance().showToast(
                        context,
                        context.getResources().getString(R.string.save_success),
                        true);

            }
        }
    }

    private void saveAs() {
        SaveConfigView view = this.dialog;
        if (view.isNewConfig || view.gameList != null) {
            String title = view.titleEdit.getText().toString();
            if (title != null && !TextUtils.isEmpty(title.trim())) {
                DeviceState state = DeviceState.getInstance();
                String key = GameConfig.getInstance().currentName;
                // The duplicate check and the stored title both use the trimmed text, so " A " and
                // "A" clash. On a clash, coverLayout is shown and the method returns before
                // anything is inserted.
                if (DbManager.getInstance().configExists(key, state.getConfigId(), title.trim())) {
                    this.dialog.coverLayout.setVisibility(View.VISIBLE);
                    return;
                }
                String title2 = title.trim();
                // The long returned by insertConfig is narrowed to int and becomes the new index,
                // replacing the pair resolved in the dialog's constructor.
                this.dialog.titlePair = new Pair<>(Integer.valueOf((int) DbManager.getInstance().insertConfig(state.getConfigId(), key, title2, 0, "", "")), title2);
                DbManager.getInstance().bindDevice(this.dialog.titlePair.first.intValue(), state.getConfigId(), state.getDeviceName(), key);
                MacroItem configItem = new MacroItem();
                // Unlike save, no rows are deleted first, since the index is new, and every
                // non-null entry is written.
                if (this.dialog.gameList != null) {
                    for (int i = 0; i < this.dialog.gameList.size(); i++) {
                        MouseConfig t = this.dialog.gameList.get(i);
                        if (t != null) {
                            configItem.key = key;
                            configItem.index = this.dialog.titlePair.first.intValue();
                            configItem.setPosition(t);
                            DbManager.getInstance().saveKeyInfo(configItem);
                        }
                    }
                }
                String title3 = this.dialog.titlePair.second;
                // If the current-config overlay exists, its title is set to the new name through
                // the current_config format string.
                CurrentConfigView configView2 = OverlayManager.getInstance().currentConfigView;
                if (!(configView2 == null || title3 == null)) {
                    configView2.titleText.setText(String.format(configView2.context.getResources().getString(R.string.current_config), title3));
                }
                this.dialog.dismiss(false);
                OverlayManager.getInstance().showToast(this.dialog.context, this.dialog.context.getResources().getString(R.string.save_success), true);
            }
        }
    }

    public SaveClickListener(SaveConfigView dialog) {
        this.dialog = dialog;
    }
}
