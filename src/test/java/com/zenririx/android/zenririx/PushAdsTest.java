/*
 * Robolectric tests against a stub server, started and stopped around each test, for tapped push
 * notifications and ad rows. A tap is simulated by building the library's click event from a push
 * payload and firing it at the click listeners the app registered with OneSignal. Ad tests set
 * Remote Config defaults, open the home list through AnalyticsTest helpers, and inspect the ad
 * row's view holder and MainActivity's ad state. AnalyticsTest.logIn supplies the logged-in user.
 */
package com.zenririx.android.zenririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.onesignal.OneSignal;
import com.onesignal.common.events.EventProducer;
import com.onesignal.core.internal.time.impl.Time;
import com.onesignal.notifications.INotificationClickListener;
import com.onesignal.notifications.internal.Notification;
import com.onesignal.notifications.internal.NotificationClickEvent;
import com.onesignal.notifications.internal.NotificationClickResult;
import com.onesignal.notifications.internal.lifecycle.INotificationLifecycleService;
import com.zenririx.android.zenririx.data.AdData;
import com.zenririx.android.zenririx.ui.adapters.ArticlesAdapter;
import com.zenririx.android.zenririx.ui.articles.ArticleDetailActivity;
import com.zenririx.android.zenririx.ui.viewholders.AdvertisingViewHolder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

/**
 * A tapped push notification (an article opens, or its bookmark button adds the bookmark) and
 * ad rows in the lists (the ad stand-in answers no ad), from the app's own starts against the
 * stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAdsTest {

    @Before
    public void startServer() throws Exception {
        Host.startServer();
    }

    @After
    public void stopServer() {
        Host.server.stop();
    }

    // ---------------------------------------------------------------- tapped push notification

    @Test
    public void tappingAnArticleNotificationOpensTheArticle() throws Exception {
        AnalyticsTest.logIn("citatel@mail.example", "citatel123");

        // Additional data with a post id and no action id stands for a plain tap on the
        // notification body.
        tap("{\"post_id\":\"1001\"}", null);
        Intent[] opened = {null};
        assertTrue(Host.idleUntil(() -> (opened[0] = startedArticle()) != null, 5000));
        // The article intent carries FLAG_ACTIVITY_NEW_TASK, which Android requires when an
        // activity is started from outside an activity.
        assertTrue((opened[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ArticleDetailActivity article = Robolectric.buildActivity(ArticleDetailActivity.class, opened[0]).setup().get();
        WebView web = article.findViewById(R.id.article_detail_web_view);
        // The article HTML arrives through loadDataWithBaseURL after the server answers, so this
        // polls the shadow WebView for up to 20 s.
        assertTrue(Host.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 20000));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Vláda schválila rozpočet na budúci rok"));
    }

    @Test
    public void itsBookmarkButtonAddsTheArticleToReadLaterWithoutOpeningIt() throws Exception {
        AnalyticsTest.logIn("citatel@mail.example", "citatel123");

        // Action id "bookmark" stands for the notification's bookmark button instead of its body.
        tap("{\"post_id\":\"1002\"}", "bookmark");
        // The server must record the bookmark with remote_id 1002, type read_later and status new.
        assertTrue(Host.idleUntil(() -> Host.server.bookmarksOf("citatel@mail.example").stream().anyMatch(bookmark ->
                "1002".equals(bookmark.get("remote_id").getAsString()) && "read_later".equals(bookmark.get("type").getAsString())
                        && "new".equals(bookmark.get("status").getAsString())), 20000));
        // startedArticle drains every queued start, so null means no article screen was opened.
        assertNull(startedArticle());
    }

    // ---------------------------------------------------------------- ad rows in the lists

    @Test
    public void homeListAsksForAnAdAndKeepsThePlaceholderWhenNoneComes() {
        // Sets the ad flags before the home list is built, so the adapter includes ad rows.
        remoteConfig();
        MainActivity main = AnalyticsTest.home();
        RecyclerView list = adList(main.getWindow().getDecorView());
        assertNotNull(list);
        int position = adPosition(list);
        // Scrolls to the ad row so its view holder is created and bound.
        list.scrollToPosition(position);
        Host.idle(200);

        AdvertisingViewHolder row = (AdvertisingViewHolder) list.findViewHolderForAdapterPosition(position);
        AdManagerAdView banner = (AdManagerAdView) row.advertisingBillboardHolder.getChildAt(0);
        assertTrue(main.getAdQue(AdData.PlacementType.AD1).contains(banner));
        // The banner is queued under AD1 but has no children and no loaded entry. The holder's tag
        // stays null and the placeholder stays visible.
        assertEquals(0, banner.getChildCount());
        assertNull(main.adLoadedOnce.get(banner));
        assertNull(row.advertisingBillboardHolder.getTag());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.advertisingBilboardPlaceholder).getVisibility());
    }

    @Test
    public void adsNeedTheRemoteFlagsAndNoClubSubscription() {
        assertFalse(ArticlesAdapter.canShowAds(Host.app()));
        remoteConfig();
        assertTrue(ArticlesAdapter.canShowAds(Host.app()));
        AnalyticsTest.logIn("predplatitel@mail.example", "heslo123");
        // Ads stay allowed until the subscriber's data arrives after login, so the check is
        // polled.
        assertTrue(Host.idleUntil(() -> !ArticlesAdapter.canShowAds(Host.app()), 20000));
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Taps a push notification with the additional data (and action button): the library builds the
     * click event from the push payload and hands it to the click listeners the app registered.
     */
    private static void tap(String additionalData, String actionId) throws Exception {
        // The payload has the shape the Notification parser reads: an alert plus a "custom" JSON
        // string holding the id "i" and the additional data "a".
        JSONObject payload = new JSONObject().put("alert", "Zenririx").put("custom",
                new JSONObject().put("i", "push-1").put("a", new JSONObject(additionalData)).toString());
        NotificationClickEvent event = new NotificationClickEvent(new Notification(payload, new Time()), new NotificationClickResult(actionId, null));
        INotificationLifecycleService lifecycle = OneSignal.INSTANCE.getServices().getService(INotificationLifecycleService.class);
        // The listener list is the private field extOpenedCallback, read through reflection.
        Field field = lifecycle.getClass().getDeclaredField("extOpenedCallback");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        EventProducer<INotificationClickListener> clickListeners = (EventProducer<INotificationClickListener>) field.get(lifecycle);
        clickListeners.fireOnMain(listener -> {
            listener.onClick(event);
            // fireOnMain takes a Kotlin function, so the lambda returns Unit.
            return Unit.INSTANCE;
        });
        Host.idle(200);
    }

    /** The article screen among the activities started so far (the launcher's own included), or null. */
    private static Intent startedArticle() {
        Intent started;
        // Each call consumes one started intent, so any non-article starts before the match are
        // dropped from the queue.
        while ((started = shadowOf(Host.app()).getNextStartedActivity()) != null) {
            if (ArticleDetailActivity.class.getName().equals(started.getComponent().getClassName())) return started;
        }
        return null;
    }

    /** What Firebase Remote Config would hand the app: ads on, one feed placement. */
    private static void remoteConfig() {
        Map<String, Object> values = new HashMap<>();
        values.put("AdsEnabled", true);
        values.put("AdFeedPlacement1", "/6499/example/feed");
        // Defaults stand in for fetched values here. The wait polls the task for up to 5 s until
        // it completes.
        assertTrue(Host.idleUntil(FirebaseRemoteConfig.getInstance().setDefaultsAsync(values)::isComplete, 5000));
    }

    private static RecyclerView adList(View view) {
        // Depth-first, returns the first RecyclerView whose ArticlesAdapter contains at least one
        // ad row.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof ArticlesAdapter && adPosition((RecyclerView) view) >= 0) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = adList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Scans the adapter's items in order and returns the first ad row's position, or -1 if none.
     */
    private static int adPosition(RecyclerView list) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == ArticlesAdapter.VIEW_TYPE_ADVERTISING) return i;
        }
        return -1;
    }
}
