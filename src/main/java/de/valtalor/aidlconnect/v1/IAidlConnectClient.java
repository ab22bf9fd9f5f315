/*
 * Defines the call from server to client, which carries a command as bytes and returns a byte
 * result, along with its Binder plumbing. In the receiving process, a Stub subclass implements
 * executeClientCommand, and onTransact unpacks incoming parcels into that call. In the calling
 * process, asInterface wraps a remote IBinder in Proxy, which packs the argument, transacts and
 * unpacks the reply. Both sides must agree on the descriptor and the transaction code. Default
 * answers null and can be registered through setDefaultImpl as the fallback that every Proxy of
 * this interface shares.
 */
package de.valtalor.aidlconnect.v1;

/**
 * Callback from server to client.
 */
public interface IAidlConnectClient extends android.os.IInterface {
    /**
     * Default implementation for IAidlConnectClient.
     */
    class Default implements IAidlConnectClient {
        @Override
        public byte[] executeClientCommand(byte[] cmd) throws android.os.RemoteException {
            return null;
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends android.os.Binder implements IAidlConnectClient {
        /**
         * Proxy writes this as the interface token and onTransact enforces it before reading
         * arguments, so both processes must use the identical string or the call fails with a
         * SecurityException.
         */
        private static final String DESCRIPTOR = "de.valtalor.aidlconnect.v1.IAidlConnectClient";

        /**
         * Construct the stub at attach it to the interface.
         */
        @SuppressWarnings("this-escape")
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an de.valtalor.aidlconnect.v1.IAidlConnectClient interface,
         * generating a proxy if needed.
         */
        public static IAidlConnectClient asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process the binder is this Stub itself, so the local object is returned
            // and calls skip parceling; otherwise a new Proxy is built around the remote binder on
            // every call.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAidlConnectClient))) {
                return ((IAidlConnectClient) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Both sides must use the same number; a code the receiver does not know falls to
         * super.onTransact.
         */
        static final int TRANSACTION_executeClientCommand = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_executeClientCommand: {
                // Reads in the order Proxy writes: token first, then the byte array. A null array
                // sent by the caller arrives as null.
                data.enforceInterface(DESCRIPTOR);
                byte[] _arg0;
                _arg0 = data.createByteArray();
                byte[] _result = this.executeClientCommand(_arg0);
                // The no-exception marker must precede the result because Proxy calls
                // readException before reading the array.
                reply.writeNoException();
                reply.writeByteArray(_result);
                return true;
            }
            default: {
                return super.onTransact(code, data, reply, flags);
            }
            }
        }

        private static class Proxy implements IAidlConnectClient {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public static IAidlConnectClient sDefaultImpl;
            @Override
            public byte[] executeClientCommand(byte[] cmd) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                byte[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(cmd);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_executeClientCommand, _data, _reply, 0);
                    // transact returns false when the receiver did not handle the code, and only
                    // then is the shared fallback consulted. The finally block still recycles both
                    // parcels on this early return.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().executeClientCommand(cmd);
                    }
                    _reply.readException();
                    _result = _reply.createByteArray();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Succeeds at most once. After a successful call, any further call throws, even with null.
         * A null argument before that leaves the fallback unset and returns false.
         */
        public static boolean setDefaultImpl(IAidlConnectClient impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IAidlConnectClient getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    public byte[] executeClientCommand(byte[] cmd) throws android.os.RemoteException;
}
