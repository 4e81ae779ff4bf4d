package com.zennemex.english.practice.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 主题实体类
 */
@Entity(tableName = "topics")
data class Topic(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val name: String,
    @ColumnInfo(name = "emoji")
    val iconEmoji: String,
    val displayOrder: Int = 0,
    val isFavorite: Boolean = false
)
