/*
 * Robolectric checks with no UI that call OpicTiming, OpicLevel and MockTestDataLoader directly,
 * with the test Application as context. Timing and grades are pure lookups from kind, question
 * number, question id and score. Loader tests read the bundled exams and survey sections; the
 * merge test first syncs a custom exams payload from a StubServer through RemoteSyncManager.
 * Caches are cleared before every test and again right after that sync, because the loader would
 * otherwise keep serving the exam list it had already built.
 */
package com.zennemex.english.practice.test

import com.zennemex.english.practice.AppTestSupport
import com.zennemex.english.practice.StubServer
import com.zennemex.english.practice.data.MockTestDataLoader
import com.zennemex.english.practice.data.OpicLevel
import com.zennemex.english.practice.data.OpicTiming
import com.zennemex.english.practice.data.remote.RemoteSyncManager
import com.zennemex.english.practice.data.remote.SyncResult
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the mock test rests on: timing, grade bands, and the loader's bundled/synced/survey data. */
@RunWith(RobolectricTestRunner::class)
class MockTestRulesTest {
    private val ctx get() = AppTestSupport.app

    @Before
    fun freshCaches() = MockTestDataLoader.invalidateCaches()

    @Test
    fun timingPerQuestionKind() {
        // A positive time given for the question is used as it stands, whatever its kind.
        assertEquals(45, OpicTiming.secondsForMock(45, "Role-play", 11))
        // Zero or a negative time falls back to a value set by kind and position: 60 for
        // description and intro, 90 for role-play at 11, 120 for opinion at 15.
        assertEquals(listOf(60, 60, 90, 120), listOf(
            OpicTiming.secondsForMock(0, "Description", 1), OpicTiming.secondsForMock(0, "Self Introduction", 5),
            OpicTiming.secondsForMock(0, "Role-play", 11), OpicTiming.secondsForMock(-1, "Opinion", 15)
        ))
        // Thinking time in seconds depends on kind and position: opinion at 1 gets 10, role-play
        // and topic break get 30, description at 2 gets 15.
        assertEquals(listOf(10, 30, 30, 15), listOf(
            OpicTiming.thinkingFor("Opinion", 1), OpicTiming.thinkingFor("Role-play", 11),
            OpicTiming.thinkingFor("Topic Break", 14), OpicTiming.thinkingFor("Description", 2)
        ))
        // The result here follows the question id, not the kind, since all five ids are passed as
        // "Description": 60 for "0-1" and "1-2", 90 for "2-1" and "7-1", 120 for "3-3".
        assertEquals(listOf(60, 60, 90, 120, 90), listOf("0-1", "1-2", "2-1", "3-3", "7-1").map { OpicTiming.secondsFor("Description", it) })
        assertEquals(30, OpicTiming.secondsForPractice(30, "Opinion"))
    }

    @Test
    fun gradeBandsAndNextTarget() {
        // Each pair sits on a band edge. The lower bounds are 90 AL, 80 IH, 70 IM, 60 IL, 45 NH
        // and 30 NM, and everything below 30, negatives included, is NL.
        val bands = mapOf(100 to "AL", 90 to "AL", 89 to "IH", 80 to "IH", 79 to "IM", 70 to "IM", 69 to "IL",
            60 to "IL", 59 to "NH", 45 to "NH", 44 to "NM", 30 to "NM", 29 to "NL", -5 to "NL")
        bands.forEach { (score, code) -> assertEquals("score $score", code, OpicLevel.classify(score).code) }
        // nextGrade gives the band above the score's own: 0 is NL, so NM; 85 is IH, so AL; 95 is
        // already AL, so null.
        assertEquals("NM", OpicLevel.nextGrade(0)?.code)
        assertEquals("AL", OpicLevel.nextGrade(85)?.code)
        assertNull(OpicLevel.nextGrade(95))
        assertEquals("Intermediate Mid", OpicLevel.displayName(OpicLevel.classify(75), "en"))
    }

    @Test
    fun bundledTestsParseInOrderAndUnknownTestFallsBack() {
        // Test 2's questions come out ordered by number, "2-1" to "2-15", and the first has id
        // 2001.
        val test2 = MockTestDataLoader.getQuestionsByTestNumber(ctx, 2)
        assertEquals((1..15).map { "2-$it" }, test2.map { it.questionId })
        assertEquals(2001L, test2[0].id)
        assertEquals("Self Introduction", test2[0].questionType)
        // Question 1 gets 60 s and question 11 gets 90.
        assertEquals(listOf(60, 90), listOf(test2[0].timeLimitSec, test2[10].timeLimitSec))
        assertEquals(listOf("Test 01: Home & Music", "Test 02: Cooking & Parks"), MockTestDataLoader.getExamList(ctx).map { it.title })
        // Test number 9 is not bundled, so test 1's questions come back.
        assertEquals((1..15).map { "1-$it" }, MockTestDataLoader.getQuestionsByTestNumber(ctx, 9).map { it.questionId })
    }

    @Test
    fun syncedExamsMergeWithTheBundledOnes() {
        // Exam 7 lists its questions out of order and includes a blank one; exam 1 clashes with a
        // bundled number; exam 0 has no usable number.
        val exams = JSONArray()
            .put(JSONObject("""{"testNumber": 7, "title": "Synced Seven", "priority": 3, "category": "real",
                "questions": [{"questionNumber": 2, "questionText": "Second synced"}, {"questionNumber": 1, "questionText": "First synced"},
                              {"questionNumber": 3, "questionText": "  "}]}"""))
            .put(JSONObject("""{"testNumber": 1, "title": "Synced One", "questions": [{"questionNumber": 1, "questionText": "Replaced?"}]}"""))
            .put(JSONObject("""{"testNumber": 0, "title": "No number", "questions": [{"questionNumber": 1, "questionText": "Dropped"}]}"""))
        // Only the payload's exams are swapped out; the rest of DEFAULT_DATA stays as it is.
        val data = JSONObject(StubServer.DEFAULT_DATA).apply { getJSONObject("payload").put("exams", exams) }
        val server = StubServer.start(data.toString())
        try {
            server.pointApp(ctx)
            assertEquals(SyncResult.SUCCESS, RemoteSyncManager.sync(ctx))
        } finally {
            server.stop()
        }
        // Without this the loader would keep the exam list it cached before the sync.
        MockTestDataLoader.invalidateCaches()

        // Highest priority first; a synced exam with a bundled number takes its place and title.
        val list = MockTestDataLoader.getExamList(ctx)
        // Exam 0 is dropped, exam 7 leads with priority 3, synced exam 1 takes bundled test 1's
        // place and title, and bundled test 2 remains.
        assertEquals(listOf(7 to "Synced Seven", 1 to "Synced One", 2 to "Test 02: Cooking & Parks"), list.map { it.testNumber to it.title })
        // Synced exam 7 keeps its "real" category, while synced exam 1, which gives none, shows
        // "sample".
        assertEquals(listOf("real", "sample"), listOf(list[0].category, list[1].category))
        // Questions are ordered by questionNumber, and the blank third one is dropped.
        assertEquals(listOf("First synced", "Second synced"), MockTestDataLoader.getQuestionsByTestNumber(ctx, 7).map { it.questionText })
        // The bundled text wins for a key both hold.
        assertEquals("Let's start the interview. Please tell me a little about yourself.",
            MockTestDataLoader.getQuestionsByTestNumber(ctx, 1)[0].questionText)
        // Nothing from the exam numbered 0 reaches the pool of all mock questions.
        assertTrue(MockTestDataLoader.loadAllMockQuestions(ctx).none { it.questionText == "Dropped" })
        assertEquals("Synced Seven", MockTestDataLoader.getExamTitle(ctx, 7))
    }

    @Test
    fun surveyFallbackSectionsAndTopicResolution() {
        // No survey.json is bundled: the loader's own sections apply.
        val sections = MockTestDataLoader.loadSurveySections(ctx)
        // The loader's fallback has seven sections, and only the first three are single choice.
        assertEquals(listOf(true, true, true, false, false, false, false), sections.map { it.singleChoice })
        val topics = MockTestDataLoader.resolveSurveyTopics(sections, listOf("HOBBY_MUSIC", "LEISURE_CONCERTS", "NOT_AN_OPTION"))
        // The two known option ids map to these topic words, and the unknown id adds nothing.
        assertEquals(listOf("concert", "music", "performance"), topics)

        val musicTest = MockTestDataLoader.getSurveyMockQuestions(ctx, listOf("music"))
        // Even with a single topic, the test is padded to the full 15 questions.
        assertEquals(15, musicTest.size)
        assertEquals("1-1", musicTest[0].questionId)
        // The five music questions come straight after the intro, the rest tops the test up.
        assertEquals(setOf("1-5", "1-6", "1-7", "1-14", "1-15"), musicTest.subList(1, 6).map { it.questionId }.toSet())
        // Fifteen distinct ids, so padding never repeats a question.
        assertEquals(15, musicTest.map { it.id }.toSet().size)
        // A topic that the intro's own text matches still leaves the intro once.
        assertEquals(15, MockTestDataLoader.getSurveyMockQuestions(ctx, listOf("yourself")).map { it.id }.toSet().size)
        // With no topics the test still has 15 questions.
        assertEquals(15, MockTestDataLoader.getSurveyMockQuestions(ctx, emptyList()).size)
    }
}
