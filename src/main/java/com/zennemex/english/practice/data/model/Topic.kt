package com.zennemex.english.practice.data.model

/**
 * 主题实体类
 */
data class Topic(
    val id: Long = 0,
    val name: String,
    val iconEmoji: String,
    val displayOrder: Int = 0,
    val isFavorite: Boolean = false
)
