/*
 * Queues a SaveBagTitleTask on DeviceInfo's shared executor instead of running it on the click
 * thread. The logged queue size is read before this task is submitted.
 */
package app.floatview;

import android.view.View;

import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.SaveBagTitleTask;
import com.ixvivel.game.util.AppHelper;

import java.util.concurrent.ThreadPoolExecutor;

public final class SaveBagTitleClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        final DeviceInfo deviceInfo = DeviceInfo.getInstance();
        final ThreadPoolExecutor executor = DeviceInfo.executor;
        AppHelper.logChunked("InputClient: saveBagTitle, queue size = " + executor.getQueue().size());
        executor.submit(new SaveBagTitleTask(deviceInfo));
    }
}
