/*
 * Holds Beam tracking settings, where an unset Boolean flag reads as false, so a missing field
 * turns that kind of tracking off. shouldSendBeamEvents depends only on a non-empty url.
 * shouldTrackBeamEvents combines the three article flags and leaves audio out, so audio tracking
 * must be checked separately.
 */
package com.zenririx.android.zenririx.data;

import android.text.TextUtils;

public class BeamTracker {
    //article
    private String url;
    private String read_later_url;

    private Boolean timespent;
    private Boolean progress;
    private Boolean pageviews;

    //audio
    private Boolean audio;



    public boolean shouldSendBeamEvents() {
        return !TextUtils.isEmpty(getUrl());
    }

    public boolean shouldTrackBeamEvents() {
        return shouldTrackTimeSpent() || shouldTrackProgress() || shouldTrackPageViews();
    }

    public boolean shouldTrackTimeSpent() {
        if (timespent == null) return false;
        return timespent;
    }

    public boolean shouldTrackProgress() {
        if (progress == null) return false;
        return progress;
    }

    public boolean shouldTrackPageViews() {
        if (pageviews == null) return false;
        return pageviews;
    }

    public boolean shouldTrackAudio() {
        if (audio == null) return false;
        return audio;
    }

    public String getUrl() {
        return url;
    }

    public String getBookmarkBeamUrl() {
        return read_later_url;
    }
}
