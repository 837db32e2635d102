/*
 * STAND-IN (host): the network route to Google's Drive server. The app's transport
 * (AndroidHttp.newCompatibleTransport(), a plain NetHttpTransport on this SDK) is kept, but its
 * connections to www.googleapis.com go to the Drive stand-in on loopback.
 */
package host;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.ConnectionFactory;
import com.google.api.client.http.javanet.NetHttpTransport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

@Implements(AndroidHttp.class)
public class ShadowAndroidHttp {

    @Implementation
    protected static HttpTransport newCompatibleTransport() {
        return new NetHttpTransport.Builder().setConnectionFactory(new ConnectionFactory() {
            @Override
            public HttpURLConnection openConnection(URL url) throws IOException {
                if (url.getHost().equals("www.googleapis.com")) {
                    url = new URL(DriveStandIn.get().rootUrl() + url.getFile());
                }
                return (HttpURLConnection) url.openConnection();
            }
        }).build();
    }
}
