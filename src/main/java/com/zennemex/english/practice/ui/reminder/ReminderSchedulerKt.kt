package com.zennemex.english.practice.ui.reminder

const val PREFS_REMINDER: String = "opic_reminder_prefs"

const val KEY_REMINDER_ENABLED: String = "reminder_enabled"

const val KEY_REMINDER_OVERRIDE_JSON: String = "reminder_override_json"

/**
 * Must match the extra name read in ReminderReceiver.onReceive.
 */
const val EXTRA_SLOT_ID: String = "reminder_slot_id"

/**
 * The receiver ignores any intent whose action differs from this string.
 */
const val ACTION_SHOW_REMINDER: String = "com.zennemex.english.practice.action.SHOW_REMINDER"
