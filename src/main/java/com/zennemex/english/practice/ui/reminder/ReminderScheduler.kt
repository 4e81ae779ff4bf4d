/*
 * Schedules daily reminder notifications through AlarmManager, with one broadcast alarm per
 * reminder slot, and keeps the on/off flag, an optional JSON schedule override and per-slot
 * last-message indexes in one SharedPreferences file. getActiveSlots decides which slots exist.
 * scheduleAll, scheduleSlotNextDay and cancelAll each build their PendingIntent from a slot id,
 * through buildIntent and the id's hashCode, so a cancel finds the alarm that a schedule created.
 * Every scheduling path returns early while the enabled flag is false, so enable or resetSchedule
 * must set it first. Instances come only from the companion's get, which keeps one per process on
 * the application context.
 */
package com.zennemex.english.practice.ui.reminder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import androidx.core.content.edit
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the same string as the companion's private PREF_NAME, so code outside the class that uses
 * this name opens the same preferences file.
 */
const val PREFS_REMINDER: String = "opic_reminder_prefs"

/**
 * Same string as the companion's KEY_ENABLED, the boolean read by isEnabled and written by
 * setEnabled.
 */
const val KEY_REMINDER_ENABLED: String = "reminder_enabled"

/**
 * getActiveSlots expects the stored value to be an object whose "slots" array holds items with
 * "id", "time", "title" and a "messages" array.
 */
const val KEY_REMINDER_OVERRIDE_JSON: String = "reminder_override_json"

/**
 * Extra key under which buildIntent stores the slot id on every reminder broadcast.
 */
const val EXTRA_SLOT_ID: String = "reminder_slot_id"

/**
 * Every reminder broadcast here uses this action. Together with the package and the request code,
 * it identifies the PendingIntent that setAlarm registers and cancelAll cancels.
 */
const val ACTION_SHOW_REMINDER: String = "com.zennemex.english.practice.action.SHOW_REMINDER"

/**
 * ReminderScheduler for OPIc Practice.
 * Handles scheduling and rescheduling of localized Vietnamese reminders.
 */
class ReminderScheduler private constructor(private val context: Context) {

    /**
     * This is a getter, not a stored field, so the preferences are looked up again on each access.
     */
    private val prefs: SharedPreferences
        get() = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * Get active schedule. Returns overridden schedule if available, otherwise DEFAULT_REMINDER_SLOTS.
     */
    fun getActiveSlots(): List<ReminderSlot> {
        val json = prefs.getString(KEY_REMINDER_OVERRIDE_JSON, null)
        // A missing or blank override skips parsing and yields the defaults.
        if (!json.isNullOrBlank()) {
            try {
                // Any exception while parsing abandons the whole override and falls through to the
                // defaults. For example, getJSONObject throws when a "slots" element is not an
                // object, even if other elements are valid.
                val obj = JSONObject(json)
                val slotsArr: JSONArray? = obj.optJSONArray("slots")
                if (slotsArr != null && slotsArr.length() > 0) {
                    val list = mutableListOf<ReminderSlot>()
                    for (i in 0 until slotsArr.length()) {
                        val item = slotsArr.getJSONObject(i)
                        // Missing fields become empty strings and are rejected below. A missing
                        // title takes the fixed fallback text instead.
                        val id = item.optString("id", "").trim()
                        val time = item.optString("time", "").trim()
                        val title = item.optString("title", "Bạn ơi! 🌷").trim()
                        val msgsArr = item.optJSONArray("messages")
                        val msgs = mutableListOf<String>()
                        if (msgsArr != null) {
                            for (j in 0 until msgsArr.length()) {
                                val m = msgsArr.optString(j, "").trim()
                                if (m.isNotEmpty()) msgs.add(m)
                            }
                        }
                        // An item is kept only if it has a non-empty id, a time containing a colon
                        // and at least one non-blank message. An item whose messages are ["", "
                        // "] is dropped while the other items still load.
                        if (id.isNotEmpty() && time.contains(":") && msgs.isNotEmpty()) {
                            list.add(ReminderSlot(id, time, title, msgs))
                        }
                    }
                    // If every item was rejected, the override is ignored as if it were absent.
                    if (list.isNotEmpty()) {
                        return list
                    }
                }
            } catch (_: Exception) {
            }
        }
        return DEFAULT_REMINDER_SLOTS
    }

    /**
     * Saves a new override schedule and reschedules alarms.
     */
    fun saveOverrideConfig(json: JSONObject) {
        // Alarms are cancelled before the new override is stored, using the ids from the slots
        // that were active before.
        cancelAll()
        // The JSON is stored as given, without checks. If it holds no valid slot, getActiveSlots
        // and therefore scheduling fall back to the defaults.
        prefs.edit {
            putString(KEY_REMINDER_OVERRIDE_JSON, json.toString())
        }
        // While reminders are disabled, only the stored config changes. The new slots get alarms
        // on the next enable or resetSchedule.
        if (isEnabled(context)) {
            // The new slots are then scheduled.
            scheduleAll()
        }
    }

    /**
     * Clears message history (and optionally the override schedule), enables reminders and reschedules.
     */
    fun resetSchedule(clearOverride: Boolean = false) {
        // All changes in this block are applied together when it ends: the optional override
        // removal, the tracker removal and the flag.
        prefs.edit {
            if (clearOverride) {
                remove(KEY_REMINDER_OVERRIDE_JSON)
            }
            // Clear message shuffle trackers
            prefs.all.keys.filter { it.startsWith("last_msg_idx_") }.forEach { remove(it) }
            // Forcing the flag on guarantees that the scheduleAll call below passes its enabled
            // check.
            putBoolean(KEY_ENABLED, true)
        }
        // Cancelling before scheduling removes alarms for every id that cancelAll knows. The
        // scheduleAll call then registers one alarm per current slot.
        cancelAll()
        scheduleAll()
    }

    /**
     * Shows a test local notification immediately.
     */
    fun showTestNotification() {
        val slots = getActiveSlots()
        // Prefers the slot with id "evening" and otherwise takes the first active slot. The
        // notification is shown at once with the fixed value 9999 as the last argument, without
        // touching alarms or the enabled flag.
        val slot = slots.find { it.id == "evening" } ?: slots.firstOrNull() ?: DEFAULT_REMINDER_SLOTS.first()
        // pickRandomMessage records its choice. A test notification therefore also changes which
        // message the next real reminder of that slot avoids.
        val msg = pickRandomMessage(slot)
        ReminderReceiver.showReminderNotification(context, slot.title, msg, 9999)
    }

    /**
     * Picks a random message that is different from the last one shown for this slot.
     */
    fun pickRandomMessage(slot: ReminderSlot): String {
        // The index is remembered, not the text, with one key per slot id. If the slot's message
        // list changes, the stored index refers to the new list. resetSchedule deletes these keys
        // by their prefix.
        val lastIdxKey = "last_msg_idx_${slot.id}"
        val lastIdx = prefs.getInt(lastIdxKey, -1)
        val messages = slot.messages
        // An empty list returns a fixed text and stores nothing. A single message is returned
        // every time.
        if (messages.isEmpty()) return "Dành vài phút ôn luyện cùng mình nhé! 🌷"
        if (messages.size == 1) return messages.first()

        // With 3 messages and a stored index of 1, the candidates are 0 and 2. With no stored
        // index (-1), or with an index beyond a shortened list, all indices remain candidates.
        val availableIndices = messages.indices.filter { it != lastIdx }
        val nextIdx = if (availableIndices.isNotEmpty()) {
            availableIndices.random()
        } else {
            messages.indices.random()
        }
        // Saved before returning, so the next call for this slot excludes this index.
        prefs.edit { putInt(lastIdxKey, nextIdx) }
        return messages[nextIdx]
    }

    /**
     * Enables reminders and schedules alarms for all reminder slots.
     */
    fun enable() {
        // The flag must be written first, because scheduleAll returns immediately while it is
        // false.
        setEnabled(context, true)
        cancelAll()
        scheduleAll()
    }

    /**
     * Cancels all alarms and disables reminders.
     */
    fun disable() {
        // Clearing the flag makes later scheduleAll and scheduleSlotNextDay calls return early.
        // The override and the message indexes are kept.
        setEnabled(context, false)
        cancelAll()
    }

    /**
     * Schedules alarms for all active slots. Schedules for today if time is in the future,
     * otherwise schedules for tomorrow.
     */
    fun scheduleAll() {
        // Nothing is scheduled while reminders are disabled.
        if (!isEnabled(context)) return
        val slots = getActiveSlots()
        val now = System.currentTimeMillis()
        // Each calendar starts from the current instant in the default time zone. Only the time of
        // day is replaced, so the date stays today until the check below.
        slots.forEach { slot ->
            val calendar = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, slot.hour)
                set(Calendar.MINUTE, slot.minute)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            // At 21:00, the "evening" slot at 20:15 gives a time today that is not after now, so
            // it moves to tomorrow at 20:15. The 07:15 slot checked at 06:00 stays today.
            if (calendar.timeInMillis <= now) {
                // If trigger time today has already passed (or is exactly now), schedule for tomorrow
                calendar.add(Calendar.DATE, 1)
            }
            // Calling scheduleAll again does not duplicate alarms, because the same slot id yields
            // the same PendingIntent and the new alarm replaces the old one.
            setAlarm(calendar.timeInMillis, slot.id)
        }
    }

    /**
     * Reschedules a specific slot for tomorrow at the exact same time.
     */
    fun scheduleSlotNextDay(slotId: String) {
        if (!isEnabled(context)) return
        val slots = getActiveSlots()
        // Active slots are searched first, then the defaults, so a default id can still be
        // rescheduled after an override drops it. An id found in neither list is ignored without
        // scheduling anything.
        val slot = slots.find { it.id == slotId } ?: DEFAULT_REMINDER_SLOTS.find { it.id == slotId } ?: return
        val calendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, slot.hour)
            set(Calendar.MINUTE, slot.minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            // The result is always the next calendar day, even if today's time is still ahead.
            // Called at 06:00 for a 07:15 slot, it targets tomorrow at 07:15 and skips today's.
            add(Calendar.DATE, 1)
        }
        setAlarm(calendar.timeInMillis, slot.id)
    }

    /**
     * Cancels all scheduled reminder alarms.
     */
    fun cancelAll() {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Cancel reminder alarms for all default and dynamically saved slots
        val allSlots = (getActiveSlots() + DEFAULT_REMINDER_SLOTS).distinctBy { it.id }
        allSlots.forEach { slot ->
            val intent = buildIntent(slot.id)
            // PendingIntent matching ignores extras, so the alarm is found by action, package and
            // the request code derived from the slot id.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                slot.id.hashCode(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            alarmManager.cancel(pendingIntent)
        }
        // Clean up legacy alarms
        listOf("EVENING_20H", "EVENING_21H").forEach { legacyType ->
            val intent = Intent(ACTION_SHOW_REMINDER).apply {
                // These intents differ from buildIntent's only in their extras, which matching
                // ignores. The request codes taken from the two strings' hashCode values decide
                // which alarms are cancelled.
                putExtra("alarm_type", legacyType)
                `package` = context.packageName
            }
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                legacyType.hashCode(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            alarmManager.cancel(pendingIntent)
        }
    }

    /**
     * timeMillis is wall-clock epoch time, used with RTC_WAKEUP so that the device is woken when
     * the alarm fires.
     */
    private fun setAlarm(timeMillis: Long, slotId: String) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = buildIntent(slotId)
        // The same slot id always gives the same request code, so AlarmManager replaces any
        // earlier alarm for it. At most one alarm is pending per slot id.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            slotId.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Schedule exact alarms if permission is granted on Android 12+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Without the exact-alarm permission, the system may deliver the broadcast later than
            // timeMillis.
            if (alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    timeMillis,
                    pendingIntent
                )
            } else {
                // Fallback to inexact if permission is not granted
                alarmManager.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    timeMillis,
                    pendingIntent
                )
            }
        } else {
            // Below Android 12, exact alarms need no permission check. Unlike the calls above,
            // setExact is not allowed to fire while the device is idle.
            alarmManager.setExact(
                AlarmManager.RTC_WAKEUP,
                timeMillis,
                pendingIntent
            )
        }
    }

    /**
     * Setting the package restricts the broadcast to receivers in this app.
     */
    private fun buildIntent(slotId: String): Intent {
        return Intent(ACTION_SHOW_REMINDER).apply {
            putExtra(EXTRA_SLOT_ID, slotId)
            `package` = context.packageName
        }
    }

    companion object {
        private const val PREF_NAME = "opic_reminder_prefs"
        private const val KEY_ENABLED = "reminder_enabled"

        /**
         * These slots are used whenever no valid override is stored. They are always included in
         * cancelAll and serve as the lookup fallback in scheduleSlotNextDay.
         */
        val DEFAULT_REMINDER_SLOTS = listOf(
            ReminderSlot(
                id = "morning",
                timeText = "07:15",
                title = "Bạn ơi! 🌅",
                messages = listOf(
                    "Bạn ơi, dậy thôi! Ước mơ không tự chạy đến đâu, mình cùng học một chút nhé! 🌷",
                    "Chào buổi sáng! Gửi bạn một chiếc ôm và một lời nhắc: hôm nay mình lại giỏi hơn hôm qua nhé! ❤️",
                    "Một ngày mới lại bắt đầu. Đừng quên dành 10 phút cho phiên bản tốt hơn của chính mình nha!",
                    "Bạn ơi! Nắng đã lên, cà phê đã thơm, kiến thức cũng đang chờ bạn đấy! ☕",
                    "Chúc bạn một ngày thật xinh! Nhớ học một chút để tương lai cảm ơn mình nhé!",
                    "Hôm nay chưa cần xuất sắc, chỉ cần đừng quên cố gắng là đủ rồi! 💕",
                    "Bí mật của người giỏi là họ không ngừng học hỏi. Mình bắt đầu ngày mới bằng một bài học nhỏ nhé!"
                )
            ),
            ReminderSlot(
                id = "noon",
                timeText = "12:15",
                title = "Bạn ơi! 🍱",
                messages = listOf(
                    "Bạn ơi, ăn trưa chưa? Ăn no rồi nhớ ghé học một chút nha! 🥰",
                    "Nghỉ trưa đừng chỉ lướt điện thoại nhé, dành 5 phút cho trí não vận động nào!",
                    "Có thể quên deadline, nhưng đừng quên mục tiêu của mình nha bạn! 😂",
                    "Một chút kiến thức sau bữa trưa, biết đâu lại mở ra một cơ hội mới!",
                    "Bạn ơi! Hôm nay mình đã dành thời gian cho bản thân chưa?",
                    "Đừng để ngày hôm nay trôi qua mà không học được điều gì mới nhé!",
                    "Gửi bạn một lời nhắc nhỏ: bạn xứng đáng với một phiên bản ngày càng tốt hơn! 🌻"
                )
            ),
            ReminderSlot(
                id = "afternoon",
                timeText = "15:30",
                title = "Bạn ơi! ☕",
                messages = listOf(
                    "Alo! Có một người bạn nhỏ đang chờ bạn vào học đấy! 😍",
                    "Bạn ơi, đừng để kiến thức chờ lâu quá nhé. Mình gặp nhau một chút nào!",
                    "Học không khó bằng việc bắt đầu. Nào, mình cùng bắt đầu nhé!",
                    "Chỉ 10 phút thôi! Đừng để sự bận rộn lấy mất cơ hội phát triển bản thân nha!",
                    "Bạn không cần chạy nhanh hơn ai cả, chỉ cần đừng ngừng tiến về phía trước.",
                    "Nếu hôm nay hơi mệt, mình học ít thôi cũng được. Miễn là đừng bỏ quên bản thân nhé! ❤️",
                    "Mina Lee gửi bạn một chiếc nhắc nhở xinh xắn: Học một chút, tự tin thêm một chút! 🌷",
                    "Bạn ơi! Ứng dụng không nhớ bạn thì thôi, chứ kiến thức đang nhớ bạn lắm rồi! 🤣",
                    "Alo alo! Học viên ơi, mất tích hơi lâu rồi nha! Về nhà học bài thôi!",
                    "Não bộ cũng cần tập thể dục nhé bạn! Đừng để nó nghỉ dưỡng quanh năm nha! 😂",
                    "Cảnh báo: Không học hôm nay, ngày mai kiến thức có thể giả vờ không quen bạn! 🤭",
                    "Đừng để kỹ năng của mình đóng bụi nhé! Mở ứng dụng lên lau bụi nào!",
                    "Bạn ơi, 10 phút học thôi mà! Không ai bắt bạn học đến sáng đâu! 😆",
                    "Hôm nay bạn chưa ghé thăm ứng dụng. Có cần Mina Lee gửi xe đến đón không? 😂"
                )
            ),
            ReminderSlot(
                id = "evening",
                timeText = "20:15",
                title = "Bạn ơi! 🌙",
                messages = listOf(
                    "Bạn ơi! Đến giờ hẹn với kiến thức rồi. Mình dành 10 phút cho nhau nhé!",
                    "Trước khi đi ngủ, hãy tặng bản thân một món quà: một điều mới vừa học được hôm nay!",
                    "Đừng để chiếc giường quyến rũ bạn quá sớm. Vào học một chút rồi nghỉ ngơi nhé! 😂",
                    "Một ngày có thể chưa hoàn hảo, nhưng đừng quên dành một chút thời gian cho ước mơ của mình.",
                    "Tối nay mình không cần học thật nhiều, chỉ cần học thật vui thôi! 🥰",
                    "Bạn ơi, tương lai đang được xây dựng từ những phút giây nhỏ bé như thế này đấy!",
                    "Học xong rồi ngủ thật ngon nhé! Ngày mai chúng ta lại cùng tiến bộ!",
                    "Mina Lee chúc bạn buổi tối an lành. Nhớ dành chút thời gian yêu thương và phát triển chính mình nha! 💗",
                    "Bạn có thể trì hoãn mọi thứ, nhưng đừng trì hoãn tương lai của chính mình!",
                    "Có những điều tốt đẹp không đến trong một ngày, nhưng sẽ đến với người kiên trì mỗi ngày.",
                    "Bạn không cần chứng minh mình giỏi với ai cả. Hãy học vì chính tương lai của mình nhé!",
                    "Một ngày nào đó, bạn sẽ cảm ơn bản thân vì đã không bỏ cuộc hôm nay.",
                    "Nếu hôm nay chưa làm tốt, ngày mai mình làm lại. Bạn luôn có quyền bắt đầu một lần nữa!",
                    "Đừng quên nhé, bạn đã từng có một ước mơ và xứng đáng để theo đuổi nó! ❤️",
                    "Mỗi lần bạn mở ứng dụng để học là một lần bạn đang lựa chọn chính mình.",
                    "Có thể chẳng ai nhìn thấy sự cố gắng của bạn hôm nay, nhưng kết quả ngày mai sẽ nói thay tất cả.",
                    "Mina Lee không mong bạn học thật nhiều, chỉ mong bạn đừng bỏ cuộc với mục tiêu của mình.",
                    "Một chút hôm nay, một chút ngày mai. Rồi bạn sẽ thấy mình đã đi xa đến nhường nào!",
                    "Bạn ơi, đừng quá khắt khe với bản thân. Chậm một chút cũng được, miễn là vẫn bước tiếp.",
                    "Cảm ơn bạn vì vẫn đang cố gắng. Hãy tự hào về chính mình nhé!",
                    "Nếu chưa ai cổ vũ bạn hôm nay, hãy để Mina Lee gửi bạn một tràng pháo tay thật lớn! 👏",
                    "Hẹn gặp bạn ngày mai nhé! Đừng quên, hành trình tuyệt vời nhất là hành trình bạn không bỏ rơi chính mình! 💕"
                )
            )
        )

        @Volatile
        private var INSTANCE: ReminderScheduler? = null

        /**
         * Double-checked locking takes the lock only while INSTANCE is null. Later calls return
         * the first instance and ignore the context they pass.
         */
        fun get(context: Context): ReminderScheduler {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: run {
                    val instance = ReminderScheduler(context.applicationContext)
                    INSTANCE = instance
                    instance
                }
            }
        }

        /**
         * Reads the flag directly from preferences, without needing an instance. The result is
         * false until something enables reminders.
         */
        fun isEnabled(context: Context): Boolean {
            return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, false)
        }

        /**
         * Writes only the flag. Alarms are neither scheduled nor cancelled here.
         */
        fun setEnabled(context: Context, enabled: Boolean) {
            val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            prefs.edit { putBoolean(KEY_ENABLED, enabled) }
        }

        /**
         * Delegates to the shared instance, creating it if needed.
         */
        fun cancelAllReminders(context: Context) {
            get(context).cancelAll()
        }

        /**
         * Legacy-compatible helper. Schedules all active reminders.
         */
        fun scheduleEveningReminder(context: Context) {
            get(context).scheduleAll()
        }
    }
}
