/*
 * Defines a Binder callback that tells a process, with an AIDLResponse, that a lockdown has been
 * applied. MCLockdownAppliedCallbackStub.asInterface turns a remote IBinder into the interface.
 * Calling onLockdownApplied on the resulting proxy parcels the response and transacts, and the
 * receiving stub's onTransact unparcels it and calls the implementer. AppliedCallbackParcelHelper
 * holds the null-tagged object format both ends use, and MCLockdownAppliedCallbackDefault ignores
 * every call.
 */
package net.quaritor.snap.mcconnect.lockdown;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import net.quaritor.snap.mcconnect.response.AIDLResponse;

public interface MCLockdownAppliedCallback extends IInterface {
    /**
     * The proxy writes this as the interface token and the stub checks it; both ends must use the
     * same string or enforceInterface rejects the call.
     */
    String DESCRIPTOR = "net.quaritor.snap.mcconnect.lockdown.IMCLockdownAppliedCallback";

    void onLockdownApplied(AIDLResponse response) throws RemoteException;

    abstract class MCLockdownAppliedCallbackStub extends Binder implements MCLockdownAppliedCallback {

        /**
         * This is the single call code; the proxy and the stub's switch share it, so changing one
         * without the other breaks dispatch.
         */
        static final int TRANSACTION_onLockdownApplied = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Construct the stub at attach it to the interface.
         */
        public MCLockdownAppliedCallbackStub() {
            // Registering under DESCRIPTOR lets asInterface in the same process return this object
            // instead of building a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IMCLockdownAppliedCallback interface,
         * generating a proxy if needed.
         */
        public static MCLockdownAppliedCallback asInterface(IBinder inf) {
            if (inf == null) {
                return null;
            }
            // A non-null match means the callback lives in this process, so it is called directly
            // with no parceling.
            IInterface iface = inf.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof MCLockdownAppliedCallback) {
                return (MCLockdownAppliedCallback) iface;
            }
            return new MCLockdownAppliedCallbackProxy(inf);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only method codes carry the interface token; INTERFACE_TRANSACTION falls outside
            // this range and is answered without one.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onLockdownApplied: {
                    // A 0 tag in the data yields null, so onLockdownApplied receives null whenever
                    // the sender passed a null response.
                    AIDLResponse lockdownResponse = (AIDLResponse) AppliedCallbackParcelHelper.readParcelable(data, AIDLResponse.CREATOR);
                    onLockdownApplied(lockdownResponse);
                    // Writes the success header that the proxy's readException consumes.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unrecognised codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class MCLockdownAppliedCallbackProxy implements MCLockdownAppliedCallback {

            private IBinder mRemote;

            public MCLockdownAppliedCallbackProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onLockdownApplied(AIDLResponse response) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    AppliedCallbackParcelHelper.writeParcelable(data, response, 0);
                    // Flag 0 makes this a blocking call, so the sender waits until the receiver's
                    // onLockdownApplied has returned.
                    mRemote.transact(TRANSACTION_onLockdownApplied, data, reply, 0);
                    // Rethrows any exception recorded by the receiving side.
                    reply.readException();
                } finally {
                    // Both pooled parcels are released even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

        }

    }

    /**
     * Implementation that does nothing.
     */
    class MCLockdownAppliedCallbackDefault implements MCLockdownAppliedCallback {
        @Override
        public void onLockdownApplied(AIDLResponse response) throws RemoteException {}

        @Override
        public IBinder asBinder() {
            // With no binder behind it, this object would be sent as a null binder if passed to
            // another process.
            return null;
        }
    }

    class AppliedCallbackParcelHelper {
        static Object readParcelable(Parcel in, Parcelable.Creator creator) {
            return readNullableParcelable(in, creator);
        }

        static void writeParcelable(Parcel dest, Parcelable value, int flags) {
            writeNullableParcelable(dest, value, flags);
        }

        /**
         * Reads the tag written by writeNullableParcelable: 0 returns null, and anything else lets
         * the creator read the object's fields that follow.
         */
        private static <T> T readNullableParcelable(Parcel in, Parcelable.Creator<T> creator) {
            if (in.readInt() != 0) {
                return creator.createFromParcel(in);
            }

            return null;
        }

        /**
         * Writes 1 followed by the object's fields, or a lone 0 for null; readNullableParcelable
         * expects exactly this layout, so the two must stay in step.
         */
        private static <T extends Parcelable> void writeNullableParcelable(Parcel dest, T value, int flags) {
            if (value != null) {
                dest.writeInt(1);
                value.writeToParcel(dest, flags);
            } else {
                dest.writeInt(0);
            }
        }

    }

}
