/*
 * Defines a one-method Binder interface that passes an Intent between processes, with the usual
 * Stub and Proxy pair. Proxy packs the call into a Parcel: first the interface token, then a
 * presence flag, then the Intent. It sends this as transaction 1 and rethrows any exception the
 * other side reported. Stub is the receiving end: it registers under the same token, checks that
 * token on incoming calls, rebuilds the Intent and dispatches to handleIntent, which subclasses
 * implement. The token string, transaction code and field order must match on both sides.
 */
package input.protocol;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ConnectionCallback extends IInterface {
    void handleIntent(Intent intent) throws RemoteException;

    public abstract class Stub extends Binder implements ConnectionCallback {
        public static final class Proxy implements ConnectionCallback {
            public final IBinder remote;

            public Proxy(IBinder remote) {
                super();
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void handleIntent(Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ixvivel.input.api.IConnectionCallback");
                    // A leading 1 or 0 marks whether an Intent follows, so null can be sent; Stub
                    // reads this flag before building the Intent.
                    if(intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }

                    // Flags 0 makes the call synchronous, so this blocks until the receiver has
                    // written its reply.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                }
                finally {
                    // Recycling in finally returns both Parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            super();
            this.attachInterface(this, "com.ixvivel.input.api.IConnectionCallback");
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Every call transaction code is checked against the interface token
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.ixvivel.input.api.IConnectionCallback");
            }
            switch(code) {
                case 1: {
                    this.handleIntent(data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                // Answers a descriptor query by writing the interface token; no data is read from
                // the request.
                case 1598968902: {
                    reply.writeString("com.ixvivel.input.api.IConnectionCallback");
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
    }
}
