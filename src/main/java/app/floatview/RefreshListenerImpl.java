package app.floatview;

import com.ixvivel.game.floatview.ConfigImportView;
import com.ixvivel.game.floatview.GameConfig;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import refresh.RefreshCallback;

/**
 * Pull-to-refresh reloads macros for the current config's package. Results go to the view's
 * configLoadCallback.
 */
public final class RefreshListenerImpl implements RefreshCallback {

    public final ConfigImportView controller;

    public RefreshListenerImpl(ConfigImportView configImportView) {
        this.controller = configImportView;
    }

    @Override
    public void onRefresh(SmartRefreshLayout refreshLayout) {
        final ConfigImportView controller = this.controller;
        GameConfig instance = GameConfig.getInstance();
        String packageName = instance.currentName;
        controller.gameConfig.fetchMacros(controller.context, packageName, controller.configLoadCallback);
    }

}
