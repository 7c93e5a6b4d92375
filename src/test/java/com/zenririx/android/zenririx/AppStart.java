package com.zenririx.android.zenririx;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start (README): runs the app as Android would, from the manifest's launcher activity, or from
 * the deep link or intent action that -Dstart.intent names, against the stub server, and writes a
 * screenshot and the visible texts of each screen it reaches to target/start/. Like a user on a
 * first run, it taps the views that -Dstart.clicks names (view id names) where a screen has them.
 * Not a test: run it with `mvn test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class AppStart {

    @After
    public void stopServer() {
        Host.server.stop();
    }

    @Test
    public void start() throws Exception {
        Host.startServer();
        String target = System.getProperty("start.intent", "");
        String[] clicks = System.getProperty("start.clicks",
                "dialogPositive,subscription_continue_without,register_launcher_without_login").split(",");
        Intent intent;
        if (target.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else if (target.contains(":")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        } else {
            intent = new Intent(target);
        }
        intent.setPackage(Host.app().getPackageName());
        ResolveInfo info = Host.app().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(Host.app(), info.activityInfo.name);

        Deque<Activity> screens = new ArrayDeque<>();
        Deque<Intent> intents = new ArrayDeque<>();
        screens.push(Host.launch(intent));
        intents.push(intent);
        for (int step = 0; step < 12 && !screens.isEmpty(); step++) {
            Activity top = screens.peek();
            Host.idle(2500);
            Host.snapshot(top, step + "-" + top.getClass().getSimpleName());
            ShadowActivity.IntentForResult next = Host.nextStarted(top);
            if (next != null) {
                screens.push(Host.launch(next.intent));
                intents.push(next.intent);
                continue;
            }
            if (!click(top, clicks)) {
                if (!top.isFinishing()) break;
            }
            Host.idle(500);
            if (top.isFinishing() && screens.size() > 1) {
                screens.pop();
                Host.returnResult(screens.peek(), intents.pop(), top);
            }
        }
    }

    /** Taps the first shown view of the given id names; true when one was tapped. */
    private static boolean click(Activity activity, String[] idNames) {
        for (String name : idNames) {
            int id = activity.getResources().getIdentifier(name.trim(), "id", activity.getPackageName());
            View view = id == 0 ? null : activity.findViewById(id);
            if (view != null && Host.onScreen(view)) {
                view.performClick();
                return true;
            }
        }
        return false;
    }
}
