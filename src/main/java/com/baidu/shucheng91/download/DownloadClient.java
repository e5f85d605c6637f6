/*
 * Defines the Binder calls between the download service and its client, with a local base class
 * that unpacks incoming calls and a proxy that packs outgoing ones. The proxy writes the interface
 * token, the task's type and id, and then any extra arguments, and sends them under a call number
 * from 0 to 5. onTransact reads the same fields in the same order under the same number and calls
 * the matching method. Adding or reordering a method therefore means changing Proxy2, onTransact
 * and the numbers together.
 */
package com.baidu.shucheng91.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface the download service uses to tell its client about a task (by type and id):
 * it finished or was removed (startTask), was cancelled (cancelTask), paused, resumed (connected),
 * made progress in bytes, or reached a progress in per-mille (setTaskLimit).
 */
public interface DownloadClient extends IInterface {
    /**
     * Every call starts with this token, and the receiving side checks it with enforceInterface,
     * which throws on a mismatch, so both processes must use the same string.
     */
    String DESCRIPTOR = "com.baidu.shucheng91.download.DownloadClient";

    void startTask(int type, String id) throws RemoteException;

    void cancelTask(int type, String id) throws RemoteException;

    void pauseTask(int type, String id) throws RemoteException;

    void resumeTask(int type, String id) throws RemoteException;

    void updateTaskProgress(int type, String id, long downloaded, long total) throws RemoteException;

    void setTaskLimit(int type, String id, int permille) throws RemoteException;

    /** Base of a client living in the process that binds the service. */
    abstract class Stub extends Binder implements DownloadClient {
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets asInterface find it through
            // queryLocalInterface when the binder lives in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static DownloadClient asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the same process this gives back the Stub itself, so calls go straight to it
            // without parceling; across processes a Proxy2 wraps the remote binder instead.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof DownloadClient) {
                return (DownloadClient) local;
            }
            return new Proxy2(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's descriptor query; answering it with
            // DESCRIPTOR tells a caller which interface this binder implements.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Call numbers are offsets from FIRST_CALL_TRANSACTION and must match the index that
            // Proxy2 passes to send; for example, updateTaskProgress arrives as
            // FIRST_CALL_TRANSACTION + 4.
            switch (code - IBinder.FIRST_CALL_TRANSACTION) {
                case 0:
                    data.enforceInterface(DESCRIPTOR);
                    startTask(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    cancelTask(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    pauseTask(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    resumeTask(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order Proxy2 wrote them: type, id, downloaded,
                    // then total.
                    updateTaskProgress(data.readInt(), data.readString(), data.readLong(), data.readLong());
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    setTaskLimit(data.readInt(), data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    // Codes outside 0..5 go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /** Calls a client that lives in another process. */
        public static class Proxy2 implements DownloadClient {
            private final IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void startTask(int type, String id) throws RemoteException {
                send(0, begin(type, id));
            }

            @Override
            public void cancelTask(int type, String id) throws RemoteException {
                send(1, begin(type, id));
            }

            @Override
            public void pauseTask(int type, String id) throws RemoteException {
                send(2, begin(type, id));
            }

            @Override
            public void resumeTask(int type, String id) throws RemoteException {
                send(3, begin(type, id));
            }

            @Override
            public void updateTaskProgress(int type, String id, long downloaded, long total) throws RemoteException {
                Parcel data = begin(type, id);
                data.writeLong(downloaded);
                data.writeLong(total);
                send(4, data);
            }

            @Override
            public void setTaskLimit(int type, String id, int permille) throws RemoteException {
                Parcel data = begin(type, id);
                data.writeInt(permille);
                send(5, data);
            }

            /** A call's data: the interface token, the task's type and id. */
            private static Parcel begin(int type, String id) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(type);
                data.writeString(id);
                return data;
            }

            /** Sends call number index and waits for its reply; both parcels are recycled. */
            private void send(int index, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags of 0 make this a two-way call, so the caller blocks until the client's
                    // method returns; readException then rethrows any exception the remote side
                    // wrote into the reply.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels come from a pool through obtain, so they are recycled here even
                    // when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}
