package com.belravel.android.integrations.rover

import android.content.Intent
import android.os.Handler
import android.os.Looper
import io.rover.campaigns.notifications.domain.Notification
import io.rover.campaigns.notifications.domain.NotificationStore

/**
 * The app's side of the Rover notification SDK: screens subscribe to the notifications Rover
 * delivered (they get them on the main thread), and mark read, delete or open one.
 */
object RoverIntegration {

    interface NotificationListener {
        fun onNewNotificationsReceived(notifications: List<@JvmSuppressWildcards Notification>)
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val subscriptions = HashMap<NotificationListener, NotificationStore.Subscriber>()

    fun subscribeForNotifications(listener: NotificationListener) {
        val subscriber = NotificationStore.Subscriber { notifications ->
            mainHandler.post { listener.onNewNotificationsReceived(notifications) }
        }
        subscriptions[listener] = subscriber
        NotificationStore.shared().subscribe(subscriber)
    }

    fun unsubscribeFromRoverNotifications(listener: NotificationListener) {
        subscriptions.remove(listener)?.let { NotificationStore.shared().unsubscribe(it) }
    }

    fun deleteRoverMessage(notification: Notification) {
        NotificationStore.shared().delete(notification)
    }

    fun markReadRoverMessage(notification: Notification) {
        NotificationStore.shared().markRead(notification)
    }

    /** The Intent that opens the notification, or null when it opens nothing. */
    fun resolveNotification(notification: Notification): Intent? =
        NotificationStore.shared().intentForOpening(notification)
}
