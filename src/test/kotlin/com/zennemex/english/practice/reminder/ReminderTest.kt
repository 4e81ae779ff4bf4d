/*
 * Robolectric tests cover daily practice reminders. The Settings switch schedules one alarm per
 * default slot and cancels them. A fired evening reminder notifies only when no practice record
 * exists, then books the same slot for tomorrow. Alarms and notifications are read back through
 * Robolectric shadows of AlarmManager and NotificationManager. Before each test, the scheduler's
 * static INSTANCE field is cleared by reflection and every table is emptied, so no test sees
 * another's state.
 */
package com.zennemex.english.practice.reminder

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.zennemex.english.practice.AppTestSupport
import com.zennemex.english.practice.AppTestSupport.app
import com.zennemex.english.practice.MainActivity
import com.zennemex.english.practice.data.model.PracticeRecord
import com.zennemex.english.practice.data.model.Question
import com.zennemex.english.practice.data.model.Topic
import com.zennemex.english.practice.ui.i18n.stringsFor
import com.zennemex.english.practice.ui.reminder.ACTION_SHOW_REMINDER
import com.zennemex.english.practice.ui.reminder.EXTRA_SLOT_ID
import com.zennemex.english.practice.ui.reminder.ReminderScheduler
import com.zennemex.english.practice.ui.reminder.ReminderSlot
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    /**
     * single() fails the test unless exactly one default slot has the id "evening".
     */
    private val evening = ReminderScheduler.DEFAULT_REMINDER_SLOTS.single { it.id == "evening" }

    @Before
    fun freshState() {
        // The scheduler singleton and the database outlive one test's Application.
        ReminderScheduler::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        // Room refuses clearAllTables on the main thread, hence the IO dispatcher.
        runBlocking(Dispatchers.IO) { app.database.clearAllTables() }
    }

    /** Slot id -> trigger time of every alarm set. */
    private fun scheduled(): Map<String, Long> = alarms.scheduledAlarms.associate {
        // Reads the slot id from each PendingIntent's saved intent; !! fails on an alarm without
        // one, and a repeated slot id keeps only the last alarm.
        shadowOf(it.operation).savedIntent.getStringExtra(EXTRA_SLOT_ID)!! to it.triggerAtMs
    }

    /**
     * Gives today at the slot's hour and minute with seconds zeroed, shifted by daysAhead days;
     * for example, a 20:00 slot with daysAhead 1 gives tomorrow at 20:00 local time.
     */
    private fun at(slot: ReminderSlot, daysAhead: Int) = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, slot.hour); set(Calendar.MINUTE, slot.minute)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        add(Calendar.DATE, daysAhead)
    }.timeInMillis

    /**
     * Today's time if it is still ahead, otherwise tomorrow's; a time equal to now counts as
     * passed.
     */
    private fun nextTime(slot: ReminderSlot) = at(slot, 0).let { if (it <= System.currentTimeMillis()) at(slot, 1) else it }

    private fun fireEveningAndWaitForRebooking() {
        // setPackage makes this an explicit broadcast, so it reaches the app's own receiver.
        app.sendBroadcast(Intent(ACTION_SHOW_REMINDER).setPackage(app.packageName).putExtra(EXTRA_SLOT_ID, "evening"))
        val end = System.currentTimeMillis() + 10_000
        // Rebooking finishes after the broadcast returns, so this loop drains the main looper and
        // sleeps in real time until the evening alarm reappears, failing after 10 s.
        while (scheduled()["evening"] == null) {
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue("slot not re-booked", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    @Test
    fun settingsSwitchSchedulesDefaultSlotsAndCancelsThem() {
        AppTestSupport.useDisplayLanguage("en")
        val s = stringsFor("en")
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNode(hasText(s.navSettings) and isSelectable()).performClick()
            compose.onNode(hasText(s.settingsTabGeneral) and isSelectable()).performScrollTo().performClick()
            val toggle = compose.onNode(hasText(s.reminderToggleLabel) and isToggleable()).performScrollTo()

            toggle.performClick()
            assertTrue(ReminderScheduler.isEnabled(app))
            // Each default slot gets exactly one alarm, set at its next occurrence.
            assertEquals(ReminderScheduler.DEFAULT_REMINDER_SLOTS.associate { it.id to nextTime(it) }, scheduled())

            toggle.performClick()
            // Turning the switch off removes every alarm.
            assertTrue(alarms.scheduledAlarms.isEmpty())
        }
    }

    @Test
    fun firingWithoutPracticeTodayNotifiesAndRebooksTomorrow() {
        // Sets the enabled flag directly, without going through Settings.
        ReminderScheduler.setEnabled(app, true)
        fireEveningAndWaitForRebooking()

        // Firing books the slot for tomorrow at its time.
        assertEquals(at(evening, 1), scheduled()["evening"])
        val n = notifications.single()
        assertEquals(evening.title, n.extras.getString(Notification.EXTRA_TITLE))
        // The text must be one of the slot's messages, any of which may be chosen.
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT) in evening.messages)
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun firingAfterPracticeTodayOnlyRebooks() {
        runBlocking {
            val repo = app.repository
            val topicId = repo.insertTopic(Topic(name = "Reminder topic", iconEmoji = "⏰"))
            val questionId = repo.insertQuestion(Question(topicId = topicId, questionText = "Q"))
            // A practice record saved just now makes the fired reminder skip the notification.
            repo.savePracticeRecord(PracticeRecord(questionId = questionId, audioPath = ""))
        }
        ReminderScheduler.setEnabled(app, true)
        fireEveningAndWaitForRebooking()

        assertEquals(at(evening, 1), scheduled()["evening"])
        assertTrue(notifications.isEmpty())
    }
}
