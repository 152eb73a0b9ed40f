/*
 * When a dialog button is pressed, stores the package in the shared GameConfig singleton and
 * applies it to all devices, then opens that app from its launcher entry.
 */
package com.ixvivel.game.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.ixvivel.game.floatview.GameConfig;

public final class LaunchAppListener implements DialogInterface.OnClickListener {
    public final String targetPackage;
    public final Context context;

    public LaunchAppListener(FragmentActivity activity, String pkg) {
        this.targetPackage = pkg;
        this.context = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        GameConfig gameConfig = GameConfig.getInstance();
        gameConfig.address = this.targetPackage;
        gameConfig.autoGrabGame(this.targetPackage);
        gameConfig.applyToAllDevices(this.context, this.targetPackage);
        Intent launchIntent = this.context.getPackageManager().getLaunchIntentForPackage(this.targetPackage);
        // getLaunchIntentForPackage returns null when the package has no launcher activity, so the
        // config still changes but nothing starts.
        if (launchIntent != null) {
            launchIntent.setPackage(null);
            // The referrer extra names the current launcher as the app that started the target.
            launchIntent.putExtra("android.intent.extra.REFERRER", new Uri.Builder().scheme("android-app").authority(AppHelper.getLauncherPackage(this.context)).build());
            try {
                this.context.startActivity(launchIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
