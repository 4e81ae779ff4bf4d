package com.zennemex.english.practice.ui.i18n

/**
 * Defaults are the English texts; other languages override individual fields. The %1$s
 * placeholders are positional format arguments: the saved or failed fmt takes one value, and the
 * path hint takes the package name. A copy that drops the placeholder loses that value.
 */
data class BackupStrings(
    val backupSection: String = "Backup / Restore",
    val backupIncludeTopics: String = "Topics & questions",
    val backupIncludeMock: String = "Mock tests & history",
    val backupIncludeVoice: String = "Voice recordings",
    val backupExport: String = "Export backup (.zip)",
    val backupSavedFmt: String = "Saved: %1\$s",
    val backupFailedFmt: String = "Failed: %1\$s",
    val backupPathHint: String = "Backup saved to Android/data/%1\$s/files/",
    val backupExporting: String = "Exporting...",
    val backupSelectContent: String = "Select Content",
    val backupTopicsDesc: String = "Topic names, icons, order",
    val backupQuestionsDesc: String = "Question text and IDs",
    val backupAnswersDesc: String = "Your saved answers",
    val backupVoiceDesc: String = "Recorded audio for answers",
    val backupWorking: String = "Working...",
    val backupButtonLabel: String = "📤 Backup",
    val restoreButtonLabel: String = "📥 Restore",
    val backupDesc: String = "Export your topics, questions, and answers to a .zip file. Share it with others or import on another device.",
)
