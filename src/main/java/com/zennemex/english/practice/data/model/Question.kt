package com.zennemex.english.practice.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 题目实体类
 */
@Entity(tableName = "questions")
data class Question(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val topicId: Long,
    val questionText: String,
    @ColumnInfo(name = "qId")
    val questionId: String = "",
    val questionType: String = "Basic",
    val isPracticed: Boolean = false,
    val userAnswer: String = "",
    val voiceRecordPath: String = "",
    val timeLimitSec: Int = 0,
    val difficulty: Int = 0
)
