/*
 * Compose UI tests of the Test tab in MainActivity. Before each test the loader caches and every
 * database table are cleared, and the tab is opened in English. Helpers wrap finding, scrolling,
 * tapping and polling: until polls the repository while draining the main looper. A test starts a
 * mock test by kind, may record the first answer, steps through all 15 questions with Next and
 * Finish, and then reads the single MockTestRecord it saved. That record's questionTexts and
 * recordPaths are JSON arrays of strings, parsed by strings. Scoring uses a StubServer after a
 * credential login, and the survey and cancel flows check what does and does not get saved.
 */
package com.zennemex.english.practice.test

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.zennemex.english.practice.AppTestSupport
import com.zennemex.english.practice.MainActivity
import com.zennemex.english.practice.StubServer
import com.zennemex.english.practice.data.MockTestDataLoader
import com.zennemex.english.practice.data.OpicLevel
import com.zennemex.english.practice.data.auth.AuthManager
import com.zennemex.english.practice.data.model.MockTestRecord
import com.zennemex.english.practice.data.model.Question
import com.zennemex.english.practice.data.model.Topic
import com.zennemex.english.practice.ui.i18n.AppLanguage
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The Test tab from MainActivity: the three kinds of mock test, the result with AI scoring, history. */
@RunWith(RobolectricTestRunner::class)
class MockTestFlowTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val app get() = AppTestSupport.app
    private val repo get() = app.repository

    @Before
    fun openTestTab() {
        // MockTestDataLoader keeps its caches across tests in the same JVM; clearing them makes
        // each test read exam data afresh.
        MockTestDataLoader.invalidateCaches()
        runBlocking(Dispatchers.IO) { app.database.clearAllTables() } // the database outlives each test
        AppLanguage.setDisplay(rule.activity, "en")
        // Several nodes read "Test"; only the selectable one is the tab.
        rule.onNode(hasText("Test") and isSelectable()).performClick()
    }

    private fun shown(text: String, substring: Boolean = false) =
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(text: String, substring: Boolean = false) = rule.waitUntil(10_000) { shown(text, substring) }

    /**
     * Question screens scroll, so the target is brought into view first; performScrollTo fails on
     * nodes with no scrollable parent, which is why tap exists.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /** For dialogs and the start screen, which do not scroll. */
    private fun tap(text: String) = rule.onNodeWithText(text).performClick()

    /** Waits on the database; the main looper is run so the app's coroutines go on meanwhile. */
    private fun until(done: suspend () -> Boolean) = rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); runBlocking { done() } }

    private fun start(kind: String) {
        tap("Start Test")
        tap(kind)
    }

    /** The question is read aloud, then thinking is cut short and the answer recorded and stopped. */
    private fun recordAnswer() {
        waitFor("Start answering")
        click("Start answering")
        // The recording state is asserted straight after the click, with no wait.
        rule.onNodeWithText("🔴 Recording...").assertExists()
        click("⏹ Stop")
        rule.onNodeWithText("✅ Saved").assertExists()
    }

    /**
     * Waits for each "Question n of total" header from first to total, pressing Next, and Finish
     * on the last one; finishFrom(2) presses Next on 2 to 14 and Finish on 15, then waits for the
     * result screen.
     */
    private fun finishFrom(first: Int, total: Int = 15) {
        for (n in first..total) {
            waitFor("Question $n of $total")
            click(if (n == total) "Finish" else "Next")
        }
        waitFor("Test Result")
    }

    private fun savedRecord(): MockTestRecord {
        // Polls until exactly one record exists; single() then fails if there is any other number.
        until { repo.getMockTestCount() == 1 }
        return runBlocking { repo.getAllMockTestRecordsList() }.single()
    }

    /**
     * questionTexts and recordPaths are stored as JSON array text; this turns them into a list of
     * strings in order.
     */
    private fun strings(json: String) = JSONArray(json).let { a -> List(a.length()) { a.getString(it) } }

    /** The intro (the app's own topic, if already made), plus three topics with 1-1..1-3 combos, a role play and two breaks. */
    private fun seedTopics() = runBlocking {
        val intro = repo.getTopicByName("Self Introduction")?.id ?: repo.insertTopic(Topic(name = "Self Introduction", iconEmoji = "🙋"))
        repo.insertQuestion(Question(topicId = intro, questionText = "Tell me about yourself.", questionId = "0-1", questionType = "Self Introduction"))
        for (name in listOf("Camping", "Baking", "Chess")) {
            val id = repo.insertTopic(Topic(name = name, iconEmoji = "⭐"))
            for (n in 1..3) repo.insertQuestion(Question(topicId = id, questionText = "$name question $n", questionId = "1-$n", questionType = "Description"))
        }
        val calls = repo.insertTopic(Topic(name = "Phone Calls", iconEmoji = "📞"))
        for (n in 1..3) repo.insertQuestion(Question(topicId = calls, questionText = "Role play $n", questionId = "2-$n", questionType = "Role-play"))
        val breaks = repo.insertTopic(Topic(name = "Topic Break", iconEmoji = "☕"))
        // Break questions get no questionId, unlike the intro, combo and role-play questions.
        for (n in 1..2) repo.insertQuestion(Question(topicId = breaks, questionText = "Break $n", questionType = "Topic Break"))
    }

    @Test
    fun randomTestFromTopicsIsSavedAndShownInHistoryUntilDeleted() {
        seedTopics()
        start("🎲 Random Test")
        waitFor("Question 1 of 15")
        // The seeded intro comes first.
        rule.onNodeWithText("Tell me about yourself.").assertExists()
        recordAnswer()
        click("Next")
        finishFrom(2)
        // Only question 1 was recorded; every other question was skipped.
        rule.onNodeWithText("Answered 1 / 15 questions").assertExists()

        val record = savedRecord()
        val texts = strings(record.questionTexts)
        // Intro, three x-1..x-3 combos from three topics, the role-play combo, then the two breaks.
        assertEquals("Tell me about yourself.", texts[0])
        // Combo c sits at indices 1+3c to 3+3c. The topic is read off its first text, and all
        // three must be that topic's questions 1 to 3 in order; for example, c = 1 checks
        // texts[4..6].
        for (c in 0..2) {
            val topic = texts[1 + 3 * c].removeSuffix(" question 1")
            assertEquals((1..3).map { "$topic question $it" }, texts.subList(1 + 3 * c, 4 + 3 * c))
        }
        // Together the three combos must cover the three seeded topics, in any order.
        assertEquals(setOf("Camping", "Baking", "Chess"), (0..2).map { texts[1 + 3 * it].substringBefore(" ") }.toSet())
        assertEquals(listOf("Role play 1", "Role play 2", "Role play 3"), texts.subList(10, 13))
        assertEquals(setOf("Break 1", "Break 2"), texts.subList(13, 15).toSet())
        val paths = strings(record.recordPaths)
        assertEquals(1, record.answeredCount)
        // The one answered question has a path ending "_1.m4a"; each unanswered one holds an empty
        // string.
        assertTrue(paths[0].endsWith("_1.m4a") && paths.drop(1).all { it.isEmpty() })

        // History lists it; opening shows the summary; deleting removes the row and its audio.
        File(paths[0]).writeBytes(ByteArray(10))
        click("Back to tests")
        tap("Show Test History")
        waitFor("📝 Đã trả lời: 1 / 15")
        click("📝 Đã trả lời: 1 / 15")
        rule.onNodeWithText("Số câu trả lời: 1 / 15").assertExists()
        // The summary numbers questions from 1, so texts[1] appears as item 2.
        rule.onNodeWithText("2. ${texts[1]}").assertExists()
        click("Back")
        rule.onNodeWithContentDescription("Delete").performClick()
        // The first click hits the row's Delete icon; this one picks the clickable "Delete" inside
        // the dialog that icon opened.
        rule.onNode(hasText("Delete") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        until { repo.getMockTestCount() == 0 }
        // Ten bytes were written to this path before history was opened, so its absence shows that
        // deleting the record also deleted its audio.
        assertFalse(File(paths[0]).exists())
        waitFor("Show Test History")
        tap("Show Test History")
        waitFor("No tests taken yet.")
    }

    @Test
    fun officialTestFromTheBundledFileIsScoredThroughTheAiStandIn() {
        val server = StubServer.start()
        try {
            server.pointApp(app)
            // Scoring goes through the server that pointApp set, under this login; getOrThrow
            // fails the test if the login fails.
            runBlocking { AuthManager.loginWithCredentials(app, "learner", "practice-pass").getOrThrow() }
            start("📋 Official Mock Tests")
            tap("Test 02: Cooking & Parks")
            waitFor("Question 1 of 15")
            val intro = "Let's begin. Could you introduce yourself and tell me about yourself?"
            rule.onNodeWithText(intro).assertExists()
            recordAnswer()
            click("Next")
            // Question 2 onwards belongs to the "Cooking & Parks" test, so some text on screen
            // mentions cooking.
            rule.onNodeWithText("cooking", substring = true).assertExists()
            finishFrom(2)

            // The stand-in hears the text stored in the recording.
            File(strings(savedRecord().recordPaths)[0]).writeBytes(StubServer.recording("My name is Minh and I like cooking"))
            click("Score")
            // Grading is done once one of one answer is graded, since only the first question was
            // recorded.
            waitFor("(1/1 answers graded)", substring = true)
            val summary = rule.onNodeWithText("Average score:", substring = true).fetchSemanticsNode()
                .config[SemanticsProperties.Text].joinToString()
            // The Text property is a list of strings, joined before the score is pulled out;
            // "Average score: 72/100" gives 72.
            val avg = Regex("Average score: (\\d+)/100").find(summary)!!.groupValues[1].toInt()
            // The level shown is the code OpicLevel.classify gives for that average; 72 falls in
            // the 70 to 79 band, "IM".
            rule.onNodeWithText(OpicLevel.classify(avg).code).assertExists()
            // Tapping the score opens the graded answer, where the text heard from the recording
            // is shown.
            click("$avg/100")
            rule.onNodeWithText("My name is Minh and I like cooking").assertExists()
        } finally {
            server.stop()
        }
    }

    @Test
    fun surveyAnswerDecidesTheQuestionsOfTheSurveyTest() {
        start("📝 Survey-based Test")
        waitFor("📝 Background Survey")
        click("Cooking")
        click("Start Test")
        // Dismisses the dialog that Start Test opens before the first question.
        tap("OK")
        waitFor("Question 1 of 15")
        // Nothing is recorded in this test, so the result counts no answers.
        finishFrom(1)
        rule.onNodeWithText("Answered 0 / 15 questions").assertExists()

        // The intro leads; cooking, answered "No", is in none of the questions (enough others match).
        val texts = strings(savedRecord().questionTexts)
        assertEquals("Let's start the interview. Please tell me a little about yourself.", texts[0])
        // The list itself is the failure message, so a cooking question that slips in is easy to
        // spot.
        assertTrue(texts.toString(), texts.none { it.contains("cook", ignoreCase = true) })
    }

    @Test
    fun cancellingATestReturnsToTheStartAndSavesNothing() {
        start("📋 Official Mock Tests")
        tap("Test 01: Home & Music")
        recordAnswer()
        rule.onNodeWithContentDescription("Cancel").performClick()
        // Confirms the cancel; the test ends without reaching a result screen.
        tap("OK")
        waitFor("OPIc Mock Test")
        tap("Show Test History")
        waitFor("No tests taken yet.")
        // After a cancel no record reaches the database, not just the history list.
        assertEquals(0, runBlocking { repo.getMockTestCount() })
    }
}
