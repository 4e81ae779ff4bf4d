/*
 * Stores and queries practice attempts keyed by question, with an observed Flow and a one-shot
 * suspend form of the same per-question query, plus single-row update and delete by object or by
 * id.
 */
package com.zennemex.english.practice.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.zennemex.english.practice.data.model.PracticeRecord

import kotlinx.coroutines.flow.Flow

@Dao
interface PracticeRecordDao {
    /**
     * createdAt is in milliseconds, so it is divided down to seconds before SQLite turns both
     * sides into the device's local calendar date; a row stamped 23:30 local counts for that day
     * even when the UTC date has already changed.
     */
    @Query("SELECT COUNT(*) FROM practice_records WHERE date(createdAt / 1000, 'unixepoch', 'localtime') = date('now', 'localtime')")
    suspend fun countPracticeRecordsToday(): Int
    @Query("SELECT * FROM practice_records WHERE questionId = :questionId ORDER BY createdAt DESC")
    fun getRecordsForQuestion(questionId: Long): Flow<List<PracticeRecord>>

    @Query("SELECT * FROM practice_records WHERE questionId = :questionId ORDER BY createdAt DESC")
    suspend fun getRecordsListForQuestion(questionId: Long): List<PracticeRecord>

    @Insert
    suspend fun insertRecord(record: PracticeRecord): Long

    @Update
    suspend fun updateRecord(record: PracticeRecord)

    @Delete
    suspend fun deleteRecord(record: PracticeRecord)

    @Query("SELECT * FROM practice_records WHERE id = :recordId")
    suspend fun getRecordById(recordId: Long): PracticeRecord?

    @Query("DELETE FROM practice_records WHERE id = :recordId")
    suspend fun deleteRecordById(recordId: Long)

    @Query("DELETE FROM practice_records WHERE questionId = :questionId")
    suspend fun deleteRecordsByQuestionId(questionId: Long)
}
