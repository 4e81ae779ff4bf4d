/*
 * Queries and edits the questions table through lookups by row id or by topic plus text or qId,
 * per-topic lists and counts, random sampling with exclusions, bulk topic reassignment, and joins
 * that attach each question's topic name. The sampling queries shuffle with RANDOM() and cap with
 * LIMIT, and return fewer rows when fewer match. Room re-emits the Flow variants whenever the
 * queried tables change.
 */
package com.zennemex.english.practice.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.zennemex.english.practice.data.model.PracticedQuestionWithTopic
import com.zennemex.english.practice.data.model.Question

import kotlinx.coroutines.flow.Flow

@Dao
interface QuestionDao {
    /**
     * Ties on difficulty fall back to id ascending, so two difficulty-1 questions with ids 7 and 3
     * come out as 3, then 7.
     */
    @Query("SELECT * FROM questions WHERE topicId = :topicId ORDER BY difficulty ASC, id ASC")
    fun getQuestionsByTopic(topicId: Long): Flow<List<Question>>

    @Query("SELECT * FROM questions WHERE topicId = :topicId ORDER BY difficulty ASC, id ASC")
    suspend fun getQuestionsByTopicList(topicId: Long): List<Question>

    @Query("SELECT * FROM questions WHERE id = :questionId")
    suspend fun getQuestionById(questionId: Long): Question?

    @Query("SELECT * FROM questions WHERE id = :questionId")
    fun getQuestionByIdFlow(questionId: Long): Flow<Question?>

    /**
     * LIMIT 1 means that if a topic holds the same text twice, only one match comes back, and the
     * query does not define which one.
     */
    @Query("SELECT * FROM questions WHERE topicId = :topicId AND questionText = :questionText LIMIT 1")
    suspend fun getQuestionByTopicAndText(topicId: Long, questionText: String): Question?

    @Query("SELECT * FROM questions WHERE topicId = :topicId AND qId = :questionId LIMIT 1")
    suspend fun getQuestionByTopicAndQId(topicId: Long, questionId: String): Question?

    @Query("SELECT * FROM questions WHERE topicId = :topicId AND qId = :questionId LIMIT 1")
    suspend fun getQuestionByTopicAndQuestionId(topicId: Long, questionId: String): Question?

    @Insert
    suspend fun insertQuestion(question: Question): Long

    /**
     * Room matches the row by primary key id, so an object whose id is not in the table changes
     * nothing.
     */
    @Update
    suspend fun updateQuestion(question: Question)

    @Delete
    suspend fun deleteQuestion(question: Question)

    @Query("DELETE FROM questions WHERE id = :questionId")
    suspend fun deleteQuestionById(questionId: Long)

    @Query("SELECT COUNT(*) FROM questions WHERE topicId = :topicId")
    suspend fun getQuestionCount(topicId: Long): Int

    /**
     * RANDOM() shuffles every row before LIMIT applies, so each call may return a different set,
     * and a limit above the row count returns all rows.
     */
    @Query("SELECT * FROM questions ORDER BY RANDOM() LIMIT :limit")
    suspend fun getRandomQuestions(limit: Int): List<Question>

    /**
     * Keeps only rows with a non-null, non-empty qId, which is the same filter the joined queries
     * below use.
     */
    @Query("SELECT * FROM questions WHERE qId != '' AND qId IS NOT NULL ORDER BY RANDOM() LIMIT :limit")
    suspend fun getRandomUnpracticedQuestions(limit: Int): List<Question>

    @Query("SELECT * FROM questions WHERE id != :excludedId ORDER BY RANDOM() LIMIT :limit")
    suspend fun getRandomQuestionsExcluding(excludedId: Long, limit: Int): List<Question>

    @Query("SELECT * FROM questions WHERE questionType = :questionType ORDER BY RANDOM() LIMIT :limit")
    suspend fun getRandomQuestionsByType(questionType: String, limit: Int): List<Question>

    @Query("SELECT * FROM questions WHERE topicId = :topicId AND id NOT IN (:excludeIds) ORDER BY RANDOM() LIMIT :limit")
    suspend fun getRandomQuestionsInTopicExcluding(topicId: Long, excludeIds: List<Long>, limit: Int): List<Question>

    /**
     * Passing null for excludedType turns off the type filter and leaves only the id exclusion.
     */
    @Query("SELECT * FROM questions WHERE id != :excludedId AND (:excludedType IS NULL OR questionType != :excludedType) ORDER BY RANDOM() LIMIT :limit")
    suspend fun getRandomQuestionsExcludingType(excludedId: Long, excludedType: String?, limit: Int): List<Question>

    @Query("SELECT * FROM questions WHERE topicId = :topicId ORDER BY RANDOM() LIMIT :limit")
    suspend fun getRandomQuestionsInTopicExcludingTypes(topicId: Long, limit: Int): List<Question>

    @Query("SELECT * FROM questions WHERE topicId = :topicId AND id NOT IN (:excludeIds) ORDER BY RANDOM() LIMIT :limit")
    suspend fun getRandomQuestionsInTopicByTypes(topicId: Long, excludeIds: List<Long>, limit: Int): List<Question>

    @Query("SELECT * FROM questions WHERE topicId = :topicId AND id NOT IN (:excludeIds) ORDER BY RANDOM() LIMIT :limit")
    suspend fun getRandomRolePlayInTopicExcluding(topicId: Long, excludeIds: List<Long>, limit: Int): List<Question>

    /**
     * Rewrites topicId for every question in fromTopicId in one statement; question ids stay the
     * same, so practice records pointing at them are unaffected.
     */
    @Query("UPDATE questions SET topicId = :toTopicId WHERE topicId = :fromTopicId")
    suspend fun moveQuestionsToTopic(fromTopicId: Long, toTopicId: Long)

    /**
     * The inner join drops questions whose topicId matches no topic row, and the topicName alias
     * fills the extra field of PracticedQuestionWithTopic by column name.
     */
    @Query("""
        SELECT q.*, t.name AS topicName 
        FROM questions q 
        JOIN topics t ON q.topicId = t.id 
        WHERE q.qId != '' AND q.qId IS NOT NULL
    """)
    suspend fun getAllPracticedQuestionsWithTopic(): List<PracticedQuestionWithTopic>

    @Query("SELECT * FROM questions")
    suspend fun getAllQuestionsList(): List<Question>

    @Query("""
        SELECT q.*, t.name AS topicName 
        FROM questions q 
        JOIN topics t ON q.topicId = t.id 
        WHERE q.topicId = :topicId 
          AND q.qId != '' AND q.qId IS NOT NULL
    """)
    suspend fun getPracticedQuestionsWithTopicByTopicId(topicId: Long): List<PracticedQuestionWithTopic>
}
