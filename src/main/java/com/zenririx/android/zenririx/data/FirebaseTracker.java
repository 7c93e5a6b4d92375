/*
 * Sends analytics events through FirebaseAnalytics; each method fills a fresh Bundle and logs it
 * through the instance for the stored context. Screen views use the standard SCREEN_VIEW event.
 * Unlock, save, search-open, deeplink and app-opened events use the custom names defined here, and
 * callers pass the audio constants as event names. sharePostItemId is state that callers set
 * before calling the one-argument share method, which reads it.
 */
package com.zenririx.android.zenririx.data;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenririx.android.zenririx.MainActivity;
import com.zenririx.android.zenririx.ui.articles.ArticleDetailActivity;
import com.zenririx.android.zenririx.ui.audio.ui.AudioPlayerActivity;
import com.zenririx.android.zenririx.ui.audio.ui.AudioPlaylistActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseTracker {

    private static final String EVENT_UNLOCK = "odomknúť";
    private static final String EVENT_SEARCH = "vyhľadávanie";
    private static final String EVENT_SAVE = "uložiť";

    public static final String AUDIO_AUDIO_FIRST_PLAY = "spustenie_prehrávania";
    public static final String AUDIO_AUDIO_FIRST_PLAY_CAR_PLAY = "spustenie_prehrávania_auto";
    public static final String AUDIO_AUDIO_APP_OPENED = "otvorenie_automobil";
    public static final String AUDIO_DOWNLOAD = "stiahnutie_offline";
    public static final String AUDIO_PAUSE = "pauza_prehrávania";
    public static final String AUDIO_NEXT_TRACK = "nasledujúci_track";
    public static final String AUDIO_PREVIOUS_TRACK = "predchádzajúci_track";

    public static final String AUDIO_ACTIONS_PLAY = "audio_prehraj";
    public static final String AUDIO_ACTIONS_OPEN_PLAYLIST = "audio_otvor_poradie";
    public static final String AUDIO_ACTIONS_ADD_AS_FIRST = "audio_pridaj_prve";
    public static final String AUDIO_ACTIONS_ADD_AS_LAST = "audio_pridaj_posledne";
    public static final String AUDIO_ACTIONS_DELETE = "audio_odstran_z_poradia";
    public static final String AUDIO_ACTIONS_DOWNLOAD_REMOVE = "audio_odstran_offline";
    public static final String AUDIO_ACTIONS_DOWNLOAD = "audio_stiahni_offline";

    // need to load item_id to logShareEvent to use context menu to share
    public String sharePostItemId;
    private static final String EVENT_DEEPLINK = "deeplink";

    /**
     * Supplies the analytics instance for every event except logAudioActionsEvents, which uses the
     * context passed to it.
     */
    private Context context;

    public FirebaseTracker(Context context) {
        this.context = context;
    }

    /**
     * Maps a pager position to a screen name. A position not listed here leaves the name empty,
     * but the event is still logged.
     */
    public void logMainActivityScreenName(int fragmentPosition) {
        String name = "";
        switch (fragmentPosition) {
            case MainActivity.PagerAdapter.POSITION_HOME: {
                name = "titulka";
                break;
            }
            case MainActivity.PagerAdapter.POSITION_RECOMMENDED: {
                name = "odoberane";
                break;
            }
            case MainActivity.PagerAdapter.POSITION_AUDIO: {
                name = "audio";
                break;
            }
            case MainActivity.PagerAdapter.POSITION_BOOKMARKS: {
                name = "citat_neskor";
                break;
            }
            case MainActivity.PagerAdapter.POSITION_SETTINGS: {
                name = "nastavenia";
                break;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, name);
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MainActivity");

        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    /**
     * Logs a screen view with neither a screen name nor a screen class set.
     */
    public void logRegularScreenView() {
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    public void logAudioActionsScreenView() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "audio_moznosti");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "AudioActionsDialog");
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    /**
     * Sends sharePostItemId as the item id and the argument as the share method. If the field has
     * not been set, the item id is sent as "N/A".
     */
    public void logShareEvent(String id) {
        logShareEvent(sharePostItemId, id);
    }

    public void logShareEvent(String id, String typeOfShare) {
        Bundle bundle = new Bundle();
        // Null or empty ids are sent as "N/A", so the item id parameter is always present.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, TextUtils.isEmpty(id) ? "N/A" : id);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "www");
        bundle.putString(FirebaseAnalytics.Param.METHOD, typeOfShare);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SHARE, bundle);
    }

    public void logPostUnlockEvent(String id) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        FirebaseAnalytics.getInstance(context).logEvent(EVENT_UNLOCK, bundle);
    }

    public void logPostBookmark(String id) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        FirebaseAnalytics.getInstance(context).logEvent(EVENT_SAVE, bundle);
    }

    /**
     * The event name is the given type, normally one of the AUDIO_ constants above.
     */
    public void logAudioEvents(String type, String id) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        FirebaseAnalytics.getInstance(context).logEvent(type, bundle);
    }

    public void logAppOpenedOnAndroidAuto() {
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(context).logEvent(AUDIO_AUDIO_APP_OPENED, bundle);
    }

    /**
     * An empty or null medium is logged as "none".
     */
    public void logDeeplink(String medium) {
        if (TextUtils.isEmpty(medium)) {
            medium = "none";
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.MEDIUM, medium);
        FirebaseAnalytics.getInstance(context).logEvent(EVENT_DEEPLINK, bundle);
    }

    public void logSearchOpen() {
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(context).logEvent(EVENT_SEARCH, bundle);
    }

    /**
     * query must be non-null, because it is lower-cased directly, using the default locale.
     */
    public void logSearch(String query) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, query.toLowerCase());
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
    }

    /**
     * Picks the origin from the caller's activity class, checked in this order. MainActivity
     * reports audio only while its audio tab is open, and any other context falls back to feed.
     * The passed context, not the field, also supplies the analytics instance.
     */
    public void logAudioActionsEvents(Context context, String type, String id) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);

        String originScreen = "feed";
        if (context instanceof AudioPlayerActivity) {
            originScreen = "prehrávač";
        } else if (context instanceof AudioPlaylistActivity) {
            originScreen = "playlist";
        } else if (context instanceof ArticleDetailActivity) {
            originScreen = "clanok";
        } else if (context instanceof MainActivity) {
            if (((MainActivity) context).isAudioTabOpened()) {
                originScreen = "audio";
            } else {
                originScreen = "feed";
            }
        }
        bundle.putString("origin_screen", originScreen);

        FirebaseAnalytics.getInstance(context).logEvent(type, bundle);
    }
}
