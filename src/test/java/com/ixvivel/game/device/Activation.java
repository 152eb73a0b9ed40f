package com.ixvivel.game.device;

import app.floatview.OverlaySetup;
import adbd.AdbDaemon;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.graphics.Rect;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.provider.Settings;
import android.view.View;

import com.ixvivel.game.WebStandIn;
import com.miracletek.game.R;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import app.floatview.ActivationGuideView;
import app.floatview.OverlayManager;

/** What activation through the adbd stand-in needs on this host, shared by the tests that activate. */
public final class Activation {
    /** The package service through which the started server looks up the app's uid; the host lacks it. */
    public static void packageService() {
        ShadowServiceManager.addBinderService("package", IPackageManager.class,
                (IPackageManager) Proxy.newProxyInstance(IPackageManager.class.getClassLoader(), new Class<?>[]{IPackageManager.class},
                        (proxy, method, args) -> method.getName().equals("getApplicationInfo") ? new ApplicationInfo() : null));
    }

    /** A loopback port that is free now, for the server that activation starts. */
    public static int freePort() throws IOException {
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    /**
     * The user's way to the activation guide from the app's start: the device tab's guide, with developer
     * options and USB debugging switched on in the system settings, to its activation step's button.
     */
    public static ActivationGuideView openGuide() {
        return openGuide(DeviceScreensSetup.openDeviceTab());
    }

    /** The guide's screen last opened. */
    static GuideUsbActivity guideScreen;

    static ActivationGuideView openGuide(DeviceSettingsFragment tab) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        GuideDevActivity dev = DeviceScreensSetup.openScreen(tab, R.string.go_to_dev_page, GuideDevActivity.class);
        OverlaySetup.tap(dev.openButton);
        GuideUsbActivity usb = guideScreen = Robolectric.buildActivity(GuideUsbActivity.class,
                Shadows.shadowOf(dev).getNextStartedActivity()).setup().get();
        OverlaySetup.tap(usb.findViewById(R.id.btn_open));
        ShadowLooper.idleMainLooper();
        OverlaySetup.tap(usb.findViewById(R.id.btn_start_activation));
        return OverlayManager.getInstance().guideView;
    }

    /**
     * The phone's mDNS: adbd announces its service of a type (the connect one while wireless debugging is
     * on, the pairing one while its pairing dialog is open) at a port of this host, to every discovery of it.
     */
    public static void announce(String type, int port) {
        org.robolectric.shadows.ShadowNsdManager nsd = Shadows.shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(NsdManager.class));
        NsdServiceInfo service = new NsdServiceInfo();
        service.setServiceName("adbd-" + port);
        service.setServiceType(type);
        List<NsdManager.DiscoveryListener> discoveries = nsd.getDiscoveryListeners(type);
        for (NsdManager.DiscoveryListener discovery : discoveries == null ? List.<NsdManager.DiscoveryListener>of() : discoveries) {
            discovery.onServiceFound(service);
        }
        service.setHost(InetAddress.getLoopbackAddress());
        service.setPort(port);
        List<NsdManager.ResolveListener> resolves = nsd.getResolveListeners(service);
        for (NsdManager.ResolveListener resolve : resolves == null ? List.<NsdManager.ResolveListener>of() : resolves) {
            resolve.onServiceResolved(service);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps a key of the guide as a user can (OverlaySetup.tap), the key whole within the guide's screen. */
    public static void tap(ActivationGuideView guide, int id) {
        ShadowLooper.idleMainLooper();
        View key = guide.findViewById(id);
        Rect rect = new Rect();
        key.getGlobalVisibleRect(rect);
        Assert.assertTrue(guide.getResources().getResourceEntryName(id),
                new Rect(0, 0, guide.screenSize.x, guide.screenSize.y).contains(rect));
        OverlaySetup.tap(key);
    }

    /** Types digits on one of the guide's keypads (its keys named prefix + digit), cleared first. */
    public static void type(ActivationGuideView guide, String prefix, int delete, String digits) {
        tap(guide, delete);
        for (char digit : digits.toCharArray()) {
            tap(guide, guide.getResources().getIdentifier(prefix + digit, "id", guide.getContext().getPackageName()));
        }
    }

    /** Types a pairing code on the guide's keypad and taps activate; returns once the guide is done with it. */
    public static void pair(ActivationGuideView guide, String code) throws InterruptedException {
        type(guide, "code_", R.id.btn_delete, code);
        tap(guide, R.id.btn_activate);
        WebStandIn.waitFor(() -> !guide.activationPending);
    }

    /**
     * Activation as the user makes it from the app's start: the guide opened, adbd's ports found by its
     * discovery, the code adbd shows typed; then the started server's INPUT_SERVER_STARTED brings the app's
     * client to it. Returns the device tab the guide was opened from.
     */
    public static DeviceSettingsFragment fromTheGuide(AdbDaemon adbd) throws Exception {
        packageService();
        DeviceInfo.getInstance().serverPort = freePort();
        DeviceSettingsFragment tab = DeviceScreensSetup.openDeviceTab();
        ActivationGuideView guide = openGuide(tab);
        announce("_adb-tls-connect._tcp", adbd.getConnectPort());
        announce("_adb-tls-pairing._tcp", adbd.getPairingPort());
        pair(guide, adbd.pairingCode);
        WebStandIn.waitFor(DeviceInfo.getInstance()::isConnected);
        // back in the app the user leaves the guide's screen (its step 2, then step 1) for the tab
        guideScreen.onBackPressed();
        guideScreen.onBackPressed();
        return tab;
    }
}
