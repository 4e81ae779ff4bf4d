package com.zennemex.english.practice.data

/**
 * Classifies a practice score (0–100) into an OPIc grade, with names in
 * English, Vietnamese and Korean and a Vietnamese description per grade.
 */
object OpicLevel {

    data class Grade(
        val code: String,          // AL, IH, IM, IL, NH, NM, NL
        val nameEn: String,        // Advanced Low, Intermediate High, …
        val nameVi: String,        // Cao cấp thấp, Trung cấp trung bình, …
        val nameKo: String,
        val descriptionVi: String  // Vietnamese description
    )

    private val AL = Grade("AL", "Advanced Low", "Cao cấp thấp", "고급 하",
        "Nói mạch lạc về đa số chủ đề, kể cả chủ đề trừu tượng; chỉ đôi chỗ ngập ngừng.")

    private val IH = Grade("IH", "Intermediate High", "Trung cấp cao", "중급 상",
        "Trả lời tốt các câu hỏi quen thuộc, bắt đầu xử lý cả tình huống bất ngờ.")

    private val IM = Grade("IM", "Intermediate Mid", "Trung cấp trung bình", "중급 중",
        "Nói được câu đầy đủ về các chủ đề hàng ngày; dùng ngôn ngữ tạo được câu mới.")

    private val IL = Grade("IL", "Intermediate Low", "Trung cấp thấp", "중급 하",
        "Nói được câu đơn về chủ đề cơ bản; còn nhiều lỗi nhưng vẫn hiểu được.")

    private val NH = Grade("NH", "Novice High", "Sơ cấp cao", "초급 상",
        "Nói được cụm từ và câu đơn giản thuộc học thuộc; tự tạo câu còn hạn chế.")

    private val NM = Grade("NM", "Novice Mid", "Sơ cấp trung bình", "초급 중",
        "Trả lời bằng từ và cụm ngắn đã thuộc; chưa tạo được câu hoàn chỉnh.")

    private val NL = Grade("NL", "Novice Low", "Sơ cấp thấp", "초급 하",
        "Chỉ dùng được vài từ đơn lẻ rời rạc; cần luyện tập nền tảng thêm.")

    /**
     * Ascending order from lowest to highest grade; nextGrade depends on this order, so a new
     * grade must be inserted at its rank.
     */
    private val ordered = listOf(NL, NM, NH, IL, IM, IH, AL)

    /**
     * Thresholds are inclusive lower bounds checked from the top down, e.g. 89 gives IH and 90
     * gives AL. Negative scores fall to NL and scores above 100 to AL.
     */
    fun classify(score: Int): Grade = when {
        score >= 90 -> AL
        score >= 80 -> IH
        score >= 70 -> IM
        score >= 60 -> IL
        score >= 45 -> NH
        score >= 30 -> NM
        else -> NL
    }

    /** Display name for the current app language (vi / ko / en). */
    fun displayName(grade: Grade, lang: String): String = when (lang) {
        "vi" -> grade.nameVi
        "ko" -> grade.nameKo
        else -> grade.nameEn
    }

    /** Next higher grade, or null if already at the top. */
    fun nextGrade(score: Int): Grade? {
        // The current grade always appears in ordered, so idx is never -1.
        val current = classify(score)
        val idx = ordered.indexOf(current)
        // For AL, idx + 1 equals the list size and getOrNull returns null instead of throwing.
        return ordered.getOrNull(idx + 1)
    }
}
