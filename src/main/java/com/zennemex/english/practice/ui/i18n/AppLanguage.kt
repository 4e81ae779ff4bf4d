/*
 * Keeps the display language, the practice language and the question-display options in Compose
 * state, backed by the "app_settings" SharedPreferences file. load copies the stored values into
 * state, so screens that read before it runs see the built-in defaults. Each setter changes the
 * state first, which recomposes its readers, and then persists the value.
 */
package com.zennemex.english.practice.ui.i18n

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object AppLanguage {

    const val PREFS = "app_settings"
    const val KEY_DISPLAY = "app_language"
    const val KEY_PRACTICE = "practice_language"
    const val KEY_SHOW_COUNTDOWN = "show_countdown"
    const val KEY_QUESTION_MODE = "question_display_mode"
    const val KEY_AUTO_SPEAK = "auto_speak"

    /** "bilingual" | "practice" | "display" */
    const val MODE_BILINGUAL = "bilingual"
    const val MODE_PRACTICE = "practice"
    const val MODE_DISPLAY = "display"

    /** Hiển thị countdown mỗi câu hay không */
    var showCountdown by mutableStateOf(true)
        private set

    /** Tự động đọc bản dịch câu hỏi sau khi dịch */
    var autoSpeak by mutableStateOf(false)
        private set

    /** Hiển thị câu hỏi: song ngữ / chỉ Practice / chỉ Display */
    var questionDisplayMode by mutableStateOf(MODE_BILINGUAL)
        private set

    /** Ngôn ngữ phản hồi (alias display) */
    val currentFeedback: String get() = currentDisplay

    /** Ngôn ngữ HIỂN THỊ UI */
    var currentDisplay by mutableStateOf("vi")
        private set

    /** Ngôn ngữ LUYỆN TẬP */
    var currentPractice by mutableStateOf("en")
        private set

    /**
     * Missing keys fall back to the same defaults as the initial state, and the elvis operators
     * also cover a stored null string.
     */
    fun load(context: Context) {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        currentDisplay = p.getString(KEY_DISPLAY, "vi") ?: "vi"
        currentPractice = p.getString(KEY_PRACTICE, "en") ?: "en"
        showCountdown = p.getBoolean(KEY_SHOW_COUNTDOWN, true)
        autoSpeak = p.getBoolean(KEY_AUTO_SPEAK, false)
        // The stored mode is copied as it is and is not matched against the three MODE_ constants.
        questionDisplayMode = p.getString(KEY_QUESTION_MODE, MODE_BILINGUAL) ?: MODE_BILINGUAL
    }

    fun setDisplay(context: Context, lang: String) {
        currentDisplay = lang
        // apply() queues the disk write without blocking, so the new value shows in state before
        // it is persisted.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_DISPLAY, lang).apply()
    }

    fun setPractice(context: Context, lang: String) {
        currentPractice = lang
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_PRACTICE, lang).apply()
    }

    fun setShowCountdown(context: Context, show: Boolean) {
        showCountdown = show
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_SHOW_COUNTDOWN, show).apply()
    }

    fun setQuestionDisplayMode(context: Context, mode: String) {
        questionDisplayMode = mode
        // The mode string is saved without checking it, and load later returns it unchanged.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_QUESTION_MODE, mode).apply()
    }
}
