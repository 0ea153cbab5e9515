/*
 * Stand-in for the Rover Campaigns SDK's notification (not served by the registry): a notification
 * the SDK delivered, with the members the app's message centre calls. NotificationStore keeps them.
 */
package io.rover.campaigns.notifications.domain;

import java.util.Date;

public class Notification {

    private final String id;
    private final String title;
    private final String body;
    private final Date deliveredAt;
    /** What a tap opens (a web or app link), or null. */
    private final String tapUrl;
    boolean read;
    boolean deleted;

    public Notification(String id, String title, String body, Date deliveredAt, String tapUrl) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.deliveredAt = deliveredAt;
        this.tapUrl = tapUrl;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public Date getDeliveredAt() {
        return deliveredAt;
    }

    public String getTapUrl() {
        return tapUrl;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
