/*
 * STAND-IN (host): Facebook's sign-in, which needs facebook.com. When the app hands the user to
 * the Facebook SDK's login screen, the user signs in there: the SDK's active session opens with
 * an access token, as it does when facebook.com answers.
 */
package host;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import java.util.Arrays;
import java.util.Date;

public class FacebookStandIn {

    public static final String LOGIN_ACTIVITY = "com.facebook.LoginActivity";

    /** The user signs in to Facebook: the active session opens. */
    public static Session signIn(Context context) {
        AccessToken token = AccessToken.createFromExistingAccessToken("stand-in-token",
                new Date(System.currentTimeMillis() + 24 * 3600 * 1000L), new Date(),
                AccessTokenSource.WEB_VIEW, Arrays.asList("public_profile"));
        return Session.openActiveSessionWithAccessToken(context, token, null);
    }
}
