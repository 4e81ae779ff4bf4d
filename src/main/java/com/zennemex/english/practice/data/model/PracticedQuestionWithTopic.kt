package com.zennemex.english.practice.data.model

import androidx.room.ColumnInfo
import androidx.room.Ignore

/**
 * 最近练习题目（含主题信息）
 */
data class PracticedQuestionWithTopic(
    val id: Long,
    val topicId: Long,
    val topicName: String,
    @Ignore val topicIconEmoji: String = "",
    val questionText: String,
    @ColumnInfo(name = "qId")
    val questionId: String,
    val questionType: String,
    val userAnswer: String,
    val voiceRecordPath: String
) {
    /** The columns that QuestionDao's practiced queries return; the topic emoji keeps its default. */
    constructor(
        id: Long, topicId: Long, topicName: String, questionText: String, questionId: String,
        questionType: String, userAnswer: String, voiceRecordPath: String
    ) : this(id, topicId, topicName, "", questionText, questionId, questionType, userAnswer, voiceRecordPath)
}
