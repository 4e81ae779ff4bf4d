package com.zennemex.english.practice.data.model

/**
 * 最近练习题目（含主题信息）
 */
data class PracticedQuestionWithTopic(
    val id: Long,
    val topicId: Long,
    val topicName: String,
    val topicIconEmoji: String,
    val questionText: String,
    val questionId: String,
    val questionType: String,
    val userAnswer: String,
    val voiceRecordPath: String
)
