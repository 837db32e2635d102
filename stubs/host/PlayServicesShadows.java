/*
 * STAND-IN (host): the device's Google Play services app, which these machines lack. Play services
 * is installed and current, and hands out an OAuth token for any Google account on the phone;
 * the token names the account, and the Drive stand-in keeps one drive per token.
 */
package host;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

public class PlayServicesShadows {

    /** The action of Play services' account picker (AccountPicker.newChooseAccountIntent). */
    public static final String CHOOSE_ACCOUNT = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";

    @Implements(GooglePlayServicesUtil.class)
    public static class ShadowGooglePlayServicesUtil {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(GoogleAuthUtil.class)
    public static class ShadowGoogleAuthUtil {
        @Implementation
        protected static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
            for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
                if (account.name.equals(accountName)) {
                    return tokenFor(accountName);
                }
            }
            throw new GoogleAuthException("BadUsername");
        }
    }

    public static String tokenFor(String accountName) {
        return "token-" + accountName;
    }

    /**
     * Answers the account picker that the activity started for a result, if it did, with the given
     * account, as the user's pick in Play services' dialog. Returns whether there was a picker.
     */
    public static boolean answerAccountPicker(Activity activity, String accountName) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.peekNextStartedActivityForResult();
        if (request == null || !CHOOSE_ACCOUNT.equals(request.intent.getAction())) {
            return false;
        }
        shadow.getNextStartedActivityForResult();
        Intent data = new Intent();
        data.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);
        data.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google");
        shadow.receiveResult(request.intent, Activity.RESULT_OK, data);
        return true;
    }
}
