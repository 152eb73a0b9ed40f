package app.floatview;

import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.miracletek.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.DeviceState;

/**
 * Saves the current mapping as a new config under the typed title. If that title already exists
 * for this game and device config, it shows coverLayout and inserts nothing.
 */
public final class SaveClickListener implements View.OnClickListener {
    public final SaveConfigView configView;

    @Override
    public final void onClick(View v) {
        SaveConfigView view = this.configView;
        // Runs only for a new config or when there is a mapping list to store. Otherwise the click
        // does nothing.
        if (view.isNewConfig || view.gameList != null) {
            String title = view.titleEdit.getText().toString();
            // Blank or whitespace-only titles are ignored. The trimmed title is used for both the
            // duplicate check and the insert.
            if (title != null && !TextUtils.isEmpty(title.trim())) {
                DeviceState state = DeviceState.getInstance();
                String key = GameConfig.getInstance().currentName;
                if (DbManager.getInstance().configExists(key, state.getConfigId(), title.trim())) {
                    this.configView.coverLayout.setVisibility(View.VISIBLE);
                    return;
                }
                String title2 = title.trim();
                // The row id from insertConfig is narrowed to int. That id is the config index
                // passed to bindDevice and set on every saved item below.
                this.configView.titlePair = new Pair<>(Integer.valueOf((int) DbManager.getInstance().insertConfig(state.getConfigId(), key, title2, 0, "", "")), title2);
                DbManager.getInstance().bindDevice(this.configView.titlePair.first.intValue(), state.getConfigId(), state.getDeviceName(), key);
                // One MacroItem is reused for all entries. Each entry overwrites key, index and
                // position before saveConfig is called.
                MacroItem configItem = new MacroItem();
                if (this.configView.gameList != null) {
                    for (int i = 0; i < this.configView.gameList.size(); i++) {
                        MouseConfig t = this.configView.gameList.get(i);
                        // Null entries are skipped and leave no row.
                        if (t != null) {
                            configItem.key = key;
                            configItem.index = this.configView.titlePair.first.intValue();
                            configItem.setPosition(t);
                            DbManager.getInstance().saveConfig(configItem);
                        }
                    }
                }
                String title3 = this.configView.titlePair.second;
                AssistEditSession instance = AssistEditSession.getInstance();
                CurrentConfigView configView2 = instance.currentConfigView;
                if (!(configView2 == null || title3 == null)) {
                    configView2.titleText.setText(String.format(configView2.context.getResources().getString(R.string.current_config), title3));
                }
                this.configView.dismiss(false);
                AssistEditSession instance2 = AssistEditSession.getInstance();
                SaveConfigView view2 = this.configView;
                instance2.showMessage(view2.context, view2.context.getResources().getString(R.string.save_success), true);
            }
        }
    }

    public SaveClickListener(SaveConfigView configView) {
        this.configView = configView;
    }
}
