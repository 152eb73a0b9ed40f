/*
 * Thin static wrappers that forward one call each to framework classes: creating and tinting
 * icons, opening a Bluetooth LE GATT connection, setting StaticLayout.Builder options and sizing a
 * drawable layer.
 */
package app.android.compat;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.res.ColorStateList;
import android.graphics.drawable.Icon;
import android.graphics.drawable.LayerDrawable;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextUtils;

import android.bluetooth.BluetoothGattCallback;

/**
 * Static wrappers around icon, Bluetooth GATT, static layout and layer drawable calls.
 */
public final class ApiHelper {
    public static Icon createIconWithResource(int resId, String resPackage) {
        // Callers pass the resource id first, but the framework method takes the package name
        // first, so the arguments are swapped here.
        return Icon.createWithResource(resPackage, resId);
    }
    
    public static BluetoothGatt connectGatt(BluetoothDevice dev, BluetoothGattCallback gattcallback){
        // autoConnect is true, so the stack connects whenever the device becomes available, and
        // the LE transport is forced.
        return dev.connectGatt(null, true, gattcallback,
                BluetoothDevice.TRANSPORT_LE);
    }
    
    public static void setEllipsize(StaticLayout.Builder builder, TextUtils.TruncateAt ellipsize) {
        builder.setEllipsize(ellipsize);
    }
    public static void setIconTint(Icon icon, ColorStateList tint) {
        icon.setTintList(tint);
    }
    
    public static void setTextDirection(StaticLayout.Builder builder, TextDirectionHeuristic heuristic) {
        builder.setTextDirection(heuristic);
    }
    public static void setLayerSize(LayerDrawable drawable, int width, int height) {
        // Always resizes the layer at index 1, so the drawable must hold at least two layers.
        drawable.setLayerSize(1, width, height);
    }
}
