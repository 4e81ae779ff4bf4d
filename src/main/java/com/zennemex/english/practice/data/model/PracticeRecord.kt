/*
 * Holds one recorded answer with its scores and feedback, linked to a question so that deleting
 * the question cascades to its records.
 */
package com.zennemex.english.practice.data.model

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "practice_records",
    foreignKeys = [
        ForeignKey(
            entity = Question::class,
            parentColumns = ["id"],
            childColumns = ["questionId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("questionId")]
)
/**
 * Defaults are evaluated at construction, so createdAt holds milliseconds from when the object was
 * created rather than when it was inserted, and mistakesJson starts as an empty JSON array.
 */
data class PracticeRecord(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val questionId: Long,
    val audioPath: String,
    val durationSeconds: Int = 0,
    val createdAt: Long = System.currentTimeMillis(),
    val score: Int = 0,
    val accuracy: Int = 0,
    val fluency: Int = 0,
    val pronunciation: Int = 0,
    val intonation: Int = 0,
    val feedback: String = "",
    val transcript: String = "",
    val mistakesJson: String = "[]",
    val betterVersion: String = "",
    val demoText: String = ""
)
