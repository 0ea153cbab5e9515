/*
 * Stand-in for the Rover Campaigns SDK's notification store (not served by the registry): the
 * notifications the Rover service delivered to the device, which a run or a test hands to
 * deliver(). Subscribers get the whole list at once and after every change.
 */
package io.rover.campaigns.notifications.domain;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotificationStore {

    public interface Subscriber {
        void onNotifications(List<Notification> notifications);
    }

    private static final NotificationStore shared = new NotificationStore();

    private final List<Notification> notifications = new ArrayList<Notification>();
    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<Subscriber>();

    public static NotificationStore shared() {
        return shared;
    }

    public void deliver(Notification notification) {
        synchronized (notifications) {
            notifications.add(notification);
        }
        publish();
    }

    public void subscribe(Subscriber subscriber) {
        subscribers.add(subscriber);
        subscriber.onNotifications(snapshot());
    }

    public void unsubscribe(Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    public void markRead(Notification notification) {
        notification.read = true;
        publish();
    }

    public void delete(Notification notification) {
        notification.deleted = true;
        publish();
    }

    /** What opening the notification shows: its link in the app or browser, or null when it has none. */
    public Intent intentForOpening(Notification notification) {
        return notification.getTapUrl() == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(notification.getTapUrl()));
    }

    private List<Notification> snapshot() {
        synchronized (notifications) {
            return new ArrayList<Notification>(notifications);
        }
    }

    private void publish() {
        List<Notification> all = snapshot();
        for (Subscriber subscriber : subscribers) subscriber.onNotifications(all);
    }
}
