/*
 * Runs as a started foreground service whose single notification, id 1, shows either an activation
 * guide with an optional reply action or the key-mapping and connected-device state. The broadcast
 * receiver stores guide text in the three string fields, and buildNotification reads them to
 * choose a layout, then reposts through startForeground. onStartCommand also sets up the pointer
 * controller's sensors once and starts or tears down the detector's screen capture from intent
 * extras. onCreate must create the channel and register the receiver before any post. onDestroy
 * undoes the registration.
 */
package com.ixvivel.game.device;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.miracletek.game.R;
import com.ixvivel.game.MainActivity;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.Device;

import app.detect.BagDetector;
import app.detect.GameInputManager;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class NotificationService extends Service {
    /**
     * Set to 0 in the static initializer at the end of the class.
     */
    public static final int defaultFlag;

    /**
     * Guide text from the last ACTIVATE_GUIDE_CHANGED broadcast. The guide layout is used only
     * while both title and content are non-null, and remoteInputTitle must also be non-empty for
     * the reply action.
     */
    public String title = null;
    public String content = null;
    public String remoteInputTitle = null;
    /**
     * Created while the service is constructed, so it posts to the main thread's looper; the
     * icon-loading callback uses it to touch the builder.
     */
    public final Handler handler = new Handler();
    /**
     * The builder from the latest buildNotification call; a late icon load compares against it to
     * drop results for an older build.
     */
    public NotificationCompat.Builder builder = null;

    /**
     * Registered in onCreate for four actions. The two state actions and the guide action rebuild
     * and repost the notification; the keep-alive action falls through to the early return.
     */
    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without an action are ignored, and the notification is not reposted.
            if (action == null) {
                return;
            }

            if (action.equals("com.ixvivel.game.util.device.action.DEV_STATE_CHANGED")) {
                int flag = NotificationService.defaultFlag;
            } else if (action.equals("com.ixvivel.game.input_client.action.STATE_CHANGED")) {
                int flag = NotificationService.defaultFlag;
            } else if (action.equals("com.ixvivel.game.device.action.ACTIVATE_GUIDE_CHANGED")) {
                // Any status other than "show", including a missing extra, clears all three
                // fields, so the next build falls back to the device-state layout. A "show" intent
                // without CONTENT leaves content null and has the same effect.
                if ("show".equals(intent.getStringExtra("com.ixvivel.game.device.extra.STATUS"))) {
                    title = intent.getStringExtra("com.ixvivel.game.device.extra.TITLE");
                    content = intent.getStringExtra("com.ixvivel.game.device.extra.CONTENT");
                    remoteInputTitle = intent.getStringExtra("com.ixvivel.game.device.extra.REMOTE_INPUT_TITLE");
                } else {
                    title = null;
                    content = null;
                    remoteInputTitle = null;
                }
            } else {
                // keep-alive changes leave the notification as it is
                return;
            }

            // Reusing id 1 replaces the shown notification instead of adding a second one.
            NotificationService.this.startForeground(1, buildNotification());
        }
    };

    public final Notification buildNotification() {
        Intent intent = new Intent(this, MainActivity.class);
        // From Android 12 a PendingIntent must state its mutability. FLAG_CANCEL_CURRENT replaces
        // any earlier intent with request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
        // The channel id matches the channel created in onCreate.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "RAWM Tech");
        builder.setSmallIcon(R.drawable.notification);
        builder.setContentIntent(pendingIntent);
        // Keeps the frequent reposts under id 1 from sounding again.
        builder.setOnlyAlertOnce(true);

        if (this.content != null && this.title != null) {
            NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
            notificationStyle.setBigContentTitle(this.title);
            // Guide content is rendered as HTML markup, not shown as plain text.
            notificationStyle.bigText(Html.fromHtml(this.content));
            builder.setStyle(notificationStyle);

            // A null or empty remoteInputTitle skips the reply action, leaving a guide
            // notification that only has text.
            if (!TextUtils.isEmpty(this.remoteInputTitle)) {
                Bundle resultsBundle = new Bundle();

                // Text the user types is returned in the RemoteInput results under this key.
                RemoteInput remoteInput = new RemoteInput.Builder("com.ixvivel.game.device.extra.TEXT").setLabel(this.remoteInputTitle)
                        .setAllowFreeFormInput(true).addExtras(resultsBundle).build();

                // FLAG_MUTABLE lets the system put the typed text into the broadcast. setPackage
                // limits delivery to this app.
                PendingIntent remoteInputPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.ixvivel.game.device.action.REMOTE_INPUT").setPackage(getPackageName()), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationCompat.Action action = new NotificationCompat.Action.Builder(IconCompat.createWithResource(this, R.drawable.notification), this.remoteInputTitle, remoteInputPendingIntent)
                        .addExtras(new Bundle()).addRemoteInput(remoteInput).setAllowGeneratedReplies(true).setShowsUserInterface(true).build();
                builder.addAction(action);
            }
        } else {
            // With mapping enabled, the text depends on two flags. For example, a connected device
            // that is not activated gives without_activate_and_connected, and no device while
            // activated gives keymapping_active.
            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            int contentTextId;
            if (deviceInfo.isEnabled()) {
                Device device = Device.getInstance();
                boolean hasDevice = device.hasConnectedDevice(false);
                boolean locked = deviceInfo.isActivated();
                if (hasDevice) {
                    contentTextId = locked ? R.string.keymapping_and_connected : R.string.without_activate_and_connected;
                } else {
                    contentTextId = locked ? R.string.keymapping_active : R.string.device_settings_without_activate_mode;
                }
            } else {
                contentTextId = R.string.keymapping_inactive;
            }
            builder.setContentText(Html.fromHtml(getString(contentTextId)));

            // The title and large icon are set only while a device is connected. Otherwise the
            // notification has no title.
            Device device = Device.getInstance();
            if (device.hasConnectedDevice(false)) {
                ArrayList<Device.DeviceEntry> allEntries = device.filterEntries(2, false);
                // Exactly one entry shows its name and icon. Zero or several entries join their
                // names with " | ", so two entries named A and B give "A | B", and zero entries
                // give an empty title.
                if (allEntries.size() == 1) {
                    int did = allEntries.get(0).id;
                    builder.setContentTitle(device.getEntryName(did));
                    // A remote icon is loaded asynchronously and added later by a repost. Without
                    // a URL, the entry's local icon is set right away.
                    String iconUrl = device.getEntryIconUrl(did);
                    if (iconUrl != null) {
                        ImageLoader imageFetcher = ImageLoader.getInstance();
                        ImageLoadingListener loadingListener = new ImageLoadingListener() {
                            @Override
                            public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                // The callback may arrive off the main thread, so the builder is
                                // updated through the handler. This reposts the builder from this
                                // build once the icon has loaded, unless a newer build has
                                // replaced it.
                                handler.post(() -> {
                                    if (NotificationService.this.builder != builder) {
                                        return;
                                    }
                                    builder.setLargeIcon(bitmap);
                                    startForeground(1, builder.build());
                                });
                            }

                            @Override
                            public final void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            }

                            @Override
                            public final void onLoadingCancelled(String imageUri, View view) {
                            }
                        };
                        // This exception propagates out of buildNotification, and from there out
                        // of onStartCommand or the receiver.
                        if (!imageFetcher.isInited()) {
                            throw new IllegalStateException("ImageLoader must be init with configuration before using");
                        }
                        // load at most at screen size
                        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                        ImageSize targetSize = new ImageSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
                        // A null options object makes the loader use its configured defaults.
                        DisplayImageOptions options = null;
                        // NonViewAware loads without a target view, so the bitmap only reaches the
                        // notification through the listener.
                        imageFetcher.displayImage(iconUrl, new NonViewAware(iconUrl, targetSize, ViewScaleType.CROP), options, loadingListener);
                    } else {
                        builder.setLargeIcon(device.getEntryIcon(did));
                    }
                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (Device.DeviceEntry device2 : device.filterEntries(2, false)) {
                        if (stringBuilder.length() > 0) {
                            stringBuilder.append(" | ");
                        }
                        stringBuilder.append(device.getEntryName(device2.id));
                    }
                    builder.setContentTitle(stringBuilder.toString());
                    // Clears any icon left from a single-device build.
                    builder.setLargeIcon(null);
                }
            }
        }

        // Stored before build() so a pending icon callback can tell whether its builder is still
        // current.
        this.builder = builder;
        return builder.build();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        SensorPointerController sensorPointerController = SensorPointerController.getInstance();
        // Runs only while the controller has no SensorManager. Accelerometer and magnetometer are
        // looked up only when there is no gyroscope.
        if (sensorPointerController.sensorManager == null) {
            sensorPointerController.sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            if (sensorPointerController.sensorManager != null && (sensorPointerController.gyroscope = sensorPointerController.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)) == null) {
                sensorPointerController.accelerometer = sensorPointerController.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                sensorPointerController.magnetometer = sensorPointerController.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            }
        }

        // Posted before any projection is obtained below, because recent Android versions require
        // a running foreground service before getMediaProjection.
        startForeground(1, buildNotification());

        // A sticky restart delivers a null intent, so only the notification is reposted.
        if (intent != null) {
            // resultCode and data are the result of the screen-capture permission request and are
            // handed to getMediaProjection together.
            if (intent.hasExtra("resultCode")) {
                GameInputManager gameInputManager = GameInputManager.getInstance();
                int resultCode = intent.getIntExtra("resultCode", 0);
                Intent data = intent.getParcelableExtra("data");
                BagDetector bagDetector = gameInputManager.detector;
                // Without a detector, no projection is stored, but startMediaProjection is still
                // called.
                if (bagDetector != null) {
                    MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                    bagDetector.projection = manager.getMediaProjection(resultCode, data);
                    bagDetector.windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
                }
                GameInputManager.getInstance().startMediaProjection();
            } else {
                // If both flags are set, only the start branch runs.
                if (intent.getBooleanExtra("startMediaProjection", false)) {
                    GameInputManager.getInstance().startMediaProjection();
                } else if (intent.getBooleanExtra("stopMediaProjection", false)) {
                    BagDetector bagDetector = GameInputManager.getInstance().detector;
                    if (bagDetector != null) {
                        AppHelper.logChunked("stop MediaProjection");

                        // The virtual display is released before the image reader that receives
                        // its frames is closed. The listener is cleared first so no more frames
                        // are delivered, and each field is nulled so these checks skip it next
                        // time.
                        if (bagDetector.virtualDisplay != null) {
                            bagDetector.virtualDisplay.release();
                            bagDetector.virtualDisplay = null;
                        }

                        if (bagDetector.imageReader != null) {
                            bagDetector.imageReader.setOnImageAvailableListener(null, null);
                            bagDetector.imageReader.close();
                            bagDetector.imageReader = null;
                        }
                    }
                }
            }
        }

        // Asks the system to recreate the service after it is killed, which is the source of the
        // null intent handled above.
        return START_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // Notification channels exist only from API 26. Older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager systemService = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (systemService != null) {
                systemService.createNotificationChannel(new NotificationChannel("RAWM Tech", "Key Mapper", NotificationManager.IMPORTANCE_DEFAULT));
            }
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixvivel.game.util.device.action.DEV_STATE_CHANGED");
        filter.addAction("com.ixvivel.game.input_client.action.STATE_CHANGED");
        filter.addAction("com.ixvivel.game.device.action.ACTIVATE_GUIDE_CHANGED");
        filter.addAction("com.ixvivel.game.util.action.KEEP_ALIVE_CHANGED");
        // From API 33 a runtime receiver must be declared exported or not. RECEIVER_NOT_EXPORTED
        // limits it to this app's own broadcasts.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // A permission that only this app holds keeps other apps' broadcasts out.
            registerReceiver(stateReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    public final void onDestroy() {
        // Pairs with the registration in onCreate. stopForeground(true) also removes notification
        // id 1.
        unregisterReceiver(stateReceiver);
        stopForeground(true);

        super.onDestroy();
    }

    static {
        defaultFlag = 0;
    }
}
