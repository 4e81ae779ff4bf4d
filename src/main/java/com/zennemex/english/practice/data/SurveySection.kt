/*
 * Groups a list of SurveyOptionItem entries under a section title in three languages, with a
 * singleChoice flag.
 */
package com.zennemex.english.practice.data

import com.zennemex.english.practice.ui.i18n.AppLanguage

data class SurveySection(
    val id: String,
    val titleEn: String,
    val titleVi: String,
    val titleKo: String,
    val singleChoice: Boolean,
    val options: List<SurveyOptionItem>,
) {
    /**
     * Uses the same rule as SurveyOptionItem.displayLabel: "vi" and "ko" pick their titles, and
     * any other code gives English.
     */
    fun displayTitle(): String = when (AppLanguage.currentDisplay) {
        "vi" -> titleVi
        "ko" -> titleKo
        else -> titleEn
    }
}
