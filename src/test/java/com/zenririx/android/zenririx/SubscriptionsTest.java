/*
 * Tests how reading full articles, downloading audio and showing ads follow from the user's
 * subscriptions on the stub server and from purchases. Each test starts the server and keeps the
 * app's SubscriptionsData, which later checks read directly. Because subscription data arrives
 * asynchronously, those checks poll with idleUntil instead of asserting at once. With no store
 * connected, a purchase is simulated by calling the app's purchase listener with a hand-built
 * Purchase. Server access is checked with AccountTest.requested.
 */
package com.zenririx.android.zenririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonParser;
import com.zenririx.android.zenririx.data.InAppPurchase;
import com.zenririx.android.zenririx.data.SubscriptionsData;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.services.auth.SubscriptionsService;
import com.zenririx.android.zenririx.ui.login.SubscriptionLauncherActivity;
import com.zenririx.android.zenririx.ui.login.SubscriptionSuccessActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import io.realm.Realm;

/** Subscriptions and purchase, against the stub server and the real billing client (no store here). */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {

    /**
     * The app's subscriptions state, read by each test to decide what the current user may do.
     */
    private SubscriptionsData mSubscriptions;

    @Before
    public void startServer() throws Exception {
        Host.startServer();
        mSubscriptions = BaseApplication.getInstance().getSubscriptionsData();
    }

    @After
    public void stopServer() {
        Host.server.stop();
    }

    @Test
    public void accessComesFromTheServersSubscriptions() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Realm realm = Realm.getDefaultInstance();
        // Posts must be stored before login; otherwise the reload loop below would pass with
        // nothing in it.
        assertTrue(Host.idleUntil(() -> !Post.getAll(realm).isEmpty(), 8000));
        // Main is paused while the login runs in its own activity and resumed afterwards, so the
        // settings views are read once main is back in front.
        main.pause();
        AccountTest.logIn("predplatitel@mail.example", "heslo123");

        // the stored posts came with the old access: marked for reload, and open articles are told
        assertTrue(Host.idleUntil(() -> EventBus.getDefault().getStickyEvent(SubscriptionsService.PostNeedsToBeReloaded.class) != null, 5000));
        // Each post stored under anonymous access must be flagged for reload; the post's id is the
        // assertion message.
        for (Post post : Post.getAll(realm)) assertTrue(post.getId(), post.reload);
        assertTrue(mSubscriptions.canReadFullArticles());
        assertTrue(mSubscriptions.canDownloadAudio());
        assertFalse(mSubscriptions.adsEnabled());
        realm.close();

        main.resume();
        TextView account = main.get().findViewById(R.id.settings_account_name);
        TextView info = main.get().findViewById(R.id.settings_account_info);
        assertTrue(Host.idleUntil(() -> account.getText().toString().equals("predplatitel@mail.example"), 5000));
        assertTrue(info.getText().toString().contains(main.get().getString(R.string.subscription_type_club)));
    }

    @Test
    public void aSubscriberWithAClubWithoutEndBesideADatedClubReadsFullArticlesWithoutAds() throws Exception {
        // Adds to the first user's subscriptions a second club entry whose end_at is empty. The
        // test expects this entry, which has no end, to grant full articles without ads next to
        // the dated one.
        Host.restartServer(data -> data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("subscriptions").add(JsonParser.parseString(
                "{\"id\": \"7002\", \"code\": \"club_darcek\", \"access\": [\"web\", \"mobile\", \"club\"], \"start_at\": \"2024-06-01T00:00:00+00:00\", \"end_at\": \"\"}")));

        AccountTest.logIn("predplatitel@mail.example", "heslo123");
        // The method reference is polled until the login's subscription data grants full articles,
        // or until 5000 ms have passed.
        assertTrue(Host.idleUntil(mSubscriptions::canReadFullArticles, 5000));
        assertFalse(mSubscriptions.adsEnabled());
    }

    @Test
    public void withoutTheStoreThePurchaseCannotStart() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // With nobody logged in, the next activity main starts is expected to be the subscription
        // launcher.
        Intent intent = AccountTest.next(main.get());
        assertEquals(SubscriptionLauncherActivity.class.getName(), intent.getComponent().getClassName());
        main.pause();
        Activity launcher = Host.launch(intent);
        Host.idle(500);

        // The billing client is not ready here. So each card keeps its price spinner, shows no
        // price and has a disabled button. The clicks below must therefore send no verify-purchase
        // request and grant no access.
        assertFalse(BaseApplication.getInstance().billingClient.isReady());
        for (int card : new int[]{R.id.subscription_sub_one, R.id.subscription_sub_two}) {
            View view = launcher.findViewById(card);
            assertTrue(view.findViewById(R.id.subscription_price_progress).isShown());
            assertFalse(view.findViewById(R.id.subscription_price).isShown());
            assertFalse(view.findViewById(R.id.subscription_button).isEnabled());
            view.findViewById(R.id.subscription_button).performClick();
        }
        Host.idle(300);
        assertFalse(AccountTest.requested("POST /auth/api/v1/google-play-billing/verify-purchase"));
        assertFalse(mSubscriptions.canReadFullArticles());
    }

    @Test
    public void aPaidPurchaseTheBillingSideReportsIsVerifiedAndShowsSuccess() throws Exception {
        AccountTest.logIn("citatel@mail.example", "citatel123");
        // The test waits for the subscriptions request, so the non-subscriber state is loaded
        // before the purchase changes it.
        assertTrue(Host.idleUntil(() -> AccountTest.requested("GET /auth/api/v3/users/subscriptions"), 5000));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().openSubscription();
        Intent intent = AccountTest.next(main.get());
        main.pause();
        Activity launcher = Host.launch(intent);
        assertFalse(mSubscriptions.canReadFullArticles());

        // The test expects the server to verify this token as paid. That should open the success
        // screen and grant full access through an app subscription.
        reportPurchase("paid-order-token-1");
        Intent success = AccountTest.next(launcher);
        assertEquals(SubscriptionSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertTrue(Host.idleUntil(mSubscriptions::canReadFullArticles, 5000));
        assertTrue(mSubscriptions.hasAppSubscription());
        Activity screen = Host.launch(success);
        assertTrue(Host.texts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.subscription_buy_success_title_logged)));
    }

    @Test
    public void aPurchaseTheStoreHoldsNoPaidOrderForGrantsNothing() throws Exception {
        Activity login = AccountTest.logIn("citatel@mail.example", "citatel123");
        // The launcher is opened straight from the login activity instead of through main.
        SubscriptionLauncherActivity.startActivity((AppCompatActivity) login, false, 1);
        Activity launcher = Host.launch(AccountTest.next(login));

        // The test expects this token to fail verification. The launcher should then show the
        // error title, formatted with the club type name, and leave the user with no active
        // subscription.
        reportPurchase("unpaid-order-token");
        String title = launcher.getString(R.string.subscription_buy_error_title, launcher.getString(R.string.subscription_type_club));
        assertTrue(Host.idleUntil(() -> Host.texts(launcher.getWindow().getDecorView()).contains(title), 5000));
        assertFalse(mSubscriptions.hasSomeActiveSubscription());
    }

    /** What the store would hand the app's purchase listener after a purchase: test code only, the app has no store here. */
    private static void reportPurchase(String purchaseToken) throws JSONException {
        // Built from JSON in the store's purchase format with purchaseState 0 and acknowledged
        // false; only the token varies between tests.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.0001\",\"packageName\":\"com.zenririx.android.zenririx\","
                + "\"productId\":\"sk.npress.zenririx.sk.android.zenririx.inapp.standard\",\"purchaseTime\":1700000000000,"
                + "\"purchaseState\":0,\"purchaseToken\":\"" + purchaseToken + "\",\"acknowledged\":false}", "signature");
        // An OK result with this one purchase takes the same listener path a finished store
        // purchase would.
        InAppPurchase.getPurchaseListener(Host.app()).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(purchase));
    }
}
