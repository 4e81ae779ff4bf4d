package com.zennemex.english.practice.data.model

import androidx.room.ColumnInfo
import androidx.room.Ignore

/**
 * 主题卡片（含题目统计）
 */
data class TopicWithQuestionCount(
    val id: Long,
    val name: String,
    @ColumnInfo(name = "emoji")
    val iconEmoji: String,
    @Ignore val displayOrder: Int = 0,
    val questionCount: Int,
    @Ignore val practicedCount: Int = 0,
    val isFavorite: Boolean = false
) {
    /** The columns that TopicDao's count query returns; the others keep their defaults. */
    constructor(id: Long, name: String, iconEmoji: String, questionCount: Int, isFavorite: Boolean) :
        this(id, name, iconEmoji, 0, questionCount, 0, isFavorite)
}
