/*
 * STAND-IN (host): the phone's telephony service, as far as the app reaches it. Calls come and go
 * as on a phone: the call state changes and the phone broadcasts NEW_OUTGOING_CALL and
 * PHONE_STATE, and when a call ends it writes the call to the call log. The phone app answers a
 * ringing call when the app presses the headset's hook key. The app ends a blocked
 * caller's call through the hidden TelephonyManager.getITelephony() and ITelephony.endCall();
 * here that binder ends the call (the state goes idle) and counts the calls it ended.
 */
package host;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.List;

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
        if (phone().getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            return false;
        }
        endedCalls++;
        hangUp();
        return true;
    }

    private static String number;
    private static boolean incoming;
    private static boolean answered;
    private static long connectedAt;

    private static TelephonyManager phone() {
        return (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static void state(int state, String extraState) {
        shadowOf(phone()).setCallState(state, number);
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extraState)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    private static int broadcastsHeard;

    /**
     * The phone app answers a ringing call when the headset's hook key is released. Screens calls
     * this as it settles, with the broadcasts the app has sent; true when a call was answered.
     */
    static boolean hear(List<Intent> broadcasts) {
        boolean answered = false;
        for (; broadcastsHeard < broadcasts.size(); broadcastsHeard++) {
            Intent intent = broadcasts.get(broadcastsHeard);
            KeyEvent key = Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()) ? (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT) : null;
            if (key != null && key.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK && key.getAction() == KeyEvent.ACTION_UP
                    && phone().getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                answer();
                answered = true;
            }
        }
        return answered;
    }

    /** A call comes in from a number ("" for a withheld number): the phone rings. */
    public static void ring(String from) {
        number = from;
        incoming = true;
        answered = false;
        state(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
    }

    /** The user places a call: the outgoing-call broadcast, then the line is off the hook. */
    public static void dial(String to) {
        number = to;
        incoming = false;
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(
                new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, to), null);
        answer();
    }

    /** The ringing call is answered (or the dialled one goes off the hook). */
    public static void answer() {
        answered = true;
        connectedAt = System.currentTimeMillis();
        state(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
    }

    /** The call ends: the line goes idle and the phone logs the call. */
    public static void hangUp() {
        state(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        int type = !incoming ? CallLog.Calls.OUTGOING_TYPE : answered ? CallLog.Calls.INCOMING_TYPE : CallLog.Calls.MISSED_TYPE;
        long seconds = answered ? (System.currentTimeMillis() - connectedAt) / 1000 : 0;
        CallLogStandIn.addCall(RuntimeEnvironment.getApplication(), number, type, seconds);
    }

    @Implements(TelephonyManager.class)
    public static class ShadowPhoneTelephonyManager extends ShadowTelephonyManager {
        @Implementation
        protected static ITelephony getITelephony() {
            return INSTANCE;
        }
    }
}
