/*
 * Holds capping settings in which every field may be absent: a null Boolean reads as false and a
 * null Integer reads as 0. canBeUsed requires a non-empty base URL and a non-empty API key.
 * hasSameConfiguration compares these normalized values, so a null tolerance equals a tolerance of
 * 0 and a null enabled equals false. The API key is not part of that comparison.
 */
package com.zenririx.android.zenririx.data;

import android.text.TextUtils;

public class Capping {
    private Boolean enabled;
    private String base_url;
    private String mode;
    private Integer tolerance;
    private Integer blocking_min_delay;
    private Boolean auto_unblock;

    public boolean isEnabled() {
        return enabled != null && enabled;
    }

    public String getBaseUrl() {
        return base_url;
    }

    public String getMode() {
        return mode;
    }

    public int getTolerance() {
        if (tolerance != null) {
            return tolerance;
        } else {
            return 0;
        }
    }

    public int getBlockingMinDelay() {
        if (blocking_min_delay != null) {
            return blocking_min_delay;
        } else {
            return 0;
        }
    }

    public boolean isAutoUnblock() {
        return auto_unblock != null && auto_unblock;
    }

    public boolean hasBaseUrl() {
        return !TextUtils.isEmpty(getBaseUrl());
    }

    public String getApiKey() {
        return "YOUR_CAPPING_API_KEY";
    }

    public boolean canBeUsed() {
        return hasBaseUrl() && !TextUtils.isEmpty(getApiKey());
    }

    /**
     * A null argument never matches, so comparing against no previous configuration always reports
     * a difference.
     */
    public boolean hasSameConfiguration(Capping other) {
        if (other == null) {
            return false;
        }

        return this.isEnabled() == other.isEnabled()
                && TextUtils.equals(this.getBaseUrl(), other.getBaseUrl())
                && TextUtils.equals(this.getMode(), other.getMode())
                && this.getTolerance() == other.getTolerance()
                && this.getBlockingMinDelay() == other.getBlockingMinDelay()
                && this.isAutoUnblock() == other.isAutoUnblock();
    }
}
