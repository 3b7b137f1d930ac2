/*
 * Defines a Binder callback through which one process reports a single install status to another.
 * A holder of a remote IBinder passes it to SnapAppInstallCallbackStub.asInterface and gets back
 * either the local object or a proxy, then calls onInstallStatus. The proxy writes the status into
 * a Parcel and transacts. The receiving stub's onTransact reads the status back and invokes the
 * implementer's onInstallStatus. InstallCallbackParcelHelper holds the null-tagged Parcel format
 * both ends share, and SnapAppInstallCallbackDefault ignores every call.
 */
package net.quaritor.snap.mcconnect.apppolicy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import net.quaritor.snap.mcconnect.response.SnapAppInstallStatus;

public interface SnapAppInstallCallback extends IInterface {
    /**
     * The proxy writes this string as the interface token and the stub checks it, so both ends
     * must hold the same value or enforceInterface rejects the call.
     */
    String DESCRIPTOR = "net.quaritor.snap.mcconnect.apppolicy.ISnapAppInstallCallback";

    void onInstallStatus(SnapAppInstallStatus snapAppInstallStatus) throws RemoteException;

    abstract class SnapAppInstallCallbackStub extends Binder implements SnapAppInstallCallback {

        /**
         * This is the only call code; the proxy sends it and the stub's switch dispatches on it,
         * so the two must stay equal.
         */
        static final int TRANSACTION_onInstallStatus = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Construct the stub at attach it to the interface.
         */
        public SnapAppInstallCallbackStub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it directly
            // when the binder is used inside its own process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ISnapAppInstallCallback interface,
         * generating a proxy if needed.
         */
        public static SnapAppInstallCallback asInterface(IBinder inf) {
            if (inf == null) {
                return null;
            }
            // A non-null result means the binder lives in this process, so calls go straight to
            // the object without any parceling.
            IInterface iface = inf.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof SnapAppInstallCallback) {
                return (SnapAppInstallCallback) iface;
            }
            return new SnapAppInstallCallbackProxy(inf);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only ordinary call codes carry an interface token; INTERFACE_TRANSACTION falls
            // outside this range and is answered below without the check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onInstallStatus: {
                    // Reads the null tag first; a 0 tag yields null, so onInstallStatus receives
                    // null whenever the sender passed null.
                    SnapAppInstallStatus snapAppInstallStatus = (SnapAppInstallStatus) InstallCallbackParcelHelper.readParcelable(data, SnapAppInstallStatus.CREATOR);
                    onInstallStatus(snapAppInstallStatus);
                    // Writes the success header that the proxy's readException expects at the
                    // start of the reply.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class SnapAppInstallCallbackProxy implements SnapAppInstallCallback {

            private IBinder mRemote;

            public SnapAppInstallCallbackProxy(IBinder remote) {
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
            public void onInstallStatus(SnapAppInstallStatus snapAppInstallStatus) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    InstallCallbackParcelHelper.writeParcelable(data, snapAppInstallStatus, 0);
                    // Flag 0 makes this a blocking two-way call, so the caller waits until the
                    // receiver's onTransact has finished.
                    mRemote.transact(TRANSACTION_onInstallStatus, data, reply, 0);
                    // Rethrows any exception the receiving side recorded in the reply header.
                    reply.readException();
                } finally {
                    // Parcels come from a shared pool, and both are returned here even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

        }

    }

    /**
     * Implementation that does nothing.
     */
    class SnapAppInstallCallbackDefault implements SnapAppInstallCallback {
        @Override
        public void onInstallStatus(SnapAppInstallStatus snapAppInstallStatus) throws RemoteException {}

        @Override
        public IBinder asBinder() {
            // Because there is no binder, passing this object through writeStrongInterface sends a
            // null binder, the same as passing null.
            return null;
        }
    }

    class InstallCallbackParcelHelper {
        static Object readParcelable(Parcel in, Parcelable.Creator creator) {
            return readNullableParcelable(in, creator);
        }

        static void writeParcelable(Parcel dest, Parcelable value, int flags) {
            writeNullableParcelable(dest, value, flags);
        }

        private static <T> T readNullableParcelable(Parcel in, Parcelable.Creator<T> creator) {
            if (in.readInt() != 0) {
                return creator.createFromParcel(in);
            }

            return null;
        }

        /**
         * The layout is an int 1 followed by the object's own fields, or a lone int 0 for null.
         * readNullableParcelable reads the same tag, so the two methods must change together.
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
