/*
 * Defines a Binder interface with six getters. A local task object extends Stub to answer remote
 * calls, and Proxy marshals those calls from another process. asInterface returns the local object
 * when the binder lives in this process and wraps the binder in a Proxy otherwise. Every call
 * sends only the interface token and no arguments. The reply holds the no-exception marker
 * followed by one string or int. Stub and Proxy switch on the same transaction constants, so the
 * two must stay in step.
 */
package com.baidu.shucheng91.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of one download task handed to the download service: its id, type, name,
 * URL, path and state. Proxy and stub agree on the descriptor and the transaction numbers.
 */
public interface IDownloadData extends IInterface {
    /**
     * The Proxy writes this as the interface token, and the Stub checks it with enforceInterface,
     * so both processes must use the same value.
     */
    String DESCRIPTOR = "com.baidu.shucheng91.download.IDownloadData";

    String getId() throws RemoteException;

    int getType() throws RemoteException;

    String getName() throws RemoteException;

    String getUrl() throws RemoteException;

    String getPath() throws RemoteException;

    int getState() throws RemoteException;

    abstract class Stub extends Binder implements IDownloadData {
        /**
         * The codes start at FIRST_CALL_TRANSACTION and go up by one per getter. Reordering them
         * changes what each number means on the wire, so both ends must be built from the same
         * list.
         */
        static final int TRANSACTION_GET_ID = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_GET_TYPE = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_GET_NAME = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_GET_URL = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_GET_PATH = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_GET_STATE = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface in asInterface
            // finds it when the caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadData asInterface(IBinder binder) {
            // A null binder gives null rather than a Proxy.
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDownloadData) {
                return (IDownloadData) local;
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
                // INTERFACE_TRANSACTION is answered with the descriptor and is not checked for a
                // token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_GET_ID:
                    // enforceInterface rejects a call whose token differs from the descriptor
                    // before the getter runs. Every getter case repeats this check.
                    data.enforceInterface(DESCRIPTOR);
                    // The no-exception marker is written before the value because the Proxy calls
                    // readException before it reads the value.
                    reply.writeNoException();
                    reply.writeString(getId());
                    return true;
                case TRANSACTION_GET_TYPE:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeInt(getType());
                    return true;
                case TRANSACTION_GET_NAME:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getName());
                    return true;
                case TRANSACTION_GET_URL:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getUrl());
                    return true;
                case TRANSACTION_GET_PATH:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getPath());
                    return true;
                case TRANSACTION_GET_STATE:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeInt(getState());
                    return true;
                default:
                    // Codes this switch does not know are left to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /** Calls a task that lives in another process. */
        public static class Proxy implements IDownloadData {
            /**
             * The binder of the remote task. asBinder returns it, so a Proxy can be passed on as
             * the remote object.
             */
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Returns the reply parcel, and the caller must recycle it. The request parcel is
             * always recycled here. On RemoteException the reply is recycled before the exception
             * is rethrown, so callers recycle only after a successful call.
             */
            private Parcel call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    // Throws an exception that the stub side wrote; otherwise it consumes the
                    // no-exception marker, so the value comes next.
                    reply.readException();
                    return reply;
                } catch (RemoteException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * Sends the code through call, reads one string and always recycles the reply. readInt
             * below does the same for one int.
             */
            private String readString(int code) throws RemoteException {
                Parcel reply = call(code);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            private int readInt(int code) throws RemoteException {
                Parcel reply = call(code);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getId() throws RemoteException {
                return readString(TRANSACTION_GET_ID);
            }

            @Override
            public int getType() throws RemoteException {
                return readInt(TRANSACTION_GET_TYPE);
            }

            @Override
            public String getName() throws RemoteException {
                return readString(TRANSACTION_GET_NAME);
            }

            @Override
            public String getUrl() throws RemoteException {
                return readString(TRANSACTION_GET_URL);
            }

            @Override
            public String getPath() throws RemoteException {
                return readString(TRANSACTION_GET_PATH);
            }

            @Override
            public int getState() throws RemoteException {
                return readInt(TRANSACTION_GET_STATE);
            }
        }
    }
}
