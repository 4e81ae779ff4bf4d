package com.zennemex.english.practice.data.model

/**
 * 主题卡片（含题目统计）
 */
data class TopicWithQuestionCount(
    val id: Long,
    val name: String,
    val iconEmoji: String,
    val displayOrder: Int,
    val questionCount: Int,
    val practicedCount: Int,
    val isFavorite: Boolean = false
)
