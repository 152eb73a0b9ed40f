/*
 * Static one-call wrappers around framework methods for a coarse location permission check, an LE
 * GATT connection with a given context, StaticLayout.Builder setup and view scroll indicators.
 */
package app.android.compat;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import android.bluetooth.BluetoothGattCallback;

/**
 * Static wrappers around permission, Bluetooth GATT, static layout and view calls.
 */
public final class FrameworkApiHelper {
    public static int checkCoarseLocationPermission(Activity activity) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for coarse location.
        return activity.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION");
    }
    public static BluetoothGatt connectGatt(BluetoothDevice dev, Context context, BluetoothGattCallback gattcallback){
        // Differs from ApiHelper.connectGatt only in taking the caller's Context. It also uses
        // autoConnect and the LE transport.
        return dev.connectGatt(context, true, gattcallback,
                BluetoothDevice.TRANSPORT_LE);
    }
    public static void setIncludePad(StaticLayout.Builder builder, boolean value) {
        builder.setIncludePad(value);
    }
    
    public static void setHyphenationFrequency(StaticLayout.Builder builder, int value) {
        builder.setHyphenationFrequency(value);
    }
    public static void setScrollIndicators(int indicators, View view) {
        view.setScrollIndicators(indicators);
    }
    public static StaticLayout.Builder obtainStaticLayoutBuilder(CharSequence text, int end, TextPaint paint, int width) {
        // Lays out text from index 0 up to end, exclusive, so end must lie between 0 and the
        // text's length.
        return StaticLayout.Builder.obtain(text, 0, end, paint, width);
    }
}
