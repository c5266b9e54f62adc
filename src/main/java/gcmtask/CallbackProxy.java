/*
 * Delivers a task result to a remote Binder object as a hand-marshalled call, writing an interface
 * token and the result code into a Parcel.
 */
package gcmtask;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class CallbackProxy implements ResultCallback {
    public final IBinder binder;

    public CallbackProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
	public void onResult(int result) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The receiving side checks this token before reading the int that follows.
            data.writeInterfaceToken("com.google.android.gms.gcm.INetworkTaskCallback");
            data.writeInt(result);
            // With flags 0 the call blocks; readException then rethrows any exception the remote
            // side wrote into the reply.
            this.binder.transact(2, data, reply, 0);
            reply.readException();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            // Both parcels return to the pool whether the call succeeded or threw.
            data.recycle();
            reply.recycle();
        }

    }
}
