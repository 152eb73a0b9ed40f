package upgrade;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of live activities. BaseActivity adds each activity in onCreate and removes it in
 * onDestroy; SplashActivity looks for a running MainActivity in it, and an upgrade finishes them all.
 */
public final class UpgradeExitHandler {
    private static UpgradeExitHandler instance;

    public final List<Activity> activities = new ArrayList<>();

    public static synchronized UpgradeExitHandler getInstance() {
        if (instance == null) {
            instance = new UpgradeExitHandler();
        }
        return instance;
    }

    /**
     * Leaves the app: finishes every live activity. Used when a mandatory update is declined
     * (back on the update screen), so the app cannot be used without it.
     */
    public final void exit() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
