/*
 * Binder interface for a chapter-splitting service, with four calls: register a client callback,
 * cancel, start and pause. The stub takes incoming transactions in onTransact, checks the
 * interface token and calls the matching abstract method. asInterface returns the local object
 * when caller and service share a process; otherwise it wraps the binder in a proxy that writes
 * each call into a Parcel and sends it with the same transaction code. DESCRIPTOR and the four
 * codes must agree on both ends.
 */
package com.melmemex.shucheng.bookread.text;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 智能拆分远程服务.
 */
public interface SmartSplitChapterService extends IInterface {
    /**
     * 注册客户端监听者.
     * 
     * @param client 客户端
     * @throws RemoteException 远程异常
     */
    public void registerClient(SplitChapterClient client) throws RemoteException;

    /**
     * 取消当前拆分.
     * 
     * @throws RemoteException 远程异常
     */
    public void cancelSplit() throws RemoteException;

    /**
     * 开始拆分.
     * 
     * @throws RemoteException 远程异常
     */
    public void startSplit() throws RemoteException;

    /**
     * 暂停拆分.
     * 
     * @throws RemoteException 远程异常
     */
    public void pauseSplit() throws RemoteException;

    /**
     * 远程服务的本地存根.
     * 
     */
    abstract static class SmartSplitChapterStub extends Binder implements
            SmartSplitChapterService {

        /**
         * 构建一个实例.
         * 
         */
        public SmartSplitChapterStub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * 强制转化.
         * <p> 
         * 将IBinder转化为SmartSplitChapterService的实例
         * </p>
         * 
         * @param binder Binder对象
         * @return SmartSplitChapterService的实例
         */
        public static SmartSplitChapterService asInterface(IBinder binder) {
            // A null binder yields null, a local binder is cast directly, and a remote one is
            // wrapped in a proxy.
            SmartSplitChapterService _service = null;
            if (binder != null) {
                IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
                if (iInterface != null && iInterface instanceof SmartSplitChapterService) {
                    _service = (SmartSplitChapterService)iInterface;
                } else {
                    _service = new SmartSplitChapterProxy(binder);
                }
            }
            return _service;
        }

        /**
         * 返回当前binder对象.
         * 
         * @return binder对象(当前)
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // INTERFACE_TRANSACTION is answered with DESCRIPTOR. Each call code enforces the token
            // before running, then writes the no-exception header that the proxy's readException
            // expects. Unknown codes go to Binder's default handling.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_pauseSplit_:
                    data.enforceInterface(DESCRIPTOR);
                    this.pauseSplit();
                    reply.writeNoException();
                    break;
                case TRANSACTION_startSplit_:
                    data.enforceInterface(DESCRIPTOR);
                    this.startSplit();
                    reply.writeNoException();
                    break;
                case TRANSACTION_cancelSplit_:
                    data.enforceInterface(DESCRIPTOR);
                    this.cancelSplit();
                    reply.writeNoException();
                    break;
                case TRANSACTION_registerClient_:
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder becomes a null client. A client in the same process is used
                    // directly; a remote one is wrapped in SplitChapterClient.Stub.Proxy2.
                    IBinder binder = data.readStrongBinder();
                    SplitChapterClient client;
                    if (binder == null) {
                        client = null;
                    } else {
                        IInterface iInterface = binder.queryLocalInterface(
                                "com.melmemex.shucheng.bookread.text.SmartSplitChapterClient");
                        client = iInterface != null && iInterface instanceof SplitChapterClient
                                ? (SplitChapterClient)iInterface
                                : new SplitChapterClient.Stub.Proxy2(binder);
                    }
                    this.registerClient(client);
                    reply.writeNoException();
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        /**
         * 远程服务代理.
         * 
         */
        private final static class SmartSplitChapterProxy implements SmartSplitChapterService {

            /**
             * Every proxy call is sent to this remote binder.
             */
            private IBinder remote;

            /**
             * 构建一个实例.
             * 
             * @param binder binder对象
             */
            SmartSplitChapterProxy(IBinder binder) {    
                remote = binder;
            }

            /**
             * 返回当前binder对象.
             * 
             * @return binder对象(当前)
             */
            @Override
            public final IBinder asBinder() {
                return remote;
            }

            /**
             * 注册客户端监听者.
             * 
             * @param client 客户端
             * @throws RemoteException 远程异常
             */
            @Override
            public final void registerClient(SplitChapterClient client) throws RemoteException {
                // Pooled Parcels carry the call. The token is written first because the stub
                // enforces it, and flags 0 make transact wait for the reply. readException
                // rethrows a reported failure, and finally recycles both Parcels even when an
                // exception is thrown.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null client is sent as a null binder, which the stub turns back into null.
                    data.writeStrongBinder((client != null) ? client.asBinder()
                            : null);
                    remote.transact(TRANSACTION_registerClient_, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 取消当前拆分.
             * 
             * @throws RemoteException 远程异常
             */
            @Override
            public final void cancelSplit() throws RemoteException {
                // Same pattern with no arguments, sending the cancel code.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_cancelSplit_, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 开始拆分.
             * 
             * @throws RemoteException 远程异常
             */
            @Override
            public final void startSplit() throws RemoteException {
                // Same pattern with no arguments, sending the start code.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_startSplit_, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 暂停拆分.
             * 
             * @throws RemoteException 远程异常
             */
            @Override
            public final void pauseSplit() throws RemoteException {
                // Same pattern with no arguments, sending the pause code.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_pauseSplit_, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        // 接口名称
        private static final String DESCRIPTOR = "com.melmemex.shucheng.bookread.text.SmartSplitChapterService";
        // 注册客户端监听者
        static final int TRANSACTION_registerClient_ = IBinder.FIRST_CALL_TRANSACTION;
        // 取消当前拆分
        static final int TRANSACTION_cancelSplit_ = IBinder.FIRST_CALL_TRANSACTION + 1;
        // 开始拆分 
        static final int TRANSACTION_startSplit_ = IBinder.FIRST_CALL_TRANSACTION + 2;
        // 暂停拆分 
        static final int TRANSACTION_pauseSplit_ = IBinder.FIRST_CALL_TRANSACTION + 3;

    }

}
