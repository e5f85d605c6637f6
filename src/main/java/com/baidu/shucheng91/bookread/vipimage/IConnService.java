/*
 * Binder IPC contract for the connection service in the standard AIDL shape. The interface lists
 * three remote calls, Stub unpacks incoming transactions on the service side, and Proxy2 packs
 * outgoing calls on the client side. A caller gets an IConnService through Stub.asInterface, which
 * returns the local object when the binder lives in the same process and a proxy otherwise. Both
 * sides must agree on the DESCRIPTOR token, on transaction codes 1 to 3, and on the order in which
 * arguments are written and read.
 */
package com.baidu.shucheng91.bookread.vipimage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 默认实现的一个远程服务，包涵注册远程控制、发射设置给远程客户端和收藏操作
 */
public interface IConnService extends IInterface {

    /**
     * 客服端真正调用进行注册的一个方法
     *
     * @param vipImageClient 远程客服端接口
     */
    void registerClient(IVipImageClient vipImageClient) throws RemoteException;


    /**
     * Asks the service to resend its current settings to the registered client.
     */
    void pushSettingsToClient() throws RemoteException;

    /**
     * Records a favorite with the given name and cover on the service side.
     */
    void addFavorite(String name, String cover) throws RemoteException;

    /**
     * 服务端的Binder基类
     */
    static abstract class Stub extends Binder implements IConnService {
        /**
         * Interface token that every proxy call writes and that enforceInterface checks in
         * onTransact; a mismatch makes the transaction fail.
         */
        private static final String DESCRIPTOR = "com.baidu.shucheng91.bookread.vipimage.TestService";

        /**
         * Codes start at 1, which is IBinder.FIRST_CALL_TRANSACTION, and Proxy2 and onTransact
         * must use the same number for each method.
         */
        static final int TRANSACTION_registerClient = 1;
        static final int TRANSACTION_pushSettingsToClient = 2;
        static final int TRANSACTION_addFavorite = 3;

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface finds it for callers
         * in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * 将android.os.IBinder类型转换成本地接口对象
         */
        public static IConnService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the same process the stub itself is returned, so calls become direct method calls
            // with no parceling.
            IInterface localIInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localIInterface != null && (localIInterface instanceof IConnService)) {
                return (IConnService) localIInterface;
            }
            // Any other binder gets a proxy that sends transactions across processes.
            return new Proxy2(binder);
        }

        /**
         * 获得当前binder的IBinder对象
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * 响应调用结果，采用switch分支进行
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result;
            IBinder binder;
            switch (code) {
                // Answers the framework's interface query with the descriptor string.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    result = true;
                    break;

                case TRANSACTION_addFavorite:
                    // Arguments are read in the same order Proxy2.addFavorite wrote them: name
                    // first, then cover.
                    data.enforceInterface(DESCRIPTOR);
                    String name = data.readString();
                    String cover = data.readString();
                    addFavorite(name, cover);
                    // Writing no exception lets readException on the proxy side return normally.
                    reply.writeNoException();
                    result = true;
                    break;

                case TRANSACTION_pushSettingsToClient:
                    data.enforceInterface(DESCRIPTOR);
                    pushSettingsToClient();
                    reply.writeNoException();
                    result = true;
                    break;

                case TRANSACTION_registerClient:
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder gives a null client, which is passed on to registerClient as
                    // it is.
                    binder = data.readStrongBinder();
                    IVipImageClient vipImageClient;
                    if (binder == null) {
                        vipImageClient = null;
                    } else {
                        // Looks the client up under the client interface's own descriptor. A local
                        // object is used directly; otherwise it is wrapped in the client proxy so
                        // that callbacks go back over binder.
                        IInterface intf = binder.queryLocalInterface("com.baidu.shucheng91.bookread.vipimage.Client");
                        if (intf == null || !(intf instanceof IVipImageClient)) {
                            vipImageClient = new IVipImageClient.Stub.Proxy2(binder);
                        } else {
                            vipImageClient = (IVipImageClient) intf;
                        }
                    }
                    registerClient(vipImageClient);
                    reply.writeNoException();
                    result = true;
                    break;

                default:
                    // Unknown codes go to Binder's default handling.
                    result = super.onTransact(code, data, reply, flags);
                    break;
            }

            return result;
        }

        private static final class Proxy2 implements IConnService {
            private IBinder remote;

            Proxy2(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            /**
             * 客服端真正调用进行注册的一个方法
             *
             * @param vipImageClient 远程客服端接口
             */
            @Override
            public final void registerClient(IVipImageClient vipImageClient) throws RemoteException {
                Parcel data = Parcel.obtain();
                // Parcels come from the pool and are recycled in finally, even when transact or
                // readException throws.
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the client's binder so the service can call back into it; a null
                    // client is sent as a null binder.
                    data.writeStrongBinder(vipImageClient != null ? vipImageClient.asBinder() : null);
                    // Flags 0 make this a blocking two-way call, so the reply is filled when
                    // transact returns.
                    remote.transact(TRANSACTION_registerClient, data, reply, 0);
                    // Rethrows here any exception the service recorded in the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void pushSettingsToClient() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_pushSettingsToClient, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void addFavorite(String name, String cover) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The order must match onTransact: name first, then cover.
                    data.writeString(name);
                    data.writeString(cover);
                    remote.transact(TRANSACTION_addFavorite, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
