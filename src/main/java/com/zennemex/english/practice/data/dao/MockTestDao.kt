/*
 * Reads, inserts, deletes and counts rows of the mock_tests table, listing the newest start time
 * first.
 */
package com.zennemex.english.practice.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import com.zennemex.english.practice.data.model.MockTestRecord

import kotlinx.coroutines.flow.Flow

@Dao
interface MockTestDao {
    /**
     * Room re-emits this Flow whenever mock_tests changes, while the suspend twin below returns
     * one snapshot.
     */
    @Query("SELECT * FROM mock_tests ORDER BY startTime DESC")
    fun getAllMockTestRecords(): Flow<List<MockTestRecord>>

    @Query("SELECT * FROM mock_tests ORDER BY startTime DESC")
    suspend fun getAllMockTestRecordsList(): List<MockTestRecord>

    @Insert
    suspend fun insertMockTestRecord(record: MockTestRecord): Long

    @Query("DELETE FROM mock_tests WHERE id = :id")
    suspend fun deleteMockTestRecord(id: Long)

    @Query("SELECT COUNT(*) FROM mock_tests")
    suspend fun getMockTestCount(): Int
}
