/*
 * Defines the interface from client to server. executeServerCommand sends a byte command and
 * returns a byte result, and registerCallback and unregisterCallback hand the server an
 * IAidlConnectClient through which it can call back. In the server process, a Stub subclass
 * implements the three methods and onTransact dispatches incoming parcels to them by transaction
 * code. Callers get a Proxy from asInterface that packs the arguments, calls transact and reads
 * the reply. Callbacks travel as binder objects, so the server receives a client object it can
 * invoke across processes. Default returns null or false and can serve as the fallback set through
 * setDefaultImpl.
 */
package de.valtalor.aidlconnect.v1;

/**
 * AIDL interface which provides methods to send and execute commands.
 * Includes callback registration to be able to receive commands/notifications.
 */
public interface IAidlConnectServer extends android.os.IInterface {
    /**
     * Default implementation for IAidlConnectServer.
     */
    class Default implements IAidlConnectServer {
        @Override
        public byte[] executeServerCommand(byte[] cmd) throws android.os.RemoteException {
            return null;
        }

        @Override
        public boolean registerCallback(IAidlConnectClient callback) throws android.os.RemoteException {
            return false;
        }

        @Override
        public boolean unregisterCallback(IAidlConnectClient callback) throws android.os.RemoteException {
            return false;
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends android.os.Binder implements IAidlConnectServer {
        /**
         * Must be identical in both processes: Proxy writes it as the token and onTransact
         * enforces it before reading any argument.
         */
        private static final String DESCRIPTOR = "de.valtalor.aidlconnect.v1.IAidlConnectServer";

        /**
         * Construct the stub at attach it to the interface.
         */
        @SuppressWarnings("this-escape")
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an de.valtalor.aidlconnect.v1.IAidlConnectServer interface,
         * generating a proxy if needed.
         */
        public static IAidlConnectServer asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A same-process binder yields the local Stub directly; any other binder is wrapped in
            // a fresh Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAidlConnectServer))) {
                return ((IAidlConnectServer) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Each method has its own code, and both processes must assign the same numbers. A code
         * the receiver does not know falls to super.onTransact, and transact then reports false to
         * the caller.
         */
        static final int TRANSACTION_executeServerCommand = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_executeServerCommand: {
                data.enforceInterface(DESCRIPTOR);
                byte[] _arg0;
                _arg0 = data.createByteArray();
                byte[] _result = this.executeServerCommand(_arg0);
                reply.writeNoException();
                reply.writeByteArray(_result);
                return true;
            }
            case TRANSACTION_registerCallback: {
                data.enforceInterface(DESCRIPTOR);
                IAidlConnectClient _arg0;
                // readStrongBinder yields the caller's callback binder or null. asInterface turns
                // it into the local object if the callback lives in this process, and otherwise
                // into a new Proxy through which executeClientCommand reaches the client. Because
                // the wrapper is rebuilt on each transaction, the object handed to
                // unregisterCallback is a different wrapper from the one handed to
                // registerCallback for the same client.
                _arg0 = IAidlConnectClient.Stub.asInterface(data.readStrongBinder());
                boolean _result = this.registerCallback(_arg0);
                reply.writeNoException();
                // The boolean travels as an int, 1 or 0; Proxy treats any nonzero value as true.
                reply.writeInt(((_result) ? (1) : (0)));
                return true;
            }
            case TRANSACTION_unregisterCallback: {
                data.enforceInterface(DESCRIPTOR);
                IAidlConnectClient _arg0;
                _arg0 = IAidlConnectClient.Stub.asInterface(data.readStrongBinder());
                boolean _result = this.unregisterCallback(_arg0);
                reply.writeNoException();
                reply.writeInt(((_result) ? (1) : (0)));
                return true;
            }
            default: {
                return super.onTransact(code, data, reply, flags);
            }
            }
        }

        private static class Proxy implements IAidlConnectServer {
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

            public static IAidlConnectServer sDefaultImpl;
            @Override
            public byte[] executeServerCommand(byte[] cmd) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                byte[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(cmd);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_executeServerCommand, _data, _reply, 0);
                    // A false status means the receiver did not handle the code; the fallback, if
                    // set, answers instead, and the finally block still recycles both parcels.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().executeServerCommand(cmd);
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

            @Override
            public boolean registerCallback(IAidlConnectClient callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the callback's binder is sent, never the Java object itself. A null
                    // callback is written as a null binder and reaches the server's method as
                    // null.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().registerCallback(callback);
                    }
                    _reply.readException();
                    // readException must come first, because the Stub writes the no-exception
                    // marker before the int result.
                    _result = (0 != _reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean unregisterCallback(IAidlConnectClient callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().unregisterCallback(callback);
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * This fallback slot belongs to this interface alone, separate from the client
         * interface's. Any call after a successful one throws, and null before that leaves the
         * slot empty and returns false.
         */
        public static boolean setDefaultImpl(IAidlConnectServer impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IAidlConnectServer getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    public byte[] executeServerCommand(byte[] cmd) throws android.os.RemoteException;
    public boolean registerCallback(IAidlConnectClient callback) throws android.os.RemoteException;
    public boolean unregisterCallback(IAidlConnectClient callback) throws android.os.RemoteException;
}
