/*
 * Radio-group listener that sets the owner's gameSensitivityGlobal to 0 for the medium option or 1
 * for the user option, then shows or hides its held view to match.
 */
package app.floatview;

import android.view.View;
import android.widget.RadioGroup;

import com.miracletek.game.R;

public final class RadioModeListener implements RadioGroup.OnCheckedChangeListener {
    private final DetectSettingsClickListener owner;
    private final View view;

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        DetectSettingsClickListener outer = owner;
        switch (i) {
            case R.id.game_sensitivity_global_medium:
                outer.gameSensitivityGlobal = 0;
                break;
            case R.id.game_sensitivity_global_user:
                outer.gameSensitivityGlobal = 1;
                break;
            // Any other checked id leaves gameSensitivityGlobal unchanged, so the visibility set
            // below still follows the previous mode.
            default:
                break;
        }
        // The view is only shown for the user-defined mode.
        view.setVisibility(outer.gameSensitivityGlobal != 1 ? 8 : 0);
    }

    public RadioModeListener(DetectSettingsClickListener owner, View view) {
        this.owner = owner;
        this.view = view;
    }
}
