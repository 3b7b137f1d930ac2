/*
 * Carries a single callback, onResponse, between processes through Binder transactions. The
 * receiving side extends SotiEventListenerStub and implements onResponse. The sending side gets a
 * SotiEventListener from asInterface: either that local object, or a proxy that writes the
 * response into a Parcel and transacts call code 1. The stub reads the Parcel, runs onResponse,
 * then writes the response back so the proxy can copy any changes into the caller's object. Both
 * sides must agree on DESCRIPTOR and the call code, because the stub rejects calls whose interface
 * token differs.
 */
package net.quaritor.mobicontrol.sharedservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import net.quaritor.mobicontrol.sharedservice.contracts.SotiUnifiedServiceResponse;

public interface SotiEventListener extends IInterface {

    String DESCRIPTOR = "net.quaritor.mobicontrol.sharedservice.ISotiEventListener";

    void onResponse(SotiUnifiedServiceResponse result) throws RemoteException;

    /**
     * Encodes a nullable Parcelable as a presence int: 1 followed by the object's fields, or just
     * 0 for null. readTypedObject and writeTypedObject must be used as a pair, or the Parcel read
     * position falls out of step.
     */
    class EventListenerParcelHelper {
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
    }

    /**
     * No-op listener: onResponse ignores its argument, and asBinder returns null, so it cannot
     * travel through a Parcel as a live callback.
     */
    class SotiEventListenerDefault implements SotiEventListener {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onResponse(SotiUnifiedServiceResponse s) throws RemoteException {
            // do nothing
        }
    }

    abstract class SotiEventListenerStub extends Binder implements SotiEventListener {
        /**
         * Call code for onResponse, equal to IBinder.FIRST_CALL_TRANSACTION (1); the proxy and the
         * stub must use the same value.
         */
        static final int TRANSACTION_onResponse = 1;

        public SotiEventListenerStub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // returns it directly to callers in the same process.
            this.attachInterface(this, SotiEventListener.DESCRIPTOR);
        }

        public static SotiEventListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iin = binder.queryLocalInterface(SotiEventListener.DESCRIPTOR);
                // A binder from the same process yields the local object, and calls run directly;
                // any other binder is wrapped in a proxy, and every call becomes a transaction.
                return iin != null && iin instanceof SotiEventListener ? (SotiEventListener) iin : new SotiEventListenerStub.SotiEventListenerProxy(binder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only call codes carry an interface token; the descriptor query below lies
            // outside that range and is answered without one.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(SotiEventListener.DESCRIPTOR);
            }

            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(SotiEventListener.DESCRIPTOR);
                return true;
            } else {
                switch (code) {
                    case TRANSACTION_onResponse:
                        SotiUnifiedServiceResponse _arg0 = SotiEventListener.EventListenerParcelHelper.readTypedObject(data,
                                SotiUnifiedServiceResponse.CREATOR);
                        this.onResponse(_arg0);
                        reply.writeNoException();
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE. The response is sent
                        // back after onResponse has run, so the proxy can copy any changes the
                        // listener made into its caller's object; a null argument writes only 0.
                        SotiEventListener.EventListenerParcelHelper.writeTypedObject(reply, _arg0, 1);
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class SotiEventListenerProxy implements SotiEventListener {
            private IBinder mRemote;

            SotiEventListenerProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return SotiEventListener.DESCRIPTOR;
            }

            @Override
            public void onResponse(SotiUnifiedServiceResponse result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(SotiEventListener.DESCRIPTOR);
                    SotiEventListener.EventListenerParcelHelper.writeTypedObject(_data, result, 0);
                    this.mRemote.transact(TRANSACTION_onResponse, _data, _reply, 0);
                    // Rethrows here any exception the remote side wrote in place of
                    // writeNoException; this must happen before the returned object is read.
                    _reply.readException();
                    // A nonzero presence int means the stub wrote the response back, and its
                    // fields overwrite those of result in place. With this stub, a null result was
                    // sent as 0 and comes back as 0, so readFromParcel is not reached for null.
                    if (0 != _reply.readInt()) {
                        result.readFromParcel(_reply);
                    }
                } finally {
                    // Both Parcels return to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
