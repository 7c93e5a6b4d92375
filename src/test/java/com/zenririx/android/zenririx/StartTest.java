/*
 * A Robolectric test of first launch on a fresh install, run against the stub server, which each
 * test starts beforehand and stops afterwards. The main activity first starts the subscription
 * launcher for a result. The test continues without a subscription and confirms the notifications
 * dialog, which finishes the launcher. The launcher's result then goes back to main, and main must
 * list a post title that comes from the server.
 */
package com.zenririx.android.zenririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.zenririx.android.zenririx.ui.login.SubscriptionLauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The launcher activity on a fresh install, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void startServer() throws Exception {
        Host.startServer();
    }

    @After
    public void stopServer() {
        Host.server.stop();
    }

    @Test
    public void firstRunWalksTheLaunchersThenHomeListsTheServersPosts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle(500);
        // On a fresh install, the first activity main starts for a result must be the subscription
        // launcher.
        ShadowActivity.IntentForResult started = Host.nextStarted(main);
        assertEquals(SubscriptionLauncherActivity.class.getName(), started.intent.getComponent().getClassName());

        Activity launcher = Host.launch(started.intent);
        Host.idle(500);
        launcher.findViewById(R.id.subscription_continue_without).performClick();
        assertTrue(Host.idleUntil(() -> Host.onScreen(launcher.findViewById(R.id.dialogPositive)), 5000));
        assertTrue(Host.texts(launcher.getWindow().getDecorView()).contains(launcher.getString(R.string.important_notifications_dialog_title)));
        launcher.findViewById(R.id.dialogPositive).performClick();
        Host.idle(300);
        assertTrue(launcher.isFinishing());
        // The launcher was started by hand, so its result is handed back to main by hand as well.
        Host.returnResult(main, started.intent, launcher);

        assertTrue(Host.idleUntil(() -> Host.texts(main.getWindow().getDecorView()).contains("Vláda schválila rozpočet na budúci rok"), 8000));
        // Null here means main started nothing more once it had the launcher's result.
        assertEquals(null, Host.nextStarted(main));
    }
}
