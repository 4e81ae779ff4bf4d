package com.zennemex.english.practice.data.remote

import android.content.Context
import android.util.Log
import com.zennemex.english.practice.data.database.AppDatabase
import com.zennemex.english.practice.data.model.Question
import com.zennemex.english.practice.data.model.Topic
import org.json.JSONArray

object PracticeDataSync {
    private const val TAG = "PracticeDataSync"

    data class ApplyResult(
        val topicsAdded: Int,
        val questionsAdded: Int
    )

    /**
     * Merges cached remote topics/questions into the local database.
     * Only inserts topics and questions that are not present yet.
     */
    suspend fun applyBlocking(context: Context): ApplyResult {
        val appCtx = context.applicationContext
        /**
         * No cached payload, or one without a "topics" array, is treated as nothing to apply.
         */
        val payload = RemoteSyncManager.readCachedTopicsPayload(appCtx)
            ?: return ApplyResult(0, 0)

        val topics: JSONArray = payload.optJSONArray("topics") ?: return ApplyResult(0, 0)
        val db = AppDatabase.getDatabase(appCtx)
        val topicDao = db.topicDao()
        val questionDao = db.questionDao()
        var topicsAdded = 0
        var questionsAdded = 0

        try {
            for (i in 0 until topics.length()) {
                val topicJson = topics.optJSONObject(i) ?: continue
                // Topics are matched by trimmed name; entries with no usable name are ignored
                // rather than failing the merge.
                val topicName = topicJson.optString("name", "").trim()
                if (topicName.isBlank()) continue

                var localTopic = topicDao.getTopicByName(topicName)
                if (localTopic == null) {
                    // New topics go after the current last one; with no topics yet the order
                    // starts at 0, e.g. max 4 gives 5.
                    val nextOrder = (topicDao.getMaxDisplayOrder() ?: -1) + 1
                    val emoji = topicJson.optString("iconEmoji", "📚").trim().ifBlank { "📚" }
                    val id = topicDao.insertTopic(
                        Topic(
                            name = topicName,
                            iconEmoji = emoji,
                            displayOrder = nextOrder
                        )
                    )
                    topicsAdded++
                    localTopic = topicDao.getTopicById(id) ?: continue
                }

                val qArr = topicJson.optJSONArray("questions") ?: continue
                for (j in 0 until qArr.length()) {
                    val qJson = qArr.optJSONObject(j) ?: continue
                    val qText = qJson.optString("questionText", "").trim()
                    if (qText.isBlank()) continue

                    // Duplicates are matched by topic id plus trimmed text, so running this again
                    // over the same payload inserts nothing.
                    val exists = questionDao.getQuestionByTopicAndText(localTopic.id, qText) != null
                    if (exists) continue

                    questionDao.insertQuestion(
                        Question(
                            topicId = localTopic.id,
                            questionText = qText,
                            questionId = qJson.optString("questionId", "").trim(),
                            questionType = qJson.optString("questionType", "Basic").trim().ifBlank { "Basic" },
                            timeLimitSec = qJson.optInt("timeLimitSec", 0)
                        )
                    )
                    questionsAdded++
                }
            }

            if (topicsAdded > 0 || questionsAdded > 0) {
                Log.i(TAG, "Applied remote practice data: +$topicsAdded topics, +$questionsAdded questions")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to apply remote practice data", e)
        }

        return ApplyResult(topicsAdded, questionsAdded)
    }
}
