/*
 * Watches the contacts provider while the service runs and records in CommonPrefs that the phone
 * book has changed. The observer is registered on ContactsContract.Contacts.CONTENT_URI in
 * onCreate and unregistered in onDestroy, so only changes between those calls are caught. Each
 * onChange sets the flag to true without reading any contact data.
 */
package com.prilarex.customer.service;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;

import com.prilarex.customer.CustomerApp;
import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.util.Logger;

public class DbObserverService extends Service {
    public static final String TAG = "[DbObserverService]";

    /**
     * The Handler is created when the service object is constructed on the main thread, so
     * onChange runs on the main looper; selfChange is ignored, and repeated changes simply write
     * true again.
     */
    private ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if(CustomerApp.mbDebug)Logger.i(TAG, "[onChange] called !!! ======== ");
            CommonPrefs.SavePBupdate(getApplicationContext(), true);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        if(CustomerApp.mbDebug)Logger.i(TAG, "[onCreate] start ======== ");
        // notifyForDescendants is false, so changes reported only on child URIs of Contacts do not
        // reach this observer.
        getApplicationContext().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, mObserver);
        super.onCreate();
        if(CustomerApp.mbDebug)Logger.i(TAG, "[onCreate] finish ======== ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(CustomerApp.mbDebug)Logger.i(TAG, "[onStartCommand] called ! ======== ");
        // Nothing is read from the intent; starting the service again does not register a second
        // observer, because registration happens only in onCreate.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if(CustomerApp.mbDebug)Logger.i(TAG, "[onDestroy] start ======== ");
        getApplicationContext().getContentResolver().unregisterContentObserver(mObserver);
        super.onDestroy();
        if(CustomerApp.mbDebug)Logger.i(TAG, "[onDestroy] finish ======== ");
    }
}
