/*
 * Stand-in for the Rover Campaigns SDK's notification (not served by the registry): a notification
 * the SDK delivered, with the members the app's message centre calls.
 */
package io.rover.campaigns.notifications.domain;

import java.util.Date;

public class Notification {

    private final Date deliveredAt;

    public Notification(Date deliveredAt) {
        this.deliveredAt = deliveredAt;
    }

    public Date getDeliveredAt() {
        return deliveredAt;
    }
}
