/*
 * Exposes a command service across processes through Binder. Strings are queued or executed as
 * commands, named state properties are queried, active status-bar notifications and installed
 * applications are listed, a notification is dismissed by a string, the service is started or
 * stopped, and a SotiEventListener is registered for callbacks. The implementing side extends
 * SotiUnifiedServiceStub, whose onTransact maps call codes 1 to 9 to the interface methods and
 * writes results into the reply Parcel. Clients obtain a SotiUnifiedService through asInterface.
 * Across processes, each proxy method writes the interface token and arguments, transacts with
 * flags 0 so the caller waits for the reply, rethrows remote exceptions, and only then reads
 * results.
 */
package net.quaritor.mobicontrol.sharedservice;

import android.content.pm.ApplicationInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;

import java.util.List;

import net.quaritor.mobicontrol.sharedservice.contracts.SotiUnifiedServiceResponse;

public interface SotiUnifiedService extends IInterface {

    String DESCRIPTOR = "net.quaritor.mobicontrol.sharedservice.ISotiUnifiedService";

    void enqueueCommand(String json) throws RemoteException;

    SotiUnifiedServiceResponse executeCommand(String command) throws RemoteException;

    List<StatusBarNotification> getActiveNotifications() throws RemoteException;

    void dismissNotification(String notification) throws RemoteException;

    void registerEventListener(SotiEventListener listener) throws RemoteException;

    List<ApplicationInfo> getInstalledApplications() throws RemoteException;

    void start() throws RemoteException;

    void stop() throws RemoteException;

    String queryState(String property) throws RemoteException;

    /**
     * Uses the same presence-int encoding as the listener's helper, plus a list writer. Its
     * methods are private, so they can be reached only from within SotiUnifiedService.
     */
    class UnifiedServiceParcelHelper {
        private static <T> T readTypedObject(Parcel src, Parcelable.Creator<T> creator) {
            return src.readInt() != 0 ? creator.createFromParcel(src) : null;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel dest, T value, int flags) {
            if (value != null) {
                dest.writeInt(1);
                value.writeToParcel(dest, flags);
            } else {
                dest.writeInt(0);
            }

        }

        /**
         * Writes -1 for a null list; otherwise it writes the size followed by each element with
         * its own presence int, so null elements survive as 0. This is the layout
         * Parcel.createTypedArrayList reads in the proxy: for example, a list of two items gives
         * 2, 1, fields, 1, fields.
         */
        private static <T extends Parcelable> void writeTypedList(Parcel dest, List<T> list, int flags) {
            if (list == null) {
                dest.writeInt(-1);
            } else {
                int count = list.size();
                dest.writeInt(count);

                for(int i = 0; i < count; ++i) {
                    T item = list.get(i);
                    writeTypedObject(dest, item, flags);
                }
            }

        }
    }

    /**
     * No-op service: every query returns null and every command is ignored, and asBinder returns
     * null, so there is no binder to hand to another process.
     */
    class SotiUnifiedServiceDefault implements SotiUnifiedService {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void enqueueCommand(String s) throws RemoteException {
            // do nothing
        }

        @Override
        public SotiUnifiedServiceResponse executeCommand(String json) throws RemoteException {
            return null;
        }

        @Override
        public List<StatusBarNotification> getActiveNotifications() throws RemoteException {
            return null;
        }

        @Override
        public void dismissNotification(String key) throws RemoteException {
            // do nothing
        }

        @Override
        public void registerEventListener(SotiEventListener listener) throws RemoteException {
            // do nothing
        }

        @Override
        public List<ApplicationInfo> getInstalledApplications() throws RemoteException {
            return null;
        }

        @Override
        public void start() throws RemoteException {
            // do nothing
        }

        @Override
        public void stop() throws RemoteException {
            // do nothing
        }

        @Override
        public String queryState(final String stateName) throws RemoteException {
            return null;
        }
    }

    abstract class SotiUnifiedServiceStub extends Binder implements SotiUnifiedService {
        /**
         * Call codes shared by onTransact and the proxy, and each pair must match. The numbering
         * does not follow the order in which the interface declares its methods: queryState is 2
         * though it is declared last.
         */
        static final int TRANSACTION_enqueueCommand = 1;
        static final int TRANSACTION_queryState = 2;
        static final int TRANSACTION_getActiveNotifications = 3;
        static final int TRANSACTION_dismissNotification = 4;
        static final int TRANSACTION_registerEventListener = 5;
        static final int TRANSACTION_start = 6;
        static final int TRANSACTION_stop = 7;
        static final int TRANSACTION_executeCommand = 8;
        static final int TRANSACTION_getInstalledApplications = 9;

        public SotiUnifiedServiceStub() {
            // Lets asInterface hand back this object itself to callers in the same process.
            this.attachInterface(this, SotiUnifiedService.DESCRIPTOR);
        }

        public static SotiUnifiedService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iin = binder.queryLocalInterface(SotiUnifiedService.DESCRIPTOR);
                // Same-process binders return the local implementation, so calls skip Parcel
                // marshalling. Any other binder, including one whose local interface is of a
                // different type, is wrapped in a proxy.
                return iin != null && iin instanceof SotiUnifiedService ? (SotiUnifiedService) iin : new SotiUnifiedService.SotiUnifiedServiceStub.SotiUnifiedServiceProxy(binder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Call codes must start with the interface token and are rejected when it does
            // not match; codes outside the range, such as the descriptor query, are not checked.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(SotiUnifiedService.DESCRIPTOR);
            }

            // Answers the descriptor query with the same string the constructor attached, so a
            // caller can check which interface a binder implements.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(SotiUnifiedService.DESCRIPTOR);
                return true;
            } else {
                // Shared by the string-argument cases; each case assigns it before use.
                String _arg0;
                switch (code) {
                    case TRANSACTION_enqueueCommand:
                        // Reads must mirror the proxy's writes: enforceInterface has already
                        // consumed the token, so the next item is the string argument.
                        _arg0 = data.readString();
                        this.enqueueCommand(_arg0);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_queryState:
                        String stateName = data.readString();
                        String state = this.queryState(stateName);
                        reply.writeNoException();
                        // The result string follows the no-exception header; a null state is
                        // written as a null string and read back as null by the proxy.
                        reply.writeString(state);
                        return true;
                    case TRANSACTION_getActiveNotifications:
                        List<StatusBarNotification> _result = this.getActiveNotifications();
                        reply.writeNoException();
                        // Flag 1 (PARCELABLE_WRITE_RETURN_VALUE) marks the items as return values.
                        // A null list from the implementation is sent as -1 and becomes null at
                        // the proxy.
                        SotiUnifiedService.UnifiedServiceParcelHelper.writeTypedList(reply, _result, 1);
                        return true;

                    case TRANSACTION_dismissNotification:
                        _arg0 = data.readString();
                        this.dismissNotification(_arg0);
                        reply.writeNoException();
                        return true;

                    case TRANSACTION_registerEventListener:
                        // The listener arrives as a binder. asInterface gives the local listener
                        // when the caller shares this process, a proxy otherwise, and null when no
                        // binder was sent.
                        SotiEventListener _arg1 = SotiEventListener.SotiEventListenerStub.asInterface(data.readStrongBinder());
                        this.registerEventListener(_arg1);
                        reply.writeNoException();
                        return true;

                    case TRANSACTION_start:
                        this.start();
                        reply.writeNoException();
                        return true;

                    case TRANSACTION_stop:
                        this.stop();
                        reply.writeNoException();
                        return true;

                    case TRANSACTION_executeCommand:
                        _arg0 = data.readString();
                        SotiUnifiedServiceResponse _result1 = this.executeCommand(_arg0);
                        reply.writeNoException();
                        // A null response is sent as a single 0, which the proxy turns back into
                        // null.
                        SotiUnifiedService.UnifiedServiceParcelHelper.writeTypedObject(reply, _result1, 1);
                        return true;

                    case TRANSACTION_getInstalledApplications:
                        List<ApplicationInfo> _result3 = this.getInstalledApplications();
                        reply.writeNoException();
                        SotiUnifiedService.UnifiedServiceParcelHelper.writeTypedList(reply, _result3, 1);
                        return true;

                    default:
                        // Codes not listed here go to Binder's default handling, which returns
                        // false for codes it does not recognise.
                        return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class SotiUnifiedServiceProxy implements SotiUnifiedService {

            /**
             * The remote binder that every proxy call transacts on. asBinder also returns it, so
             * the proxy can be passed on through another Parcel.
             */
            private IBinder mRemote;

            SotiUnifiedServiceProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Not part of the interface; returns the same descriptor the stub attaches.
             */
            public String getInterfaceDescriptor() {
                return SotiUnifiedService.DESCRIPTOR;
            }

            @Override
            public void enqueueCommand(String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(SotiUnifiedService.DESCRIPTOR);
                    _data.writeString(data);
                    this.mRemote.transact(TRANSACTION_enqueueCommand, _data, _reply, 0);
                    // Rethrows here any exception the service reported; for this void call the
                    // reply carries nothing else.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public SotiUnifiedServiceResponse executeCommand(String command) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                SotiUnifiedServiceResponse _result;

                try {
                    _data.writeInterfaceToken(SotiUnifiedService.DESCRIPTOR);
                    _data.writeString(command);
                    this.mRemote.transact(TRANSACTION_executeCommand, _data, _reply, 0);
                    _reply.readException();
                    // Reads the presence int and, when it is 1, builds the response through its
                    // CREATOR; 0 gives null.
                    _result = SotiUnifiedService.UnifiedServiceParcelHelper.readTypedObject(_reply, SotiUnifiedServiceResponse.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public List<StatusBarNotification> getActiveNotifications() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                List<StatusBarNotification> _result;
                try {
                    _data.writeInterfaceToken(SotiUnifiedService.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getActiveNotifications, _data, _reply, 0);
                    _reply.readException();
                    // Reads the count and the per-element presence ints that writeTypedList wrote;
                    // a count of -1 gives null rather than an empty list.
                    _result = _reply.createTypedArrayList(StatusBarNotification.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public void dismissNotification(String notification) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(SotiUnifiedService.DESCRIPTOR);
                    _data.writeString(notification);
                    this.mRemote.transact(TRANSACTION_dismissNotification, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void registerEventListener(SotiEventListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(SotiUnifiedService.DESCRIPTOR);
                    // Sends the listener's binder, taken from asBinder, so the service can call
                    // back into this process. A null listener, or one whose asBinder returns null
                    // such as SotiEventListenerDefault, arrives at the service as null.
                    _data.writeStrongInterface(listener);
                    this.mRemote.transact(TRANSACTION_registerEventListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public List<ApplicationInfo> getInstalledApplications() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                List<ApplicationInfo> _result;
                try {
                    _data.writeInterfaceToken(SotiUnifiedService.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getInstalledApplications, _data, _reply, 0);
                    _reply.readException();
                    // ApplicationInfo entries are rebuilt through the platform's own CREATOR; a
                    // count of -1 yields null.
                    _result = _reply.createTypedArrayList(ApplicationInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public void start() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(SotiUnifiedService.DESCRIPTOR);
                    // No arguments follow the token; start and stop differ only in their call
                    // code.
                    this.mRemote.transact(TRANSACTION_start, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(SotiUnifiedService.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_stop, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public String queryState(final String stateName) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(SotiUnifiedService.DESCRIPTOR);
                    _data.writeString(stateName);
                    this.mRemote.transact(TRANSACTION_queryState, _data, _reply, 0);
                    _reply.readException();
                    // Returning inside try still runs the finally block, so both Parcels are
                    // recycled after the string has been read.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
