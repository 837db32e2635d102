/*
 * STAND-IN (host): the phone's activity manager, as far as the start and the tests need it. It
 * keeps the app's activity stack: an activity that the top one starts comes on top (the one
 * left behind pauses and stops, and its window is hidden), a finished one is destroyed and the
 * one under it resumes and shows again (with the finished one's result, if it was started for
 * one); an activity that finishes in onCreate is neither started nor resumed; and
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
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

public class Screens {

    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents the app sent to other apps, oldest first. */
    private static final List<Intent> handedOn = new ArrayList<>();
    /** Requests for a result not yet started: the intent and the activity that asked. */
    private static final List<Object[]> requests = new ArrayList<>();
    /** For an activity started for a result: the activity that asked and its request. */
    private static final Map<Activity, Object[]> callers = new IdentityHashMap<>();
    /** The activities that called finish() in onCreate: never started, resumed or shown. */
    private static final Set<Activity> finishedInCreate = Collections.newSetFromMap(new IdentityHashMap<>());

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
            cover();
        }
        stack.add(create(intent));
        return settle();
    }

    /** The app is stopped, as Android does before it clears the app's data: no activity or service is left. */
    public static void stopApp() throws Exception {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> controller = stack.remove(stack.size() - 1);
            controller.pause().stop().destroy();
        }
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user leaves the app for another one (e.g. the contacts app), does something there, and comes back. */
    public static Activity away(Callable<?> elsewhere) throws Exception {
        cover();
        PhoneHost.setTopActivity(RuntimeEnvironment.getApplication(), new android.content.ComponentName("com.android.contacts", "com.android.contacts.Elsewhere"));
        settle();
        elsewhere.call();
        PhoneHost.setTopActivity(RuntimeEnvironment.getApplication(), top().getComponentName());
        uncover();
        return settle();
    }

    /** The activity on top, or null when the app has none left. */
    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private static ActivityController<? extends Activity> topController() {
        return stack.get(stack.size() - 1);
    }

    /**
     * Another screen comes over the top activity: it pauses and stops, and its window is hidden
     * (which stops, e.g., a TextView's marquee), as a phone does. An activity that finished in
     * its onCreate was never started, so it is left as it is.
     */
    private static void cover() {
        if (!finishedInCreate.contains(top())) {
            topController().pause().stop();
            top().getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }
    }

    /** The top activity comes back: it restarts and resumes, and its window is shown again. */
    private static void uncover() {
        topController().restart().resume();
        top().getWindow().getDecorView().setVisibility(View.VISIBLE);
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
                if (PlayServicesShadows.answerAccountPicker(stack.get(i).get(), PhoneHost.GOOGLE_ACCOUNT)) {
                    changed = true;
                }
            }
            // Robolectric hands out the newest start first: collect them, then start the oldest first.
            List<Intent> started = new ArrayList<>();
            Intent next;
            for (ActivityController<? extends Activity> controller : stack) {
                while ((next = shadowOf(controller.get()).getNextStartedActivity()) != null) {
                    started.add(next);
                }
            }
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                started.add(next);
            }
            Collections.reverse(started);
            ShadowActivity.IntentForResult request;
            while (!stack.isEmpty() && (request = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                requests.add(new Object[] { request.intent, top() });
            }
            for (Intent intent : started) {
                changed |= handOn(intent);
            }
            changed |= runServices(app);
            changed |= TelephonyStandIn.hear(shadowOf(app).getBroadcastIntents());

            // Finished activities are destroyed; when the top one was among them, the first one
            // left under it resumes.
            ActivityController<? extends Activity> oldTop = stack.isEmpty() ? null : topController();
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> finished = stack.get(i);
                if (!finished.get().isFinishing()) {
                    continue;
                }
                stack.remove(i);
                if (!finishedInCreate.remove(finished.get()) && finished == oldTop) {
                    finished.pause().stop();
                }
                Object[] caller = callers.remove(finished.get());
                if (caller != null && !((Activity) caller[0]).isFinishing()) {
                    shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1],
                            shadowOf(finished.get()).getResultCode(), shadowOf(finished.get()).getResultIntent());
                }
                finished.destroy();
                changed = true;
            }
            if (oldTop != null && !stack.isEmpty() && oldTop.get().isFinishing()) {
                uncover();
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
        List<Intent> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started.add(0, intent); // the newest comes first
        }
        for (Intent each : started) {
            intent = each;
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
            cover();
        }
        stack.add(create(intent));
        for (Object[] request : requests) {
            if (((Intent) request[0]).filterEquals(intent)) {
                requests.remove(request);
                callers.put(top(), new Object[] { request[1], request[0] });
                break;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> create(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (controller.get().isFinishing()) {
            finishedInCreate.add(controller.get()); // a phone goes on to onDestroy alone
            return controller;
        }
        return controller.start().postCreate(null).resume().visible();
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
