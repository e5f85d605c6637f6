/*
 * Defines the download service's remote interface and its hand-written binder plumbing.
 * ServiceStub is the service side: it registers itself under the
 * "com.baidu.shucheng91.download.DownloadService" descriptor, and onTransact unpacks each numbered
 * transaction into a call on the implementation. ServiceProxy is the caller side: each method
 * writes the descriptor token and its arguments into a Parcel, sends them with the matching code,
 * and reads back any exception or result. asInterface returns the stub itself when caller and
 * service share a process and a proxy otherwise. The transaction codes, and the order of written
 * and read values, must match on both sides.
 */
package com.baidu.shucheng91.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadService
    extends IInterface
{
    public abstract void resumeTask(int i, String s)
        throws RemoteException;

    public abstract void updateTask(int i, String s, String s1, String s2)
        throws RemoteException;

    public abstract void registerCallback(DownloadClient downloadclient)
        throws RemoteException;

    public abstract void addTask(IDownloadData idownloaddata)
        throws RemoteException;

    public abstract boolean hasTask(String s)
        throws RemoteException;

    public abstract void queueTask(int i, String s)
        throws RemoteException;

    public abstract void cancelTask(int i, String s)
        throws RemoteException;

    /** Same as {@link #addTask(IDownloadData)}. */
    default void enqueue(IDownloadData idownloaddata)
        throws RemoteException
    {
        // On a ServiceProxy this goes out as transaction 6, since it only calls addTask.
        addTask(idownloaddata);
    }

    /** Same as {@link #hasTask(String)}: whether a live task uses that name. */
    default boolean isInUse(String s)
        throws RemoteException
    {
        // On a ServiceProxy this goes out as transaction 7, and the answer comes back as an int.
        return hasTask(s);
    }

    public static abstract class ServiceStub extends Binder
        implements IDownloadService
    {

        public static IDownloadService asInterface(IBinder ibinder)
        {
            if(ibinder == null)
                return null;
            // Within the service's own process, queryLocalInterface finds the stub attached by the
            // constructor, so calls reach it directly without parceling. Otherwise, or for a
            // binder of another type, the binder is wrapped in a ServiceProxy.
            IInterface iinterface = ibinder.queryLocalInterface("com.baidu.shucheng91.download.DownloadService");
            if(iinterface != null && (iinterface instanceof IDownloadService))
                return (IDownloadService)iinterface;
            else
                return new ServiceProxy(ibinder);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
            throws RemoteException
        {
        	// Both start as null, so a null binder in a transaction reaches registerCallback or
        	// addTask as null.
        	DownloadClient client = null;
        	IDownloadData data = null;
            switch(i)
            {
            default:
                return super.onTransact(i, parcel, parcel1, j);

            // 1598968902 is the framework's IBinder.INTERFACE_TRANSACTION; answering it with the
            // descriptor lets a caller check which interface this binder implements.
            case 1598968902:
                parcel1.writeString("com.baidu.shucheng91.download.DownloadService");
                return true;

            case 1:
                // enforceInterface checks that the caller wrote this descriptor first, as every
                // ServiceProxy method does; a mismatch throws before any argument is read.
                parcel.enforceInterface("com.baidu.shucheng91.download.DownloadService");
                IBinder ibinder = parcel.readStrongBinder();
                if(ibinder != null)
                {
                    // A client in this process is used directly; otherwise its binder is wrapped
                    // in a DownloadClient proxy.
                    IInterface iinterface = ibinder.queryLocalInterface("com.baidu.shucheng91.download.DownloadClient");
                    if(iinterface != null && (iinterface instanceof DownloadClient))
                        client = (DownloadClient)iinterface;
                    else
                        client = new DownloadClient.Stub.Proxy2(ibinder);
                }
                registerCallback(client);
                // writeNoException goes into the reply before any result, because the proxy's
                // readException reads that marker first.
                parcel1.writeNoException();
                return true;

            case 2:
                parcel.enforceInterface("com.baidu.shucheng91.download.DownloadService");
                // Arguments are read in the order ServiceProxy.cancelTask writes them: the int,
                // then the string.
                cancelTask(parcel.readInt(), parcel.readString());
                parcel1.writeNoException();
                return true;

            case 3:
                parcel.enforceInterface("com.baidu.shucheng91.download.DownloadService");
                resumeTask(parcel.readInt(), parcel.readString());
                parcel1.writeNoException();
                return true;

            case 4:
                parcel.enforceInterface("com.baidu.shucheng91.download.DownloadService");
                // Reads one int and three strings, matching the writes in ServiceProxy.updateTask.
                updateTask(parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readString());
                parcel1.writeNoException();
                return true;

            case 5:
                parcel.enforceInterface("com.baidu.shucheng91.download.DownloadService");
                queueTask(parcel.readInt(), parcel.readString());
                parcel1.writeNoException();
                return true;

            case 6:
                parcel.enforceInterface("com.baidu.shucheng91.download.DownloadService");
                IBinder ibinder1 = parcel.readStrongBinder();
                if(ibinder1 != null)
                {
                    // As in case 1, an IDownloadData in this process is used as is, and a remote
                    // one is wrapped in a proxy.
                    IInterface iinterface1 = ibinder1.queryLocalInterface("com.baidu.shucheng91.download.IDownloadData");
                    if(iinterface1 != null && (iinterface1 instanceof IDownloadData))
                        data = (IDownloadData)iinterface1;
                    else
                        data = new IDownloadData.Stub.Proxy(ibinder1);
                }
                addTask(data);
                parcel1.writeNoException();
                return true;

            case 7:
                parcel.enforceInterface("com.baidu.shucheng91.download.DownloadService");
                boolean flag = hasTask(parcel.readString());
                parcel1.writeNoException();
                // The boolean travels as an int, 1 or 0, after the no-exception marker;
                // ServiceProxy.hasTask reads the two in that order.
                parcel1.writeInt(flag ? 1 : 0);
                return true;
            }
        }

        public ServiceStub()
        {
            // Registers this stub under the descriptor so that queryLocalInterface in asInterface
            // can find it within the same process.
            attachInterface(this, "com.baidu.shucheng91.download.DownloadService");
        }

        /**
         * Caller-side implementation that forwards each call over the wrapped remote binder.
         */
        private static final class ServiceProxy
            implements IDownloadService
        {

            @Override
            public final IBinder asBinder()
            {
                return remote;
            }

            @Override
            public final void registerCallback(DownloadClient downloadclient)
                throws RemoteException
            {
                // Each proxy method takes a request Parcel and a reply Parcel from the pool and
                // recycles both in finally, so they are returned even when transact or
                // readException throws.
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.baidu.shucheng91.download.DownloadService");
                    IBinder ibinder;
                    // A null client is sent as a null binder, which the stub turns back into null.
                    if(downloadclient != null)
                        ibinder = downloadclient.asBinder();
                    else
                        ibinder = null;
                    parcel.writeStrongBinder(ibinder);
                    // Flag 0 makes this a two-way call that blocks until the service has filled
                    // the reply.
                    remote.transact(1, parcel, parcel1, 0);
                    // readException rethrows any exception recorded in the reply before the method
                    // returns.
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final void cancelTask(int i, String s)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.baidu.shucheng91.download.DownloadService");
                    parcel.writeInt(i);
                    parcel.writeString(s);
                    // Code 2 must match the stub's cancelTask case.
                    remote.transact(2, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final void resumeTask(int i, String s)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.baidu.shucheng91.download.DownloadService");
                    parcel.writeInt(i);
                    parcel.writeString(s);
                    // Code 3 reaches the stub's resumeTask case.
                    remote.transact(3, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final void updateTask(int i, String s, String s1, String s2)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.baidu.shucheng91.download.DownloadService");
                    parcel.writeInt(i);
                    parcel.writeString(s);
                    parcel.writeString(s1);
                    parcel.writeString(s2);
                    // Sends one int and three strings under code 4, the stub's updateTask case.
                    remote.transact(4, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final void queueTask(int i, String s)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.baidu.shucheng91.download.DownloadService");
                    parcel.writeInt(i);
                    parcel.writeString(s);
                    // Code 5 reaches queueTask on the service side.
                    remote.transact(5, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final void addTask(IDownloadData idownloaddata)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.baidu.shucheng91.download.DownloadService");
                    IBinder ibinder;
                    // The task crosses as a binder, and the service resolves it through its own
                    // IDownloadData lookup; null is sent as null.
                    if(idownloaddata != null)
                        ibinder = idownloaddata.asBinder();
                    else
                        ibinder = null;
                    parcel.writeStrongBinder(ibinder);
                    remote.transact(6, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final boolean hasTask(String s)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.baidu.shucheng91.download.DownloadService");
                    parcel.writeString(s);
                    remote.transact(7, parcel, parcel1, 0);
                    parcel1.readException();
                    boolean flag = false;
                    // Any nonzero reply int counts as true; the stub writes 1 or 0.
                    int i = parcel1.readInt();
                    if(i != 0)
                        flag = true;
                    return flag;
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Binder of the service, set once by the constructor and returned by asBinder.
             */
            private IBinder remote;

            ServiceProxy(IBinder ibinder)
            {
                remote = ibinder;
            }
        }
    }

}
