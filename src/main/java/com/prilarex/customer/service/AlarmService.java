/*
 * Keeps the hourly backup alarm scheduled while the service is alive. onCreate creates an
 * AlarmManagerBroadcastReceiver, records the alarm as on in CommonPrefs and calls SetAlarm.
 * onDestroy cancels the alarm and records it as off. mbisRunningPolling stops onStartCommand from
 * scheduling again once onCreate has done so, and the receiver stops this service when no allowed
 * network is connected.
 */
package com.prilarex.customer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.prilarex.customer.CustomerApp;
import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.receiver.AlarmManagerBroadcastReceiver;
import com.prilarex.customer.util.Logger;

public class AlarmService extends Service {

    private static final String TAG = "[AlarmService]";
    private AlarmManagerBroadcastReceiver malarm = null;                                                                //알람을 돌리는 애
    /**
     * True from the first SetAlarm call in this instance until onDestroy.
     */
    private boolean mbisRunningPolling = false;

    void getAlarmMBR(){
        if(malarm != null) malarm = new AlarmManagerBroadcastReceiver();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if(CustomerApp.mbDebug)Logger.i(TAG, "[onCreate] start ============ ");
        Context c = getApplicationContext();
        // The receiver instance is never registered for broadcasts here; it is used only to call
        // SetAlarm and CancelAlarm.
        malarm = new AlarmManagerBroadcastReceiver();
        if(malarm != null)
        {
            CommonPrefs.saveAlarmSet(c, true);
            if(CustomerApp.mbDebug)Logger.i(TAG, "[onCreate] alarm service start !!!!");
            mbisRunningPolling = true;
            malarm.SetAlarm(c);
        }
        else Toast.makeText(c, "Alarm is null", Toast.LENGTH_SHORT).show();
        if(CustomerApp.mbDebug)Logger.i(TAG, "[onCreate] finish ============ ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(CustomerApp.mbDebug)Logger.i(TAG, "[onStartCommand] start ========  mbisRunningPolling = " + mbisRunningPolling);
        Context c = getApplicationContext();
        // onCreate has already set this flag, so a plain startService normally only logs and
        // leaves the scheduled alarm alone.
        if(!mbisRunningPolling)
        {
            if(malarm != null)
            {
                if(CustomerApp.mbDebug)Logger.i(TAG, "[onStartCommand] alarm service start !!!!");
                mbisRunningPolling = true;
                CommonPrefs.saveAlarmSet(c, true);
                malarm.SetAlarm(c);
            }
            else Toast.makeText(c, "Alarm is null2", Toast.LENGTH_SHORT).show();
        }
        else
        {
            if(CustomerApp.mbDebug)Logger.i(TAG, "[onStartCommand] alarm service is already started !!!!! ");
        }
        if(CustomerApp.mbDebug)Logger.i(TAG, "[onStartCommand] finish ========  ");
        // The base Service result decides whether the system restarts the service after killing
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(CustomerApp.mbDebug)Logger.i(TAG, "[onDestroy] ======== start ======== ");
            Context c = getApplicationContext();
            if(malarm != null)
        {
            malarm = new AlarmManagerBroadcastReceiver();
        }
           // Cancelling also removes a one-time alarm, since both share one PendingIntent; when
           // the receiver stopped this service, this repeats its cancel and preference write.
           malarm.CancelAlarm(c);
            mbisRunningPolling = false;
        CommonPrefs.saveAlarmSet(c, false);
            if(CustomerApp.mbDebug)Logger.i(TAG, "[onStartCommand] alarm service end !!!!");
        if(CustomerApp.mbDebug)Logger.i(TAG, "[onDestroy] ======== finish ======== ");
    }

   
}
