/*
 * Decides whether the screen has a notch and stores the answer in the static hasNotch, which stays
 * false until detectNotch runs. On API 28 and later it looks for a display cutout in the decor
 * view's root insets. Below that, Device brand checks choose the source: reflection for Huawei,
 * Xiaomi or Black Shark, and Vivo, and a package-manager feature for Oppo or Realme. Any
 * exception, or a brand that matches none of these, leaves the result false.
 */
package com.ixvivel.game.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

@SuppressLint("PrivateApi")
public final class NotchDetector {
    public static boolean hasNotch = false;

    public static void detectNotch(Activity activity) {
        boolean ret = false;
        if (Build.VERSION.SDK_INT >= 28) {
            DisplayCutout cutout;
            Window window = activity.getWindow();
            if (window != null) {
                // getRootWindowInsets returns null while the decor view is not attached, so
                // calling this too early yields no notch.
                WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
                if (windowInsets != null) {
                    cutout = windowInsets.getDisplayCutout();
                    if (cutout != null) {
                        cutout.getSafeInsetTop();
                    }
                } else {
                    cutout = null;
                }
            } else {
                cutout = null;
            }
            if (cutout != null) {
                ret = true;
            }
        } else if (Device.isHuawei()) {
            try {
                Class<?> cls = activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");

                // Any reflection failure is swallowed here, leaving ret false.
                Object o = cls.getMethod("hasNotchInScreen", new Class[0]).invoke(cls, new Object[0]);
                if (o instanceof Boolean && ((Boolean) o).booleanValue()) {
                    ret = true;
                } else {
                    ret = false;
                }
            } catch (Exception e) {
            }
        } else if (Device.isXiaomi() || Device.isBlackShark()) {
            try {
                Class<?> cls = Class.forName("android.os.SystemProperties");
                // A missing property yields the default 0, and only the value 1 counts as a notch.
                int ret_int = ((Integer) cls.getMethod("getInt", new Class[]{String.class, Integer.TYPE}).invoke(cls, new Object[]{"ro.miui.notch", 0})).intValue();
                if (ret_int == 1) {
                    ret = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Device.isOppo() || Device.isRealme()) {
            ret = activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } else if (Device.isVivo()) {
            try {
                Class<?> cls = Class.forName("android.util.FtFeature");
                // A null result fails on unboxing and is caught below, leaving ret false.
                ret = (Boolean) cls.getMethod("isFeatureSupport", new Class[]{Integer.TYPE}).invoke(cls, new Object[]{32});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each call overwrites the stored value, including with false.
        hasNotch = ret;
    }

}
