/*
 * STAND-IN (host): the phone's activity manager, as far as the start and the tests need it. It
 * keeps the app's activity stack: an activity that the top one starts comes on top (the one
 * left behind pauses and stops), a finished one is destroyed and the one under it resumes, and
 * Play services' account picker is answered with the phone's Google account, and Facebook's login
 * screen with the user's sign-in (FacebookStandIn). It runs the
 * services that the app starts (onCreate once, onStartCommand per start) until they are
 * stopped or stop themselves. Intents for other apps (dialer, mail, browser, store) are kept
 * for a test to read (handedOn).
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

public class Screens {

    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents the app sent to other apps, oldest first. */
    private static final List<Intent> handedOn = new ArrayList<>();

    /** The running services, by class name. */
    private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private static int startId;

    /** The running service of that class, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : (T) controller.get();
    }

    /**
     * Settles again and again (the app's threads run meanwhile) until the condition holds;
     * fails after ten seconds.
     */
    public static Activity settleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Activity top = settle();
            if (condition.call()) {
                return top;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the phone did not reach the expected state");
            }
            Thread.sleep(20);
        }
    }

    /** Starts the launcher activity that the manifest declares, as the phone's launcher does. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(app.getPackageName(), launchers.get(0).activityInfo.name);
        return start(main);
    }

    /** Starts an activity of the app by an explicit intent, as another app or the system would. */
    public static Activity start(Intent intent) throws Exception {
        if (!stack.isEmpty()) {
            topController().pause().stop();
        }
        stack.add(create(intent));
        return settle();
    }

    /** The activity on top, or null when the app has none left. */
    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private static ActivityController<? extends Activity> topController() {
        return stack.get(stack.size() - 1);
    }

    /** The intents that the app has handed to other apps since the last call, oldest first. */
    public static List<Intent> handedOn() {
        List<Intent> result = new ArrayList<>(handedOn);
        handedOn.clear();
        return result;
    }

    /**
     * Runs what is queued on the main thread and follows the activities that were started and
     * finished, until the screen stays. Returns the activity on top (null when none is left).
     */
    public static Activity settle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int step = 0; step < 50; step++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;

            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).get();
                if (PlayServicesShadows.answerAccountPicker(activity, PhoneHost.GOOGLE_ACCOUNT)) {
                    changed = true;
                }
                Intent next;
                while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                    changed |= handOn(next);
                }
            }
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                changed |= handOn(next);
            }
            changed |= runServices(app);

            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    ActivityController<? extends Activity> finished = stack.remove(i);
                    if (wasTop) {
                        finished.pause().stop();
                        if (!stack.isEmpty()) {
                            topController().restart().resume();
                        }
                    }
                    finished.destroy();
                    changed = true;
                }
            }
            if (!changed) {
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return top();
    }

    private static boolean runServices(Application app) throws ClassNotFoundException {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (app.getPackageManager().resolveService(intent, 0) == null) {
                continue; // not declared in the manifest: the phone starts nothing
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                controller = Robolectric.buildService(type, intent).create();
                services.put(name, controller);
            } else {
                controller.withIntent(intent);
            }
            controller.startCommand(0, ++startId);
            changed = true;
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
                changed = true;
            }
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
                changed = true;
            }
        }
        return changed;
    }

    private static boolean handOn(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() != null && intent.getComponent().getClassName().equals(FacebookStandIn.LOGIN_ACTIVITY)) {
            handedOn.add(intent);
            FacebookStandIn.signIn(app);
            return true;
        }
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            handedOn.add(intent);
            return false;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && !stack.isEmpty()
                && top().getClass().getName().equals(intent.getComponent().getClassName())) {
            topController().newIntent(intent);
            return true;
        }
        if (!stack.isEmpty()) {
            topController().pause().stop();
        }
        stack.add(create(intent));
        return true;
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> create(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Each visible view under root: its id (if any) and its text (if any), indented by depth. */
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
}
