/*
 * Entry screen that shows a splash image and, after a delay handled by SplashHandler, opens
 * MainActivity, passing along any USB device from the launch intent. If a MainActivity is already
 * in the shared activity list, it broadcasts the device with the SPLASH_NEW_INTENT action and
 * finishes at once. Otherwise it goes full screen and shows the built-in image. When Splash's
 * config is inside its start–end window and its image file exists, it shows that image instead,
 * along with the config's background colour, a skip button and the config's timeout.
 */
package com.ixvivel.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.util.AppStorage;

import upgrade.UpgradeExitHandler;

import java.io.File;
import java.util.List;

public class SplashActivity extends BaseActivity {

    private static final int MSG_JUMP = 1001;
    public SplashHandler handler;
    /**
     * Delay in milliseconds before MSG_JUMP is handled. It is 2000 unless a downloaded image with
     * a positive timeout is shown.
     */
    public int timeout = 2000;
    /**
     * Null when the launch intent carries no USB device, and it is forwarded either way.
     */
    public UsbDevice usbDevice = null;


    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent!=null){
            usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        }

        // The handler is created before the early return because onDestroy always uses it, even
        // when finish() is called below.
        handler = new SplashHandler(this);

        boolean main_exists = false;
        List<Activity> list = (List<Activity>) UpgradeExitHandler.getInstance().activities;
        // super.onCreate has already added this activity to the list, but it is not a
        // MainActivity, so only a separate running MainActivity matches.
        for(Activity activity: list){
            if(  activity instanceof MainActivity){
                main_exists = true;
                break;
            }
        }
        if(main_exists){
            Intent splash_new = new Intent("com.ixvivel.game.action.SPLASH_NEW_INTENT");
            splash_new.putExtra(UsbManager.EXTRA_DEVICE, usbDevice);
            sendBroadcast(splash_new);
            finish();
            return;
        }

        // requestWindowFeature must come before setContentView, which is why the window setup runs
        // before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            // From API 28, content may extend into the short-edge display cutout area.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setAttributes(lp);

        setContentView(R.layout.activity_splash);

        ImageView splashView = (ImageView) findViewById(R.id.splash);
        // The built-in image is set first, so it stays when no downloaded image qualifies.
        splashView.setImageResource(R.drawable.splash_m);

        // the downloaded splash image is only used within its display period
        Splash splash = Splash.getInstance();
        long now = System.currentTimeMillis();
        Splash.SplashInfo info = splash.info;
        File file = null;
        // Uses the same half-open window as Splash's getters, but with the top-level start and end
        // rather than those of pushInfo.
        if (info != null && info.name != null && now >= info.start && now < info.end) {
            File splashFile = AppStorage.getInstance().resolveFile(splash.info.name);
            // A missing file or one outside storage leaves file null, which keeps the built-in
            // image, the hidden skip button and the 2000 ms delay.
            if (isInsideStorage(splashFile) && splashFile.exists()) {
                file = splashFile;
            }
        }
        if (file != null) {
            splashView.setImageURI(Uri.fromFile(file));
            RelativeLayout rl_main = findViewById(R.id.rl_main);
            long backgroundNow = System.currentTimeMillis();
            Splash.SplashInfo backgroundInfo = Splash.getInstance().info;
            int backgroundColor = Color.WHITE;
            // The same window applies to the background colour, and an unparsable colour string
            // falls back to white.
            if (backgroundInfo != null && backgroundInfo.background != null
                    && backgroundNow >= backgroundInfo.start && backgroundNow < backgroundInfo.end) {
                try {
                    backgroundColor = Color.parseColor(backgroundInfo.background);
                } catch (Exception e) {
                    backgroundColor = Color.WHITE;
                }
            }
            rl_main.setBackgroundColor(backgroundColor);
            TextView skip = (TextView) findViewById(R.id.skip);
            skip.setVisibility(View.VISIBLE);
            skip.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Removing the pending delayed message before sending an immediate one means
                    // the jump is not handled a second time when the timeout expires.
                    handler.removeMessages(MSG_JUMP);
                    handler.sendEmptyMessage(MSG_JUMP);
                }
            });
            long timeoutNow = System.currentTimeMillis();
            Splash.SplashInfo timeoutInfo = Splash.getInstance().info;
            // For example, timeout 5000 inside the window gives a 5000 ms delay, while 0 or a
            // negative value keeps 2000.
            if (timeoutInfo != null && timeoutInfo.timeout > 0
                    && timeoutNow >= timeoutInfo.start && timeoutNow < timeoutInfo.end) {
                timeout = timeoutInfo.timeout;
            } else {
                timeout = 2000;
            }
        }

        // Clearing first leaves exactly one pending jump.
        handler.removeMessages(MSG_JUMP);
        handler.sendEmptyMessageDelayed(MSG_JUMP, timeout);
    }

    @Override public final void onDestroy() {
        super.onDestroy();
        // Dropping the pending jump means MainActivity is not started after this activity is
        // destroyed, for example when the user leaves early.
        handler.removeMessages(MSG_JUMP);
    }

    /**
     * Same rule as in Splash: the canonical path must lie strictly under the folder that holds
     * config.json.
     */
    private static boolean isInsideStorage(File file) {
        try {
            File base = AppStorage.getInstance().resolveFile("config.json").getCanonicalFile().getParentFile();
            return base != null && file.getCanonicalPath().startsWith(base.getPath() + File.separator);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /**
     * On MSG_JUMP, starts MainActivity with from_splash set to true and the USB device, then
     * finishes the splash. Other message codes are ignored.
     */
    public static final class SplashHandler extends Handler {

        public final SplashActivity activity;

        public SplashHandler(final SplashActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void handleMessage(final Message msg) {
            if (msg.what == MSG_JUMP) {
                Intent Main = new Intent(activity, MainActivity.class);
                Main.putExtra("from_splash",true);
                Main.putExtra(UsbManager.EXTRA_DEVICE, activity.usbDevice);
                activity.startActivity(Main);
                activity.finish();
            }
        }
    }


}
