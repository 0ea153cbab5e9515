/*
 * Turns each event-ticket response from the API stream into a group of local notifications. Every
 * response becomes one NotificationGroup keyed by its event. Each ticket notification in it
 * becomes a LocalNotification that carries the injected icon, channel group and source identifier,
 * plus a condition from the mapper. Notifications whose conditions the mapper rejects are left out
 * of the group, and the stream keeps going.
 */
package com.galrotro.android.dayofevent.notifications.logic

import com.galrotro.android.contract.CrashReporter
import com.galrotro.android.dayofevent.eventtickets.api.EventTicketsApi
import com.galrotro.android.dayofevent.notifications.mapper.DayOfEventConditionMapper
import com.galrotro.android.dayofevent.notifications.mapper.DayOfEventConditionMapper.UnmappableConditionException
import com.galrotro.android.localnotifications.core.logic.NotificationSource
import com.galrotro.android.localnotifications.core.model.LocalNotification
import com.galrotro.android.localnotifications.core.model.NotificationGroup
import com.galrotro.android.rx.scheduler.RxSchedulerFactory2

import io.reactivex.Observable

import javax.inject.Inject
import javax.inject.Named

class EventTicketNotificationSource @Inject constructor(
  private val eventTicketsApi: EventTicketsApi,
  private val rxSchedulerFactory: RxSchedulerFactory2,
  private val conditionMapper: DayOfEventConditionMapper,
  private val crashReporter: CrashReporter,
  @Named(EVENT_TICKET_NOTIFICATION_ICON_KEY)
  private val icon: Int,
  @Named(EVENT_TICKET_NOTIFICATION_CHANNEL_GROUP_ID_KEY)
  private val groupId: String,
  @Named(EVENT_TICKET_NOTIFICATION_SOURCE_UNIQUE_IDENTIFIER_KEY)
  private val uniqueSourceIdentifier: String,
) : NotificationSource {
  /**
   * Subscription and mapping both run on the api scheduler. An exception other than
   * UnmappableConditionException thrown inside map ends the stream with an error.
   */
  override fun getNotificationsObservable(): Observable<NotificationGroup> {
    return eventTicketsApi.onNextResponse()
      .subscribeOn(rxSchedulerFactory.api())
      .observeOn(rxSchedulerFactory.api())
      .map { eventTickets ->
        val id = "event_ticket_${eventTickets.eventId}"
        // The group id is also each notification's notificationGroupId, so eventId 42 gives
        // event_ticket_42 for both. mapNotNull keeps the order and drops the nulls from the catch,
        // so a response whose conditions all fail still yields a group with an empty list.
        val localNotifications = eventTickets.notifications.mapNotNull { eventTicketNotification ->
          @Suppress("USELESS_CAST")
          try {
            // The casts widen the value to a nullable type that matches the null returned by the
            // catch, which is why the cast warning is suppressed.
            LocalNotification(
              id = eventTicketNotification.id,
              uniqueSource = uniqueSourceIdentifier,
              channelGroupId = groupId,
              channelId = eventTicketNotification.channel.id,
              channelName = eventTicketNotification.channel.name,
              channelDescription = eventTicketNotification.channel.description,
              notificationGroupId = id,
              importance = LocalNotification.Importance.High,
              content = eventTicketNotification.content.text,
              deepLink = eventTicketNotification.content.link,
              icon = icon,
              autoCancel = true,
              presentationStyle = LocalNotification.PresentationStyle.Standard(
                url = eventTicketNotification.content.thumbnail,
              ) as LocalNotification.PresentationStyle,
              condition = conditionMapper.mapToCondition(eventTicketNotification.conditions),
            ) as LocalNotification?
          } catch (e: DayOfEventConditionMapper.UnmappableConditionException) {
            // a notification whose conditions can't be mapped is dropped; unknown conditions are skipped silently
            when (e) {
              is UnmappableConditionException.IncompatibleConditionsException,
              is UnmappableConditionException.RepeatedConditionException,
              -> crashReporter.failsafe(e)
              is UnmappableConditionException.UnknownConditionException -> Unit
            }

            null
          }
        }

        return@map NotificationGroup(
          id = id,
          notifications = localNotifications,
        )
      }
  }

  companion object {
    const val EVENT_TICKET_NOTIFICATION_SOURCE_UNIQUE_IDENTIFIER_KEY = "event_ticket_notification_source_unique_identifier_key"

    const val EVENT_TICKET_NOTIFICATION_CHANNEL_GROUP_ID_KEY = "event_ticket_notification_channel_group_id"

    const val EVENT_TICKET_NOTIFICATION_ICON_KEY = "event_ticket_notification_source_icon"
  }
}
