/*
 * Reads and edits topics ordered by displayOrder, with lookups by id, order slot and name, and a
 * joined listing that counts each topic's questions.
 */
package com.zennemex.english.practice.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.zennemex.english.practice.data.model.Topic
import com.zennemex.english.practice.data.model.TopicWithQuestionCount

import kotlinx.coroutines.flow.Flow

@Dao
interface TopicDao {
    @Query("SELECT * FROM topics ORDER BY displayOrder ASC")
    fun getAllTopics(): Flow<List<Topic>>

    @Query("SELECT * FROM topics ORDER BY displayOrder ASC")
    suspend fun getAllTopicsList(): List<Topic>

    @Query("SELECT * FROM topics WHERE id = :topicId")
    suspend fun getTopicById(topicId: Long): Topic?

    @Query("SELECT * FROM topics WHERE displayOrder = :order LIMIT 1")
    suspend fun getTopicByDisplayOrder(order: Int): Topic?

    @Query("SELECT MAX(displayOrder) FROM topics")
    suspend fun getMaxDisplayOrder(): Int?

    @Query("SELECT * FROM topics WHERE name = :name LIMIT 1")
    suspend fun getTopicByName(name: String): Topic?

    @Insert
    suspend fun insertTopic(topic: Topic): Long

    @Update
    suspend fun updateTopic(topic: Topic)

    @Delete
    suspend fun deleteTopic(topic: Topic)

    @Query("DELETE FROM topics WHERE id = :topicId")
    suspend fun deleteTopicById(topicId: Long)

    /**
     * LEFT JOIN keeps topics that have no questions. Such a topic yields one row whose q.id is
     * NULL, and COUNT(q.id) skips NULLs, so its questionCount is 0 rather than 1.
     */
    @Query("""
        SELECT t.id, t.name, t.emoji, t.isFavorite, COUNT(q.id) AS questionCount 
        FROM topics t 
        LEFT JOIN questions q ON t.id = q.topicId 
        GROUP BY t.id 
        ORDER BY t.displayOrder ASC
    """)
    fun getAllTopicsWithQuestionCount(): Flow<List<TopicWithQuestionCount>>

    /**
     * Writes only the isFavorite column, so no full Topic object is needed, unlike updateTopic.
     */
    @Query("UPDATE topics SET isFavorite = :isFavorite WHERE id = :topicId")
    suspend fun updateFavorite(topicId: Long, isFavorite: Boolean)
}
