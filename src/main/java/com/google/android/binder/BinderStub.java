package com.google.android.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for AIDL-style binder stubs. Subclasses handle incoming transactions in
 * {@link #dispatchTransaction(int, Parcel, Parcel)}.
 */
public class BinderStub extends Binder implements IInterface {
  /**
   * The stub is its own binder, so asBinder returns this object rather than a separate proxy.
   */
  @Override public final IBinder asBinder() {
    return this;
  }

  /**
   * Lets the base Binder handle system transaction codes and checks the interface token for
   * regular calls before passing them on to dispatchTransaction.
   */
  @Override public final boolean onTransact(int code, Parcel data, Parcel reply,
      int flags) throws RemoteException {
    // Codes above the user call range are system transactions; unhandled ones fall through to
    // dispatchTransaction. Regular calls must carry this binder's interface token.
    if (code > LAST_CALL_TRANSACTION) {
      if (super.onTransact(code, data, reply, flags)) return true;
    } else {
      // A mismatched token makes enforceInterface throw, so dispatchTransaction never sees such a
      // call.
      data.enforceInterface(getInterfaceDescriptor());
    }
    return dispatchTransaction(code, data, reply);
  }

  /**
   * Handles a binder transaction. onTransact is final, so subclasses implement this method
   * instead.
   */
  public boolean dispatchTransaction(int transactionCode, Parcel in, Parcel out) {
    throw null;
  }
}
