/*
 * The README's start: launches the app the way the phone's launcher does, on the host of this
 * folder. It starts the launcher activity that the manifest declares, hands each activity that
 * one starts on to the next as Android would (the one left behind pauses, a finished one is
 * destroyed), answers Play services' account picker with the phone's Google account, and then
 * prints what the screen that stays shows: each visible view's id and text. A picture of that
 * screen goes to target/start-screen.png.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        System.out.println("== Screen: " + screen.getClass().getName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
        for (String line : describe(root)) {
            System.out.println(line);
        }
        picture(root, "target/start-screen.png");
    }

    /** Starts the launcher activity and follows the activities it starts; returns the one on top. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(app.getPackageName(), launchers.get(0).activityInfo.name);
        return follow(main);
    }

    /** Starts the given activity as the phone would and follows what it starts. */
    public static Activity follow(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        stack.add(start(intent));
        for (int step = 0; step < 20; step++) {
            shadowOf(Looper.getMainLooper()).idle();
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            Activity activity = top.get();
            PlayServicesShadows.answerAccountPicker(activity, PhoneHost.GOOGLE_ACCOUNT);

            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                top.pause().stop();
                stack.add(start(next));
            } else if (next != null) {
                System.out.println("(handed to another app: " + next + ")");
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing() && (i < stack.size() - 1 || stack.size() > 1)) {
                    ActivityController<? extends Activity> finished = stack.remove(i);
                    if (i == stack.size()) {
                        finished.pause().stop();
                        stack.get(stack.size() - 1).restart().resume();
                    }
                    finished.destroy();
                }
            }
            if (next == null && !stack.get(stack.size() - 1).get().isFinishing()) {
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Each visible view: its id (if any) and its text (if any), indented by depth. */
    public static List<String> describe(View root) {
        List<String> lines = new ArrayList<>();
        describe(root, 0, lines);
        return lines;
    }

    private static void describe(View view, int depth, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = "#" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = "#" + view.getId();
            }
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < depth; i++) {
                line.append("  ");
            }
            line.append(view.getClass().getSimpleName()).append(' ').append(id);
            if (!text.isEmpty()) {
                line.append(" \"").append(text.replace("\n", "\\n")).append('"');
            }
            lines.add(line.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth + 1, lines);
            }
        }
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
