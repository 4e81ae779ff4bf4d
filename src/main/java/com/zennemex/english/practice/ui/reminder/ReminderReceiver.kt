/*
 * Handles the scheduled reminder broadcast. It checks the action and whether reminders are
 * enabled, then does the rest on an IO coroutine. goAsync keeps the broadcast alive until the
 * finally block calls finish. If the user has practiced today, no notification is posted;
 * otherwise the receiver resolves the slot, picks a random message and posts a notification. Once
 * the application instance is found, every path asks the scheduler to book the same slot for the
 * next day. The companion method builds the channel, the tap intent and the notification.
 */
package com.zennemex.english.practice.ui.reminder

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.zennemex.english.practice.MainActivity
import com.zennemex.english.practice.OPIcApplication
import com.zennemex.english.practice.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The channel creation and the notification builder both use this ID, so the two must stay the
 * same.
 */
const val REMINDER_CHANNEL_ID: String = "opic_study_reminder"

class ReminderReceiver : BroadcastReceiver() {

  override fun onReceive(context: Context, intent: Intent) {
    if (intent.action != ACTION_SHOW_REMINDER) return
    if (!ReminderScheduler.isEnabled(context)) return

    // If the broadcast carries no slot extra, it is treated as the "evening" slot.
    val slotId = intent.getStringExtra(EXTRA_SLOT_ID) ?: "evening"
    // Without goAsync, the system could end the receiver before the coroutine finishes its
    // repository and scheduler calls.
    val pendingResult = goAsync()
    CoroutineScope(Dispatchers.IO).launch {
      try {
        // Không có application thì bỏ qua hoàn toàn
        val app = context.applicationContext as? OPIcApplication ?: return@launch
        // Đã luyện hôm nay thì bỏ qua, chỉ hẹn lại cho ngày mai
        val practicedToday = try {
          // If the repository throws, the code counts the day as not practiced, so a failure still
          // produces the reminder.
          app.repository.hasPracticedToday()
        } catch (e: Exception) {
          false
        }
        if (practicedToday) {
          ReminderScheduler.get(context).scheduleSlotNextDay(slotId)
          return@launch
        }

        // Lấy slot hiện tại (ưu tiên settings mới nhất)
        val scheduler = ReminderScheduler.get(context)
        val slots = scheduler.getActiveSlots()
        // Lookup order is the active slots, then the defaults, then the first active slot. For
        // example, "evening" missing from the active slots but present in the defaults uses the
        // default.
        val slot = slots.firstOrNull { it.id == slotId }
          ?: ReminderScheduler.DEFAULT_REMINDER_SLOTS.firstOrNull { it.id == slotId }
          ?: slots.firstOrNull()

        // When no slot is found or it has no messages, nothing is shown, but the slot is still
        // rescheduled below.
        if (slot != null && slot.messages.isNotEmpty()) {
          val randomMessage = scheduler.pickRandomMessage(slot)
          // Using the slot id's hash as the ID means a new reminder for a slot replaces that
          // slot's earlier notification.
          showReminderNotification(
            context = context,
            title = slot.title,
            body = randomMessage,
            notificationId = slot.id.hashCode(),
          )
        }
        // Hẹn lại slot này cho ngày mai
        ReminderScheduler.get(context).scheduleSlotNextDay(slotId)
      } finally {
        pendingResult.finish()
      }
    }
  }

  companion object {
    fun showReminderNotification(
      context: Context,
      title: String,
      body: String,
      notificationId: Int,
    ) {
      // Creating a channel that already exists does nothing beyond updating its name and
      // description, so calling this on every reminder is harmless.
      val channel = NotificationChannel(
        REMINDER_CHANNEL_ID,
        "Nhắc nhở học tập",
        NotificationManager.IMPORTANCE_HIGH,
      ).apply {
        description = "Lời nhắc học tập nhẹ nhàng hằng ngày"
        enableLights(true)
        enableVibration(true)
      }
      val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      nm.createNotificationChannel(channel)

      val launchIntent = Intent(context, MainActivity::class.java).apply {
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
      }
      // The request code is the notification ID, so each slot keeps a separate PendingIntent.
      val pendingIntent = PendingIntent.getActivity(
        context,
        notificationId,
        launchIntent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
      )

      val builder = NotificationCompat.Builder(context, REMINDER_CHANNEL_ID)
        .setSmallIcon(R.drawable.ic_launcher_foreground)
        .setContentTitle(title)
        .setContentText(body)
        .setStyle(NotificationCompat.BigTextStyle().bigText(body))
        .setAutoCancel(true)
        .setContentIntent(pendingIntent)
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setDefaults(NotificationCompat.DEFAULT_ALL)
        .setWhen(System.currentTimeMillis())

      // notify throws SecurityException when notification permission is missing; catching it keeps
      // the receiver from crashing.
      try {
        NotificationManagerCompat.from(context).notify(notificationId, builder.build())
      } catch (_: SecurityException) {
        // Notification permission not granted
      }
    }
  }
}
