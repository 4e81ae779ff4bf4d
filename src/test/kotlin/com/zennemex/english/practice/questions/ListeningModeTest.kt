/*
 * Robolectric tests cover listening mode, which plays a topic's practiced questions through the
 * shadowed TextToSpeech engine. A rule chain sets English and a fresh database before MainActivity
 * starts. openListening then inserts the questions into the seeded "Bank" topic and enters the
 * mode. The first test moves the main looper clock forward in 250 ms ticks and records each
 * distinct question and step position shown. It then checks the spoken text in order, followed by
 * replay, pause, resume, stop and play. The second test checks the notice shown when nothing is
 * practiced, and a practiced question with an empty id.
 */
package com.zennemex.english.practice.questions

import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.zennemex.english.practice.MainActivity
import com.zennemex.english.practice.OPIcApplication
import com.zennemex.english.practice.AppTestSupport
import com.zennemex.english.practice.data.model.Question
import java.io.File
import java.time.Duration
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.util.DataSource

/**
 * Listening mode from a topic's question list. The shadowed TextToSpeech reports each utterance
 * done right after speak; the view model's pauses run on the main looper's clock, advanced here.
 */
@RunWith(RobolectricTestRunner::class)
class ListeningModeTest {
    private val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * This rule must run before the activity rule starts MainActivity, which is why the chain puts
     * it outermost; otherwise the app would open with the previous test's language and data.
     */
    private val freshApp = object : ExternalResource() {
        override fun before() {
            AppTestSupport.useDisplayLanguage("en")
            AppTestSupport.freshDatabase()
            // The system voice has the practice language (English), so OnlineTts stays out.
            ShadowTextToSpeech.addLanguageAvailability(Locale.US)
        }
    }

    /**
     * Order: freshApp first, then the compose rule that launches the activity.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(freshApp).around(composeRule)

    /**
     * These are getters, not vals, because the activity exists only after the compose rule has
     * launched it.
     */
    private val app get() = composeRule.activity.application as OPIcApplication
    private val repo get() = app.repository
    private fun waitFor(condition: () -> Boolean) = composeRule.waitUntil(10_000, condition)
    /**
     * True when at least one node has exactly this text; unlike assertExists, fetching nodes does
     * not fail when nothing matches.
     */
    private fun shown(text: String) = composeRule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    private fun advance(ms: Long) {
        // idleFor moves the paused looper's clock forward and runs whatever becomes due, so the
        // view model's delays pass without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        composeRule.waitForIdle()
    }

    /** Stores [questions] under "Bank", opens its list and taps the practiced-questions button. */
    private fun openListening(vararg questions: Question) {
        composeRule.onNodeWithText("Topic").performClick()
        // "Bank" appears only some time after the Topic tab opens, so the test waits before
        // reading it with !!.
        waitFor { runBlocking { repo.getTopicByName("Bank") } != null }
        val bank = runBlocking { repo.getTopicByName("Bank")!! }
        // Each question is rebound to Bank's real id before it is inserted.
        runBlocking { questions.forEach { repo.insertQuestion(it.copy(topicId = bank.id)) } }
        // The text itself: the middle of its card is the favourite star.
        waitFor { shown("Bank") }
        composeRule.onNodeWithText("Bank", useUnmergedTree = true).performClick()
        waitFor { questions.all { shown(it.questionText) } }
        composeRule.onNode(hasText("Listening Mode") and hasClickAction()).performClick()
    }

    private val steps = listOf("Topic intro", "Question", "Answer intro", "Answer", "Voice Record intro", "Voice Record")
    /**
     * Builds a key such as "1 Answer" from the question counter and the first step label on
     * screen, or "null null" when neither is shown.
     */
    private fun position() = "${(1..2).firstOrNull { shown("Question $it / 2") }} ${steps.firstOrNull(::shown)}"

    @Test
    fun walksEveryStepToFinishedAndPauseResumeRestartTheQuestion() {
        // The recording file must exist on disk, and ShadowMediaPlayer is told it lasts 1000 ms
        // with no preparation delay.
        val voice = File(app.filesDir, "voice.m4a").apply { writeText("voice") }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.path), ShadowMediaPlayer.MediaInfo(1000, 0))
        openListening(
            Question(topicId = 0, questionText = "Q one?", questionId = "1-1", isPracticed = true,
                userAnswer = "A one.", voiceRecordPath = voice.path),
            Question(topicId = 0, questionText = "Q two?", questionId = "1-2", isPracticed = true, userAnswer = "A two.")
        )
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // The engine outlives the activity with the view model, so it holds the application.
        assertSame(app, shadowOf(tts).context)
        // Playback waits for the engine's init callback, so delivering SUCCESS here is what starts
        // it.
        composeRule.runOnIdle { shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS) }
        waitFor { shown("Question 1 / 2") }
        composeRule.onNodeWithText("Total practiced questions: 2").assertExists()

        val seen = mutableListOf(position())
        // 80 ticks of 250 ms allow up to 20 s of simulated time; once Finished shows, the
        // remaining iterations do nothing.
        repeat(80) {
            if (!shown("✅ Finished")) {
                advance(250)
                position().let { if (it != seen.last()) seen += it }
            }
        }
        // Expected: all six steps for question 1, which has a recording, and only the first four
        // for question 2, which has none.
        assertEquals(steps.map { "1 $it" } + steps.take(4).map { "2 $it" }, seen)
        val intro = "Topic. Bank. Question."
        // The voice cue "Voice Record" is spoken for question 1 only, and each answer text follows
        // the spoken cue "Answer".
        assertEquals(listOf(intro, "Q one?", "Answer", "A one.", "Voice Record", intro, "Q two?", "Answer", "A two."),
            shadowOf(tts).spokenTextList)
        composeRule.onNodeWithText("✅ Finished").assertExists()

        // Replay starts over; a second replay while the intro still waits drops that wait, so the
        // intro is spoken once. A pause stops speech, and resume restarts the question at its intro.
        composeRule.onNodeWithContentDescription("Replay").performClick()
        advance(1000)
        // Counted before the second Replay, so only what is spoken after it is compared.
        val replayed = shadowOf(tts).spokenTextList.size
        composeRule.onNodeWithContentDescription("Replay").performClick()
        advance(2500)
        assertEquals(listOf(intro), shadowOf(tts).spokenTextList.drop(replayed))
        // After the second replay's wait, the player stands at question 1's Question step.
        assertEquals("1 Question", position())
        composeRule.onNodeWithText("Pause").performClick()
        val spoken = shadowOf(tts).spokenTextList.size
        advance(5000)
        composeRule.onNodeWithText("⏸\uFE0F Paused").assertExists()
        // Five seconds of paused time add no new utterance.
        assertEquals(spoken, shadowOf(tts).spokenTextList.size)
        composeRule.onNodeWithText("Resume").performClick()
        // Resume jumps back to the Topic intro at once, before any clock advance.
        assertEquals("1 Topic intro", position())
        advance(2500)
        assertEquals(listOf(intro, intro), shadowOf(tts).spokenTextList.takeLast(2))

        // Stop leaves an idle player that Play starts again.
        composeRule.onNodeWithText("⏹ Stop").performClick()
        composeRule.onNodeWithText("Play").performClick()
        // Play restarts from the first question.
        waitFor { shown("Question 1 / 2") }
    }

    @Test
    fun nothingPracticedOpensTheNoticeAndPracticedWithoutIdFinishesAtOnce() {
        // Only an unpracticed question exists, so entering the mode shows the notice dialog
        // instead of playing.
        openListening(Question(topicId = 0, questionText = "Unpracticed one", questionId = "1-1"))
        composeRule.onNodeWithText("No practiced questions available for listening mode.").assertExists()
        composeRule.onNodeWithText("OK").performClick()
        composeRule.onNodeWithText("No Practiced Questions").assertDoesNotExist()

        // Practiced, but with no question id: the practiced queries skip it, so nothing plays.
        val q = runBlocking { repo.getTopicByName("Bank")!!.let { app.database.questionDao().getQuestionsByTopicList(it.id) } }
        // single() also confirms that Bank holds exactly one question.
        runBlocking { repo.updateQuestion(q.single().copy(isPracticed = true, questionId = "")) }
        // Waits for the list to show the update before tapping the button again.
        waitFor { shown("Practiced") }
        composeRule.onNode(hasText("Listening Mode") and hasClickAction()).performClick()
        waitFor { shown("✅ Finished") }
        assertEquals(false, shown("Question 1 / 1"))
        // The latest engine has spoken nothing.
        assertEquals(emptyList<String>(), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).spokenTextList)
    }
}
