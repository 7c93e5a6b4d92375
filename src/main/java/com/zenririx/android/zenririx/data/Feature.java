/*
 * Decides whether a feature, made of a URL, a height and a list of setting tokens, may be shown on
 * the home screen or the article screen. The settings list mixes placement tokens, which
 * containsSetting checks, with audience tokens, which getUserMode turns into a UserMode. A feature
 * shows only when its placement matches, it has a URL and a positive height, and the current login
 * and subscription state fits the audience.
 */
package com.zenririx.android.zenririx.data;

import android.content.Context;
import android.text.TextUtils;

import com.zenririx.android.zenririx.BaseApplication;

import java.util.List;

public class Feature {

    public static String SHOW_TYPE_ARTICLES = "articles";
    public static String SHOW_TYPE_INDEX = "index";

    public String url;
    public Integer height;
    public List<String> settings;

    public String getUrl() {
        return url;
    }

    /**
     * A missing height counts as 0, and isEnabledForUser treats 0 as hidden.
     */
    public int getHeight() {
        if (height == null) return 0;
        else return height;
    }

    /**
     * Converts the height to pixels and truncates the result: a height of 33 at density 2.625
     * gives 86.625, which is returned as 86.
     */
    public int getHeightInDensity(Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (getHeight() * scale);
    }

    public boolean canShowOnHomeScreen() {
        return containsSetting(SHOW_TYPE_INDEX) && isEnabledForUser();
    }

    public boolean canShowOnDetailScreen() {
        return containsSetting(SHOW_TYPE_ARTICLES) && isEnabledForUser();
    }

    private boolean isEnabledForUser() {
        return !TextUtils.isEmpty(getUrl()) && getHeight() > 0 && canShowForUser();
    }

    private boolean containsSetting(String value) {
        return settings != null && !settings.isEmpty() && settings.contains(value);
    }

    /**
     * SUBSCRIBERS needs both a logged-in user and at least one active subscription.
     */
    private boolean canShowForUser() {
        switch (getUserMode()) {
            case EVERYBODY:
                return true;
            case ANONYMOUS:
                return !BaseApplication.getInstance().isUserLoggedIn();
            case LOGGED_IN:
                return BaseApplication.getInstance().isUserLoggedIn();
            case SUBSCRIBERS:
                return BaseApplication.getInstance().isUserLoggedIn() &&
                        BaseApplication.getInstance().getSubscriptionsData().hasSomeActiveSubscription();
        }
        return true;
    }

    /**
     * The first match wins, in this order, so settings holding both "logged_in" and "subscribers"
     * give LOGGED_IN. A list holding only placement tokens gives EVERYBODY.
     */
    private UserMode getUserMode() {
        if (this.settings == null || this.settings.isEmpty()) {
            return UserMode.EVERYBODY;
        } else if (this.settings.contains("anonymous")) {
            return UserMode.ANONYMOUS;
        } else if (this.settings.contains("logged_in")) {
            return UserMode.LOGGED_IN;
        } else if (this.settings.contains("subscribers")) {
            return UserMode.SUBSCRIBERS;
        } else {
            return UserMode.EVERYBODY;
        }
    }

    public enum UserMode {
        EVERYBODY,
        ANONYMOUS,
        LOGGED_IN,
        SUBSCRIBERS
    }
}
