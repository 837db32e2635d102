/*
 * STAND-IN (host): the facts of the phone that Robolectric stands in for, set before every test
 * and before the start: a SIM of Korea's network, Wi-Fi connected, a proximity sensor, the app's
 * own task as the running task, the manifest's permissions granted at install (targetSdk 22), a
 * Google account on the phone, an empty phone book and call log, and a media player that plays
 * audio files. After the run, the Drive and Graph stand-ins stop.
 */
package host;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import org.robolectric.DefaultTestLifecycle;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import java.lang.reflect.Method;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

public class PhoneHost extends DefaultTestLifecycle {

    /** The Google account on the phone; the account picker answers with it. */
    public static final String GOOGLE_ACCOUNT = "someone@example.com";

    @Override
    public void beforeTest(Method method) {
        super.beforeTest(method);
        Application app = RuntimeEnvironment.getApplication();

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("kr");

        setTopActivity(app, new ComponentName(app.getPackageName(), app.getPackageName() + ".LoginActivity"));

        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            shadowOf(app).grantPermissions(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));

        shadowOf(AccountManager.get(app)).addAccount(new Account(GOOGLE_ACCOUNT, "com.google"));

        // The phone's player plays an audio file as long as AMR-NB at 12.2 kbit/s takes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            File file = new File((String) ReflectionHelpers.getField(source, "dataSource"));
            return file.isFile() ? new ShadowMediaPlayer.MediaInfo((int) (file.length() * 8 / 12.2), 0) : null;
        });

        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CallLogStandIn.class, CallLog.AUTHORITY);
    }

    @Override
    public void afterTest(Method method) {
        DriveStandIn.stop();
        FacebookStandIn.stop();
        super.afterTest(method);
    }

    /**
     * The user clears the app's data in the phone's settings: the app stops, and its databases,
     * preferences and files are gone (external storage stays).
     */
    public static void clearAppData(Context context) throws Exception {
        Screens.stopApp();
        File data = new File(context.getApplicationInfo().dataDir);
        File[] prefs = new File(data, "shared_prefs").listFiles();
        for (File file : prefs == null ? new File[0] : prefs) {
            String name = file.getName().replaceAll("\\.xml$", "");
            context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
            file.delete();
        }
        for (String db : context.databaseList()) {
            context.deleteDatabase(db);
        }
        File[] files = context.getFilesDir().listFiles();
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
    }

    /** The activity on top of the running task, as CommonUtil.checkUserLeave reads it. */
    public static void setTopActivity(Context context, ComponentName activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity;
        task.baseActivity = task.topActivity;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }
}
