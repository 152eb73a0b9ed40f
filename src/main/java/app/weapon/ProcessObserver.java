package app.weapon;

import android.app.IProcessObserver;
import java.util.HashSet;
import com.ixvivel.input.server.ApiServer;

public final class ProcessObserver extends IProcessObserver.Stub {
    public final BinderSender handler;
    public final ApiServer server;
    public final int targetUid;
    public final HashSet<Integer> seenPids;

    public ProcessObserver(BinderSender handler, ApiServer server, int targetUid) {
        this.handler = handler;
        this.server = server;
        this.targetUid = targetUid;
        seenPids = new HashSet<>();
    }

    @Override
    public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) {
        if (targetUid == uid) {
            Logger.logInfo("onForegroundActivitiesChanged, pid: " + pid + ", uid: " + uid
                    + ", foregroundActivities: " + foregroundActivities);
            if (handler != null && foregroundActivities)
                if (seenPids.add(pid))
                    handler.retrySendBinder(64);
        }
        final SlotFlag bridge = server.shellBridge;
        if (bridge != null)
            synchronized (bridge)
            {
                bridge.changed = true;
            }
    }

    @Override
    public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {
        if (targetUid == uid)
            Logger.logInfo("onForegroundServicesChanged, pid: " + pid + ", uid: " + uid
                    + ", serviceTypes: " + serviceTypes);
    }

    @Override
    public void onProcessDied(int pid, int uid) {
        if (targetUid == uid)
        {
            Logger.logInfo("onProcessDied, pid: " + pid + ", uid: " + uid);
            seenPids.remove(pid);
        }
    }

    @Override
    public void onProcessStarted(int pid, int processUid, int packageUid, String packageName, String processName) {
    }

    public void onProcessStateChanged(int pid, int uid, int procState) {
        if (targetUid == uid) {
            Logger.logInfo("onProcessStateChanged, pid: " + pid + ", uid: " + uid
                    + ", procState: " + procState);
        }
    }
}
