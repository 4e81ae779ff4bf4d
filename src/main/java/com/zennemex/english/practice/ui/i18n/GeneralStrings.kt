package com.zennemex.english.practice.ui.i18n

/**
 * Each property defaults to English text, so any string left out when constructing another
 * language's instance falls back to English rather than failing. Language names stay in their own
 * language, so a user can find their language whatever the current display language is. Being a
 * data class, copy() can override just the strings a translation has, and equals compares every
 * field. Reminder keys carry 20h and 21h, tying each title and body pair to that send time.
 */
data class GeneralStrings(
    // Language names
    val langEn: String = "English",
    val langKo: String = "한국어",
    val langVi: String = "Tiếng Việt",

    // General settings – timer
    val generalShowCountdown: String = "Show answer countdown",
    val generalShowCountdownDesc: String = "Display the OPIc timer in the question screen. The countdown only starts when you press Record.",

    // Language settings panel
    val settingsTabLanguage: String = "🌐 Language",
    val languagePanelTitle: String = "Language",
    val languageDisplayLabel: String = "Display Language",
    val languageDisplayDesc: String = "Interface language and AI coaching feedback.",
    val languageFeedbackLabel: String = "AI Feedback",
    val languageFeedbackDesc: String = "Language for AI feedback, grammar fixes and translations.",
    val languagePracticeLabel: String = "Practice Language",
    val languagePracticeDesc: String = "Questions, answers, AI generation, TTS audio, and speaking evaluation.",

    val questionModeTitle: String = "Question display mode",
    val questionModeDesc: String = "How question text is shown in question lists.",
    val questionModeBilingual: String = "Bilingual",
    val questionModePractice: String = "Practice language",
    val questionModeDisplay: String = "Display language",

    // Reminder settings
    val reminderSettingsTitle: String = "Study Reminder",
    val reminderSettingsDesc: String = "Daily gentle reminder to practice OPIc speaking",
    val reminderToggleLabel: String = "Enable study reminders",
    val reminderResetButton: String = "Reset schedule",
    val reminderResetSuccess: String = "Study reminder schedule has been reset!",
    val reminderTestButton: String = "Test now",
    val reminderTitle20h: String = "Time to practice English 🌙",
    val reminderBody20h: String = "Just 15 minutes with Mina Park today, and you'll feel proud tomorrow 💪",
    val reminderTitle21h: String = "Still waiting? 😉",
    val reminderBody21h: String = "Mina is waiting for you — come practice a little, it's okay 😊",
)
