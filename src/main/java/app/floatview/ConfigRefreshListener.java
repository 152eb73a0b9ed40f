package app.floatview;

import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.floatview.MacroImportView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import refresh.RefreshCallback;

/**
 * Pull-to-refresh handler. The layout argument is not touched; the reloaded list is delivered to
 * the view's configListener for the current config name.
 */
public final class ConfigRefreshListener implements RefreshCallback {

	public final MacroImportView floatView;

	@Override
	public final void onRefresh(SmartRefreshLayout layout)
	{
		final MacroImportView floatView = this.floatView;
		GameConfig config = GameConfig.getInstance();
		String currentName = GameConfig.getInstance().currentName;
		GameConfig.ConfigListener listener = floatView.configListener;
		// reload the config list on pull-to-refresh
		config.fetchConfigList(floatView.context, currentName, listener);
	}

	public ConfigRefreshListener(MacroImportView floatView)
	{
		this.floatView = floatView;	
	}
}
