/*
 * Holds the backup and restore screen texts as constructor parameters with English defaults, so a
 * language instance overrides only the ones it passes. The properties in the body forward to those
 * parameters under the names screens read, and are computed on each read rather than stored.
 */
package com.zennemex.english.practice.ui.i18n

/**
 * Being a data class, instances with equal texts compare equal, and copy() can replace single
 * entries.
 */
data class BackupStrings(
    val title: String = "Backup / Restore",
    val topicsAndQuestions: String = "Topics & questions",
    val mockAndHistory: String = "Mock tests & history",
    val voiceRecordings: String = "Voice recordings",
    val btnBackup: String = "Export backup (.zip)",
    val savedTo: String = "Saved: %1\$s",
    val failed: String = "Failed: %1\$s",
    val backupLocation: String = "Backup saved to Android/data/%1\$s/files/",
    val exporting: String = "Exporting...",
    val selectContentTitle: String = "Select Content",
    val topicsContentLabel: String = "Topic names, icons, order",
    val questionsContentLabel: String = "Question text and IDs",
    val answersContentLabel: String = "Your saved answers",
    val audioContentLabel: String = "Recorded audio for answers",
    val processing: String = "Working...",
    val btnSave: String = "📤 Backup",
    val btnRestore: String = "📥 Restore",
    val infoText: String = "Export your topics, questions, and answers to a .zip file. Share it with others or import on another device.",
    val restoreDoneFmt: String = "Restored: %1\$d topics, %2\$d questions",
) {
    // StringsData passes the names above; screens read these.
    val backupSection get() = title
    val backupIncludeTopics get() = topicsAndQuestions
    val backupIncludeMock get() = mockAndHistory
    val backupIncludeVoice get() = voiceRecordings
    val backupExport get() = btnBackup
    /**
     * Carries savedTo's positional %1$s slot, so callers must format it with one argument before
     * display.
     */
    val backupSavedFmt get() = savedTo
    val backupFailedFmt get() = failed
    /**
     * The %1$s slot sits inside the Android/data/.../files/ path and is filled in by the caller.
     */
    val backupPathHint get() = backupLocation
    val backupExporting get() = exporting
    val backupSelectContent get() = selectContentTitle
    val backupTopicsDesc get() = topicsContentLabel
    val backupQuestionsDesc get() = questionsContentLabel
    val backupAnswersDesc get() = answersContentLabel
    val backupVoiceDesc get() = audioContentLabel
    val backupWorking get() = processing
    val restoreButtonLabel get() = btnRestore
    val backupButtonLabel get() = btnSave
    val backupDesc get() = infoText
}
