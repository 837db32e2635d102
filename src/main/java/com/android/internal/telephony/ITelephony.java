package com.android.internal.telephony;

/**
 * The phone's telephony binder interface, as the platform's AIDL file gives it on a device; the
 * app calls only endCall(), reached through TelephonyManager.getITelephony() by reflection.
 */
public interface ITelephony {

	boolean endCall() throws android.os.RemoteException;
}
