/*
 * Turns one finished article-reading session into up to three analytics event records, "load",
 * "timespent" and "progress", and hands each to BeamSync to be stored in the session's Realm for
 * later syncing. createObjectsToSync reads the session once and checks the tracker switches in
 * shared prefs. For each enabled event it builds a fresh BeamJson and fills the common article,
 * user and system parts through setMainData. Only the timespent and progress records get their
 * extra nested part. The nested static classes are plain value holders with static create
 * factories, and their public fields carry the event's data.
 */
package com.zenririx.android.zenririx.data.beam;

import android.text.TextUtils;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.data.realm.BeamArticleSession;
import com.zenririx.android.zenririx.data.realm.BeamSync;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.utils.DateUtils;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@SuppressWarnings("WeakerAccess")
public class BeamJson {
    /**
     * Set to "load", "timespent" or "progress" by createObjectsToSync; timespent is filled only
     * for "timespent" records and progress only for "progress" records, so a "load" record leaves
     * both null.
     */
    public String action;
    public BeamArticle article;
    public BeamUser user;
    public BeamSystem system;
    public BeamProgress progress;
    public BeamTimespent timespent;



    /**
     * Creates up to three records from one session, each saved on its own; all three share the
     * same user, article and timestamp data.
     */
    public static void createObjectsToSync(BeamArticleSession beamArticleSession) {

        // The master switch: when tracking is off, no record is created, whatever the per-event
        // switches say.
        if (!BaseApplication.getInstance().getSharedPrefsData().getTracker().shouldTrackBeamEvents())
            return;

        Post post = beamArticleSession.getPost();
        // Every record needs article data from the post, so a session without a post yields no
        // records at all.
        if (post == null)
            return;


        boolean openedFromNotification = beamArticleSession.isOpenedFromNotification();
        String userId = beamArticleSession.getUserId();
        String ip = beamArticleSession.getIp();
        boolean subscriber = beamArticleSession.isSubscriber();
        List<String> subscriptionIds = beamArticleSession.getSubscriptionIds();

        String remp_session_id = beamArticleSession.getAppSessionId();
        String remp_pageview_id = beamArticleSession.getId();
        String referer = beamArticleSession.getReferer();
        String url = beamArticleSession.getUrl();

        // Captured once so that every record from this session carries an identical timestamp
        // instead of times a few milliseconds apart.
        Date time = new Date();

        // Each event has its own switch, so any subset of the three records can be produced,
        // including none.
        if (BaseApplication.getInstance().getSharedPrefsData().getTracker().shouldTrackPageViews()) {
            // Pageview load event
            BeamJson beamJson = new BeamJson();
            beamJson.action = "load";
            beamJson.setMainData(post, time, openedFromNotification, remp_session_id, remp_pageview_id, referer, url, userId, ip, subscriber, subscriptionIds);
            beamJson.saveToRealmToSync(beamArticleSession.getRealm());
        }

        if (BaseApplication.getInstance().getSharedPrefsData().getTracker().shouldTrackTimeSpent()) {
            // Pageview time spent event
            int timeSpent = beamArticleSession.getTimeSpent();
            BeamJson beamJson = new BeamJson();
            beamJson.action = "timespent";
            beamJson.setMainData(post, time, openedFromNotification, remp_session_id, remp_pageview_id, referer, url, userId, ip, subscriber, subscriptionIds);
            beamJson.timespent = BeamTimespent.create(timeSpent);
            beamJson.saveToRealmToSync(beamArticleSession.getRealm());
        }

        // Progress also needs the session to report scrolling, so an article opened but never
        // scrolled gets a load and timespent record but no progress record.
        if (BaseApplication.getInstance().getSharedPrefsData().getTracker().shouldTrackProgress() && beamArticleSession.articleWasScrolled()) {
            // Pageview progress event
            float articleRatio = beamArticleSession.getArticleRatio();
            float pageRatio = beamArticleSession.getPageRatio();
            BeamJson beamJson = new BeamJson();
            beamJson.action = "progress";
            beamJson.setMainData(post, time, openedFromNotification, remp_session_id, remp_pageview_id, referer, url, userId, ip, subscriber, subscriptionIds);
            beamJson.progress = BeamProgress.create(articleRatio, pageRatio);
            beamJson.saveToRealmToSync(beamArticleSession.getRealm());
        }
    }

    /**
     * Fills the three parts that every event type shares; the caller then adds the event-specific
     * part, if any.
     */
    private void setMainData(Post post, Date time, boolean openedFromNotification, String remp_session_id, String remp_pageview_id, String referer, String url, String userId, String ip, boolean subscriber, List<String> subscriptionIds) {
        this.article = BeamArticle.create(post);
        this.user = BeamUser.create(openedFromNotification, remp_session_id, remp_pageview_id, referer, url, userId, ip, subscriber, subscriptionIds);
        this.system = BeamSystem.create(time);
    }

    /**
     * Storing goes through the Realm owned by the session passed to createObjectsToSync, not a
     * separately opened one.
     */
    private void saveToRealmToSync(Realm realm) {
        BeamSync.createSyncObject(realm, this);
    }



    public static class BeamArticle {
        String id;
        String author_id;
        String category;
        List<String> tags;
        boolean locked;

        public static BeamArticle create(Post post) {
            BeamArticle beamArticle = new BeamArticle();

            beamArticle.id = post.getId();
            // author_id receives the first author's name, not an id field; with no authors it
            // stays null.
            if (!post.getAllAuthors().isEmpty()) beamArticle.author_id = post.getAllAuthors().get(0).getName();
            // With no category the field stays null rather than holding an empty string.
            if (post.getCategory() != null) beamArticle.category = post.getCategory().getSlug();
            beamArticle.tags = new ArrayList<>();

            // tags is always a non-null list; tags with a null or empty slug are skipped, so three
            // tags where one has an empty slug give a two-element list.
            for (AuthorTagCategory tag : post.getTags())
                if (!TextUtils.isEmpty(tag.getSlug()))
                    beamArticle.tags.add(tag.getSlug());

            beamArticle.locked = post.isLocked();

            return beamArticle;
        }
    }

    public static class BeamUser {
        Boolean subscriber;
        List<String> subscription_ids;
        String user_agent;
        String ip_address;
        String remp_pageview_id;
        String remp_session_id;
        String explicit_referer_medium;
        String referer;
        String url;
        String id;
        String browser_id;

        public static BeamUser create(boolean openedFromNotification, String remp_session_id, String remp_pageview_id, String referer, String url, String userId, String ip, boolean subscriber, List<String> subscriptionIds) {
            BeamUser beamUser = new BeamUser();

            beamUser.browser_id = BaseApplication.getInstance().getDeviceId_2();
            // explicit_referer_medium is set only for sessions opened from a notification and is
            // null otherwise.
            if (openedFromNotification) beamUser.explicit_referer_medium = "not";
            beamUser.id = userId;
            // The primitive argument is boxed, so subscriber is never null when built through
            // create.
            beamUser.subscriber = subscriber;
            // The caller's list is assigned directly, so later changes to that list would show
            // here.
            beamUser.subscription_ids = subscriptionIds;
            beamUser.user_agent = "zenririx_app_android_2.3.9";
            beamUser.ip_address = ip;
            beamUser.remp_pageview_id = remp_pageview_id;
            beamUser.remp_session_id = remp_session_id;
            beamUser.referer = referer;
            beamUser.url = url;

            return beamUser;
        }
    }

    public static class BeamSystem {
        public String property_token;
        public String time;

        public static BeamSystem create(Date time) {
            BeamSystem beamSystem = new BeamSystem();

            beamSystem.property_token = "YOUR_BEAM_PROPERTY_TOKEN";
            // The pattern has no zone field, so the zone is forced to GMT and a literal "Z" is
            // appended; a moment at 14:05:09 GMT formats with a time part of "T14:05:09Z", and
            // milliseconds are dropped.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", DateUtils.getLocale());
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            beamSystem.time = dateFormat.format(time) + "Z";

            return beamSystem;
        }
    }

    public static class BeamProgress {
        /**
         * Always true; create only sets the two ratios.
         */
        public boolean unload = true;
        public float article_ratio;
        public float page_ratio;

        public static BeamProgress create(float articleRatio, float pageRatio) {
            BeamProgress progress = new BeamProgress();

            progress.article_ratio = articleRatio;
            progress.page_ratio = pageRatio;

            return progress;
        }
    }

    public static class BeamTimespent {
        /**
         * Always true, like in BeamProgress; create only sets the seconds.
         */
        public boolean unload = true;
        public int seconds;

        public static BeamTimespent create(int seconds) {
            BeamTimespent timespent = new BeamTimespent();

            timespent.seconds = seconds;

            return timespent;
        }
    }
}
