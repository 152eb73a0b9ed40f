package app.floatview;

import android.view.View;

import com.ixvivel.game.util.GameSettings;

public final class SimpleMappingListener implements View.OnClickListener {
    public final CurrentConfigView panel;

    @Override
    public void onClick(View v) {
        app.ui.ViewUtils.putBooleanPref(GameSettings.getInstance().preferences, "simple_mapping_key", false);
        panel.bottomPanel.setVisibility(View.VISIBLE);
        panel.contentLayout.setVisibility(View.GONE);
    }

    public SimpleMappingListener(CurrentConfigView panel) {
        this.panel = panel;
    }
}
