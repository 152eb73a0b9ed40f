/*
 * Switch listener that stores the checked state in the owner's showMiniInfo flag, then passes its
 * held view and the same state to the static DetectSettingsClickListener.setMiniInfoEnabled.
 */
package app.floatview;

import android.view.View;

import com.suke.widget.SwitchButton;

public final class ViewVisibilityListener implements SwitchButton.OnCheckedChangeListener {
    private final DetectSettingsClickListener owner;
    private final View view;

    @Override
    public final void onCheckedChanged(SwitchButton button, boolean isChecked) {
        DetectSettingsClickListener outer = owner;
        outer.showMiniInfo = isChecked;
        // Runs after the flag write, so showMiniInfo already holds the new state during this call.
        DetectSettingsClickListener.setMiniInfoEnabled(view, isChecked);
    }

    public ViewVisibilityListener(DetectSettingsClickListener owner, View view) {
        this.owner = owner;
        this.view = view;
    }
}
