/*
 * Holds one survey answer option: labels in three languages, its topic strings and a default flag.
 */
package com.zennemex.english.practice.data

import com.zennemex.english.practice.ui.i18n.AppLanguage

data class SurveyOptionItem(
    val id: String,
    val labelEn: String,
    val labelVi: String,
    val labelKo: String,
    val topics: List<String>,
    val isDefault: Boolean,
) {
    /**
     * Reads AppLanguage.currentDisplay on every call, so the label follows language changes; any
     * code other than "vi" or "ko" falls back to English.
     */
    fun displayLabel(): String = when (AppLanguage.currentDisplay) {
        "vi" -> labelVi
        "ko" -> labelKo
        else -> labelEn
    }
}
