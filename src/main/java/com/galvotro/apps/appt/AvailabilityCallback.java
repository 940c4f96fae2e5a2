/*
 * Receives the result of the availability request started by AppAvailabilityChecker. Through
 * saveSetting, with the keys "APP_AVAILABLITY_SALE" and "MARKET", it stores APP_AVAILABLE on
 * success, APP_NOT_AVAILABLE on a failure with a body, or CHECK_AGAIN on a failure without one.
 * Outcomes and store errors are reported as "MktAvail" tracker events.
 */
package com.galvotro.apps.appt;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

final class AvailabilityCallback extends com.b.a.a.ResponseHandler {

    private final Database               store;
    private final GoogleAnalyticsTracker tracker;
    private final String                 label;


    AvailabilityCallback(Database store, GoogleAnalyticsTracker tracker, String label) {
        this.store = store;
        this.tracker = tracker;
        this.label = label;
    }


    @Override
    public void onSuccess() {
        try {
            // A store failure here is reported as a tracker event with its message instead of
            // being thrown.
            this.store.saveSetting("APP_AVAILABLITY_SALE", "APP_AVAILABLE", "MARKET");

        }
        catch (Throwable e) {
            this.tracker.trackEvent("MktAvail", "ERRONSUCCESS:" + e.getMessage(), this.label, 0);

        }
    }


    @Override
    public void onFailure(String content) {
        try {
            // A failure with a non-empty body is recorded as not available, while a null or empty
            // body records CHECK_AGAIN. Example: null content logs "conent:null" and empty content
            // logs "conent:".
            if (content != null && !"".equals(content)) {
                this.store.saveSetting("APP_AVAILABLITY_SALE", "APP_NOT_AVAILABLE", "MARKET");
                this.tracker.trackEvent("MktAvail", "conent not null or empty", this.label, 0);
            }
            else {
                this.store.saveSetting("APP_AVAILABLITY_SALE", "CHECK_AGAIN", "MARKET");
                StringBuilder logBld = new StringBuilder();
                logBld.append("conent:");
                logBld.append(content);
                this.tracker.trackEvent("MktAvail", logBld.toString(), this.label, 0);
            }
        }
        catch (Throwable e) {
            StringBuilder logBld = new StringBuilder();
            logBld.append("ERRONFAIL:");
            logBld.append(e.getMessage());
            this.tracker.trackEvent("MktAvail", logBld.toString(), this.label, 0);

        }

    }

}
