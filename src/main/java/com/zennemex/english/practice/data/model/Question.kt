package com.zennemex.english.practice.data.model

/**
 * 题目实体类
 */
data class Question(
    val id: Long = 0,
    val topicId: Long,
    val questionText: String,
    val questionId: String = "",
    val questionType: String = "Basic",
    val isPracticed: Boolean = false,
    val userAnswer: String = "",
    val voiceRecordPath: String = "",
    val timeLimitSec: Int = 0
)
