/*
 * Runs an hourly backup check. SetAlarm schedules a single RTC_WAKEUP broadcast one hour ahead,
 * addressed back to this receiver. onReceive then holds a partial wake lock and starts
 * GDriveService with a backup request if Wi-Fi is connected, or if mobile data is connected and
 * the 3g/4g setting is "Y". Otherwise it records the alarm as off in CommonPrefs, cancels the
 * pending alarm and stops AlarmService. setOnetimeTimer fires the same broadcast at once. Each
 * method builds its PendingIntent from this component and request code 0, so CancelAlarm removes
 * whichever alarm is pending.
 */
package com.prilarex.customer.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.prilarex.customer.CustomerApp;
import com.prilarex.customer.common.CommonPrefs;
import com.prilarex.customer.gdrive.GDriveService;
import com.prilarex.customer.service.AlarmService;
import com.prilarex.customer.util.Logger;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {
    private final String TAG = "[AlarmManagerBroadcastReceiver]";
    /**
     * Extra key read in onReceive; true only adds a "One time Timer : " prefix to the logged
     * message and does not change which branch runs.
     */
    public static final String ONE_TIME = "onetime";
    /**
     * 1000 * 60 * 60 = 3,600,000 ms, one hour; the product is computed in int, where it fits, then
     * widened to long.
     */
    private final long mnPeriodofAlarm = 1000 * 60 * 60; // 1시간 후 실행

    @Override
    public void onReceive(Context context, Intent intent) {
        if(CustomerApp.mbDebug)Logger.i(TAG, "[onReceive] start ======== ");
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running with the screen off until every startService
        // or stopService request below has been issued; it is released just before the final log
        // line.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "YOUR TAG");
                  //Acquire the lock
        wl.acquire();

                  Bundle bundle = intent.getExtras();
                  StringBuilder msgStr = new StringBuilder();

                  // getExtras() is null when the broadcast carries no extras, and a missing key
                  // defaults to false.
                  if(bundle != null && bundle.getBoolean(ONE_TIME, Boolean.FALSE)){
                   msgStr.append("One time Timer : "); 
               }
               // "hh" is the 12-hour clock and "a" is the AM/PM marker, so 15:40:00 formats as
               // 03:40:00 PM; msgStr is only logged in the Wi-Fi branch.
               Format formatter = new SimpleDateFormat("hh:mm:ss a");
        msgStr.append(formatter.format(new Date()));


        ConnectivityManager connec =  (ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);
        final NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if(CustomerApp.mbDebug)Logger.i(TAG, "[onReceive]  wifi.isConnected()=" + wifi.isConnected() +
                                                    " mobile.isConneted() = " + mobile
                                                    .isConnected());
        // Wi-Fi takes priority: when it is connected, backup starts whatever the 3g/4g setting or
        // mobile state is.
        if(wifi.isConnected())//  wifi 붙은 경우
        {
            Log.i(TAG, "[onReceive] msg =" + msgStr);
            Intent callIntent = new Intent(context, GDriveService.class);
            // Extras are looked up by exact key, so the spelling "BackupOrRetore" must match what
            // GDriveService reads.
            callIntent.putExtra("BackupOrRetore", "BackUp");
            context.startService(callIntent);
        }
        else// wifi 연결 못한경우 ( 혹은 Off 일 경우 )
        {
            if(CustomerApp.mbDebug)Logger.i(TAG, "[onReceive]  Wi-Fi 가 꺼져 있음.. 자동 백업 하지 않음.. ");
            //설정 값 취득
            String strSet = CommonPrefs.getSettingSec5Set2(context);
            // Only "Y", in either case, enables the mobile-data path; any other value goes to the
            // shutdown branch.
            if(strSet.equalsIgnoreCase("Y"))//3g/4g 설정이 켜져 있으면....
            {
                if(mobile != null && mobile.isConnected
                        ())// 3g/4g         가 커져있으면
                {
                    if(CustomerApp.mbDebug)Logger.i(TAG, "[onReceive] 3g/4g설정 켜져 있음. " +
                            "3g/4g " +
                            "폰켜져 있음. wi-fi " +
                            "폰 " +
                            "꺼져 있음 : 3g/4g를 통하여 백업을 한다..");

                    Intent callIntent = new Intent(context, GDriveService.class);
                    callIntent.putExtra("BackupOrRetore", "BackUp");
                    context.startService(callIntent);
                }
                else// 3g/4g가 안 커져 있으면
                {
                    // 타이머 off 한다 ( 예약 취소 한다 )
                    CommonPrefs.saveAlarmSet(context, false);
                    // Shutdown takes three steps: the preference is cleared, the pending alarm is
                    // cancelled, and AlarmService is stopped, whose onDestroy cancels and clears
                    // again.
                    CancelAlarm(context); //예약 취소한다..

                    // Polling service 도 Off 한다
                    Intent callIntent = new Intent(context, AlarmService.class);
                   context.stopService(callIntent);
                }
            }
            else//  3g/4g 설정이 Off 상태 이면...
            {
                // Timer Off 한다
                CommonPrefs.saveAlarmSet(context, false);
             CancelAlarm(context); //예약 취소한다..

                // PollingService 도 Off 한다
                Intent callIntent = new Intent(context, AlarmService.class);
                // stopService returns true only if AlarmService was running; false means there was
                // nothing to stop.
                boolean bRet = context.stopService(callIntent);
                if(CustomerApp.mbDebug)Logger.i(TAG, "[onReceive]  stopService result =  " + bRet);
            }

        }
        

                  //Release the lock
                  wl.release();
        // onReceive never calls SetAlarm, so another hourly run happens only when SetAlarm is
        // called again, as AlarmService does when it starts.
        if(CustomerApp.mbDebug)Logger.i(TAG, "[onReceive] finish ======== ");
         }

    /**
     * Schedules one non-repeating alarm for now plus one hour. Calling it again replaces a pending
     * alarm rather than adding a second, because the PendingIntent matches.
     */
    public void SetAlarm(Context context)
    {
        if(CustomerApp.mbDebug)Logger.i(TAG, "[SetAlarm] start ======== ");

        AlarmManager am =( AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmManagerBroadcastReceiver.class);
        i.putExtra(ONE_TIME, Boolean.FALSE);
        // With flags 0 an existing matching PendingIntent is returned unchanged, keeping the
        // extras it was first created with, so all three methods share one PendingIntent.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);

        Calendar calendar = Calendar.getInstance(); 
        int year = calendar.get(Calendar.YEAR);
        Log.i(TAG, "[SetAlarm] year " + year);
        // Calendar.MONTH is zero-based, so March logs as 2; HOUR_OF_DAY runs 0–23, while AM_PM
        // logs 0 for AM and 1 for PM.
        int month = calendar.get(Calendar.MONTH);
        Log.i(TAG, "[SetAlarm] month " + month);
        int day = calendar.get(Calendar.DAY_OF_MONTH); 
        Log.i(TAG, "[SetAlarm] day " + day);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        Log.i(TAG, "[SetAlarm] hour " + hour);
        int min = calendar.get(Calendar.MINUTE);
        Log.i(TAG, "[SetAlarm] min " + min);
        int sec = calendar.get(Calendar.SECOND);
        Log.i(TAG, "[SetAlarm] sec  " + sec);
        int ampm = calendar.get(Calendar.AM_PM);
        Log.i(TAG, "[SetAlarm] ampm  " + ampm);



        calendar.set(Calendar.MONTH, Calendar.MARCH);
        calendar.set(Calendar.YEAR, 2014);
        calendar.set(Calendar.DATE, 13);
        calendar.set(Calendar.HOUR_OF_DAY, 15);
        calendar.set(Calendar.MINUTE, 40);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.AM_PM, Calendar.PM);

        // 한 번만 울리는 알람, 주기만큼 뒤에 실행
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + mnPeriodofAlarm, pi);

        if(CustomerApp.mbDebug)Logger.i(TAG, "[SetAlarm] finish ======== ");
    } 

    public void CancelAlarm(Context context) 
    {
        if(CustomerApp.mbDebug)Logger.i(TAG, "[CancelAlarm] start ======== ");
        // Extras are ignored when PendingIntents are matched, so this intent without ONE_TIME
        // still matches alarms set by SetAlarm and setOnetimeTimer; cancel does nothing if none is
        // pending.
        Intent i = new Intent(context, AlarmManagerBroadcastReceiver.class);
         PendingIntent sender = PendingIntent.getBroadcast(context, 0, i, 0);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        if(CustomerApp.mbDebug)Logger.i(TAG, "[CancelAlarm] finish ======== ");
    }


    public void setOnetimeTimer(Context context){
    AlarmManager am=( AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmManagerBroadcastReceiver.class);
        i.putExtra(ONE_TIME, Boolean.TRUE);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
       // The trigger time is now, so the broadcast is delivered at once; since it shares the
       // PendingIntent with SetAlarm, it replaces any pending hourly alarm.
       am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pi);
}
}
