/*
 * Runs a hands-on test screen for one cooler device, whose id comes from the launching intent. The
 * fan seek bar sends its speed straight to DeviceInfo.writeFlag, while the colour, time and count
 * bars only update fields and share one delayed Runnable that sends them together through
 * writeTouchFrame. While the screen is in front, the cooler_status preference is forced off.
 * onStop puts the saved value back and makes the device's controller reapply its own settings, and
 * onRestart repeats the switch-off and resends the test values. A broadcast receiver refreshes the
 * fan-speed and ADC readings, and a nested AsyncTask uploads a signed log request.
 */
package com.ixvivel.game.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.util.ApiUrls;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.HttpHelper;
import com.xw.repo.BubbleSeekBar;

import org.json.JSONObject;

public class CoolerTestActivity extends BaseActivity {
    /**
     * Device id from the DEV_ID extra, or -1 when the intent carries none; every write and lookup
     * below uses it.
     */
    public int deviceId;
    /**
     * The cooler_status value read before this screen forced it off, written back in onStop.
     */
    public boolean coolerStatus;
    public TextView fanSpeedView, adc0View, adc1View;
    public TextView logStatusView;
    public TextView retryLogView;
    /**
     * Current test values; the listeners below update them, and onRestart resends them as they
     * stand.
     */
    public int fanSpeed, redValue, greenValue, blueValue, lightTime, lightCount;
    /**
     * Set while an upload runs, so further clicks on the retry view are ignored until
     * onPostExecute clears it.
     */
    public boolean logging = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooler_test);

        deviceId = getIntent().getIntExtra("com.ixvivel.game.util.device.extra.DEV_ID", -1);

        setupHomeButton();
        this.setTitle(R.string.cooler_test);
        this.setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        GameSettings appSettings = GameSettings.getInstance();
        // Cooler status is switched off while testing and restored in onStop
        coolerStatus = appSettings.isCoolerStatus();
        // The old value is read first because the restore in onStop would otherwise write back
        // false.
        appSettings.preferences.edit().putBoolean("cooler_status", false).apply();

        final DeviceInfo dInfo = DeviceInfo.getInstance();

        //风扇调节
        fanSpeed = 90;
        BubbleSeekBar sb = findViewById(R.id.seekbar_fan_test_speed_fixed);
        sb.setProgress(fanSpeed);
        sb.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                fanSpeed = progress;
                // Each change is written at once with no delay, unlike the light bars below.
                dInfo.writeFlag(deviceId, progress, true);
            }

            @Override
            public void getProgressOnActionUp() {

            }

            @Override
            public void getProgressOnFinally() {

            }
        });
        // Sends the starting speed of 90 immediately, so the device matches the bar before any
        // touch.
        dInfo.writeFlag(deviceId, fanSpeed, true);

        //灯光调节
        final Runnable lightUpdate = new Runnable() {
            @Override
            public void run() {
                dInfo.writeTouchFrame(deviceId, redValue, greenValue, blueValue, lightTime, lightCount, 0);
            }
        };
        // The colour bars start from the channels of the controller's default colour; Color.red,
        // green and blue each give a value from 0 to 255.
        int lightColor = Device.CoolerController.DEFAULT_COLOR;
        redValue = Color.red(lightColor);
        final BubbleSeekBar redBar = findViewById(R.id.seekbar_light_test_color_red);
        redBar.setProgress(redValue);
        redBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                redValue = progress;
                // Every light bar posts on redBar, so this also cancels a send queued by any of
                // the other bars. For example, moving green and then blue within 250 ms yields one
                // writeTouchFrame call carrying both new values.
                redBar.removeCallbacks(lightUpdate);
                redBar.postDelayed(lightUpdate, 250);
            }

            @Override
            public void getProgressOnActionUp() {

            }

            @Override
            public void getProgressOnFinally() {

            }
        });
        greenValue = Color.green(lightColor);
        sb = findViewById(R.id.seekbar_light_test_color_green);
        sb.setProgress(greenValue);
        sb.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                greenValue = progress;
                redBar.removeCallbacks(lightUpdate);
                redBar.postDelayed(lightUpdate, 250);
            }

            @Override
            public void getProgressOnActionUp() {

            }

            @Override
            public void getProgressOnFinally() {

            }
        });
        blueValue = Color.blue(lightColor);
        sb = findViewById(R.id.seekbar_light_test_color_blue);
        sb.setProgress(blueValue);
        sb.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                blueValue = progress;
                redBar.removeCallbacks(lightUpdate);
                redBar.postDelayed(lightUpdate, 250);
            }

            @Override
            public void getProgressOnActionUp() {

            }

            @Override
            public void getProgressOnFinally() {

            }
        });
        // Light time starts at 10 and count at 1; both go to writeTouchFrame unchanged, always
        // with a final argument of 0.
        lightTime = 10;
        sb = findViewById(R.id.seekbar_light_test_time);
        sb.setProgress(lightTime);
        sb.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                lightTime = progress;
                redBar.removeCallbacks(lightUpdate);
                redBar.postDelayed(lightUpdate, 250);
            }

            @Override
            public void getProgressOnActionUp() {

            }

            @Override
            public void getProgressOnFinally() {

            }
        });
        lightCount = 1;
        sb = findViewById(R.id.seekbar_light_test_count);
        sb.setProgress(lightCount);
        sb.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                lightCount = progress;
                redBar.removeCallbacks(lightUpdate);
                redBar.postDelayed(lightUpdate, 250);
            }

            @Override
            public void getProgressOnActionUp() {

            }

            @Override
            public void getProgressOnFinally() {

            }
        });
        // Queues the first light frame with the default values, 250 ms after creation.
        redBar.removeCallbacks(lightUpdate);
        redBar.postDelayed(lightUpdate, 250);

        ScrollViewExt scrollViewExt = findViewById(R.id.scrollView);
        scrollViewExt.setOnScrollChangeListener(new ScrollViewExt.OnScrollListener() {
            //force trigger delayed event
            @Override
            public void onScrolled() {
                // Scrolling restarts the 250 ms delay through each bar; since every call handles
                // the same Runnable, the pending send simply moves later.
                BubbleSeekBar bar;
                bar = findViewById(R.id.seekbar_light_test_color_red);bar.removeCallbacks(lightUpdate);bar.postDelayed(lightUpdate, 250);
                bar = findViewById(R.id.seekbar_light_test_color_green);bar.removeCallbacks(lightUpdate);bar.postDelayed(lightUpdate, 250);
                bar = findViewById(R.id.seekbar_light_test_color_blue);bar.removeCallbacks(lightUpdate);bar.postDelayed(lightUpdate, 250);
                bar = findViewById(R.id.seekbar_light_test_time);bar.removeCallbacks(lightUpdate);bar.postDelayed(lightUpdate, 250);
                bar = findViewById(R.id.seekbar_light_test_count);bar.removeCallbacks(lightUpdate);bar.postDelayed(lightUpdate, 250);
            }
        });

        // Looked up once; the click listener below reuses this entry, so a device missing at
        // creation never starts an upload.
        Device.DeviceEntry entry = Device.getInstance().getEntryById(deviceId);

        fanSpeedView = findViewById(R.id.fan_speed_value);
        // Without an entry, the label keeps its layout text until the first state broadcast.
        if(null != entry)
            fanSpeedView.setText(getString(R.string.cooler_fan_speed_per_second, entry.fanSpeed));

        adc0View = findViewById(R.id.adc0);
        // -1 is shown until a broadcast carries an ADC value, matching the fallback used when the
        // JSON lacks the key.
        adc0View.setText(getString(R.string.cooler_test_adc0) + "-1");
        adc1View = findViewById(R.id.adc1);
        adc1View.setText(getString(R.string.cooler_test_adc1) + "-1");

        logStatusView = findViewById(R.id.log_status);
        retryLogView = findViewById(R.id.log_retry);
        retryLogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != entry && !logging) {
                    logging = true;
                    LogUploadTask logUploadTask = new LogUploadTask(CoolerTestActivity.this);
                    String deviceName = Device.getInstance().getEntryLabel(deviceId);
                    // The signed string holds the base params, the encoded device label as ma and
                    // the millisecond timestamp as s. signParams gets the same timestamp, and its
                    // result is appended as t after the signed part.
                    String parms = ApiUrls.buildBaseParams(GameSettings.getInstance().getChannel());
                    parms += "&ma=" + Uri.encode(deviceName);
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    parms += "&s=" + timestamp;
                    logUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApiUrls.url("/game/log_cooler.php") + parms + "&t=" + ApiUrls.signParams(parms, timestamp));
                }
            }
        });

        // 注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixvivel.input.api.action.DEV_STATE_CHANGED");
        // Registered here and unregistered only in onDestroy, so the receiver stays active while
        // the activity is stopped.
        this.registerReceiver(stateReceiver, filter);

        this.findViewById(R.id.ll_log).setVisibility(View.GONE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Switches cooler status off again after onStop restored it, and resends the test values.
        coolerStatus = GameSettings.getInstance().isCoolerStatus();
        GameSettings.getInstance().preferences.edit().putBoolean("cooler_status", false).apply();
        DeviceInfo dInfo = DeviceInfo.getInstance();
        // Both writes go out at once here, without the 250 ms delay.
        dInfo.writeFlag(deviceId, fanSpeed, true);
        dInfo.writeTouchFrame(deviceId, redValue, greenValue, blueValue, lightTime, lightCount, 0);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Restores the value saved in onCreate or onRestart.
        GameSettings.getInstance().preferences.edit().putBoolean("cooler_status", coolerStatus).apply();

        Device.DeviceEntry entry = Device.getInstance().getEntryById(deviceId);
        if(entry != null && entry.isCooler()) {
            // Clear the last applied values so that the saved settings are sent again
            Device.CoolerController controller = entry.cooler;
            controller.fanSpeed = -1;
            controller.red = -1;
            controller.green = -1;
            controller.blue = -1;
            controller.brightness = -1;
            controller.speed = -1;
            controller.flag = -1;
            controller.applyMode(deviceId);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // 注销广播接收器
        unregisterReceiver(stateReceiver);
    }

    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without an action are ignored.
            if (null == action) {
                return;
            }
            DeviceInfo dInfo = DeviceInfo.getInstance();
            if(action.startsWith("com.ixvivel.input.api")) {
                // Sender 2 is dropped in USB mode and sender 1 otherwise. A missing SENDER extra
                // reads as 0 and passes in both modes. The check covers any action in the
                // com.ixvivel.input.api namespace.
                int sender = intent.getIntExtra("com.ixvivel.input.api.extra.SENDER", 0);
                if((dInfo.isUsbMode() && sender == 2)
                        || (!dInfo.isUsbMode() && sender == 1)) {
                    return;
                }
            }
            if (action.equals("com.ixvivel.input.api.action.DEV_STATE_CHANGED")) {
                // A missing fan-speed extra is shown as -1.
                int fanSpeed = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_FAN_SPEED", -1);
                fanSpeedView.setText(getString(R.string.cooler_fan_speed_per_second, fanSpeed));

                String devinfo = intent.getStringExtra("com.ixvivel.input.api.extra.DEV_INFO");
                // A missing or empty info string leaves the ADC labels as they were.
                if(devinfo != null && !devinfo.isEmpty()) {
                    try {
                        JSONObject json = new JSONObject(devinfo);
                        // optDouble falls back to -1 when a key is absent. A string that is not
                        // valid JSON throws at the constructor, is caught below and leaves both
                        // labels unchanged.
                        double adc0 = json.optDouble("adc0", -1);
                        adc0View.setText(getString(R.string.cooler_test_adc0) + adc0);
                        double adc1 = json.optDouble("adc1", -1);
                        adc1View.setText(getString(R.string.cooler_test_adc1) + adc1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * Static nested class that reaches the activity only through the field below. onPreExecute and
     * onPostExecute run on the main thread and change the activity's views; doInBackground does
     * not touch them.
     */
    public static final class LogUploadTask extends AsyncTask<String, Void, String> {
        public final CoolerTestActivity activity;

        public LogUploadTask(CoolerTestActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onPreExecute() {
            activity.logStatusView.setText(R.string.cooler_test_logging);
            activity.retryLogView.setVisibility(View.GONE);
        }

        @Override
        public final String doInBackground(String[] params) {
            // params[0] is the full signed URL built in the click listener; the returned text goes
            // to onPostExecute.
            return HttpHelper.fetchText(params[0], null);
        }

        @Override
        public final void onPostExecute(String result) {
            activity.logging = false;
            // Only a body equal to ok, ignoring case, counts as success. Any other result,
            // including null, shows the failure text and brings back the retry view.
            if("ok".equalsIgnoreCase(result)) {
                activity.logStatusView.setText(R.string.cooler_test_log_success);
                activity.retryLogView.setVisibility(View.GONE);
            } else {
                activity.logStatusView.setText(R.string.cooler_test_log_failed);
                activity.retryLogView.setVisibility(View.VISIBLE);
            }
        }
    }

}
