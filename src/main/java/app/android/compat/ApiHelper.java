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
        // The platform call takes the package first and the resource id second, the reverse of
        // this method.
        Icon icon = Icon.createWithResource(resPackage, resId);
        return icon;
    }
    
    public static BluetoothGatt connectGatt(BluetoothDevice dev, BluetoothGattCallback gattcallback){
        // Passes a null Context; autoConnect true waits for the device to become available, and
        // the link uses LE transport only.
        BluetoothGatt mBluetoothGatt = dev.connectGatt(null, true, gattcallback,
                BluetoothDevice.TRANSPORT_LE);
        return mBluetoothGatt;
    }
    
    public static void setEllipsize(StaticLayout.Builder $this$setEllipsizeCompat, TextUtils.TruncateAt ellipsize) {
        $this$setEllipsizeCompat.setEllipsize(ellipsize);
    }
    public static void setIconTint(Icon $this$setTintListCompat, ColorStateList tint) {
        $this$setTintListCompat.setTintList(tint);
    }
    
    public static void setTextDirection(StaticLayout.Builder $this$setTextDirectionCompat, TextDirectionHeuristic heuristic) {
        $this$setTextDirectionCompat.setTextDirection(heuristic);
    }
    public static void setLayerSize(LayerDrawable $this$setLayerSizeCompat, int width, int height) {
        // Sizes only the layer at index 1; other layers keep their size.
        $this$setLayerSizeCompat.setLayerSize(1, width, height);
    }
}
