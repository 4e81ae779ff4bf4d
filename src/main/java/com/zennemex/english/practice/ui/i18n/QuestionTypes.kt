/*
 * Translates English question-type labels into Vietnamese or Korean for display. The English label
 * serves as both the lookup key and the English text, so the table has no "en" entries.
 */
package com.zennemex.english.practice.ui.i18n

/** Nhãn tiếng Anh của loại câu hỏi → bản dịch theo UI language. */
object QuestionTypes {
    // key: tên type trong data (tiếng Anh) — dùng làm locale 'en' & key tra cứu
    private val map: Map<String, Map<String, String>> = mapOf(
        "Warm-up"          to mapOf("vi" to "Khởi động",          "ko" to "워밍업"),
        "Basic"            to mapOf("vi" to "Cơ bản",             "ko" to "기본"),
        "Level Check 1"    to mapOf("vi" to "Kiểm tra trình độ 1", "ko" to "레벨 확인 1"),
        "Level Check 2"    to mapOf("vi" to "Kiểm tra trình độ 2", "ko" to "레벨 확인 2"),
        "Role-play"        to mapOf("vi" to "Tình huống",         "ko" to "역할극"),
        "Role-play 1"      to mapOf("vi" to "Tình huống 1",       "ko" to "역할극 1"),
        "Role-play 2"      to mapOf("vi" to "Tình huống 2",       "ko" to "역할극 2"),
        "Past Experience"  to mapOf("vi" to "Kỷ niệm quá khứ",    "ko" to "과거 경험"),
        "Description"      to mapOf("vi" to "Mô tả",             "ko" to "묘사"),
        "Topic Break"      to mapOf("vi" to "Chuyển chủ đề",      "ko" to "주제 전환"),
        "Habit/Routine"    to mapOf("vi" to "Thói quen",          "ko" to "습관 / 일상"),
        "Self Intro"       to mapOf("vi" to "Tự giới thiệu",      "ko" to "자기소개"),
        "Comparison/Issue" to mapOf("vi" to "So sánh / Vấn đề",   "ko" to "비교 / 쟁점")
    )

    /**
     * Unknown types and languages other than "vi" and "ko" fall back to the English label. For
     * example, localized("Basic", "ko") gives 기본, while localized("Basic", "fr") returns "Basic".
     */
    fun localized(type: String, lang: String): String {
        if (lang == "en") return type
        // Matching is exact and case-sensitive, so "role-play" would not find the "Role-play"
        // entry.
        return map[type]?.get(lang) ?: type
    }
}
