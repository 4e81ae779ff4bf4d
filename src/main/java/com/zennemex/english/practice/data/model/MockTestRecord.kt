package com.zennemex.english.practice.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A whole test is one row; per-question data is joined into delimited strings, not child rows.
 */
@Entity(tableName = "mock_tests")
data class MockTestRecord(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val startTime: Long, // 测试开始的时间戳
    val endTime: Long, // 测试结束的时间戳
    val totalQuestions: Int, // 抽到的问题总数
    val answeredCount: Int, // 实际完成录音的问题数
    val questionTexts: String, // 由特殊分隔符拼接的所有试题文本
    val recordPaths: String // 由特殊分隔符拼接的所有录音路径
)
