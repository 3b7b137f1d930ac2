/*
 * Client and service exchange calls over Binder. The client gets an IpcProxy from
 * Stub.asInterface, and its Proxy writes the interface token and arguments into a Parcel and sends
 * a transaction code. The service's Stub.onTransact checks the token, reads the arguments in the
 * same order, calls its implementation and writes the answer. Eleven calls return one XTSResponse,
 * sent as a presence int and then its parcel, while requestData returns a map sent as a count and
 * then key and response pairs. The write order in Proxy and the read order in onTransact must
 * match exactly.
 */
package ipc.proxy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.ixlavex.ipc.model.Consumer;
import net.quaritor.ixlavex.ipc.model.Request;
import net.quaritor.ixlavex.ipc.model.XTSResponse;

/**
 * Binder interface (written as AIDL would generate it) of the device-data service
 * net.quaritor.ixlavex.ipc.services.ConnectionService. Stub is the service side, Proxy the client
 * side in another process.
 */
public interface IpcProxy extends IInterface {

    XTSResponse getInfo(String uniqueId, List<Request> attributes) throws RemoteException;

    XTSResponse init(String uniqueId, String parameters) throws RemoteException;

    XTSResponse disconnectAck(String uniqueId) throws RemoteException;

    XTSResponse getXtsVersionCode() throws RemoteException;

    XTSResponse getXtsVersionName() throws RemoteException;

    XTSResponse getSchema() throws RemoteException;

    XTSResponse sendMessage(String uniqueId, String message) throws RemoteException;

    XTSResponse connectAck(Consumer consumer) throws RemoteException;

    XTSResponse unregisterCallback() throws RemoteException;

    XTSResponse subscribe(String uniqueId, List<String> values) throws RemoteException;

    XTSResponse isValidationEnabled() throws RemoteException;

    Map<String, XTSResponse> requestData(String uniqueId, List<Request> requests) throws RemoteException;

    abstract class Stub extends Binder implements IpcProxy {
        /**
         * The client writes DESCRIPTOR as the interface token and the service checks it with
         * enforceInterface; both sides must use the same string or every call is rejected.
         */
        static final String DESCRIPTOR = "ipc.proxy.IpcProxy";
        /**
         * The codes start at FIRST_CALL_TRANSACTION and count up by one, e.g. INIT is
         * FIRST_CALL_TRANSACTION + 1 and REQUEST_DATA is + 11. The numbering is part of the wire
         * contract, so reordering or inserting a code breaks a client built with other numbers.
         */
        static final int GET_INFO = IBinder.FIRST_CALL_TRANSACTION;
        static final int INIT = GET_INFO + 1;
        static final int DISCONNECT_ACK = GET_INFO + 2;
        static final int VERSION_CODE = GET_INFO + 3;
        static final int VERSION_NAME = GET_INFO + 4;
        static final int SCHEMA = GET_INFO + 5;
        static final int SEND_MESSAGE = GET_INFO + 6;
        static final int CONNECT_ACK = GET_INFO + 7;
        static final int UNREGISTER_CALLBACK = GET_INFO + 8;
        static final int SUBSCRIBE = GET_INFO + 9;
        static final int VALIDATION_ENABLED = GET_INFO + 10;
        static final int REQUEST_DATA = GET_INFO + 11;

        /**
         * attachInterface registers this object under DESCRIPTOR, so queryLocalInterface finds it
         * when caller and service share a process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. It returns the Stub itself when the binder lives in this
         * process, so calls skip parcelling, and otherwise a Proxy that sends transactions to the
         * remote binder.
         */
        public static IpcProxy asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IpcProxy) {
                return (IpcProxy) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * A null response is sent as a single 0; otherwise a 1 comes first and the response's
         * parcel follows, so the reader knows whether a body follows.
         */
        static void writeResponse(Parcel parcel, XTSResponse response) {
            if (response == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                response.writeToParcel(parcel, 0);
            }
        }

        /**
         * The mirror of writeResponse: any non-zero flag means a body follows and is rebuilt with
         * XTSResponse.CREATOR, while 0 gives null.
         */
        static XTSResponse readResponse(Parcel parcel) {
            return parcel.readInt() != 0 ? XTSResponse.CREATOR.createFromParcel(parcel) : null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside GET_INFO..REQUEST_DATA go to Binder's default handling, which answers
            // system codes such as interface queries; only this range is handled below.
            if (code < GET_INFO || code > REQUEST_DATA) {
                return super.onTransact(code, data, reply, flags);
            }
            // enforceInterface reads the token written by Proxy.call and throws if it isn't
            // DESCRIPTOR, so arguments are read only from calls made for this interface.
            data.enforceInterface(DESCRIPTOR);
            XTSResponse result = null;
            switch (code) {
                case GET_INFO:
                    result = getInfo(data.readString(), data.createTypedArrayList(Request.CREATOR));
                    break;
                case INIT:
                    result = init(data.readString(), data.readString());
                    break;
                case DISCONNECT_ACK:
                    result = disconnectAck(data.readString());
                    break;
                case VERSION_CODE:
                    result = getXtsVersionCode();
                    break;
                case VERSION_NAME:
                    result = getXtsVersionName();
                    break;
                case SCHEMA:
                    result = getSchema();
                    break;
                case SEND_MESSAGE:
                    result = sendMessage(data.readString(), data.readString());
                    break;
                case CONNECT_ACK:
                    result = connectAck(Consumer.CREATOR.createFromParcel(data));
                    break;
                case UNREGISTER_CALLBACK:
                    result = unregisterCallback();
                    break;
                case SUBSCRIBE:
                    result = subscribe(data.readString(), data.createStringArrayList());
                    break;
                case VALIDATION_ENABLED:
                    result = isValidationEnabled();
                    break;
                // Only REQUEST_DATA reaches default, since the range check leaves no other code.
                // It writes its own reply and returns early because the answer is a map, not one
                // response.
                default: {
                    Map<String, XTSResponse> map = requestData(data.readString(), data.createTypedArrayList(Request.CREATOR));
                    reply.writeNoException();
                    // The map goes on the wire as a count, then for each entry its key string and
                    // a flagged response; Proxy.requestData reads it back in the same way.
                    reply.writeInt(map.size());
                    for (Map.Entry<String, XTSResponse> entry : map.entrySet()) {
                        reply.writeString(entry.getKey());
                        writeResponse(reply, entry.getValue());
                    }
                    return true;
                }
            }
            // writeNoException comes first so that the client's reply.readException finds no error
            // before it reads the result.
            reply.writeNoException();
            writeResponse(reply, result);
            return true;
        }

        /**
         * The client side holds the remote binder and turns each interface call into one blocking
         * transaction.
         */
        private static final class Proxy implements IpcProxy {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Writer lets each method supply only its own argument writes; call writes the token
             * before them.
             */
            private interface Writer {
                void write(Parcel data);
            }

            /**
             * Sends one transaction and returns the reply parcel, which the caller must recycle.
             * On a failure this method recycles the reply and rethrows the exception. The data
             * parcel is recycled in every case once the call ends.
             */
            private Parcel call(int code, Writer writer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writer.write(data);
                    // Flags of 0 make this a two-way call that blocks until the service writes its
                    // reply.
                    remote.transact(code, data, reply, 0);
                    // readException rethrows an exception the service put in the reply; otherwise
                    // it consumes the no-exception marker so the result can be read next.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * Reads one flagged response and recycles the reply in every case, even when reading
             * throws.
             */
            private XTSResponse response(int code, Writer writer) throws RemoteException {
                Parcel reply = call(code, writer);
                try {
                    return readResponse(reply);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public XTSResponse getInfo(String uniqueId, List<Request> attributes) throws RemoteException {
                // The arguments are written in the order onTransact reads them: uniqueId, then the
                // Request list.
                return response(GET_INFO, d -> { d.writeString(uniqueId); d.writeTypedList(attributes); });
            }

            @Override
            public XTSResponse init(String uniqueId, String parameters) throws RemoteException {
                return response(INIT, d -> { d.writeString(uniqueId); d.writeString(parameters); });
            }

            @Override
            public XTSResponse disconnectAck(String uniqueId) throws RemoteException {
                return response(DISCONNECT_ACK, d -> d.writeString(uniqueId));
            }

            @Override
            public XTSResponse getXtsVersionCode() throws RemoteException {
                // With no arguments, only the interface token is sent.
                return response(VERSION_CODE, d -> { });
            }

            @Override
            public XTSResponse getXtsVersionName() throws RemoteException {
                return response(VERSION_NAME, d -> { });
            }

            @Override
            public XTSResponse getSchema() throws RemoteException {
                return response(SCHEMA, d -> { });
            }

            @Override
            public XTSResponse sendMessage(String uniqueId, String message) throws RemoteException {
                return response(SEND_MESSAGE, d -> { d.writeString(uniqueId); d.writeString(message); });
            }

            @Override
            public XTSResponse connectAck(Consumer consumer) throws RemoteException {
                // The consumer is written with no null flag, matching onTransact, which always
                // rebuilds one with Consumer.CREATOR; a null consumer throws here before anything
                // is sent.
                return response(CONNECT_ACK, d -> consumer.writeToParcel(d, 0));
            }

            @Override
            public XTSResponse unregisterCallback() throws RemoteException {
                return response(UNREGISTER_CALLBACK, d -> { });
            }

            @Override
            public XTSResponse subscribe(String uniqueId, List<String> values) throws RemoteException {
                // values is written as a string list, and the service reads it back with
                // createStringArrayList.
                return response(SUBSCRIBE, d -> { d.writeString(uniqueId); d.writeStringList(values); });
            }

            @Override
            public XTSResponse isValidationEnabled() throws RemoteException {
                return response(VALIDATION_ENABLED, d -> { });
            }

            @Override
            public Map<String, XTSResponse> requestData(String uniqueId, List<Request> requests) throws RemoteException {
                // Unlike the other calls, this one reads the reply itself, since the answer is a
                // map rather than one response.
                Parcel reply = call(REQUEST_DATA, d -> { d.writeString(uniqueId); d.writeTypedList(requests); });
                try {
                    Map<String, XTSResponse> map = new LinkedHashMap<>();
                    // Reads as many key and response pairs as the count gives; a count of 0 or
                    // less yields an empty map. LinkedHashMap keeps the order the service wrote,
                    // and a repeated key keeps its last response.
                    for (int i = reply.readInt(); i > 0; i--) {
                        map.put(reply.readString(), readResponse(reply));
                    }
                    return map;
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
