/*
 * Translates English topic names into Vietnamese or Korean display text using one nested lookup
 * table held by a singleton object. Any topic or language the table does not cover falls back to
 * the English name. The table is built once when the object loads and is only read afterwards, so
 * callers need no setup or call order.
 */
package com.zennemex.english.practice.ui.i18n

/**
 * Localized display names for topics used throughout the UI.
 *
 * Topics are keyed by their English names; this object maps those names
 * to a display language.
 */
object TopicNames {

    /**
     * Outer keys must match the caller's English topic string exactly, including case and spacing,
     * so "bank" or "Bank " finds nothing. Each inner map holds only the "vi" and "ko" codes.
     */
    private val map: Map<String, Map<String, String>> = mapOf(
        "Self Introduction" to mapOf("vi" to "Giới thiệu bản thân", "ko" to "자기소개"),
        "Appointments" to mapOf("vi" to "Lịch hẹn", "ko" to "약속"),
        "Bank" to mapOf("vi" to "Ngân hàng", "ko" to "은행"),
        "Domestic Trips" to mapOf("vi" to "Chuyến đi trong nước", "ko" to "국내 여행"),
        "Family / Friends" to mapOf("vi" to "Gia đình / Bạn bè", "ko" to "가족 / 친구"),
        "Fashion" to mapOf("vi" to "Thời trang", "ko" to "패션"),
        "Food" to mapOf("vi" to "Đồ ăn", "ko" to "음식"),
        "Free Time" to mapOf("vi" to "Thời gian rảnh", "ko" to "여가 시간"),
        "Furniture" to mapOf("vi" to "Nội thất", "ko" to "가구"),
        "Gatherings" to mapOf("vi" to "Buổi gặp mặt", "ko" to "모임"),
        "Geography" to mapOf("vi" to "Địa lý", "ko" to "지리"),
        "Health" to mapOf("vi" to "Sức khỏe", "ko" to "건강"),
        "Holidays" to mapOf("vi" to "Kỳ nghỉ lễ", "ko" to "휴일"),
        "Hotels" to mapOf("vi" to "Khách sạn", "ko" to "호텔"),
        "Housing" to mapOf("vi" to "Nhà ở", "ko" to "주거"),
        "Industry" to mapOf("vi" to "Công nghiệp", "ko" to "산업"),
        "Internet" to mapOf("vi" to "Internet", "ko" to "인터넷"),
        "Movies" to mapOf("vi" to "Phim ảnh", "ko" to "영화"),
        "Music" to mapOf("vi" to "Âm nhạc", "ko" to "음악"),
        "Parks" to mapOf("vi" to "Công viên", "ko" to "공원"),
        "Performance" to mapOf("vi" to "Biểu diễn", "ko" to "공연"),
        "Phone" to mapOf("vi" to "Điện thoại", "ko" to "전화"),
        "Recycling" to mapOf("vi" to "Tái chế", "ko" to "재활용"),
        "Restaurants" to mapOf("vi" to "Nhà hàng", "ko" to "식당"),
        "Shopping" to mapOf("vi" to "Mua sắm", "ko" to "쇼핑"),
        "Store" to mapOf("vi" to "Cửa hàng", "ko" to "상점"),
        "Technology" to mapOf("vi" to "Công nghệ", "ko" to "기술"),
        "Text Messages" to mapOf("vi" to "Tin nhắn", "ko" to "문자 메시지"),
        "Transportation" to mapOf("vi" to "Giao thông", "ko" to "교통"),
        "Travel" to mapOf("vi" to "Du lịch", "ko" to "여행"),
        "Vacations at Home" to mapOf("vi" to "Nghỉ dưỡng tại nhà", "ko" to "집에서 휴가"),
        "Walking" to mapOf("vi" to "Đi bộ", "ko" to "걷기"),
        "Weather" to mapOf("vi" to "Thời tiết", "ko" to "날씨"),
        "Work" to mapOf("vi" to "Công việc", "ko" to "직장"),
        "Topic Break" to mapOf("vi" to "Chủ đề khác", "ko" to "주제 전환")
    )

    /** Returns the topic name in [lang], or [name] itself when no translation exists. */
    fun localized(name: String, lang: String): String {
        // The keys are already English, so English skips the table. Without this check the result
        // would be the same through the fallback below.
        if (lang == "en") return name
        // Both kinds of miss fall back to the input. localized("Bank", "ko") gives "은행", but
        // localized("Bank", "fr") and localized("Banking", "vi") return the input unchanged, so
        // the name shows in English rather than blank.
        return map[name]?.get(lang) ?: name
    }
}
