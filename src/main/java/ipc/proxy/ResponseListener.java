/*
 * Defines the one-way callback by which a connected consumer receives XTSResponse objects across
 * processes. A sender turns the consumer's binder into a listener with asInterface and calls
 * onResponse. In another process, Proxy writes the interface token and the response into a Parcel
 * and sends it under TRANSACTION_onResponse. The receiving Stub's onTransact checks that token,
 * rebuilds the response and calls its own onResponse. The reader expects a nonzero int before the
 * parcelled response, so IpcProxy.Stub.writeResponse must write that layout.
 */
package ipc.proxy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import net.quaritor.ixlavex.ipc.model.XTSResponse;

/**
 * Binder interface (written as AIDL would generate it) through which the service delivers
 * responses and messages to a connected consumer.
 */
public interface ResponseListener extends IInterface {

    void onResponse(XTSResponse response) throws RemoteException;

    abstract class Stub extends Binder implements ResponseListener {
        static final String DESCRIPTOR = "ipc.proxy.ResponseListener";
        /**
         * Proxy sends this code and onTransact matches it, so both sides must use the same value.
         */
        static final int TRANSACTION_onResponse = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Within one process the local Stub comes back as is, so calls skip marshalling; a null
         * binder gives null.
         */
        public static ResponseListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ResponseListener) {
                return (ResponseListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onResponse) {
                // Rejects a parcel whose interface token is not DESCRIPTOR before any of its data
                // is read.
                data.enforceInterface(DESCRIPTOR);
                // A zero int marks a null response.
                onResponse(data.readInt() != 0 ? XTSResponse.CREATOR.createFromParcel(data) : null);
                return true;
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements ResponseListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResponse(XTSResponse response) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    IpcProxy.Stub.writeResponse(data, response);
                    // FLAG_ONEWAY returns without waiting and there is no reply parcel, so the
                    // reply is null and nothing comes back from the listener.
                    remote.transact(TRANSACTION_onResponse, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the pooled parcel even when transact throws.
                    data.recycle();
                }
            }
        }
    }
}
