/*
 * Defines a Binder IPC callback that delivers one AIDLResponse when enrollment finishes. On the
 * calling side, asInterface hands back the local object when one is registered for DESCRIPTOR, and
 * otherwise wraps the binder in a Proxy. Proxy writes the interface token and the response into a
 * Parcel and sends it through transact. On the receiving side, Stub.onTransact checks the token,
 * rebuilds the response and calls onEnrolled. ParcelHelper puts a 1/0 marker before the object so
 * that a null response can cross. DefaultCallback ignores every response.
 */
package net.quaritor.snap.mcconnect.lockdown;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import net.quaritor.snap.mcconnect.response.AIDLResponse;

public interface SnapAgentEnrolledCallback extends android.os.IInterface {
    /**
     * Proxy writes this string as the interface token and Stub checks it with enforceInterface, so
     * both sides must use the same text or the call is rejected.
     */
    String DESCRIPTOR = "net.quaritor.snap.mcconnect.lockdown.ISnapAgentEnrolledCallback";

    void onEnrolled(AIDLResponse response) throws RemoteException;

    class ParcelHelper {
        static Object readParcelableValue(Parcel parcel, Parcelable.Creator<?> creator) {
            return readCreatorValue(parcel, creator);
        }

        static void writeParcelableValue(Parcel parcel, Parcelable parcelable, int flags) {
            writeParcelableObject(parcel, parcelable, flags);
        }

        private static <T> T readCreatorValue(Parcel parcel, Parcelable.Creator<T> creator) {
            // The marker decides whether a response was written: a 0 means null was sent, so the
            // creator is not called and null is returned.
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Writes 1 followed by the object, or only 0 for null, in the order readCreatorValue reads
         * them.
         */
        private static <T extends Parcelable> void writeParcelableObject(Parcel parcel, T t, int flags) {
            if (t != null) {
                parcel.writeInt(1);
                t.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }

    abstract class Stub extends Binder implements SnapAgentEnrolledCallback {
        /**
         * Proxy and Stub share this code, so changing it on one side only would send calls to
         * super.onTransact.
         */
        static final int TRANSACTION_onEnrolled = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A Stub in the same process registered itself through attachInterface, so it is returned
         * directly; any other binder is wrapped in a Proxy whose calls go through transact.
         */
        public static SnapAgentEnrolledCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof SnapAgentEnrolledCallback)) {
                return new Proxy(binder);
            }
            return (SnapAgentEnrolledCallback) localInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes carry an interface token. System codes skip the check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            // INTERFACE_TRANSACTION answers with the descriptor.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code != TRANSACTION_onEnrolled) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // A 0 marker in the data gives onEnrolled a null response; writeNoException then
                // lets the Proxy's readException see success.
                onEnrolled((AIDLResponse) ParcelHelper.readParcelableValue(data, AIDLResponse.CREATOR));
                reply.writeNoException();
                return true;
            }
        }

        public static class Proxy implements SnapAgentEnrolledCallback {
            private IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // net.quaritor.snap.mcconnect.lockdown.SnapAgentEnrolledCallback
            public void onEnrolled(AIDLResponse response) throws RemoteException {
                // Flags 0 make this a synchronous call: it waits for the reply, and readException
                // rethrows any exception reported by the receiving side.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    ParcelHelper.writeParcelableValue(data, response, 0);
                    this.remote.transact(TRANSACTION_onEnrolled, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * A no-op implementation that has no binder of its own.
     */
    class DefaultCallback implements SnapAgentEnrolledCallback {
        @Override // net.quaritor.snap.mcconnect.lockdown.SnapAgentEnrolledCallback
        public void onEnrolled(AIDLResponse response) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
