package com.zennemex.english.practice.ui.topic

import android.content.Context
import android.util.Log

import androidx.compose.runtime.MutableState

import com.zennemex.english.practice.data.api.AiTranslationCache
import com.zennemex.english.practice.data.model.Question
import com.zennemex.english.practice.ui.i18n.AppLanguage

/**
 * 자동 번역 — practiceText 및/또는 displayText를 필요 시에만 번역한다.
 *
 * mode에 따라 번역할 필드를 결정:
 * - "practice": practiceText만
 * - "display": displayText만
 * - 그 외: practiceText + displayText 모두
 */
internal suspend fun questionItemAutoTranslate(
    mode: String, practiceLang: String, context: Context,
    question: Question, displayLang: String,
    practiceText: MutableState<String>, displayText: MutableState<String>,
    translating: MutableState<Boolean>
) {
    // Any failure is logged and swallowed, so whichever text was not yet assigned keeps its
    // earlier value. The finally block always clears translating, even on error or cancellation.
    try {
        // 연습 언어가 영어가 아니면 번역
        if (mode != AppLanguage.MODE_DISPLAY && practiceLang != "en") {
            practiceText.value = AiTranslationCache.getOrTranslateQuestion(
                context, question.id, question.questionText, practiceLang)
        }
        // 화면표시 번역 — 영어가 아니고 연습과 다른 언어면 번역
        if (mode != AppLanguage.MODE_PRACTICE && displayLang != "en" && displayLang != practiceLang) {
            displayText.value = AiTranslationCache.getOrTranslateQuestion(
                context, question.id, question.questionText, displayLang)
        }
    } catch (e: Exception) {
        Log.e("QuestionList", "Auto-translate failed", e)
    } finally {
        translating.value = false
    }
}
