package app.floatview;

import android.view.View;

import com.ixvivel.game.util.GameSettings;
import app.ui.DialogHelper;

public final class SimpleMappingListener implements View.OnClickListener {
    public final ButtonLabelUpdater panel;

    @Override
    public void onClick(View v) {
        DialogHelper.putBooleanPref(GameSettings.getInstance().preferences, "simple_mapping_key", false);
        panel.bottomPanel.setVisibility(View.VISIBLE);
        panel.keyContainer.setVisibility(View.GONE);
    }

    public SimpleMappingListener(ButtonLabelUpdater panel) {
        this.panel = panel;
    }
}
