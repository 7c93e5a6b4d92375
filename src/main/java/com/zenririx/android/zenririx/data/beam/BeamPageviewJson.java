/*
 * Builds analytics pageview events for article reading sessions and article listings, turns each
 * into JSON with Gson and hands it to BeamSync together with its pageview id and action. Each
 * static factory first checks a tracker flag from the shared preferences, then creates a
 * BeamPageviewJson and sets its action. It fills the user and system sections, plus the article
 * section for articles, through setMainData or setDataForListing, attaches a timespent or progress
 * payload where needed, and finally calls saveToRealmToSync. Article sessions record a load event
 * and an optional time spent event when they start, and an unloading time spent event and a
 * progress event when they finish.
 */
package com.zenririx.android.zenririx.data.beam;

import android.text.TextUtils;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.data.realm.BeamArticleSession;
import com.zenririx.android.zenririx.data.realm.BeamListingSession;
import com.zenririx.android.zenririx.data.realm.BeamSync;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.utils.DateUtils;
import com.zenririx.android.zenririx.utils.NetworkingUtils;
import com.google.gson.Gson;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Gson turns the public and package fields into JSON keys of the same name. With Gson's default
 * settings, null sections such as article for listings or progress for load events are left out of
 * the output.
 */
public class BeamPageviewJson {
    /**
     * These action values go into the JSON and are also passed separately to
     * BeamSync.createSyncObject.
     */
    public static final String ACTION_LOAD = "load";
    public static final String ACTION_TIME_SPENT = "timespent";
    public static final String ACTION_PROGRESS = "progress";

    public BeamSystem system;
    public BeamUser user;
    public BeamArticle article;
    public String action;
    public BeamTimespent timespent;
    public BeamProgress progress;

    /**
     * Returns the newly generated pageview id so the caller can tie later events to this load.
     * Returns null, and stores nothing, when pageview tracking is off.
     */
    public static String createListLoadEvent(Realm realm, BeamListingSession beamListingSession) {
        boolean shouldTrackPageviews = BaseApplication.getInstance().getSharedPrefsData().getTracker().shouldTrackPageViews();
        if(shouldTrackPageviews) {
            String remp_pageview_id = UUID.randomUUID().toString();

            BeamPageviewJson pageviewJson = new BeamPageviewJson();
            pageviewJson.action = ACTION_LOAD;
            pageviewJson.setDataForListing(remp_pageview_id, beamListingSession.getListingUrl(), beamListingSession.getReferer());
            pageviewJson.saveToRealmToSync(realm);
            return remp_pageview_id;
        } else {
            return null;
        }
    }

    /**
     * Reuses the listing's last session id as the pageview id instead of generating one, so the
     * time spent joins an existing pageview. With includeDataInJson true, timespent.unload becomes
     * true; with false, it is left out.
     */
    public static void createListProgressEvent(Realm realm, BeamListingSession beamListingSession, boolean includeDataInJson) {
        boolean shouldSyncTimeSpent = BaseApplication.getInstance().getSharedPrefsData().getTracker().shouldTrackTimeSpent();
        if(shouldSyncTimeSpent) {
            BeamPageviewJson pageviewJson = new BeamPageviewJson();
            pageviewJson.action = ACTION_TIME_SPENT;
            pageviewJson.setDataForListing(beamListingSession.getLastSessionId(), beamListingSession.getListingUrl(), beamListingSession.getReferer());
            pageviewJson.timespent = BeamTimespent.create(beamListingSession.getTimeSpent(), includeDataInJson);
            pageviewJson.saveToRealmToSync(realm);
        }
    }

    /**
     * Both the general events flag and a post are required, because BeamArticle.create reads the
     * post. Time spent sent at session start uses includeDataInJson false, so it carries no unload
     * flag.
     */
    public static void createObjectWhenSessionCreated(BeamArticleSession beamArticleSession) {
        boolean shouldTrackBeamEvents = BaseApplication.getInstance().getSharedPrefsData().getTracker().shouldTrackBeamEvents();
        if(shouldTrackBeamEvents) {
            if(beamArticleSession.getPost() != null) {
                createLoadEvent(beamArticleSession);
                if(beamArticleSession.syncTimeSpent) {
                    createTimeSpentEvent(beamArticleSession, false);
                }
            }
        }
    }

    /**
     * Stores time spent with unload true first and progress second. The progress event is stored
     * only when the article was scrolled and progress tracking is on.
     */
    public static void createObjectsToSyncAfterSessionFinish(BeamArticleSession beamArticleSession) {
        boolean shouldTrackBeamEvents = BaseApplication.getInstance().getSharedPrefsData().getTracker().shouldTrackBeamEvents();
        if(shouldTrackBeamEvents) {
            if(beamArticleSession.getPost() != null) {
                if(beamArticleSession.syncTimeSpent) {
                    createTimeSpentEvent(beamArticleSession, true);
                }
                createProgressEvent(beamArticleSession);
            }
        }
    }

    /**
     * Writes into the Realm the session belongs to, not into a Realm supplied by the caller.
     */
    private static void createLoadEvent(BeamArticleSession beamArticleSession) {
        boolean shouldTrackPageviews = BaseApplication.getInstance().getSharedPrefsData().getTracker().shouldTrackPageViews();
        if(shouldTrackPageviews) {
            BeamPageviewJson pageviewJson = new BeamPageviewJson();
            pageviewJson.action = ACTION_LOAD;
            pageviewJson.setMainData(beamArticleSession);
            pageviewJson.saveToRealmToSync(beamArticleSession.getRealm());
        }
    }

    public static void createTimeSpentEvent(BeamArticleSession beamArticleSession, boolean includeDataInJson) {
        boolean shouldTrackTimeSpent = BaseApplication.getInstance().getSharedPrefsData().getTracker().shouldTrackTimeSpent();
        if(shouldTrackTimeSpent) {
            // The seconds value is read from the session at call time, so calling this again later
            // records a larger total.
            int timespent = beamArticleSession.getTimeSpent();

            BeamPageviewJson pageviewJson = new BeamPageviewJson();
            pageviewJson.action = ACTION_TIME_SPENT;
            pageviewJson.setMainData(beamArticleSession);
            pageviewJson.timespent = BeamTimespent.create(timespent, includeDataInJson);
            pageviewJson.saveToRealmToSync(beamArticleSession.getRealm());
        }
    }

    private static void createProgressEvent(BeamArticleSession beamArticleSession) {
        boolean shouldTrackProgress = BaseApplication.getInstance().getSharedPrefsData().getTracker().shouldTrackProgress();
        if(shouldTrackProgress) {
            // An unscrolled article produces no progress event at all, rather than one with zero
            // ratios.
            if (beamArticleSession.articleWasScrolled()) {
                float articleRatio = beamArticleSession.getArticleRatio();
                float pageRatio = beamArticleSession.getPageRatio();

                BeamPageviewJson pageviewJson = new BeamPageviewJson();
                pageviewJson.action = ACTION_PROGRESS;
                pageviewJson.setMainData(beamArticleSession);
                pageviewJson.progress = BeamProgress.create(articleRatio, pageRatio);
                pageviewJson.saveToRealmToSync(beamArticleSession.getRealm());
            }
        }
    }

    /**
     * Fills user and system data for a listing from the app's current state, not from a stored
     * session, and clears article because a listing has no single post.
     */
    private void setDataForListing(String remp_pageview_id, String listingUrl, String referer) {
        Date currentTime = new Date();

        // Get user ID
        String userId;
        if (BaseApplication.getInstance().isUserLoggedIn()) {
            // Concatenating with an empty string turns the numeric user id into text. Anonymous
            // users get a null id, which Gson omits.
            userId = "" + BaseApplication.getInstance().getLoggedUser().id;
        } else {
            userId = null;
        }

        String userIPAddress = NetworkingUtils.getIpAddress();
        boolean activeSubscription = BaseApplication.getInstance().getSubscriptionsData().hasSomeActiveSubscription();
        List<String> subscriptionIds;
        String subscriptionIdsString = BaseApplication.getInstance().getSubscriptionsData().getCommaSeparatedListOfIds();
        // A value such as "3,7" becomes the fixed-size list ["3", "7"]; a null or empty string
        // gives an empty list, which still appears in the JSON as [].
        if (subscriptionIdsString != null && !subscriptionIdsString.isEmpty()) {
            subscriptionIds = Arrays.asList(subscriptionIdsString.split(","));
        } else {
            subscriptionIds = new ArrayList<>();
        }
        String remp_session_id = BaseApplication.getInstance().getBeamSessionId();
        this.article = null;
        // Listings are never treated as opened from a notification, and the listing URL is used as
        // both url and canonical_url.
        this.user = BeamUser.createFull(
                false,
                remp_session_id,
                remp_pageview_id,
                referer,
                listingUrl,
                listingUrl,
                userId,
                userIPAddress,
                activeSubscription,
                subscriptionIds
        );
        this.system = BeamSystem.create(currentTime);
    }

    /**
     * Copies the identity, address, subscription and URL values that the article session holds
     * into the user section. The session's app session id becomes remp_session_id and the
     * session's own id becomes remp_pageview_id. The system time is the moment of this call, not
     * the moment the session started.
     */
    private void setMainData(BeamArticleSession beamArticleSession) {
        boolean openedFromNotification = beamArticleSession.isOpenedFromNotification();
        String beamArticleSessionBeamId = beamArticleSession.getUserId();
        String beamArticleSessionRemote_address = beamArticleSession.getIp();
        boolean beamArticleSessionSubscriber = beamArticleSession.isSubscriber();
        List<String> beamArticleSessionSubscriptionIds = beamArticleSession.getSubscriptionIds();
        String beamArticleSessionRemote_agent = beamArticleSession.getAppSessionId();
        String beamArticleSessionRemote_pageview_id = beamArticleSession.getId();
        String beamArticleSessionReferer = beamArticleSession.getReferer();
        String beamArticleSessionUrl = beamArticleSession.getUrl();
        String beamArticleSessionCanonicalUrl = beamArticleSession.getCanonicalUrl();

        Date currentTime = new Date();

        this.article = BeamArticle.create(beamArticleSession.getPost());
        this.user = BeamUser.createFull(
                openedFromNotification,
                beamArticleSessionRemote_agent,
                beamArticleSessionRemote_pageview_id,
                beamArticleSessionReferer,
                beamArticleSessionUrl,
                beamArticleSessionCanonicalUrl,
                beamArticleSessionBeamId,
                beamArticleSessionRemote_address,
                beamArticleSessionSubscriber,
                beamArticleSessionSubscriptionIds
        );
        this.system = BeamSystem.create(currentTime);
    }

    private void saveToRealmToSync(Realm realm) {
        // Serializes the whole object, so user must be set before this runs; setMainData or
        // setDataForListing always does that. The millisecond timestamp, pageview id and action
        // are passed alongside the JSON.
        BeamSync.createSyncObject(realm, new Gson().toJson(BeamPageviewJson.this), new Date().getTime(), this.user.remp_pageview_id, this.action);
    }

    public static class BeamSystem {
        public String property_token;
        public String time;

        public static BeamSystem create(Date date) {
            BeamSystem beamSystem = new BeamSystem();
            beamSystem.property_token = "YOUR_BEAM_PROPERTY_TOKEN";

            // Formats the date in GMT and appends a literal Z, giving the form
            // yyyy-MM-ddTHH:mm:ss.SSSZ, for example a time part of 12:05:03.042Z. A new formatter
            // is made on each call.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", DateUtils.getLocale());
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            String dateString = simpleDateFormat.format(date);
            beamSystem.time = dateString+"Z";

            return beamSystem;
        }
    }

    public static class BeamArticle {
        String id;
        String author_id;
        String category;
        List<String> tags;
        boolean locked;

        public static BeamArticle create(Post post) {
            BeamArticle article = new BeamArticle();
            article.id = post.getId();
            // author_id takes the name of the first author in the list, not an id; it stays null
            // when the post has no authors.
            if (!post.getAllAuthors().isEmpty()) {
                article.author_id = post.getAllAuthors().get(0).getName();
            }
            if (post.getCategory() != null) {
                article.category = post.getCategory().getSlug();
            }
            article.tags = new ArrayList<>();
            // Tags whose slug is null or empty are skipped, so a post with no usable tags sends an
            // empty array.
            for (AuthorTagCategory tag : post.getTags()) {
                if (!TextUtils.isEmpty(tag.getSlug()))
                    article.tags.add(tag.getSlug());
            }
            article.locked = post.isLocked();
            return article;
        }
    }

    public static class BeamUser {
        String id;
        Boolean subscriber;
        List<String> subscription_ids;
        String remp_pageview_id;
        String remp_session_id;
        String url;
        String canonical_url;

        String browser_id;
        String explicit_referer_medium;
        String referer;
        String user_agent;
        String ip_address;

        /**
         * The device id is always taken from the application, whichever of the other values are
         * supplied.
         */
        public static BeamUser createFull(
                boolean openedFromNotification,
                String remp_session_id,
                String remp_pageview_id,
                String referer,
                String url,
                String canonical_url,
                String id,
                String ip_address,
                boolean subscriber,
                List<String> subscription_ids
        ) {
            BeamUser user = new BeamUser();
            user.browser_id = BaseApplication.getInstance().getPhoneDeviceId();
            // explicit_referer_medium is set only for sessions opened from a notification;
            // otherwise it stays null and is left out of the JSON.
            if(openedFromNotification) {
                user.explicit_referer_medium = "not";
            }
            user.id = id;
            user.subscriber = subscriber;
            user.subscription_ids = subscription_ids;
            user.user_agent = "zenririx_app_android_3.2.0";
            user.ip_address = ip_address;
            user.remp_pageview_id = remp_pageview_id;
            user.remp_session_id = remp_session_id;
            user.referer = referer;
            user.url = url;
            user.canonical_url = canonical_url;
            return user;
        }

        /**
         * Builds a minimal user holding only the logged-in id, if any, the device id and the
         * pageview id. All other fields stay null.
         */
        public static BeamUser createForAudioEvent(String remp_pageview_id) {
            BeamUser user = new BeamUser();
            if (BaseApplication.getInstance().isUserLoggedIn()) {
                user.id = "" + BaseApplication.getInstance().getLoggedUser().id;
            }
            user.browser_id = BaseApplication.getInstance().getPhoneDeviceId();
            user.remp_pageview_id = remp_pageview_id;
            return user;
        }
    }

    public static class BeamTimespent {
        public int seconds;
        public Boolean unload;

        /**
         * unload is a Boolean so that false can be sent as null and disappear from the JSON,
         * instead of being written as false.
         */
        public static BeamTimespent create(int seconds, boolean includeUnload) {
            BeamTimespent object = new BeamTimespent();
            object.seconds = seconds;
            if(includeUnload) {
                object.unload = true;
            } else {
                object.unload = null;
            }

            return object;
        }
    }

    public static class BeamProgress {
        public float article_ratio;
        public float page_ratio;
        /**
         * Unlike BeamTimespent, progress always reports unload as true, matching its use only when
         * a session finishes.
         */
        public boolean unload = true;

        public static BeamProgress create(float articleRatio, float pageRatio) {
            BeamProgress object = new BeamProgress();
            object.article_ratio = articleRatio;
            object.page_ratio = pageRatio;

            return object;
        }
    }
}
