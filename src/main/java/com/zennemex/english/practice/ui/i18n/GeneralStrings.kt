/*
 * Holds the user-facing text for general, language and reminder settings, with English defaults.
 * Each constructor parameter can be overridden by name to build another locale's set, and the
 * getter aliases in the class body expose those same values under the names that screens read.
 * Because every alias is a computed getter, it always returns whatever the instance was built
 * with.
 */
package com.zennemex.english.practice.ui.i18n

/**
 * As a data class, only these constructor parameters take part in equals, hashCode, copy and
 * componentN. The body aliases do not, so two instances that differ in a parameter differ in its
 * alias too.
 */
data class GeneralStrings(
    // Language names
    val languageEn: String = "English",
    val languageKo: String = "한국어",
    val languageVi: String = "Tiếng Việt",

    // General settings – timer
    val countdownTitle: String = "Show answer countdown",
    val countdownSub: String = "Display the OPIc timer in the question screen. The countdown only starts when you press Record.",

    // Language settings panel
    val languageCardTitle: String = "🌐 Language",
    val uiLanguageTitle: String = "Language",
    val displayLanguageTitle: String = "Display Language",
    val uiLanguageSub: String = "Interface language and AI coaching feedback.",
    val aiFeedbackTitle: String = "AI Feedback",
    val aiFeedbackSub: String = "Language for AI feedback, grammar fixes and translations.",
    val practiceLanguageTitle: String = "Practice Language",
    val practiceLanguageSub: String = "Questions, answers, AI generation, TTS audio, and speaking evaluation.",

    val questionDisplayTitle: String = "Question display mode",
    val questionDisplaySub: String = "How question text is shown in question lists.",
    val modeBilingual: String = "Bilingual",
    val practiceLanguagePrompt: String = "Practice language",
    val uiLanguagePrompt: String = "Display language",

    // Reminder settings
    val studyReminderTitle: String = "Study Reminder",
    val studyReminderSub: String = "Daily gentle reminder to practice OPIc speaking",
    val studyReminderToggle: String = "Enable study reminders",
    val studyReminderReschedule: String = "Reset schedule",
    val studyReminderRescheduleMsg: String = "Study reminder schedule has been reset!",
    val studyReminderTestNow: String = "Test now",
    val reminderTitle1: String = "Time to practice English 🌙",
    val reminderBody1: String = "Just 15 minutes with Mina Park today, and you'll feel proud tomorrow 💪",
    val reminderTitle2: String = "Still waiting? 😉",
    val reminderBody2: String = "Mina is waiting for you — come practice a little, it's okay 😊",
) {
    // StringsData passes the names above; screens read these.
    val langEn get() = languageEn
    // Each alias has no backing field and reads its parameter on every access, so copy(languageKo
    // = ...) also changes langKo.
    val langKo get() = languageKo
    val langVi get() = languageVi
    val generalShowCountdown get() = countdownTitle
    val generalShowCountdownDesc get() = countdownSub
    // The tab label takes languageCardTitle, which carries the globe emoji by default, while the
    // panel title below uses the plain uiLanguageTitle.
    val settingsTabLanguage get() = languageCardTitle
    val languagePanelTitle get() = uiLanguageTitle
    val languageDisplayLabel get() = displayLanguageTitle
    val languageDisplayDesc get() = uiLanguageSub
    val languageFeedbackLabel get() = aiFeedbackTitle
    val languageFeedbackDesc get() = aiFeedbackSub
    val languagePracticeLabel get() = practiceLanguageTitle
    val languagePracticeDesc get() = practiceLanguageSub
    val questionModeTitle get() = questionDisplayTitle
    val questionModeDesc get() = questionDisplaySub
    // The three question-mode labels map as bilingual to modeBilingual, practice to
    // practiceLanguagePrompt and display to uiLanguagePrompt.
    val questionModeBilingual get() = modeBilingual
    val questionModePractice get() = practiceLanguagePrompt
    val questionModeDisplay get() = uiLanguagePrompt
    val reminderSettingsTitle get() = studyReminderTitle
    val reminderSettingsDesc get() = studyReminderSub
    val reminderToggleLabel get() = studyReminderToggle
    val reminderResetButton get() = studyReminderReschedule
    val reminderResetSuccess get() = studyReminderRescheduleMsg
    val reminderTestButton get() = studyReminderTestNow
    // The 20h pair reads the first reminder title and body, and the 21h pair reads the second, so
    // overriding reminderTitle1 changes reminderTitle20h.
    val reminderTitle20h get() = reminderTitle1
    val reminderBody20h get() = reminderBody1
    val reminderTitle21h get() = reminderTitle2
    val reminderBody21h get() = reminderBody2
}
