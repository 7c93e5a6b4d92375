/*
 * Keeps the Beam tracking URL for each listing screen and saves the whole object to shared
 * preferences whenever one URL changes. Each setter compares values with Objects.equals, which
 * handles null on both sides. Setting the current value again, including null over null, causes no
 * write, while any real change saves all five URLs at once.
 */
package com.zenririx.android.zenririx.data;

import com.zenririx.android.zenririx.BaseApplication;

import java.util.Objects;

public class BeamTrackerListingUrls {
    private String bookmarkListingUrl;
    private String homeListingUrl;
    private String recommendedListingUrl;
    private String audioPodcastsListingUrl;
    private String audioPostsListingUrl;

    /**
     * Getters return the field as it is, so a listing URL that was never set reads as null.
     */
    public String getBookmarkListingUrl() {
        return bookmarkListingUrl;
    }

    public String getHomeListingUrl() {
        return homeListingUrl;
    }

    public String getRecommendedListingUrl() {
        return recommendedListingUrl;
    }

    public String getAudioPodcastsListingUrl() {
        return audioPodcastsListingUrl;
    }

    public String getAudioPostsListingUrl() {
        return audioPostsListingUrl;
    }

    /**
     * The field is assigned before saving because saveTrackerListingUrls receives this object and
     * must see the new value; reversing the order would store the old one.
     */
    public void setBookmarkListingUrl(String bookmarkListingUrl) {
        if (!Objects.equals(this.bookmarkListingUrl, bookmarkListingUrl)) {
            this.bookmarkListingUrl = bookmarkListingUrl;
            BaseApplication.getInstance().getSharedPrefsData().saveTrackerListingUrls(this);
        }
    }

    public void setHomeListingUrl(String homeListingUrl) {
        if (!Objects.equals(this.homeListingUrl, homeListingUrl)) {
            this.homeListingUrl = homeListingUrl;
            BaseApplication.getInstance().getSharedPrefsData().saveTrackerListingUrls(this);
        }
    }

    public void setRecommendedListingUrl(String recommendedListingUrl) {
        if (!Objects.equals(this.recommendedListingUrl, recommendedListingUrl)) {
            this.recommendedListingUrl = recommendedListingUrl;
            BaseApplication.getInstance().getSharedPrefsData().saveTrackerListingUrls(this);
        }
    }

    public void setAudioPodcastsListingUrl(String audioPodcastsListingUrl) {
        if (!Objects.equals(this.audioPodcastsListingUrl, audioPodcastsListingUrl)) {
            this.audioPodcastsListingUrl = audioPodcastsListingUrl;
            BaseApplication.getInstance().getSharedPrefsData().saveTrackerListingUrls(this);
        }
    }

    public void setAudioPostsListingUrl(String audioPostsListingUrl) {
        if (!Objects.equals(this.audioPostsListingUrl, audioPostsListingUrl)) {
            this.audioPostsListingUrl = audioPostsListingUrl;
            BaseApplication.getInstance().getSharedPrefsData().saveTrackerListingUrls(this);
        }
    }
}
