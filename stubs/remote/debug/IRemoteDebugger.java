// Stand-in for the remote debugger's AIDL interface (remote.debug.IRemoteDebugger), hand-written AIDL style.
package remote.debug;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the external debug service RemoteDebugManager binds to.
 * Transaction codes follow declaration order: getConfig = FIRST_CALL_TRANSACTION,
 * onUpdate = FIRST_CALL_TRANSACTION + 1.
 */
public interface IRemoteDebugger extends IInterface {

    /** Returns the service's configuration as JSON. */
    String getConfig() throws RemoteException;

    /** Sends one update (type, message) to the service. */
    void onUpdate(int type, String message) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteDebugger {
        private static final String DESCRIPTOR = "remote.debug.IRemoteDebugger";
        static final int TRANSACTION_getConfig = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onUpdate = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Wraps a binder: the local object when in-process, otherwise a proxy; null for null. */
        public static IRemoteDebugger asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRemoteDebugger) {
                return (IRemoteDebugger) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    String config = getConfig();
                    reply.writeNoException();
                    reply.writeString(config);
                    return true;
                }
                case TRANSACTION_onUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    int type = data.readInt();
                    String message = data.readString();
                    onUpdate(type, message);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements IRemoteDebugger {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getConfig() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getConfig, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onUpdate(int type, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    data.writeString(message);
                    remote.transact(TRANSACTION_onUpdate, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
