package com.zennemex.english.practice.ui.reminder

/**
 * Channel id is fixed once created; changing it makes a new channel that the user must configure
 * again.
 */
const val REMINDER_CHANNEL_ID: String = "opic_study_reminder"
