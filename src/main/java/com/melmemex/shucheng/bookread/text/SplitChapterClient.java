/*
 * Defines a Binder callback through which a split service reports progress and completion to a
 * client, possibly in another process. On the receiving side, Stub's onTransact checks the
 * interface token, reads one int and calls the local method. On the sending side, Proxy2 writes
 * the token and the int into a Parcel and transacts on the remote binder.
 */
package com.melmemex.shucheng.bookread.text;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

//callback interface of SmartSplitChapter
public interface SplitChapterClient extends IInterface {
    public void onProgress(int i) throws RemoteException;

    public void onFinished(int i) throws RemoteException;

    public static abstract class Stub extends Binder
            implements
                SplitChapterClient {

        /**
         * Both sides write and check this token, so on a mismatch enforceInterface rejects the
         * call.
         */
        private static final String DESCRIPTOR = "com.melmemex.shucheng.bookread.text.SmartSplitChapterClient";
        /**
         * These codes must match between Proxy2 and onTransact: 1 carries onProgress and 2 carries
         * onFinished.
         */
        static final int TRANSACTION_onFinished = 2;
        static final int TRANSACTION_onProgress = 1;

        static final class Proxy2 implements
                SplitChapterClient {

            private IBinder remote;

            Proxy2(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            @Override
            public final void onProgress(int progress)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(progress);
                    // Flag 0 makes the call wait for the reply, and readException rethrows any
                    // exception the receiving side reported.
                    remote.transact(TRANSACTION_onProgress, _data,
                            _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels are recycled even when the transaction throws.
                    _reply.recycle();
                    _data.recycle();

                }
            }

            @Override
            public final void onFinished(int state)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    remote.transact(TRANSACTION_onFinished, _data,
                            _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();

                }
            }

        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            boolean result = false;
            switch(code) {
            // The standard interface query is answered with the descriptor.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                result = true;
                break;
            case TRANSACTION_onProgress:
                data.enforceInterface(DESCRIPTOR);
                // The token and then the int must be read in the same order the proxy wrote them.
                int progress = data.readInt();
                onProgress(progress);
                reply.writeNoException();
                result = true;
                break;
            case TRANSACTION_onFinished:
                data.enforceInterface(DESCRIPTOR);
                int errorid = data.readInt();
                onFinished(errorid);
                reply.writeNoException();
                result = true;
                break;
            default:
                // Unknown codes go to Binder's default handling.
                result = super.onTransact(code, data, reply, flags);
            }
            return result;
        }
    }

}
