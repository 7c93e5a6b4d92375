/*
 * Holds the subscription list read from a server reply, or wraps an exception through the base
 * class constructor.
 */
package com.zenririx.android.zenririx.services.auth;

import com.zenririx.android.zenririx.data.Subscription;
import com.zenririx.android.zenririx.services.BaseResponse;

import java.util.List;

/**
 * Model class to map subscriptions.
 */
public class SubscriptionsResponse extends BaseResponse {

    public List<Subscription> subscriptions;

    public SubscriptionsResponse(Exception e) {
        super(e);
    }

}
