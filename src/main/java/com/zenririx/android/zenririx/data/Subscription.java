/*
 * Holds a user's subscription as deserialized fields and derives from them its validity window,
 * its tier and which features it grants. Dates come from string timestamps and are parsed again on
 * every call. The tier comes from the access list by a fixed order, and the feature checks read
 * the same list directly. The SubType enum ranks the tiers by priority.
 */
package com.zenririx.android.zenririx.data;

import android.content.Context;
import android.text.TextUtils;

import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.utils.DateUtils;
import com.zenririx.android.zenririx.utils.StringUtils;

import java.util.Date;
import java.util.List;

public class Subscription {

    private static final String MOBILE = "mobile";
    private static final String WEB = "web";

    private static final String ACCESS_CLUB = "club";
    private static final String ACCESS_STANDARD = "standard";

    /**
     * Fields are filled by the JSON deserializer; the access list is read without a null check, so
     * it must be present.
     */
    public String id;
    public String code;
    public List<String> access;
    public String start_at;
    public String end_at;

    /**
     * Valid only strictly between start and end. At exactly the start or end instant, or when
     * either date is missing or fails to parse, this returns false.
     */
    public boolean isValid() {
        if (getStart() == null || getEnd() == null)
            return false;

        Date now = new Date();
        return now.after(getStart()) && now.before(getEnd());
    }

    /**
     * Both dates must parse, although only the end is compared. At exactly the end instant, both
     * endsInFuture and endsInHistory return false.
     */
    public boolean endsInFuture() {
        if (getStart() == null || getEnd() == null)
            return false;

        Date now = new Date();
        return now.before(getEnd());
    }

    public boolean endsInHistory() {
        if (getStart() == null || getEnd() == null)
            return false;

        Date now = new Date();
        return now.after(getEnd());
    }

    public String getName(Context context) {
        SubType subType = getSubAccess();

        if (subType == SubType.CLUB) {
            return context.getString(R.string.subscription_type_club);
        } else if (subType == Subscription.SubType.STANDARD) {
            return context.getString(R.string.subscription_type_standard);
        } else if (subType == Subscription.SubType.MINI) {
            return context.getString(R.string.subscription_type_mini);
        } else {
            // SubType.OTHER has no display name, so an empty string is returned.
            return "";
        }
    }

    public String getAccessCSV() {
        // Joins the access entries, e.g. ["web", "mobile"] gives "web, mobile".
        return TextUtils.join(", ", access);
    }

    public Date getStart() {
        if (TextUtils.isEmpty(start_at))
            return null;

        // Returns null when the timestamp string does not parse, which makes the date checks above
        // return false.
        Long startSeconds = StringUtils.parseStringTimestampToDate(start_at);
        return startSeconds != null ? new Date(startSeconds) : null;
    }

    public Date getEnd() {
        if (TextUtils.isEmpty(end_at))
            return null;

        Long endSeconds = StringUtils.parseStringTimestampToDate(end_at);
        return endSeconds != null ? new Date(endSeconds) : null;
    }

    public String getEndFormatted() {
        return DateUtils.getFormattedFullDate(getEnd(), false);
    }

    public String getCode() {
        return code;
    }

    public SubType getSubAccess() {
        // Checks are ordered: club wins over standard, and standard over mini. Mini means web
        // access without mobile. For example ["web"] gives MINI, ["web", "mobile"] gives OTHER,
        // and ["mobile", "club"] gives CLUB.
        if (access.contains(ACCESS_CLUB)) {
            return SubType.CLUB;

        } else if (access.contains(ACCESS_STANDARD)) {
            return SubType.STANDARD;

        } else if (!access.contains(MOBILE) && access.contains(WEB)) {
            return SubType.MINI;

        } else {
            return SubType.OTHER;
        }
    }

    public boolean isClubActive() {
        return getSubAccess() == SubType.CLUB;
    }

    public boolean isStandardActive() {
        return getSubAccess() == SubType.STANDARD;
    }

    public boolean canUnlockArticles() {
        // Needs both mobile and club; club access alone does not unlock articles.
        return access.contains(MOBILE) && access.contains(ACCESS_CLUB);
    }

    public boolean canReadFullArticles() {
        return access.contains(MOBILE);
    }

    public boolean canDownloadAudio() {
        return access.contains(MOBILE);
    }

    public boolean isAppSub() {
        // True only for the standard and club tiers; mini and other are not counted.
        return isStandardActive() || isClubActive();
    }


    public enum SubType {
        /**
         * Priority rises with access: CLUB 3, STANDARD 2, MINI 1, OTHER 0.
         */
        CLUB(3), STANDARD(2), MINI(1), OTHER(0);

        SubType(int priority) {
            this.priority = priority;
        }

        private final int priority;

        public int getPriority() {
            return priority;
        }
    }
}
