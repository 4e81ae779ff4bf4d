package com.zennemex.english.practice.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A whole test is one row; per-question data is stored as JSON array strings, not child rows.
 */
@Entity(tableName = "mock_tests")
data class MockTestRecord(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val startTime: Long, // 测试开始的时间戳
    val endTime: Long, // 测试结束的时间戳
    val totalQuestions: Int, // 抽到的问题总数
    val answeredCount: Int, // 实际完成录音的问题数
    val questionTexts: String, // 所有试题文本的 JSON 数组字符串
    val recordPaths: String // 所有录音路径的 JSON 数组字符串
)
