/*
 * Wraps four DAOs for topics, questions, mock-test records and practice records, mostly passing
 * calls through while adding file cleanup and multi-step logic. Backup writes the chosen topics
 * and questions into one JSON document and, if asked, their recording files into a single zip.
 * Restore reads that zip back, maps backup topic ids to local ones by name, then merges questions
 * by topic and text, so existing rows are filled in rather than duplicated. A mock test is built
 * from a self-introduction question, three combos and one role-play combo drawn from different
 * topics, topic-break questions and random fillers; a shared set of used ids keeps any question
 * from appearing twice. Deleting a question, topic or record removes its recording files from disk
 * before the rows that hold their paths.
 */
package com.zennemex.english.practice.data.repository

import com.zennemex.english.practice.data.dao.MockTestDao
import com.zennemex.english.practice.data.dao.PracticeRecordDao
import com.zennemex.english.practice.data.dao.QuestionDao
import com.zennemex.english.practice.data.dao.TopicDao
import com.zennemex.english.practice.data.model.MockTestRecord
import com.zennemex.english.practice.data.model.PracticeRecord
import com.zennemex.english.practice.data.model.PracticedQuestionWithTopic
import com.zennemex.english.practice.data.model.Question
import com.zennemex.english.practice.data.model.Topic
import com.zennemex.english.practice.data.model.TopicWithQuestionCount
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.flow.Flow
import org.json.JSONArray
import org.json.JSONObject

class AppRepository(
    private val topicDao: TopicDao,
    private val questionDao: QuestionDao,
    private val mockTestDao: MockTestDao,
    private val practiceRecordDao: PracticeRecordDao
) {

    /**
     * Chooses which parts a backup or restore covers; the same flags are read on both sides.
     * Recordings are off by default, so a plain backup carries only JSON.
     */
    data class BackupOptions(
        val includeTopics: Boolean = true,
        val includeQuestions: Boolean = true,
        val includeAnswers: Boolean = true,
        val includeVoiceRecords: Boolean = false
    )

    companion object {
        /** First-run topics: the names in TopicNames, in their order, each with an emoji. */
        val DEFAULT_TOPICS = listOf(
            "Self Introduction" to "🙋", "Appointments" to "📅", "Bank" to "🏦",
            "Domestic Trips" to "🚗", "Family / Friends" to "👪", "Fashion" to "👗",
            "Food" to "🍔", "Free Time" to "🎮", "Furniture" to "🛋️", "Gatherings" to "🎉",
            "Geography" to "🗺️", "Health" to "🏥", "Holidays" to "🎄", "Hotels" to "🏨",
            "Housing" to "🏠", "Industry" to "🏭", "Internet" to "🌐", "Movies" to "🎬",
            "Music" to "🎵", "Parks" to "🌳", "Performance" to "🎭", "Phone" to "📱",
            "Recycling" to "♻️", "Restaurants" to "🍽️", "Shopping" to "🛍️", "Store" to "🏪",
            "Technology" to "💻", "Text Messages" to "💬", "Transportation" to "🚌",
            "Travel" to "✈️", "Vacations at Home" to "🏡", "Walking" to "🚶", "Weather" to "⛅",
            "Work" to "💼", "Topic Break" to "☕"
        )
    }

    /**
     * Returns a failure instead of throwing: any exception while reading the DAOs or writing files
     * is caught and wrapped.
     */
    suspend fun exportToZip(outputFile: File, options: BackupOptions, voiceRecordsDir: File? = null): Result<File> =
        try {
            val json = JSONObject()
            // Collects each recording that exists on disk, so the zip loop can add them after the
            // JSON entry.
            val voiceFilesToZip = mutableListOf<File>()

            if (options.includeTopics) {
                val topics = topicDao.getAllTopicsList()
                val topicsArray = JSONArray()
                // The local id is exported so that import can map each question's topicId to
                // whatever id the topic gets on the target device.
                topics.forEach { topic ->
                    topicsArray.put(JSONObject().apply {
                        put("id", topic.id)
                        put("name", topic.name)
                        put("iconEmoji", topic.iconEmoji)
                        put("displayOrder", topic.displayOrder)
                        put("isFavorite", topic.isFavorite)
                    })
                }
                json.put("topics", topicsArray)
            }

            if (options.includeQuestions) {
                val questions = questionDao.getAllQuestionsList()
                val questionsArray = JSONArray()
                questions.forEach { question ->
                    val voiceFileName = if (options.includeVoiceRecords && question.voiceRecordPath.isNotBlank()) {
                        val voiceFile = File(question.voiceRecordPath)
                        if (voiceFile.exists()) {
                            voiceFilesToZip.add(voiceFile)
                            "voice_records/${voiceFile.name}"
                        } else ""
                    } else ""

                    questionsArray.put(JSONObject().apply {
                        put("id", question.id)
                        put("topicId", question.topicId)
                        put("questionText", question.questionText)
                        put("questionId", question.questionId)
                        put("questionType", question.questionType)
                        put("isPracticed", question.isPracticed)
                        // With answers excluded the answer is written empty but isPracticed is
                        // still exported. Import ignores isPracticed and derives it from the
                        // answer.
                        put("userAnswer", if (options.includeAnswers) question.userAnswer else "")
                        put("voiceRecordFile", voiceFileName)
                    })
                }
                json.put("questions", questionsArray)
            }

            // Format marker and export time in epoch milliseconds; importFromZip does not read
            // either field.
            json.put("exportVersion", 1)
            json.put("exportDate", System.currentTimeMillis())

            // The JSON is first written to a scratch file next to the output zip, then copied into
            // the zip and deleted at the end.
            val jsonFile = File(outputFile.parentFile, "backup_data.json")
            jsonFile.writeText(json.toString())

            // The JSON entry always comes first, then one entry per collected recording; use
            // closes the zip stream and finishes the archive.
            ZipOutputStream(FileOutputStream(outputFile)).use { zos ->
                zos.putNextEntry(ZipEntry("backup_data.json"))
                // Only the FileInputStream is closed here; the zip stream must stay open for the
                // entries that follow.
                FileInputStream(jsonFile).use { it.copyTo(zos) }
                zos.closeEntry()

                voiceFilesToZip.forEach { voiceFile ->
                    zos.putNextEntry(ZipEntry("voice_records/${voiceFile.name}"))
                    FileInputStream(voiceFile).use { it.copyTo(zos) }
                    zos.closeEntry()
                }
            }

            jsonFile.delete()
            Result.success(outputFile)
        } catch (e: Exception) {
            Result.failure(e)
        }

    /**
     * Returns (topics newly inserted, questions inserted or updated). Any exception, including
     * malformed JSON or a missing required key, is returned as a failure.
     */
    suspend fun importFromZip(zipFile: File, options: BackupOptions, voiceRecordsDir: File? = null): Result<Pair<Int, Int>> {
        return try {
            var importedTopics = 0
            var importedQuestions = 0
            // Recordings are buffered in memory by entry name, since the JSON that refers to them
            // may come later in the zip.
            val voiceEntries = mutableMapOf<String, ByteArray>()
            var jsonContent: String? = null

            ZipInputStream(FileInputStream(zipFile)).use { zis ->
                var entry = zis.nextEntry
                // Entries with any other name are skipped. Recordings are skipped entirely when
                // voice import is off, so writeVoiceFile later finds nothing.
                while (entry != null) {
                    when {
                        entry.name == "backup_data.json" -> {
                            // The stream returns end-of-data at the end of the current entry, so
                            // readText yields just this entry's bytes and nextEntry can continue.
                            jsonContent = zis.bufferedReader().readText()
                        }
                        entry.name.startsWith("voice_records/") && options.includeVoiceRecords -> {
                            voiceEntries[entry.name] = zis.readBytes()
                        }
                    }
                    entry = zis.nextEntry
                }
            }

            if (jsonContent == null) {
                return Result.failure(Exception("Invalid backup file: no backup_data.json found"))
            }

            val json = JSONObject(jsonContent)
            // Maps each topic id stored in the backup to the id of the matching local topic,
            // whether it already existed or was just inserted.
            val topicIdMap = mutableMapOf<Long, Long>()

            if (options.includeVoiceRecords && voiceRecordsDir != null && voiceEntries.isNotEmpty()) {
                // The directory is created only when there is at least one recording to write into
                // it.
                if (!voiceRecordsDir.exists()) voiceRecordsDir.mkdirs()
            }

            // Writes a buffered recording under its bare file name in targetDir and returns the
            // new absolute path. Returns null when the entry was not in the zip or was not kept. A
            // file of the same name already there is replaced.
            fun writeVoiceFile(voiceFileEntry: String, targetDir: File): String? {
                val voiceData = voiceEntries[voiceFileEntry] ?: return null
                val fileName = voiceFileEntry.substringAfterLast("/")
                val destFile = File(targetDir, fileName)
                destFile.writeBytes(voiceData)
                return destFile.absolutePath
            }

            if (options.includeTopics && json.has("topics")) {
                val topicsArray = json.getJSONArray("topics")
                for (i in 0 until topicsArray.length()) {
                    val t = topicsArray.getJSONObject(i)
                    val oldId = t.getLong("id")
                    val topicName = t.getString("name")

                    // Topics are matched by exact name. A match is reused without changing its
                    // emoji, order or favorite flag, and it does not count as imported.
                    val existingTopic = topicDao.getTopicByName(topicName)
                    if (existingTopic != null) {
                        topicIdMap[oldId] = existingTopic.id
                    } else {
                        val topic = Topic(
                            name = topicName,
                            iconEmoji = t.getString("iconEmoji"),
                            displayOrder = t.optInt("displayOrder", 0),
                            isFavorite = t.optBoolean("isFavorite", false)
                        )
                        val newId = topicDao.insertTopic(topic)
                        topicIdMap[oldId] = newId
                        importedTopics++
                    }
                }
            }

            if (options.includeQuestions && json.has("questions")) {
                val questionsArray = json.getJSONArray("questions")
                for (i in 0 until questionsArray.length()) {
                    val q = questionsArray.getJSONObject(i)
                    val oldTopicId = q.getLong("topicId")
                    // A topic id missing from the map (topics not imported, or the topic absent
                    // from the backup) is used as-is. Example: backup topic 4 "Food" matched local
                    // topic 9, so a question with topicId 4 lands in topic 9.
                    val newTopicId = topicIdMap[oldTopicId] ?: oldTopicId
                    val questionText = q.getString("questionText")

                    // Questions are matched on (topic, text), so importing the same backup twice
                    // inserts nothing the second time.
                    val existing = questionDao.getQuestionByTopicAndText(newTopicId, questionText)
                    // Latest stored state of the existing question, so later updates build on earlier ones
                    var current = existing
                    if (existing == null) {
                        // New question: the answer is taken only when answers are included, and
                        // isPracticed is true exactly when that answer is non-blank.
                        val importAnswer = if (options.includeAnswers) q.optString("userAnswer", "") else ""
                        val voiceFileEntry = q.optString("voiceRecordFile", "")
                        val newVoicePath = if (options.includeVoiceRecords && voiceFileEntry.isNotBlank() && voiceRecordsDir != null) {
                            // A referenced recording that was not found in the zip leaves the path
                            // empty instead of failing the import.
                            writeVoiceFile(voiceFileEntry, voiceRecordsDir) ?: ""
                        } else ""

                        val question = Question(
                            topicId = newTopicId,
                            questionText = questionText,
                            questionId = q.optString("questionId", ""),
                            questionType = q.optString("questionType", "Basic"),
                            isPracticed = importAnswer.isNotBlank(),
                            userAnswer = importAnswer,
                            voiceRecordPath = newVoicePath
                        )
                        questionDao.insertQuestion(question)
                        importedQuestions++
                    } else if (options.includeAnswers) {
                        val importAnswer = q.optString("userAnswer", "")
                        if (existing.userAnswer.isBlank() && importAnswer.isNotBlank()) {
                            val voiceFileEntry = q.optString("voiceRecordFile", "")
                            val newVoicePath = if (options.includeVoiceRecords && voiceFileEntry.isNotBlank() && voiceRecordsDir != null) {
                                // A null result keeps the recording path the existing row already
                                // has, so filling in an answer never removes a recording.
                                writeVoiceFile(voiceFileEntry, voiceRecordsDir)
                            } else null

                            current = existing.copy(
                                isPracticed = true,
                                userAnswer = importAnswer,
                                voiceRecordPath = newVoicePath ?: existing.voiceRecordPath
                            )
                            questionDao.updateQuestion(current)
                            importedQuestions++
                        } else if (existing.userAnswer == importAnswer && options.includeVoiceRecords && existing.voiceRecordPath.isBlank()) {
                            val voiceFileEntry = q.optString("voiceRecordFile", "")
                            if (voiceFileEntry.isNotBlank() && voiceRecordsDir != null) {
                                val newVoicePath = writeVoiceFile(voiceFileEntry, voiceRecordsDir)
                                if (newVoicePath != null) {
                                    current = existing.copy(voiceRecordPath = newVoicePath)
                                    questionDao.updateQuestion(current)
                                    importedQuestions++
                                }
                            }
                        }
                    }

                    // Question type is synced for existing questions only; current is null after
                    // an insert, so a new row keeps the type it was inserted with. The copy is
                    // made from current so an update made above is not reverted. This sync does
                    // not add to the count.
                    val importQType = q.optString("questionType", "Basic")
                    if (current?.questionType != importQType) {
                        current?.let {
                            questionDao.updateQuestion(it.copy(questionType = importQType))
                        }
                    }
                }
            }

            Result.success(Pair(importedTopics, importedQuestions))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    fun getAllTopicsWithQuestionCount(): Flow<List<TopicWithQuestionCount>> =
        topicDao.getAllTopicsWithQuestionCount()

    fun getAllTopics(): Flow<List<Topic>> = topicDao.getAllTopics()

    suspend fun getTopicById(topicId: Long): Topic? = topicDao.getTopicById(topicId)

    suspend fun getTopicByName(name: String): Topic? = topicDao.getTopicByName(name)

    /**
     * Keeps the lowest-id topic for each trimmed name, moves the questions of every later
     * duplicate into it and then deletes the duplicate. Example: ids 3 "Food" and 7 "Food " both
     * trim to "Food", so topic 7's questions move to 3 and topic 7 is removed.
     */
    suspend fun deduplicateTopicsByName() {
        val allTopics = topicDao.getAllTopicsList()
        val seen = mutableMapOf<String, Long>()
        val toDelete = mutableListOf<Pair<Long, Long>>()

        // Sorting by id makes the first one seen, and so the one kept, the oldest row.
        for (topic in allTopics.sortedBy { it.id }) {
            val normalized = topic.name.trim()
            // putIfAbsent returns the id already stored for this name, or null for the first topic
            // with it.
            val existingId = seen.putIfAbsent(normalized, topic.id)
            if (existingId != null && existingId != topic.id) {
                toDelete.add(Pair(topic.id, existingId))
            }
        }

        // Questions are moved before the delete so no question is left pointing at a removed
        // topic.
        for ((oldId, keepId) in toDelete) {
            questionDao.moveQuestionsToTopic(oldId, keepId)
            topicDao.deleteTopicById(oldId)
        }
    }

    /**
     * Unless told to keep its order, the topic is placed after every existing one: with a current
     * maximum of 5 it gets 6. With no topics the maximum is null and is treated as 0, so the first
     * topic gets 1.
     */
    suspend fun insertTopic(topic: Topic, keepDisplayOrder: Boolean = false): Long {
        return if (keepDisplayOrder) {
            topicDao.insertTopic(topic)
        } else {
            val maxOrder = topicDao.getMaxDisplayOrder() ?: 0
            topicDao.insertTopic(topic.copy(displayOrder = maxOrder + 1))
        }
    }

    /** Inserts the topics named in TopicNames, in that order, each with its emoji. */
    suspend fun insertDefaultTopics() {
        // Orders are the list indices starting at 0, kept exactly as given.
        DEFAULT_TOPICS.forEachIndexed { index, (name, emoji) ->
            insertTopic(Topic(name = name, iconEmoji = emoji, displayOrder = index), keepDisplayOrder = true)
        }
    }

    suspend fun updateTopic(topic: Topic) {
        topicDao.updateTopic(topic)
    }

    /**
     * Each recording is removed from disk before its row; the topic row is deleted last.
     */
    suspend fun deleteTopic(topicId: Long) {
        val questions = questionDao.getQuestionsByTopicList(topicId)
        // Recording files are deleted first, while the questions can still be read; then the
        // questions, then the topic row itself.
        questions.forEach {
            deleteVoiceRecordFile(it.voiceRecordPath)
            questionDao.deleteQuestionById(it.id)
        }
        topicDao.deleteTopicById(topicId)
    }

    suspend fun getTopicByDisplayOrder(order: Int) = topicDao.getTopicByDisplayOrder(order)

    /**
     * Swaps the displayOrder values carried by the two arguments, in two separate updates. The
     * values come from the objects passed in, not from a fresh read.
     */
    suspend fun swapTopicOrder(topic1: Topic, topic2: Topic) {
        val newOrder1 = topic2.displayOrder
        val newOrder2 = topic1.displayOrder
        topicDao.updateTopic(topic1.copy(displayOrder = newOrder1))
        topicDao.updateTopic(topic2.copy(displayOrder = newOrder2))
    }

    suspend fun toggleFavorite(topicId: Long, isFavorite: Boolean) {
        topicDao.updateFavorite(topicId, isFavorite)
    }

    fun getQuestionsByTopic(topicId: Long): Flow<List<Question>> =
        questionDao.getQuestionsByTopic(topicId)

    suspend fun getQuestionById(questionId: Long): Question? =
        questionDao.getQuestionById(questionId)

    fun getQuestionByIdFlow(questionId: Long): Flow<Question?> =
        questionDao.getQuestionByIdFlow(questionId)

    suspend fun insertQuestion(question: Question): Long =
        questionDao.insertQuestion(question)

    suspend fun updateQuestion(question: Question) {
        questionDao.updateQuestion(question)
    }

    /**
     * A missing question skips the file step; the delete by id still runs.
     */
    suspend fun deleteQuestion(questionId: Long) {
        val question = questionDao.getQuestionById(questionId)
        question?.let { deleteVoiceRecordFile(it.voiceRecordPath) }
        questionDao.deleteQuestionById(questionId)
    }

    /**
     * Null, blank or nonexistent paths are ignored, and the result of delete is not checked.
     */
    private fun deleteVoiceRecordFile(path: String?) {
        if (!path.isNullOrBlank()) {
            val file = File(path)
            if (file.exists()) file.delete()
        }
    }

    /**
     * Returns the first question in the order the DAO list gives, or null for a topic with no
     * questions.
     */
    suspend fun getFirstQuestionIdForTopic(topicId: Long): Long? {
        val questions = questionDao.getQuestionsByTopicList(topicId)
        return questions.firstOrNull()?.id
    }

    suspend fun getRandomUnpracticedQuestions(limit: Int): List<Question> =
        questionDao.getRandomUnpracticedQuestions(limit)

    suspend fun getRandomQuestions(limit: Int): List<Question> =
        questionDao.getRandomQuestions(limit)

    /**
     * Builds a combo of up to three questions from one topic, anchored on a series opener "x-1".
     * Every question it picks is added to usedIds, which the caller shares across combos so no
     * question repeats. Returns an empty list when no topic has a usable opener, and one or two
     * questions when later slots cannot be filled.
     */
    private suspend fun getComboQuestions(availableTopics: List<Topic>, usedIds: MutableSet<Long>): List<Question> {
        // These types may not open a combo; the fallback queries for the later slots do not apply
        // this rule.
        val excludedOpenerTypes = listOf("Role-play", "Warm-up", "Topic Break")
        val combo = mutableListOf<Question>()
        var usedXNum = 0
        var usedTopic: Topic? = null

        // Find a random series number x whose "x-1" question opens a combo in some topic
        for (x in (1..10).shuffled()) {
            val candidateTopics = availableTopics.shuffled()
            for (topic in candidateTopics) {
                val q1 = questionDao.getQuestionByTopicAndQId(topic.id, "$x-1")
                if (q1 != null && q1.questionType !in excludedOpenerTypes && q1.id !in usedIds) {
                    combo.add(q1)
                    usedIds.add(q1.id)
                    usedXNum = x
                    usedTopic = topic
                    break
                }
            }
            // Stops the outer loop once an opener is found; otherwise the next series number is
            // tried across all topics.
            if (usedTopic != null) break
        }

        if (usedTopic == null) return combo

        // The second slot prefers "x-2", then "x-3", then a random unused question from the
        // topic. If none is found, the combo is returned with just one question.
        var q2 = questionDao.getQuestionByTopicAndQId(usedTopic.id, "$usedXNum-2")
        if (q2 == null || q2.id in usedIds) {
            val fallback = questionDao.getQuestionByTopicAndQId(usedTopic.id, "$usedXNum-3")
            q2 = if (fallback != null && fallback.id !in usedIds) fallback else {
                questionDao.getRandomQuestionsInTopicExcluding(
                    usedTopic.id, usedIds.toList(), 1
                ).firstOrNull()
            }
        }
        q2 ?: return combo
        combo.add(q2)
        usedIds.add(q2.id)

        // "x-3" can already have been used as the second slot fallback. In that case a random
        // unused question in the topic fills the third slot (tried twice; neither query filters by
        // type). The combo may end up with only two questions.
        var q3 = questionDao.getQuestionByTopicAndQId(usedTopic.id, "$usedXNum-3")
        if (q3 == null || q3.id in usedIds) {
            val extra = questionDao.getRandomQuestionsInTopicByTypes(
                usedTopic.id, usedIds.toList(), 1
            )
            q3 = if (extra.isNotEmpty()) extra[0] else {
                val fallback = questionDao.getRandomQuestionsInTopicExcluding(
                    usedTopic.id, usedIds.toList(), 1
                )
                if (fallback.isNotEmpty()) fallback[0] else null
            }
        }
        q3?.let {
            combo.add(it)
            usedIds.add(it.id)
        }

        return combo
    }

    /**
     * Same slot scheme as getComboQuestions, but the opener must be Role-play and every fallback
     * queries for role-play questions only. Up to three questions from one topic are returned,
     * each added to the shared usedIds.
     */
    private suspend fun getRolePlayComboQuestions(availableTopics: List<Topic>, usedIds: MutableSet<Long>): List<Question> {
        val rpType = "Role-play"
        val combo = mutableListOf<Question>()
        var usedXNum = 0
        var usedTopic: Topic? = null

        // Find a random series number x whose "x-1" question is a role-play in some topic
        for (x in (1..10).shuffled()) {
            val candidateTopics = availableTopics.shuffled()
            for (topic in candidateTopics) {
                val q1 = questionDao.getQuestionByTopicAndQId(topic.id, "$x-1")
                if (q1 != null && q1.questionType == rpType && q1.id !in usedIds) {
                    combo.add(q1)
                    usedIds.add(q1.id)
                    usedXNum = x
                    usedTopic = topic
                    break
                }
            }
            if (usedTopic != null) break
        }

        if (usedTopic == null) return combo

        var q2 = questionDao.getQuestionByTopicAndQId(usedTopic.id, "$usedXNum-2")
        // Every slot in a role-play combo must itself be Role-play. A candidate of any other type
        // falls through to a random unused question in the same topic (that query has no
        // role-play filter).
        if (q2 == null || q2.id in usedIds || q2.questionType != rpType) {
            val fallback1 = questionDao.getQuestionByTopicAndQId(usedTopic.id, "$usedXNum-3")
            if (fallback1 != null && fallback1.id !in usedIds && fallback1.questionType == rpType) {
                q2 = fallback1
            } else {
                val extra = questionDao.getRandomRolePlayInTopicExcluding(
                    usedTopic.id, usedIds.toList(), 1
                )
                q2 = if (extra.isNotEmpty()) extra[0] else null
            }
        }
        q2 ?: return combo
        combo.add(q2)
        usedIds.add(q2.id)

        // "x-3" may already have filled the second slot; it is then in usedIds and a random unused
        // role-play question from the topic takes its place.
        var q3 = questionDao.getQuestionByTopicAndQId(usedTopic.id, "$usedXNum-3")
        if (q3 == null || q3.id in usedIds || q3.questionType != rpType) {
            val extra = questionDao.getRandomRolePlayInTopicExcluding(
                usedTopic.id, usedIds.toList(), 1
            )
            q3 = if (extra.isNotEmpty()) extra[0] else null
        }
        // With no third candidate the combo ends with two questions.
        q3?.let {
            combo.add(it)
            usedIds.add(it.id)
        }

        return combo
    }

    /**
     * Assembles the question list for a mock test in this order: self-introduction "0-1", three
     * combos and one role-play combo from four different topics, random fillers, topic-break
     * questions, then a top-up with no type filter. The target is 15 questions; usedIds prevents
     * repeats across every stage.
     */
    suspend fun getMockTestQuestions(): List<Question> {
        val result = mutableListOf<Question>()
        val usedIds = mutableSetOf<Long>()

        // Without a topic of this exact name, or without its "0-1" question, the test starts
        // directly with the first combo.
        val selfIntroTopic = topicDao.getTopicByName("Self Introduction")
        if (selfIntroTopic != null) {
            val q = questionDao.getQuestionByTopicAndQuestionId(selfIntroTopic.id, "0-1")
            q?.let {
                result.add(it)
                usedIds.add(it.id)
            }
        }

        val allTopics = topicDao.getAllTopicsList()
            .filter { it.name != "Self Introduction" && it.name != "Topic Break" }

        val combo1 = getComboQuestions(allTopics, usedIds)
        result.addAll(combo1)
        val combo1TopicId = combo1.firstOrNull()?.topicId

        // Each combo's topic is removed before the next combo is built, so combos come from
        // different topics. An empty combo gives a null id, and the filter then keeps every topic.
        val remaining1 = allTopics.filter { it.id != combo1TopicId }
        val combo2 = getComboQuestions(remaining1, usedIds)
        result.addAll(combo2)
        val combo2TopicId = combo2.firstOrNull()?.topicId

        val remaining2 = remaining1.filter { it.id != combo2TopicId }
        val combo3 = getComboQuestions(remaining2, usedIds)
        result.addAll(combo3)
        val combo3TopicId = combo3.firstOrNull()?.topicId

        val remaining3 = remaining2.filter { it.id != combo3TopicId }
        val combo4 = getRolePlayComboQuestions(remaining3, usedIds)
        result.addAll(combo4)

        // Up to two topic-break questions are drawn; any already used are dropped, so fewer may
        // remain. They are reserved in usedIds now but appended only after the fillers.
        val topicBreakQuestions = questionDao.getRandomQuestionsByType("Topic Break", 2)
            .filter { it.id !in usedIds }
        topicBreakQuestions.forEach { usedIds.add(it.id) }

        // Fillers make room for the topic breaks still to come. Example: 1 self-introduction + 3 +
        // 3 + 3 + 2 combo questions = 12, plus 2 topic breaks, leaves 15 − 12 − 2 = 1 filler.
        val remaining = 15 - result.size - topicBreakQuestions.size
        if (remaining > 0) {
            val fillerQuestions = questionDao.getAllQuestionsList()
                .filter { it.id !in usedIds && it.questionType !in listOf("Topic Break", "Role-play", "Warm-up") }
                .shuffled()
                .take(remaining)
            result.addAll(fillerQuestions)
            fillerQuestions.forEach { usedIds.add(it.id) }
        }

        result.addAll(topicBreakQuestions)

        // Covers the case where the typed pools ran short: any unused question, of any type, fills
        // the count up to 15.
        if (result.size < 15) {
            val fillCount = 15 - result.size
            val topUpQuestions = questionDao.getAllQuestionsList()
                .filter { it.id !in usedIds }
                .shuffled()
                .take(fillCount)
            result.addAll(topUpQuestions)
        }

        return result
    }

    suspend fun saveMockTestRecord(record: MockTestRecord): Long = mockTestDao.insertMockTestRecord(record)

    fun getAllMockTestRecords(): Flow<List<MockTestRecord>> = mockTestDao.getAllMockTestRecords()

    suspend fun getAllMockTestRecordsList(): List<MockTestRecord> = mockTestDao.getAllMockTestRecordsList()

    suspend fun getAllPracticedQuestionsWithTopic(): List<PracticedQuestionWithTopic> =
        questionDao.getAllPracticedQuestionsWithTopic()

    suspend fun getPracticedQuestionsWithTopicByTopicId(topicId: Long): List<PracticedQuestionWithTopic> =
        questionDao.getPracticedQuestionsWithTopicByTopicId(topicId)

    suspend fun getMockTestCount(): Int = mockTestDao.getMockTestCount()

    /**
     * Finds the record by scanning the full record list. recordPaths is read as a JSON array of
     * file paths, and each non-blank path that exists on disk is deleted.
     */
    suspend fun deleteMockTestRecord(id: Long) {
        val record = mockTestDao.getAllMockTestRecordsList().find { it.id == id }
        record?.let {
            try {
                val paths = JSONArray(it.recordPaths)
                for (i in 0 until paths.length()) {
                    val path = paths.getString(i)
                    if (path.isNotBlank()) {
                        val file = File(path)
                        if (file.exists()) file.delete()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Runs even when no record with this id was found.
        mockTestDao.deleteMockTestRecord(id)
    }

    fun getPracticeRecords(questionId: Long): Flow<List<PracticeRecord>> =
        practiceRecordDao.getRecordsForQuestion(questionId)

    suspend fun getPracticeRecordsList(questionId: Long): List<PracticeRecord> =
        practiceRecordDao.getRecordsListForQuestion(questionId)

    suspend fun savePracticeRecord(record: PracticeRecord): Long =
        practiceRecordDao.insertRecord(record)

    suspend fun updatePracticeRecord(record: PracticeRecord) {
        practiceRecordDao.updateRecord(record)
    }

    /**
     * The audio file is removed before the row; a failure while deleting the file is logged and
     * the row is still deleted.
     */
    suspend fun deletePracticeRecord(recordId: Long) {
        val record = practiceRecordDao.getRecordById(recordId)
        record?.let {
            try {
                if (it.audioPath.isNotBlank()) {
                    val file = File(it.audioPath)
                    if (file.exists()) file.delete()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        practiceRecordDao.deleteRecordById(recordId)
    }

    /**
     * True as soon as the DAO counts at least one practice record for today; how "today" is
     * bounded is up to that query.
     */
    suspend fun hasPracticedToday(): Boolean {
        val count = practiceRecordDao.countPracticeRecordsToday()
        return count > 0
    }
}
