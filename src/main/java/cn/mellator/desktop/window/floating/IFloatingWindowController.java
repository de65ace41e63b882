/*
 * Carries a launcher's seven window calls across processes. A caller wraps the service's binder
 * with Stub.asInterface and gets a Proxy, which writes the interface token, the view class name
 * for init and up to four ints into a Parcel and blocks in transact. On the service side
 * Stub.onTransact checks the token, reads the same values in the same order and calls the matching
 * method. Both sides must agree on DESCRIPTOR, the codes and the argument order, since nothing
 * else in the Parcel tells calls apart, and the reply holds no value, only an exception header.
 */
package cn.mellator.desktop.window.floating;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What a launcher calls on an app's floating window: FloatingWindowService hands a Stub of it to
 * the launcher that binds the service.
 */
public interface IFloatingWindowController extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IFloatingWindowController {
        /**
         * Written first in every Parcel by the Proxy and checked by enforceInterface on arrival;
         * attachInterface also registers it so queryLocalInterface can find this Stub in-process.
         */
        private static final String DESCRIPTOR = "cn.mellator.desktop.window.floating.IFloatingWindowController";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process the Stub itself, else a Proxy that parcels each call.
         */
        public static IFloatingWindowController asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IFloatingWindowController) {
                return (IFloatingWindowController) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // The test relies on the seven codes being consecutive, FIRST_CALL_TRANSACTION through
            // FIRST_CALL_TRANSACTION + 6; any other code goes to Binder's default handling, so a
            // new method needs the next code and a wider bound here, or it never reaches the
            // switch.
            if (code < TRANSACTION_init || code > TRANSACTION_invalidateVisibleRegion) {
                return super.onTransact(code, data, reply, flags);
            }
            // Checked once for all seven calls, before any argument is read, because the token
            // sits at the head of the Parcel ahead of the values.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_init:
                    init(data.readString());
                    break;
                case TRANSACTION_hide:
                    hide();
                    break;
                case TRANSACTION_destroy:
                    destroy();
                    break;
                default: {
                    // The four calls with bounds: x, y, width, height or left, top, right, bottom.
                    int a = data.readInt(), b = data.readInt(), c = data.readInt(), d = data.readInt();
                    // Only FIRST_CALL_TRANSACTION + 1, + 4, + 5 and + 6 can reach this branch, so
                    // the last else is invalidateVisibleRegion; for show(10, 20, 300, 200), a, b,
                    // c, d are 10, 20, 300, 200.
                    if (code == TRANSACTION_show) {
                        show(a, b, c, d);
                    } else if (code == TRANSACTION_sizeChanged) {
                        sizeChanged(a, b, c, d);
                    } else if (code == TRANSACTION_locationChanged) {
                        locationChanged(a, b, c, d);
                    } else {
                        invalidateVisibleRegion(a, b, c, d);
                    }
                }
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IFloatingWindowController {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Shared marshaller for all seven Proxy methods: token, then the name only when the
             * code is init, then the ints in argument order; hide and destroy pass none, the
             * bounded calls four, exactly what onTransact reads.
             */
            private void call(int code, String name, int... ints) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (code == TRANSACTION_init) {
                        // A null name is written as null and read back as null;
                        // FloatingWindowService then treats it like an empty name and falls back
                        // to windowViews.
                        _data.writeString(name);
                    }
                    for (int i : ints) {
                        _data.writeInt(i);
                    }
                    // Flags 0 makes the call wait for the service's onTransact to finish;
                    // readException rethrows on this side a failure reported in the reply.
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void init(String windowViewImplName) throws RemoteException {
                call(TRANSACTION_init, windowViewImplName);
            }

            @Override
            public void show(int x, int y, int width, int height) throws RemoteException {
                call(TRANSACTION_show, null, x, y, width, height);
            }

            @Override
            public void hide() throws RemoteException {
                call(TRANSACTION_hide, null);
            }

            @Override
            public void destroy() throws RemoteException {
                call(TRANSACTION_destroy, null);
            }

            @Override
            public void sizeChanged(int x, int y, int width, int height) throws RemoteException {
                call(TRANSACTION_sizeChanged, null, x, y, width, height);
            }

            @Override
            public void locationChanged(int x, int y, int width, int height) throws RemoteException {
                call(TRANSACTION_locationChanged, null, x, y, width, height);
            }

            @Override
            public void invalidateVisibleRegion(int left, int top, int right, int bottom) throws RemoteException {
                call(TRANSACTION_invalidateVisibleRegion, null, left, top, right, bottom);
            }
        }

        /**
         * Codes are fixed by position, counting from FIRST_CALL_TRANSACTION, which is 1: init is 1
         * and invalidateVisibleRegion is 7; changing one breaks calls from a peer built with the
         * old numbers.
         */
        static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_show = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_hide = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_destroy = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_sizeChanged = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_locationChanged = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_invalidateVisibleRegion = IBinder.FIRST_CALL_TRANSACTION + 6;
    }

    void init(String windowViewImplName) throws RemoteException;

    void show(int x, int y, int width, int height) throws RemoteException;

    void hide() throws RemoteException;

    void destroy() throws RemoteException;

    void sizeChanged(int x, int y, int width, int height) throws RemoteException;

    void locationChanged(int x, int y, int width, int height) throws RemoteException;

    void invalidateVisibleRegion(int left, int top, int right, int bottom) throws RemoteException;
}
