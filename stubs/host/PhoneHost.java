/*
 * STAND-IN (host): the facts of the phone that Robolectric stands in for, set before every test
 * and before the start: a SIM of Korea's network, the app's own task as the running task, the
 * manifest's permissions granted at install (targetSdk 22), a Google account on the phone, and an
 * empty phone book and call log. After the run, the Drive stand-in stops.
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
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import org.robolectric.DefaultTestLifecycle;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

        shadowOf(AccountManager.get(app)).addAccount(new Account(GOOGLE_ACCOUNT, "com.google"));

        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CallLogStandIn.class, CallLog.AUTHORITY);
    }

    @Override
    public void afterTest(Method method) {
        DriveStandIn.stop();
        super.afterTest(method);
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
