/*
 * Holds the user's subscription list behind one shared static lock and answers entitlement,
 * display and logging questions from it. setSubscriptions replaces the list, triggers saving
 * through the application's shared-prefs object and stamps the sync time. Each of the three list
 * readers sorts the stored list in place under the lock, by access priority and then end date, and
 * returns a new list. So the first element of any result is the highest-priority, latest-ending
 * entry. Most queries either take that first valid entry or scan all valid entries for a
 * capability.
 */
package com.zenririx.android.zenririx.data;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SubscriptionsData {
    /**
     * Public and static, so every instance and any outside caller that takes it share the same
     * monitor; each read or write of the list below happens inside it.
     */
    public static final Object mSubscriptionsLock = new Object();

    /**
     * Stays null until set; each reader replaces null with an empty list. The readers also reorder
     * this list in place, so its stored order changes as a side effect of reading.
     */
    private List<Subscription> subscriptions;

    public void setSubscriptions(List<Subscription> subscriptions) {
        synchronized (mSubscriptionsLock) {
            this.subscriptions = subscriptions;
            // Saving runs after the new list is assigned and before the lock is released.
            BaseApplication.getInstance().getSharedPrefsData().saveSubscriptionsData(); // persistence
            // The sync time is stamped on every call, including calls that pass null or an
            // unchanged list.
            BaseApplication.getInstance().mLastSubscriptionSync = new Date();
        }
    }

    /**
     * Returns the top-ranked valid entry, or null when there is none. The list from
     * getValidSubscriptions is already sorted, so sorting it again keeps the same order.
     */
    private Subscription getValidSubscription() {
        List<Subscription> validSubscriptions = getValidSubscriptions();

        sortSubscriptions(validSubscriptions);

        if (validSubscriptions.isEmpty()) {
            return null;
        }

        Subscription subscription = validSubscriptions.get(0);
        return subscription;
    }

    /**
     * Filters on endsInFuture and an exact priority match rather than isValid. Because all kept
     * entries share one priority, sorting orders them by end date alone, latest first, with
     * entries lacking an end date last. Returns null when nothing matches.
     */
    private Subscription getLatestSubscription(int priority) {
        List<Subscription> subscriptions = getAllSubscriptions();

        List<Subscription> subscriptionsList = new ArrayList<>();
        for (Subscription subscription : subscriptions) {
            if (subscription.endsInFuture() && subscription.getSubAccess().getPriority() == priority) {
                subscriptionsList.add(subscription);
            }
        }
        sortSubscriptions(subscriptionsList);
        if (subscriptionsList.isEmpty()) {
            return null;
        }

        Subscription subscription = subscriptionsList.get(0);
        return subscription;
    }

    /**
     * The result is a fresh list, so callers can iterate it without holding the lock. It is empty
     * when no entry is valid.
     */
    public List<Subscription> getValidSubscriptions() {
        synchronized (mSubscriptionsLock) {
            if (subscriptions == null) {
                subscriptions = new ArrayList<>();
            }

            sortSubscriptions(subscriptions);

            List<Subscription> result = new ArrayList<>();
            for (Subscription sub : subscriptions) {
                if (sub.isValid()) {
                    result.add(sub);
                }
            }
            return result;
        }
    }

    /**
     * Used by getSubscriptionDurationLabel to tell "never subscribed" apart from "expired" when
     * there is no valid entry.
     */
    public List<Subscription> getHistoricalSubscriptions() {
        synchronized (mSubscriptionsLock) {
            if (subscriptions == null) {
                subscriptions = new ArrayList<>();
            }

            sortSubscriptions(subscriptions);

            List<Subscription> result = new ArrayList<>();
            for (Subscription sub : subscriptions) {
                if (sub.endsInHistory()) {
                    result.add(sub);
                }
            }
            return result;
        }
    }

    /**
     * The copy is shallow: the list is new but the Subscription objects are the stored ones.
     */
    public List<Subscription> getAllSubscriptions() {
        synchronized (mSubscriptionsLock) {
            if (subscriptions == null) {
                subscriptions = new ArrayList<>();
            }

            sortSubscriptions(subscriptions);

            return new ArrayList<>(subscriptions);
        }
    }

    /**
     * True as soon as any valid entry grants the capability, and false for an empty list. The two
     * methods below follow the same pattern.
     */
    public boolean canUnlockArticles() {
        List<Subscription> subscriptions = getValidSubscriptions();
        for (Subscription subscription : subscriptions) {
            if (subscription.canUnlockArticles()) {
                return true;
            }
        }
        return false;
    }

    public boolean canReadFullArticles() {
        List<Subscription> subs = getValidSubscriptions();
        for (Subscription subscription : subs) {
            if (subscription.canReadFullArticles()) {
                return true;
            }
        }
        return false;
    }

    public boolean canDownloadAudio() {
        List<Subscription> subs = getValidSubscriptions();
        for (Subscription subscription : subs) {
            if (subscription.canDownloadAudio()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when at least one valid entry is standard-active and none is club-active. For
     * example, standard plus mini gives true, and standard plus club gives false.
     */
    public boolean hasOnlyStandardNotClub() {
        boolean standard = false;
        boolean club = false;

        List<Subscription> subscriptions = getValidSubscriptions();
        if (subscriptions.isEmpty()) {
            return false;
        }

        for (Subscription sub : subscriptions) {
            if (sub.isStandardActive()) {
                standard = true;
            }

            if (sub.isClubActive()) {
                club = true;
            }
        }

        return standard && !club;

    }

    /**
     * Only the top-ranked valid entry is checked, not every valid one.
     */
    public boolean hasAppSubscription() {
        Subscription subscription = getValidSubscription();
        if (subscription == null) {
            return false;
        }
        return subscription.isAppSub();
    }

    public boolean hasSomeActiveSubscription() {
        Subscription subscription = getValidSubscription();
        return subscription != null;
    }

    /**
     * Falls back to the "none" string when no valid entry exists.
     */
    public String getSubscriptionName(Context context) {
        Subscription subscription = getValidSubscription();
        if (subscription == null) {
            return context.getString(R.string.settings_sub_none);
        }
        return subscription.getName(context);
    }

    /**
     * With no valid entry, an empty history yields "none" and a non-empty history yields
     * "expired". Otherwise the end date is taken from the latest future-ending subscription of the
     * same priority as the top entry.
     */
    public String getSubscriptionDurationLabel(Context context) {
        Subscription subscription = getValidSubscription();
        if (subscription == null) {
            if (getHistoricalSubscriptions().isEmpty()) {
                return context.getString(R.string.settings_sub_none);
            } else {
                return context.getString(R.string.settings_sub_expired);
            }
        }
        String endFormatted = getLatestSubscription(subscription.getSubAccess().getPriority()).getEndFormatted();
        return context.getString(R.string.settings_sub_name, subscription.getName(context), endFormatted);
    }

    /**
     * Keeps the first occurrence of each id in sorted order, so ids a, b, a become "a,b"; no valid
     * entries gives "".
     */
    public String getCommaSeparatedListOfIds() {
        List<String> ids = new ArrayList<>();

        for (Subscription sub : getValidSubscriptions()) {
            if (!ids.contains(sub.id)) {
                ids.add(sub.id);
            }
        }

        if (ids.isEmpty()) {
            return "";
        }
        return TextUtils.join(",", ids);
    }

    /**
     * Based on the user's highest valid subscription,
     * sets the text and visibility of the given label
     * @param paidMiniLabel label to update
     */
    public void showSubscriptionButtonLabel(TextView paidMiniLabel) {
        Subscription sub = getValidSubscription();
        if (sub == null) {
            paidMiniLabel.setText(R.string.settings_sub_button_no_sub);
            paidMiniLabel.setVisibility(View.VISIBLE);
        } else {
            // Only the top entry decides. Club hides the label, standard shows the standard-only
            // text, and anything else shows the mini-only text.
            if (sub.isClubActive()) {
                paidMiniLabel.setVisibility(View.GONE);
            } else if (sub.isStandardActive()) {
                paidMiniLabel.setText(R.string.settings_sub_button_standard_only);
                paidMiniLabel.setVisibility(View.VISIBLE);
            } else {
                paidMiniLabel.setText(R.string.settings_sub_button_mini_only);
                paidMiniLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Appends one braces-wrapped record per entry with no separator between records. A missing
     * access CSV or code prints as N/A, and an empty list yields just "N/A".
     */
    public String getSubscriptionsLog(boolean validsonly) {
        List<Subscription> subscriptions = validsonly ? getValidSubscriptions() : getAllSubscriptions();
        String log = "";
        for (Subscription subscription : subscriptions) {
            String id = subscription.id;
            // Formats the end date as day/month/year with a 24-hour time.
            String end = DateFormat.format("dd/MM/yyyy, HH:mm:ss", subscription.getEnd()).toString();
            String csv = subscription.getAccessCSV();
            if (TextUtils.isEmpty(csv)) {
                csv = "N/A";
            }
            String code = subscription.getCode();
            if (TextUtils.isEmpty(code)) {
                code = "N/A";
            }
            log += "{id-"+id+"; a-"+csv+"; c-"+code+"; e-"+end+";}";
        }
        if (TextUtils.isEmpty(log)) {
            log = "N/A";
        }
        return log;
    }

    /**
     * Returns true if ads should be shown to the user.
     */
    public boolean adsEnabled() {
        // Ads stay on when there is no valid entry or when the top entry is not club-active.
        Subscription validSubscription = getValidSubscription();
        return validSubscription == null || !validSubscription.isClubActive();
    }

    private void sortSubscriptions(List<Subscription> subscriptions) {
        // highest access priority first; within the same priority, the latest end date first
        Collections.sort(subscriptions, new Comparator<Subscription>() {
            @Override
            public int compare(Subscription sub1, Subscription sub2) {
                // Subtracting in reverse order sorts by priority descending. For priorities 1 and
                // 3, 3 - 1 = 2 is positive, so the priority-3 entry comes first.
                int priority = sub2.getSubAccess().getPriority() - sub1.getSubAccess().getPriority();
                if (priority != 0) {
                    return priority;
                }
                Date end1 = sub1.getEnd();
                Date end2 = sub2.getEnd();
                if (end1 == null || end2 == null) {
                    // entries without an end date go after those with one
                    return end1 == end2 ? 0 : (end1 == null ? 1 : -1);
                }
                // Reversing the compareTo puts the later end date first, so an entry ending in
                // June sorts before one ending in March.
                return end2.compareTo(end1);
            }
        });
    }

}
