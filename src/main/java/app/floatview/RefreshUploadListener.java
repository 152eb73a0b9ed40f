package app.floatview;

import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.refresh.RefreshCallback;

/**
 * Pull-to-refresh handler for the import view.
 */
public final class RefreshUploadListener implements RefreshCallback {
    public final IntensityImportView owner;

    public RefreshUploadListener(IntensityImportView owner) {
        this.owner = owner;
    }

    @Override
    public void onRefresh(SmartRefreshLayout refreshLayout) {
        String name = GameConfig.getInstance().currentName;
        WeaponDetectorClient.ResultCallback callback = owner.downloadListener;
        owner.client.download(name, callback);
    }
}
