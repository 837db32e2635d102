/*
 * STAND-IN (host): Facebook, which needs facebook.com. When the app hands the user to the
 * Facebook SDK's login screen, the user signs in there: the SDK's active session opens with an
 * access token, as it does when facebook.com answers. The SDK's Graph API requests (the friend
 * picker's list of the user's friends) go to a small Graph server on loopback, which answers
 * me/friends with the friends the user has (addFriend).
 */
package host;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Request;
import com.facebook.Session;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

public class FacebookStandIn {

    public static final String LOGIN_ACTIVITY = "com.facebook.LoginActivity";

    private static final JSONArray friends = new JSONArray();
    private static HttpServer graph;

    /** The user signs in to Facebook: the active session opens. */
    public static Session signIn(Context context) {
        AccessToken token = AccessToken.createFromExistingAccessToken("stand-in-token",
                new Date(System.currentTimeMillis() + 24 * 3600 * 1000L), new Date(),
                AccessTokenSource.WEB_VIEW, Arrays.asList("public_profile", "user_friends"));
        return Session.openActiveSessionWithAccessToken(context, token, null);
    }

    /** A Facebook friend of the signed-in user. */
    public static void addFriend(String id, String name) throws Exception {
        friends.put(new JSONObject().put("id", id).put("name", name));
    }

    private static synchronized String graphRoot() throws IOException {
        if (graph == null) {
            graph = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            graph.createContext("/", FacebookStandIn::answer);
            graph.start();
        }
        return "http://127.0.0.1:" + graph.getAddress().getPort();
    }

    static synchronized void stop() {
        if (graph != null) {
            graph.stop(0);
            graph = null;
        }
    }

    private static void answer(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String body;
        int status = 200;
        if (query == null || !query.contains("access_token=")) {
            status = 400;
            body = "{\"error\":{\"message\":\"An active access token must be used\",\"type\":\"OAuthException\",\"code\":2500}}";
        } else if (ex.getRequestURI().getPath().endsWith("/me/friends")) {
            body = "{\"data\":" + friends + "}";
        } else {
            status = 404;
            body = "{\"error\":{\"message\":\"Unknown path components\",\"type\":\"OAuthException\",\"code\":2500}}";
        }
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    /** The SDK's connections to graph.facebook.com go to the Graph server on loopback. */
    @Implements(Request.class)
    public static class ShadowFacebookRequest {
        @Implementation
        protected static HttpURLConnection createConnection(URL url) throws IOException {
            if (url.getHost().startsWith("graph.")) {
                url = new URL(graphRoot() + url.getFile());
            }
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "FBAndroidSDK");
            return connection;
        }
    }
}
