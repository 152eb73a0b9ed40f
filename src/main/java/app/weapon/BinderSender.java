package app.weapon;

import android.app.ActivityManagerNative;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;

import com.ixvivel.input.server.ApiServer;

/**
 * Pushes the server's binder to the app (INPUT_SERVER_STARTED with the binder in a Bundle), sent
 * through the server's Context when it has one, else through the activity manager, since a shell
 * "am broadcast" cannot carry a binder. The app answers
 * through it with its IConnectionCallback (transaction 1), after which status broadcasts go
 * through that callback. The observers call retrySendBinder whenever the app comes up again.
 */
public final class BinderSender {
    public static final String ACTION_STARTED = "com.ixvivel.input.api.action.INPUT_SERVER_STARTED";
    public static final String EXTRA_BINDER = "com.ixvivel.input.api.extra.BINDER";
    public static final String DESCRIPTOR = "com.ixvivel.input.api.IInputServer";

    /** The server's binder: transaction 1 registers the app's callback binder. */
    public static final class ServerBinder extends Binder {
        public final ApiServer server;

        public ServerBinder(ApiServer server) {
            this.server = server;
            attachInterface(null, DESCRIPTOR);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                server.setCallback(data.readStrongBinder());
                if (reply != null) {
                    reply.writeNoException();
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    public final ApiServer server;
    public final IBinder binder;
    public int sentCount = 0;

    public BinderSender(ApiServer server) {
        this.server = server;
        this.binder = new ServerBinder(server);
    }

    public boolean sendBinder() {
        Intent intent = new Intent(ACTION_STARTED);
        Bundle bundle = new Bundle();
        bundle.putBinder(EXTRA_BINDER, binder);
        intent.putExtra(EXTRA_BINDER, bundle);
        intent.putExtra("com.ixvivel.input.api.extra.SENDER", 1);
        intent.setPackage(server.packageName);
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        try {
            SlotFlag bridge = server.shellBridge;
            if (bridge != null && bridge.context != null) {
                bridge.context.sendBroadcast(intent);
                synchronized (this) {
                    sentCount++;
                }
                return true;
            }
            ActivityManagerNative.getDefault().broadcastIntent(null, intent, null, null, 0, null, null, null, -1, null,
                    false, false, 0);
            synchronized (this) {
                sentCount++;
            }
            return true;
        } catch (Exception e) {
            Logger.logNotice("send binder: " + e);
            return false;
        }
    }

    /** Tries up to tries times, 100 ms apart, on its own thread. */
    public void retrySendBinder(final int tries) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < tries; i++) {
                    if (sendBinder()) {
                        return;
                    }
                    SystemClock.sleep(100L);
                }
            }
        }, "BinderSender").start();
    }
}
