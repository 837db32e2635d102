/*
 * STAND-IN (host): the phone's telephony service, as far as the app reaches it. The app ends a
 * blocked caller's call through the hidden TelephonyManager.getITelephony() and ITelephony.endCall();
 * here that binder ends the call on the host's TelephonyManager (its call state goes idle) and
 * counts the calls it ended.
 */
package host;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

import static org.robolectric.Shadows.shadowOf;

public class TelephonyStandIn implements ITelephony {

    private static final TelephonyStandIn INSTANCE = new TelephonyStandIn();

    private static int endedCalls;

    /** How many calls the app has ended since the run began. */
    public static int endedCalls() {
        return endedCalls;
    }

    @Override
    public boolean endCall() {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            return false;
        }
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        endedCalls++;
        return true;
    }

    @Implements(TelephonyManager.class)
    public static class ShadowPhoneTelephonyManager extends ShadowTelephonyManager {
        @Implementation
        protected static ITelephony getITelephony() {
            return INSTANCE;
        }
    }
}
