/*
 * Sends the unbind request once the user accepts the dialog from UnbindClickListener. It builds
 * the request URL with the device's URL-encoded address and name, plus a session cookie line. It
 * then runs AccountManager.UnbindTask on the shared thread pool, passing both strings as the
 * task's arguments.
 */
package com.ixvivel.game.about;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.ApiUrls;
import com.ixvivel.game.util.GameSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class UnbindConfirmListener implements DialogInterface.OnClickListener {

    public final UnbindClickListener listener;

    public UnbindConfirmListener(UnbindClickListener listener) {
        this.listener = listener;
    }

    public final void onClick(DialogInterface dialog, int which) {
        AccountManager account = AccountManager.getInstance();
        BoundDevicesActivity activity = ((UnbindClickListener) listener).adapter.activity;
        AccountManager.BoundDevice device = ((UnbindClickListener) listener).boundDevice;
        
        String address = device.address;
        String name = device.name;
        
        // Nothing is sent unless the user is logged in. A confirmation made while the account
        // reports an unbind in progress is dropped.
        if (!account.isLoggedIn() || account.unbinding) {
            return;
        }
        
        AsyncTask<String, Void, String> task = new AccountManager.UnbindTask(activity, account, address);
        
        String encodedAddress = address;
        // Each value is encoded as UTF-8 form data, so "AA:BB" becomes "AA%3ABB" and "My Pad"
        // becomes "My+Pad". If encoding fails, the raw value is used instead.
        try {
            encodedAddress = URLEncoder.encode(address, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        String encodedName = name;
        try {
             encodedName = URLEncoder.encode(name, "UTF-8");
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        String urlString = ApiUrls.url("/game/member/unbind_device.php") + ApiUrls.buildBaseParams(GameSettings.getInstance().getChannel()) + "&address=" + encodedAddress + "&name=" + encodedName;
        String cookieString = "Cookie: PHPSESSID=" + account.sessionId;
        
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlString, cookieString);
    }
}
