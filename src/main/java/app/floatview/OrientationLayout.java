/*
 * A relative layout that remembers the screen orientation it was created in and, on any
 * configuration change, notifies the overlay manager and device info singletons.
 */
package app.floatview;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.RelativeLayout;

import com.ixvivel.game.device.DeviceInfo;

public class OrientationLayout extends RelativeLayout {
    public final int initialOrientation;
    public OrientationLayout(Context context) {
        super(context);
        this.initialOrientation = getResources().getConfiguration().orientation;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Configuration configuration = newConfig;
        // The comparison is with the creation-time orientation, so each change that differs from
        // the starting orientation triggers both calls.
        if (configuration.orientation != initialOrientation) {
            OverlayManager.getInstance().onOrientationChanged();
            DeviceInfo.getInstance().updateOverlay();
        }
    }
}
