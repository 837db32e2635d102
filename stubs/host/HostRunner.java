/*
 * STAND-IN (host): the phone that the app runs on, under Robolectric. Every test and the README's
 * start run through this runner. Each run is a new process of the app: it gets a sandbox of its
 * own, so the app's static state starts fresh as it does on a phone. The runner loads the app's
 * own ITelephony (with endCall(), as a device's boot class path gives it) instead of
 * android-all's, adds the shadows that stand in for the device's Google Play services app,
 * Google's Drive server and the telephony service, and sets the phone's facts (PhoneHost) before
 * each run.
 */
package host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class HostRunner extends RobolectricTestRunner {

    private static int processes;

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("com.android.internal.telephony.ITelephony")
                .doNotAcquireClass("process." + (++processes)) // a new sandbox, not a cached one
                .build();
    }

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        return new Class<?>[] {
                PlayServicesShadows.ShadowGooglePlayServicesUtil.class,
                PlayServicesShadows.ShadowGoogleAuthUtil.class,
                ShadowAndroidHttp.class,
                TelephonyStandIn.ShadowPhoneTelephonyManager.class,
                FacebookStandIn.ShadowFacebookRequest.class,
                MicrophoneStandIn.class,
        };
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return PhoneHost.class;
    }
}
