/*
 * Pull-to-refresh handler that asks the GameConfig singleton to fetch the config list for its
 * current name, using the view's context and the view's refreshListener as callback.
 */
package app.floatview;

import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.floatview.MacroImportView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public final class ConfigRefreshListener implements OnRefreshListener {

	public final MacroImportView floatView;

	@Override
	public final void onRefresh(RefreshLayout layout)
	{
		final MacroImportView floatView = this.floatView;
		GameConfig config = GameConfig.getInstance();
		// Results reach the view's refreshListener, not this class, so the refresh indicator is
		// handled there.
		String currentName = GameConfig.getInstance().currentName;
		GameConfig.ConfigListener listener = floatView.refreshListener;
		// reload the config list on pull-to-refresh
		config.fetchConfigList(floatView.context, currentName, listener);
	}

	public ConfigRefreshListener(MacroImportView floatView)
	{
		this.floatView = floatView;	
	}
}
