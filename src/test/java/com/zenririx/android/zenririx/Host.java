package com.zenririx.android.zenririx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenririx.android.zenririx.services.SetupService;
import com.zenririx.android.zenririx.services.auth.GetDeviceTokenService;
import com.zenririx.android.zenririx.services.auth.LoginWithPassService;

import butterknife.internal.DebouncingOnClickListener;
import server.StubServer;

/**
 * The host's part, shared by the start (AppStart) and the tests: the stub server with the base-URL
 * setting pointed at it, the services the app starts (Robolectric only records startService), the
 * main looper with its timers, and what a device's media decoder would tell MediaPlayer.
 */
final class Host {
    static StubServer server;

    private Host() {}

    static StubServer startServer() throws Exception {
        server = new StubServer().start();
        System.setProperty("zenririx.server", server.url());
        // a device's decoder would read each audio file's length: the server's names give it ("-30s.wav")
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(durationOf(ReflectionHelpers.getField(ds, "dataSource")), 0));
        return server;
    }

    /** Restarts the stub server on a copy of its data that change alters, beside its files, and points the app at it. */
    static void restartServer(Consumer<JsonObject> change) throws Exception {
        server.stop();
        Path dir = Files.createTempDirectory("stub-server");
        Path data = Paths.get("stubs", "server");
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(data.resolve("data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(json);
        Files.write(dir.resolve("data.json"), json.toString().getBytes(StandardCharsets.UTF_8));
        Files.createSymbolicLink(dir.resolve("files"), data.resolve("files").toAbsolutePath());
        // removed at exit, the directory last
        for (Path path : new Path[]{dir, dir.resolve("data.json"), dir.resolve("files")}) path.toFile().deleteOnExit();
        server = new StubServer(dir).start();
        System.setProperty("zenririx.server", server.url());
    }

    private static int durationOf(String source) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("-(\\d+)s\\.").matcher(source);
        return m.find() ? Integer.parseInt(m.group(1)) * 1000 : 30000;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The started services that have not stopped, one instance a class, as Android keeps them. */
    private static final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    private static int startId;

    /**
     * Starts each service the app asked for since the last call (creating it unless it runs), and
     * destroys those stopped by stopService or by their own stopSelf(); ActivityManager lists the
     * running ones. (An IntentService stops itself per intent on its worker thread: it stays.)
     */
    static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                String name = intent.getComponent().getClassName();
                ServiceController<? extends Service> service = running.get(name);
                if (service == null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                    service = Robolectric.buildService(cls, intent).create();
                    running.put(name, service);
                    listRunningServices();
                }
                service.withIntent(intent).startCommand(0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
            stopService(intent.getComponent().getClassName());
        }
        for (String name : new ArrayList<>(running.keySet())) {
            Service service = running.get(name).get();
            if (!(service instanceof IntentService) && shadowOf(service).isStoppedBySelf()) stopService(name);
        }
    }

    private static void stopService(String name) {
        ServiceController<? extends Service> service = running.remove(name);
        if (service == null) return;
        listRunningServices();
        service.destroy();
    }

    private static void listRunningServices() {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (String name : running.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app(), name);
            info.started = true;
            infos.add(info);
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    /** Logs in as the launchers do: a device token first, then the login that ties it to the user. */
    static void logIn(String email, String password) {
        fetchDeviceToken(20000);
        LoginWithPassService.login(app(), email, password);
        assertTrue(idleUntil(() -> BaseApplication.getInstance().isUserLoggedIn(), 5000));
    }

    /** Starts the device token's fetch as the app's screens do, and waits (timeoutMs at most) until it is stored. */
    static void fetchDeviceToken(long timeoutMs) {
        GetDeviceTokenService.getTokenIfNeeded(app());
        assertTrue(idleUntil(() -> BaseApplication.getInstance().getSharedPrefsData().getDeviceToken() != null, timeoutMs));
    }

    /** Builds, creates, starts, resumes and shows the activity the intent names, as Android would. */
    static Activity launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return launched(Robolectric.buildActivity(cls, intent).setup()).get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity of the app that the given one started (for result or not), or null. */
    static ShadowActivity.IntentForResult nextStarted(Activity from) {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        return next != null && next.intent.getComponent() != null
                && next.intent.getComponent().getPackageName().equals(app().getPackageName()) ? next : null;
    }

    /** Hands a finished child's result back to the activity that started it. */
    static void returnResult(Activity parent, Intent started, Activity child) {
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Runs services and the main looper (20 ms of app time a step) until done holds or timeoutMs passes. */
    static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return true;
            try { Thread.sleep(10); } catch (InterruptedException e) { Thread.currentThread().interrupt(); break; }
        }
        return done.getAsBoolean();
    }

    static void idle(long ms) {
        idleUntil(() -> false, ms);
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && onScreen(view)) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** The TextView on screen under root that shows exactly the text, or null. */
    static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && onScreen(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Shown and at least partly inside the window (a hidden bottom sheet lies below it). */
    static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /** Writes target/start/NAME.png and NAME.txt: the activity's window and the dialog shown on it. */
    static void snapshot(Activity activity, String name) throws Exception {
        File dir = new File("target/start");
        dir.mkdirs();
        View root = activity.getWindow().getDecorView();
        List<String> lines = new ArrayList<>(texts(root));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            lines.add("--- dialog ---");
            lines.addAll(texts(dialog.getWindow().getDecorView()));
        }
        Files.write(new File(dir, name + ".txt").toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static final List<ActivityController<? extends Activity>> LAUNCHED = new ArrayList<>();

    private static ActivityController<? extends Activity> launched(ActivityController<? extends Activity> controller) {
        LAUNCHED.add(controller);
        return controller;
    }

    /**
     * Pauses, stops and destroys what launch opened, last first, as leaving the app would (the
     * screens save their state and unregister from EventBus). Tests call it from @After.
     */
    static void closeLaunched() {
        for (int i = LAUNCHED.size() - 1; i >= 0; i--) {
            try {
                LAUNCHED.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished or destroyed by the app itself
            }
        }
        LAUNCHED.clear();
    }

    /**
     * Each test is a new process for the app (TestBaseApplication calls this first), but some
     * state lives in statics: the screens launch opened in the last test; EventBus's default
     * bus, which would carry the last test's registrations and sticky events, and which delivers
     * nothing more from background threads once Robolectric cleared the main looper while a
     * delivery to the main thread was pending; ButterKnife's click debouncing, whose
     * re-enabling runnable dies with the last test's looper; and SetupService's flag of a load
     * under way, which a test that ends during a load leaves set. The last test's windows go, and
     * Glide (with its image loads) starts anew.
     */
    private static WindowManagerGlobal sWindows;

    /** A looper thread is at work unless it waits for its next message (or has ended). */
    private static boolean atWork(Thread thread) {
        for (StackTraceElement frame : thread.getStackTrace()) {
            if (frame.getMethodName().equals("nativePollOnce")) return false;
        }
        return thread.isAlive();
    }

    /**
     * Lets the test's IntentService workers that are still at work finish (5 s at most), as the
     * app ends (TestBaseApplication.onTerminate), before Robolectric clears its state: a worker
     * caught in SharedPreferences.apply() while Robolectric drops the pending disk writes would wait
     * for its write forever (holding SubscriptionsData's lock, which the next test's screens
     * need), and one that ends later would write its results (a setup load's timestamps) into the
     * next test's app.
     */
    static void awaitServiceWorkers() {
        long end = System.currentTimeMillis() + 5000;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            while (thread.getName().startsWith("IntentService[") && atWork(thread) && System.currentTimeMillis() < end) {
                try { Thread.sleep(10); } catch (InterruptedException e) { Thread.currentThread().interrupt(); break; }
            }
        }
    }

    static void newProcess() {
        LAUNCHED.clear();
        running.clear();
        if (sWindows != null) {
            for (String name : sWindows.getViewRootNames()) {
                try {
                    sWindows.removeView(sWindows.getRootView(name), true);
                } catch (RuntimeException alreadyGone) {
                    // closed with its activity, or its looper went with the last test
                }
            }
        }
        sWindows = WindowManagerGlobal.getInstance();
        Glide.tearDown();
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.set(null, true);
            Field setupLoading = SetupService.class.getDeclaredField("setupIsLoading");
            setupLoading.setAccessible(true);
            setupLoading.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
