/*
 * Defines a Binder remote interface for lockdown and app management, and the code that carries its
 * calls between processes. A caller turns an IBinder into an MCLockdown through
 * MCLockdownStub.asInterface, which returns the local object in the same process and an
 * MCLockdownProxy otherwise. Each proxy method writes the interface token and its arguments into a
 * Parcel, sends them under a fixed transaction code, then reads an exception header and any
 * result. On the serving side MCLockdownStub.onTransact reads the same fields in the same order,
 * calls the abstract method and writes the reply. LockdownParcelHelper supplies the null-marker
 * encoding both sides share, and MCLockdownDefault is an implementation whose methods do nothing.
 */
package net.quaritor.snap.mcconnect.lockdown;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

import net.quaritor.snap.mcconnect.apppolicy.SnapAppDetails;
import net.quaritor.snap.mcconnect.apppolicy.SnapAppInstallCallback;
import net.quaritor.snap.mcconnect.response.AIDLResponse;
import net.quaritor.snap.mcconnect.response.InstalledSnapAppsResponse;
import net.quaritor.snap.mcconnect.response.IsMCLockdownAppliedResponse;
import net.quaritor.snap.mcconnect.response.IsSnapAppInstalledResponse;

/**
 * Every method declares RemoteException because a call through the proxy goes through Binder
 * transport, while a same-process implementation is called directly.
 */
public interface MCLockdown extends IInterface {
    /**
     * Written as the interface token before each proxied call and checked by enforceInterface in
     * onTransact, so both sides must carry the identical string; it is also the key used by
     * attachInterface and queryLocalInterface.
     */
    String DESCRIPTOR = "net.quaritor.snap.mcconnect.lockdown.IMCLockdown";

    boolean isLockdownApplied() throws RemoteException;

    InstalledSnapAppsResponse getInstalledSnapApps() throws RemoteException;

    IsSnapAppInstalledResponse isSnapAppInstalled(String packageName, String version) throws RemoteException;

    void registerInstallCallback(SnapAppInstallCallback callback) throws RemoteException;

    void registerLockdownAppliedCallback(MCLockdownAppliedCallback callback) throws RemoteException;

    void disableLockdown() throws RemoteException;

    void registerCallback(SnapAgentEnrolledCallback callback) throws RemoteException;

    void resetLockdown() throws RemoteException;

    void configureSnapApp(String packageName, String key, String value) throws RemoteException;

    void installSnapApp(SnapAppDetails snapAppDetails) throws RemoteException;

    AIDLResponse applyLockdownProfile(LockdownProfilePayload lockdownProfilePayload) throws RemoteException;

    void enableLockdown() throws RemoteException;

    IsMCLockdownAppliedResponse queryLockdownApplied() throws RemoteException;

    AIDLResponse updateAppLists(List<SnapAppDetails> allowedApps, List<SnapAppDetails> needDisabledApps) throws RemoteException;

    SnapAppDetails getSnapAppDetails(String packageName) throws RemoteException;

    /**
     * Server-side base: a subclass supplies the MCLockdown methods, and Binder hands incoming
     * transactions to onTransact, which unpacks them and calls those methods.
     */
    abstract class MCLockdownStub extends Binder implements MCLockdown {

        /**
         * Each code picks one method on the wire, and the proxy and stub share these constants, so
         * a peer built with a different numbering would run the wrong method.
         * FIRST_CALL_TRANSACTION is 1, so the codes run from 1 for isLockdownApplied to 15 for
         * registerInstallCallback; updateAppLists, for example, is 1 + 13 = 14.
         */
        static final int TRANSACTION_isLockdownApplied = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_queryLockdownApplied = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_registerLockdownAppliedCallback = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_applyLockdownProfile = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_installSnapApp = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_enableLockdown = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_disableLockdown = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_resetLockdown = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_configureSnapApp = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getInstalledSnapApps = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_isSnapAppInstalled = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getSnapAppDetails = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_updateAppLists = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_registerInstallCallback = IBinder.FIRST_CALL_TRANSACTION + 14;

        /**
         * Construct the stub at attach it to the interface.
         */
        public MCLockdownStub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on this binder
            // returns it, which lets asInterface skip the proxy for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IMCLockdown interface,
         * generating a proxy if needed.
         */
        public static MCLockdown asInterface(IBinder inf) {
            // A null binder yields null rather than a proxy around nothing.
            if (inf == null) {
                return null;
            }
            // When the binder belongs to this process, queryLocalInterface returns the object
            // attached in the constructor, and calls then go to it directly with no parceling.
            IInterface iface = inf.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof MCLockdown) {
                return (MCLockdown) iface;
            }
            // For a remote binder every call is marshalled by a proxy; each call of asInterface
            // creates a new proxy.
            return new MCLockdownProxy(inf);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only method codes must carry the interface token; enforceInterface reads it, throws
            // SecurityException when it does not match DESCRIPTOR, and leaves the read position
            // past the token so the argument reads below start in the right place.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            // INTERFACE_TRANSACTION is the framework's descriptor query; it is answered with the
            // descriptor string and no token is read for it.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_isLockdownApplied: {
                    boolean lockdownApplied = isLockdownApplied();
                    // writeNoException must come before the result, because the proxy's
                    // readException consumes this header before it reads the value.
                    reply.writeNoException();
                    // A boolean travels as an int: 1 for true, 0 for false; the proxy treats any
                    // nonzero value as true.
                    reply.writeInt(lockdownApplied ? 1 : 0);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    // The callback arrives as a binder reference, written by the proxy's
                    // writeStrongInterface, and is turned back into a SnapAgentEnrolledCallback by
                    // that type's stub.
                    SnapAgentEnrolledCallback enrolledCallback = SnapAgentEnrolledCallback.Stub.asInterface(data.readStrongBinder());
                    registerCallback(enrolledCallback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryLockdownApplied: {
                    IsMCLockdownAppliedResponse isMCLockdownAppliedResponse = queryLockdownApplied();
                    reply.writeNoException();
                    // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking a return value;
                    // a null response is written as a single 0 marker and reaches the caller as
                    // null.
                    LockdownParcelHelper.writeParcelable(reply, isMCLockdownAppliedResponse, 1);
                    return true;
                }
                case TRANSACTION_registerLockdownAppliedCallback: {
                    MCLockdownAppliedCallback lockdownAppliedCallback = MCLockdownAppliedCallback.MCLockdownAppliedCallbackStub.asInterface(data.readStrongBinder());
                    registerLockdownAppliedCallback(lockdownAppliedCallback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_applyLockdownProfile: {
                    // Reads the 1/0 marker the proxy wrote first, so a null payload passed by the
                    // caller arrives here as null and the implementation receives it as such.
                    LockdownProfilePayload lockdownProfilePayload = (LockdownProfilePayload) LockdownParcelHelper.readParcelable(data, LockdownProfilePayload.CREATOR);
                    AIDLResponse lockdownResponse = applyLockdownProfile(lockdownProfilePayload);
                    reply.writeNoException();
                    LockdownParcelHelper.writeParcelable(reply, lockdownResponse, 1);
                    return true;
                }
                case TRANSACTION_installSnapApp: {
                    SnapAppDetails details = (SnapAppDetails) LockdownParcelHelper.readParcelable(data, SnapAppDetails.CREATOR);
                    installSnapApp(details);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_enableLockdown: {
                    enableLockdown();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_disableLockdown: {
                    disableLockdown();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resetLockdown: {
                    resetLockdown();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_configureSnapApp: {
                    // Java evaluates arguments left to right, so the three strings bind to
                    // packageName, key and value in the order the proxy wrote them; reordering
                    // these reads would swap the values.
                    configureSnapApp(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getInstalledSnapApps: {
                    InstalledSnapAppsResponse installedSnapAppsResponse = getInstalledSnapApps();
                    reply.writeNoException();
                    LockdownParcelHelper.writeParcelable(reply, installedSnapAppsResponse, 1);
                    return true;
                }
                case TRANSACTION_isSnapAppInstalled: {
                    // Package name is read first, then version, matching the proxy's write order.
                    IsSnapAppInstalledResponse isSnapAppInstalledResponse = isSnapAppInstalled(data.readString(), data.readString());
                    reply.writeNoException();
                    LockdownParcelHelper.writeParcelable(reply, isSnapAppInstalledResponse, 1);
                    return true;
                }
                case TRANSACTION_getSnapAppDetails: {
                    // A null result from getSnapAppDetails is sent as a 0 marker and reaches the
                    // caller as null.
                    SnapAppDetails snapAppDetails = getSnapAppDetails(data.readString());
                    reply.writeNoException();
                    LockdownParcelHelper.writeParcelable(reply, snapAppDetails, 1);
                    return true;
                }
                case TRANSACTION_updateAppLists: {
                    // The lists are read in the proxy's write order. createTypedArrayList reads the
                    // format of writeNullableParcelableList: a count, where -1 means a null list,
                    // then a 1/0 marker before each element.
                    List<SnapAppDetails> allowedApps = data.createTypedArrayList(SnapAppDetails.CREATOR);
                    List<SnapAppDetails> needDisabledApps = data.createTypedArrayList(SnapAppDetails.CREATOR);
                    AIDLResponse response = updateAppLists(allowedApps,needDisabledApps);
                    reply.writeNoException();
                    LockdownParcelHelper.writeParcelable(reply,response,1);
                    return true;
                }
                case TRANSACTION_registerInstallCallback: {
                    SnapAppInstallCallback snapAppInstallCallback = SnapAppInstallCallback.SnapAppInstallCallbackStub.asInterface(data.readStrongBinder());
                    registerInstallCallback(snapAppInstallCallback);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes outside this interface go to Binder's default handling for framework
                    // transactions.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder that gets handed to other processes.
            return this;
        }

        /**
         * Client-side implementation: it holds the remote binder and turns each method call into
         * one synchronous transaction on it.
         */
        public static class MCLockdownProxy implements MCLockdown {

            /**
             * Binder of the serving side, set once in the constructor; every proxied call
             * transacts on it.
             */
            private IBinder mRemote;

            public MCLockdownProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Not part of MCLockdown; it returns the same descriptor string the stub checks.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean isLockdownApplied() throws RemoteException {
                // Both parcels come from the framework pool and are recycled in the finally block
                // even when transact or readException throws, so a failed call does not leak them.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call synchronous: this thread blocks until the stub has
                    // written its reply.
                    mRemote.transact(TRANSACTION_isLockdownApplied, data, reply, 0);
                    // Rethrows an exception the stub recorded in the reply; when there is none,
                    // the read position moves past the header to the result.
                    reply.readException();
                    result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void registerCallback(SnapAgentEnrolledCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeStrongInterface sends the callback's binder, so the service receives a
                    // reference it can call back through; a null callback is written as a null
                    // binder.
                    data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IsMCLockdownAppliedResponse queryLockdownApplied() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IsMCLockdownAppliedResponse result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_queryLockdownApplied, data, reply, 0);
                    reply.readException();
                    // The reply holds a 1/0 marker before the object, so a null response from the
                    // service comes back here as null.
                    result = (IsMCLockdownAppliedResponse) LockdownParcelHelper.readParcelable(reply, IsMCLockdownAppliedResponse.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void registerLockdownAppliedCallback(MCLockdownAppliedCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_registerLockdownAppliedCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public AIDLResponse applyLockdownProfile(LockdownProfilePayload lockdownProfilePayload) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                AIDLResponse result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Arguments are written with flag 0, while the stub writes return values with
                    // flag 1.
                    LockdownParcelHelper.writeParcelable(data, lockdownProfilePayload, 0);
                    mRemote.transact(TRANSACTION_applyLockdownProfile, data, reply, 0);
                    reply.readException();
                    result = (AIDLResponse) LockdownParcelHelper.readParcelable(reply, AIDLResponse.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void installSnapApp(SnapAppDetails snapAppDetails) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null snapAppDetails is sent as a single 0 marker, which the stub reads
                    // back as null.
                    LockdownParcelHelper.writeParcelable(data, snapAppDetails, 0);
                    mRemote.transact(TRANSACTION_installSnapApp, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void enableLockdown() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_enableLockdown, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void disableLockdown() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_disableLockdown, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void resetLockdown() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_resetLockdown, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void configureSnapApp(String packageName, String key, String jsonConfig) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(key);
                    data.writeString(jsonConfig);
                    mRemote.transact(TRANSACTION_configureSnapApp, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public InstalledSnapAppsResponse getInstalledSnapApps() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                InstalledSnapAppsResponse result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getInstalledSnapApps, data, reply, 0);
                    reply.readException();
                    result = (InstalledSnapAppsResponse) LockdownParcelHelper.readParcelable(reply, InstalledSnapAppsResponse.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public IsSnapAppInstalledResponse isSnapAppInstalled(String packageName, String versionCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IsSnapAppInstalledResponse result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Package name before version code, the order the stub reads them in.
                    data.writeString(packageName);
                    data.writeString(versionCode);
                    mRemote.transact(TRANSACTION_isSnapAppInstalled, data, reply, 0);
                    reply.readException();
                    result = (IsSnapAppInstalledResponse) LockdownParcelHelper.readParcelable(reply, IsSnapAppInstalledResponse.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public SnapAppDetails getSnapAppDetails(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                SnapAppDetails result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    mRemote.transact(TRANSACTION_getSnapAppDetails, data, reply, 0);
                    reply.readException();
                    result = (SnapAppDetails) LockdownParcelHelper.readParcelable(reply, SnapAppDetails.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public AIDLResponse updateAppLists(List<SnapAppDetails> allowedApps, List<SnapAppDetails> needDisabledApps) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                AIDLResponse response;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    LockdownParcelHelper.writeParcelableList(data, allowedApps, 0);
                    LockdownParcelHelper.writeParcelableList(data, needDisabledApps, 0);
                    mRemote.transact(TRANSACTION_updateAppLists, data, reply, 0);
                    reply.readException();
                    response = (AIDLResponse) LockdownParcelHelper.readParcelable(reply, AIDLResponse.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return response;
            }

            @Override
            public void registerInstallCallback(SnapAppInstallCallback snapAppInstallCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same binder-reference encoding as registerCallback, sent under the
                    // install-callback code.
                    data.writeStrongInterface(snapAppInstallCallback);
                    mRemote.transact(TRANSACTION_registerInstallCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

    }

    /**
     * Implementation that does nothing and returns empty results.
     */
    class MCLockdownDefault implements MCLockdown {
        /**
         * Reports lockdown as not applied, and the queries below return null, so code that falls
         * back to this default must accept null responses.
         */
        @Override
        public boolean isLockdownApplied() throws RemoteException {
            return false;
        }

        @Override
        public InstalledSnapAppsResponse getInstalledSnapApps() throws RemoteException {
            return null;
        }

        @Override
        public IsSnapAppInstalledResponse isSnapAppInstalled(String packageName, String version) throws RemoteException {
            return null;
        }

        @Override
        public void registerInstallCallback(SnapAppInstallCallback callback) throws RemoteException {}

        @Override
        public void registerLockdownAppliedCallback(MCLockdownAppliedCallback callback) throws RemoteException {}

        @Override
        public void disableLockdown() throws RemoteException {}

        @Override
        public void registerCallback(SnapAgentEnrolledCallback callback) throws RemoteException {}

        @Override
        public void resetLockdown() throws RemoteException {}

        @Override
        public void configureSnapApp(String packageName, String key, String value) throws RemoteException {}

        @Override
        public void installSnapApp(SnapAppDetails snapAppDetails) throws RemoteException {}

        @Override
        public AIDLResponse applyLockdownProfile(LockdownProfilePayload lockdownProfilePayload) throws RemoteException {
            return null;
        }

        @Override
        public void enableLockdown() throws RemoteException {}

        @Override
        public IsMCLockdownAppliedResponse queryLockdownApplied() throws RemoteException {
            return null;
        }

        @Override
        public AIDLResponse updateAppLists(List<SnapAppDetails> allowedApps, List<SnapAppDetails> needDisabledApps) throws RemoteException {
            return null;
        }

        @Override
        public SnapAppDetails getSnapAppDetails(String packageName) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            // No binder backs this implementation, so passing it to writeStrongInterface sends a
            // null binder.
            return null;
        }
    }

    /**
     * Shared wire encoding for optional Parcelable values and lists, used by both proxy and stub
     * so a write on one side matches the read on the other.
     */
    class LockdownParcelHelper {
        /**
         * Takes a raw Creator and returns Object, so each caller casts the result to the type it
         * expects.
         */
        static Object readParcelable(Parcel in, Parcelable.Creator creator) {
            return readNullableParcelable(in, creator);
        }

        static void writeParcelableList(Parcel out, List value, int flags) {
            writeNullableParcelableList(out, value, flags);
        }

        static void writeParcelable(Parcel dest, Parcelable value, int flags) {
            writeNullableParcelable(dest, value, flags);
        }

        private static <T> T readNullableParcelable(Parcel in, Parcelable.Creator<T> creator) {
            // Any nonzero marker means an object follows; 0 means null and nothing more is read.
            if (in.readInt() != 0) {
                return creator.createFromParcel(in);
            }

            return null;
        }

        private static <T extends Parcelable> void writeNullableParcelableList(Parcel out, List<T> value, int flags) {
            if (value == null) {
                // -1 marks a null list and differs from an empty list, which writes 0 and no
                // elements.
                out.writeInt(-1);
            } else {
                int n = value.size();
                out.writeInt(n);
                for (int i = 0; i < n; i++) {
                    // Each element carries its own marker, so null entries keep their place in the
                    // list.
                    writeNullableParcelable(out, value.get(i), flags);
                }
            }
        }

        private static <T extends Parcelable> void writeNullableParcelable(Parcel dest, T value, int flags) {
            if (value != null) {
                // The marker precedes the object's fields so the reader knows whether to call the
                // creator.
                dest.writeInt(1);
                value.writeToParcel(dest, flags);
            } else {
                dest.writeInt(0);
            }
        }

    }

}
