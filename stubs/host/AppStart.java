/*
 * The README's start: launches the app the way the phone's launcher does, on the host of this
 * folder (Screens hands each activity it starts on to the next as Android would), then prints
 * what the screen that stays shows: each visible view's id and text. A picture of that screen
 * goes to target/start-screen.png.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package host;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity screen = Screens.launch();
        System.out.println("== Screen: " + screen.getClass().getName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
        for (String line : Screens.describe(root)) {
            System.out.println(line);
        }
        picture(root, "target/start-screen.png");
    }

    private static void picture(View root, String path) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            OutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("== Picture: " + path);
        } catch (Throwable e) {
            System.out.println("(no picture: " + e + ")");
        }
    }
}
