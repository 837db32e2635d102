/*
 * STAND-IN (host): the phone's microphone and audio encoder behind MediaRecorder. A recording
 * writes its output file for real: an AMR header when it starts, and on stop the bytes that
 * AMR-NB at 12.2 kbit/s takes for the time recorded (by the phone's clock), as the player
 * stand-in (PhoneHost) reads them back.
 */
package host;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

@Implements(MediaRecorder.class)
public class MicrophoneStandIn extends ShadowMediaRecorder {

    private long startedAt;

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = SystemClock.uptimeMillis();
        write(false, "#!AMR\n".getBytes());
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        write(true, new byte[(int) ((SystemClock.uptimeMillis() - startedAt) * 12200 / 8 / 1000)]);
    }

    private void write(boolean append, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(getOutputPath(), append)) {
            out.write(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
