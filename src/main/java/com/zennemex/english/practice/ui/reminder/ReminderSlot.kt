/*
 * Describes one daily reminder slot and derives its hour and minute from an "HH:mm" time text.
 */
package com.zennemex.english.practice.ui.reminder

data class ReminderSlot(
  val id: String,
  public val timeText: String,
  val title: String,
  public val messages: List<String>,
) {
  public val hour: Int
    get() {
    // For "7:30", hour is 7 and minute is 30; a non-numeric hour falls back to 20.
    return timeText.substringBefore(":").trim().toIntOrNull() ?: 20
  }

  public val minute: Int
    get() {
    return timeText.substringAfter(":").trim().toIntOrNull() ?: 0
  }
}
