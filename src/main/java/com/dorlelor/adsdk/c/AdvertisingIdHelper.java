/*
 * Holds the advertising id for the ad URLs and provides the binder pieces to read it from a remote
 * service. loadAdvertisingId starts AdIdTask only when the com.android.vending package is
 * installed. getAdvertisingId returns "" until the static field is set. AdIdConnection passes the
 * bound service's IBinder to a waiting thread, and AdIdServiceProxy makes one raw transaction on
 * it to read the id string.
 */
package com.dorlelor.adsdk.c;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;

public class AdvertisingIdHelper {

    /**
     * Package-private and static, so it is shared process-wide. It stays null, and
     * getAdvertisingId returns "", until code in this package sets it.
     */
    static String advertisingId;

    public static String getAdvertisingId() {
        if (advertisingId == null) {
            return "";
        }
        return advertisingId;
    }

    public static void loadAdvertisingId(Context context) {
        if (DeviceUtils.isPackageInstalled(context,
                "com.android.vending")) {
            AdIdTask adIdTask = new AdIdTask(context);
            adIdTask.execute();
        }
    }

    static final class AdIdConnection implements ServiceConnection {
        private boolean bound = false;
        /**
         * Capacity 1: it holds the single binder passed from the connection callback to the thread
         * waiting in takeBinder.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(
                1);

        /**
         * Can be used only once per connection, because a second call throws
         * IllegalStateException. It blocks until onServiceConnected puts a binder, so it must not
         * run on the thread that delivers that callback.
         */
        public final IBinder takeBinder() throws InterruptedException {
            if (bound) {
                throw new IllegalStateException();
            }

            bound = true;
            IBinder iBinder = binderQueue.take();
            return iBinder;
        }

        @Override
        public final void onServiceConnected(ComponentName componentName,
                                             IBinder iBinder) {
            try {
                // If this put is interrupted, the binder is dropped and a waiting takeBinder keeps
                // blocking.
                binderQueue.put(iBinder);
            } catch (InterruptedException e) {

            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
        }
    }

    static final class AdIdServiceProxy implements IInterface {
        private IBinder remote;

        public AdIdServiceProxy(IBinder binder) {
            remote = binder;
        }

        /**
         * Writes the interface token and calls transaction code 1. readException rethrows any
         * exception the remote side reported, so the returned string is read only after a
         * successful call. Both parcels are recycled in every case.
         */
        public final String getAdvertisingId() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                remote.transact(1, _data, _reply, 0);
                _reply.readException();
                String _result = _reply.readString();
                return _result;
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }

        @Override
        public final IBinder asBinder() {
            return remote;
        }
    }

}
