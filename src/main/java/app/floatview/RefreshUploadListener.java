/*
 * Turns a pull-to-refresh gesture in IntensityImportView into a download. Each refresh asks the
 * owner's client for the current config name's data and passes the owner's downloadListener as the
 * callback.
 */
package app.floatview;

import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;


public final class RefreshUploadListener implements OnRefreshListener {
    public final IntensityImportView owner;

    public RefreshUploadListener(IntensityImportView owner) {
        this.owner = owner;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The name is read at refresh time, so it follows any config switch made since the view
        // was built.
        String name = GameConfig.getInstance().currentName;
        WeaponDetectorClient.ResultCallback callback = owner.downloadListener;
        owner.client.download(name, callback);
    }
}
