/*
 * Drives the question detail screen inside MainActivity under Robolectric. Before each launch,
 * freshApp stores English as the display language and drops the database singleton. Each test then
 * saves questions under the Bank topic through the repository and opens the first one by clicking
 * through the Topic tab. Checks read both the screen's semantics tree and the repository, polling
 * with waitFor where a value may not be written yet. One StubServer subprocess serves the class
 * for translation, AI help and scoring, while Robolectric shadows take the place of
 * text-to-speech, speech recognition, permission results and media playback.
 */
package com.zennemex.english.practice.detail

import android.Manifest
import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextInputSelection
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.TextRange
import com.zennemex.english.practice.AppTestSupport
import com.zennemex.english.practice.MainActivity
import com.zennemex.english.practice.OPIcApplication
import com.zennemex.english.practice.R
import com.zennemex.english.practice.StubServer
import com.zennemex.english.practice.data.api.AiApiService
import com.zennemex.english.practice.data.auth.AuthManager
import com.zennemex.english.practice.data.model.PracticeRecord
import com.zennemex.english.practice.data.model.Question
import com.zennemex.english.practice.ui.i18n.AppLanguage
import com.zennemex.english.practice.ui.i18n.EN
import com.zennemex.english.practice.viewmodel.detectAnswerLanguage
import java.io.File
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech

/** The question detail screen, reached from MainActivity: Topic tab -> "Bank" -> a question, in English. */
@RunWith(RobolectricTestRunner::class)
class QuestionDetailTest {
    companion object {
        private lateinit var server: StubServer
        @BeforeClass @JvmStatic fun startServer() { server = StubServer.start() }
        @AfterClass @JvmStatic fun stopServer() { server.stop() }
    }

    private val rule = createAndroidComposeRule<MainActivity>()
    private val freshApp = object : ExternalResource() {
        override fun before() {
            AppTestSupport.useDisplayLanguage("en")
            AppTestSupport.freshDatabase()
        }
    }

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(freshApp).around(rule)

    private val s = EN
    /**
     * These are getters, not fields, because the activity exists only once the rule has launched
     * it.
     */
    private val app get() = rule.activity.application as OPIcApplication
    private val repo get() = app.repository
    /**
     * Polls the condition until it holds, failing the test after 15000 ms.
     */
    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(15_000, condition)
    /**
     * Unlike onNodeWithText, this returns false instead of failing when no node contains the text.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    /**
     * The !! fails the test if no question has that id.
     */
    private fun question(id: Long) = runBlocking { repo.getQuestionById(id)!! }
    private fun records(id: Long) = runBlocking { repo.getPracticeRecordsList(id) }
    /**
     * Scrolls the node into view before clicking, for controls below the visible part of the
     * screen.
     */
    private fun SemanticsNodeInteraction.tap() = performScrollTo().performClick()
    // A locked field keeps its text but loses its SetText action.
    private val field = SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText)
    /**
     * onNode fails if more than one node matches, so exactly one editable node may lie outside
     * dialogs, and exactly one inside them.
     */
    private fun answerField() = rule.onNode(field and !hasAnyAncestor(isDialog()))
    private fun dialogField() = rule.onNode(field and hasAnyAncestor(isDialog()))
    private fun dialogButton(text: String) = rule.onNode(hasText(text) and hasClickAction() and hasAnyAncestor(isDialog()))
    /**
     * Looks up the most recent TextToSpeech instance on each access.
     */
    private val tts get() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())

    /**
     * The topicId of 0 is replaced in openQuestion with the Bank topic's id.
     */
    private fun q(text: String, qid: String, answer: String = "", practiced: Boolean = false) =
        Question(topicId = 0, questionText = text, questionId = qid, userAnswer = answer, isPracticed = practiced)
    private fun desc(d: String) = rule.onNodeWithContentDescription(d)
    private fun described(desc: String) = rule.onAllNodesWithContentDescription(desc).fetchSemanticsNodes().isNotEmpty()

    private fun signIn() {
        server.pointApp(app)
        runBlocking { AuthManager.loginWithCredentials(app, "learner", "practice-pass").getOrThrow() }
    }

    /** Stores [questions] under the built-in "Bank" topic and opens the first through the Topic tab. */
    private fun openQuestion(vararg questions: Question): List<Long> {
        rule.onNodeWithText("Topic").performClick()
        // The Bank topic must exist before inserting, since every question is stored under its id.
        waitFor { runBlocking { repo.getTopicByName("Bank") } != null }
        // Insert ids come back in the order given, so a caller's first destructured id is the
        // question that gets opened.
        val ids = runBlocking { questions.map { repo.insertQuestion(it.copy(topicId = repo.getTopicByName("Bank")!!.id)) } }
        // The text, not the row: the row's centre is its favourite star on the small test screen.
        waitFor { shown("Bank") }
        rule.onNodeWithText("Bank", useUnmergedTree = true).performClick()
        waitFor { shown(questions[0].questionText) }
        rule.onNodeWithText(questions[0].questionText, useUnmergedTree = true).performClick()
        // The answer-actions title appearing marks the detail screen as open.
        waitFor { shown(s.answerActionsTitle) }
        return ids
    }

    @Test
    fun questionCardShowsTranslationCountdownAndTimeLimitEditsAndReadsAloud() {
        signIn()
        // A Korean practice language makes the card show a Korean translation, fetched through the
        // signed-in session.
        AppLanguage.setPractice(app, "ko")
        // Registers Korean as available on the shadow engine, so reading aloud can use it.
        ShadowTextToSpeech.addLanguageAvailability(Locale.KOREAN)
        val (id) = openQuestion(q("I love music", "2-1"))

        // Bilingual: the practice-language translation first, the English text under it.
        val translated = "[Korean] 저는 사랑해요 음악"
        waitFor { shown(translated) }
        // The header joins the questions title with the questionId, "2-1".
        rule.onNodeWithText("${s.questionsTitle} 2-1").assertExists()
        rule.onNodeWithText("Basic").assertExists()
        rule.onNodeWithText("I love music").assertExists()

        // A level-2 question answers in 90 s; the dialog clamps its own limit to 600.
        rule.onNodeWithText("90 s").performClick()
        // Worked case: 700 is typed, which is above the cap, so 600 is what gets saved and
        // displayed.
        dialogField().performTextReplacement("700")
        dialogButton(s.saveLabel).performClick()
        waitFor { shown("600 s") }
        assertEquals(600, question(id).timeLimitSec)

        // Read aloud in the practice language, highlighted while spoken; a second tap stops.
        desc("Read Question").performClick()
        // Lets the click's speak call reach the shadow engine before its text is read.
        rule.waitForIdle()
        assertEquals(translated, tts.lastSpokenText)
        // The test fires onStart by hand on the UI thread, with the utterance id the screen
        // expects for this question.
        rule.runOnUiThread { tts.utteranceProgressListener.onStart("question_$id") }
        rule.waitForIdle()
        val spans = rule.onNodeWithText(translated).fetchSemanticsNode().config[SemanticsProperties.Text].first().spanStyles
        // While the text is spoken, it carries a span whose background is exactly this colour.
        assertTrue(spans.any { it.item.background == Color(0xFFFFD54F) })
        desc("Stop Reading").performClick()
        assertTrue(tts.isStopped)
        desc("Read Question").assertExists()

        desc(s.editLabel).performClick()
        dialogField().performTextReplacement("I love my family")
        dialogButton(s.saveLabel).performClick()
        waitFor { question(id).questionText == "I love my family" }
        // The changed text gets a translation of its own, not the one cached for the old text.
        waitFor { shown("[Korean] 저는 사랑해요 제 가족") }
    }

    /**
     * performTextInputSelection is an experimental test API.
     */
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun answerIsCountedSavedDictatedAtTheCursorReadLockedAndBackReturnsToTheList() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US)
        // Registers a service answering RecognitionService's interface, so the shadow package
        // manager reports a speech recognizer as installed.
        val recognizer = ComponentName("com.example.stt", "com.example.stt.Service")
        shadowOf(app.packageManager).apply {
            addServiceIfNotPresent(recognizer)
            addIntentFilterForService(recognizer, IntentFilter(RecognitionService.SERVICE_INTERFACE))
        }
        // The first question already has a practised answer; the second is there to be found in
        // the list after Back.
        val (id) = openQuestion(q("What music do you like?", "1-1", "I like music", true), q("Where do you live?", "1-2"))

        // The engine outlives the activity with the view model, so it holds the application.
        assertSame(app, tts.context)

        // Dictated words go in at the cursor, with the text after it kept. The first tap only asks
        // for the microphone, and the grant starts listening.
        answerField().performTextInputSelection(TextRange(1))
        desc("Voice Input").performClick()
        assertFalse(described("Stop Listening"))
        val asked = shadowOf(rule.activity).lastRequestedPermission
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Robolectric records the request but does not answer it, so the result is delivered by
        // hand with the same request code and permissions.
        rule.runOnUiThread { rule.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED)) }
        desc("Stop Listening").assertExists()
        // The end of speech leaves the recognizer as it is until the results are in.
        val stt = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        // Kept so the test can check below that the end of speech does not start a new listening
        // session.
        val listening = stt.lastRecognizerIntent
        rule.runOnUiThread { stt.triggerOnEndOfSpeech() }
        assertSame(listening, stt.lastRecognizerIntent)
        val said = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("really")) }
        rule.runOnUiThread { stt.triggerOnResults(said) }
        // Worked case: the cursor sits after "I" at offset 1, so the result is "I" + " really" + "
        // like music".
        waitFor { question(id).userAnswer == "I really like music" }
        desc("Stop Listening").performClick()
        desc("Voice Input").assertExists()

        answerField().performTextReplacement("I like jazz a lot")
        waitFor { question(id).userAnswer == "I like jazz a lot" }
        rule.onNodeWithText(s.charsWordsFmt.format(17, 5)).assertExists()
        desc("Read Answer").performClick()
        rule.waitForIdle()
        assertEquals("I like jazz a lot", tts.lastSpokenText)

        // An emptied answer no longer counts as practised.
        answerField().performTextClearance()
        // Both the emptied text and the cleared practised flag are checked on the stored row.
        waitFor { !question(id).isPracticed && question(id).userAnswer == "" }

        // Locking keeps the text but makes the field read-only and disables voice input.
        desc("Lock editing").tap()
        answerField().assert(SemanticsMatcher.expectValue(SemanticsProperties.IsEditable, false))
        desc("Voice Input").assertIsNotEnabled()

        desc(s.backLabel).performClick()
        // The list is back once the second question shows and the detail title is gone.
        waitFor { shown("Where do you live?") && !shown(s.answerActionsTitle) }
    }

    @Test
    fun answerWrittenInAnotherLanguageIsClearedWhenOpened() {
        // detectAnswerLanguage gives "vi" for this stored answer; once the question is opened, the
        // answer is empty and no longer marked practised.
        val (id) = openQuestion(q("Where do you live?", "1-1", "Tôi sống ở Hà Nội", true))
        waitFor { question(id).userAnswer == "" }
        assertFalse(question(id).isPracticed)
        // The counter shows 0 characters and 0 words for the emptied answer.
        rule.onNodeWithText(s.charsWordsFmt.format(0, 0)).assertExists()
    }

    @Test
    fun answerLanguageIsKoreanOverVietnameseWithinTheFirst400Chars() {
        // Text holding both Korean and Vietnamese letters counts as Korean.
        assertEquals("ko", detectAnswerLanguage("Tôi thích 음악"))
        assertEquals("vi", detectAnswerLanguage("Tôi thích âm nhạc"))
        assertEquals("en", detectAnswerLanguage("I like music"))
        // Worked case: the Korean word starts at index 400, past the first 400 characters, so only
        // the a's are examined and the result is "en".
        assertEquals("en", detectAnswerLanguage("a".repeat(400) + "음악"))
    }

    @Test
    fun aiHelpFixesLengthensGeneratesAndTranslatesTheAnswer() {
        signIn()
        val (id) = openQuestion(q("What music do you like?", "1-1", "i has an apple and she have an dog.", true))

        // Applying the grammar fix writes the corrected text back as the stored answer.
        rule.onNodeWithText(s.fixGrammar).tap()
        waitFor { shown(s.applyChanges) }
        dialogButton(s.applyChanges).performClick()
        waitFor { question(id).userAnswer == "I have an apple and she has a dog." }

        rule.onNodeWithText(s.makeLonger).tap()
        // The value 60 is the target word count for the longer answer.
        dialogField().performTextReplacement("60")
        dialogButton(s.makeLongerButton).performClick()
        waitFor { shown(s.useThisAnswer) }
        dialogButton(s.useThisAnswer).performClick()
        waitFor { question(id).userAnswer.startsWith("I have an apple and she has a dog. I really enjoy") }
        assertTrue(question(id).userAnswer.split(" ").size >= 60)

        rule.onNodeWithText(s.aiGenerate).tap()
        // A free-text hint that the generated answer is expected to contain.
        dialogField().performTextInput("jazz concerts")
        dialogButton(s.generateButton).performClick()
        waitFor { shown(s.useThisAnswer) }
        dialogButton(s.useThisAnswer).performClick()
        // The generated answer opens with the topic name in lower case, "bank".
        waitFor { question(id).userAnswer.startsWith("Well, when it comes to bank") }
        assertTrue(question(id).userAnswer.contains("I'd definitely mention jazz concerts."))

        // A short answer replaces the long one before translating.
        answerField().performTextReplacement("I like music")
        rule.onNodeWithText(s.translate).tap()
        // The dialog title names English as the target, and its body shows the translated text.
        waitFor { shown(s.translationFmt.format("English")) }
        rule.onNodeWithText("[English] I like music").assertExists()
        dialogButton(s.okLabel).performClick()

        // Signed out with no key of one's own: the AI error dialog says so.
        AuthManager.logout(app)
        // With the session gone and no key stored, the same button now opens the error dialog with
        // the missing-key message.
        rule.onNodeWithText(s.fixGrammar).tap()
        waitFor { shown(s.aiErrorTitle) }
        rule.onNodeWithText(AiApiService.getMissingKeyMessage()).assertExists()
    }

    @Test
    fun voiceRecordsAreRecordedScoredPlayedAndDeleted() {
        signIn()
        // Granted up front, so Record starts without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val (id) = openQuestion(q("What music do you like?", "1-1", "I like listening to music with my family"))
        // A recording the stand-in hears, stored earlier than the one recorded below.
        val audio = File(app.filesDir, "voice_records/said.wav").apply { parentFile!!.mkdirs(); writeBytes(StubServer.recording("I like listening to music with friends")) }
        // Stored straight into the repository with a duration of 4 and a createdAt of 1000; the
        // newest-first order below puts it second.
        runBlocking { repo.savePracticeRecord(PracticeRecord(questionId = id, audioPath = audio.path, durationSeconds = 4, createdAt = 1000L)) }

        desc("Record").tap()
        waitFor { described("Stop Recording") }
        desc("Stop Recording").tap()
        // The new recording brings the question to two records.
        waitFor { records(id).size == 2 }
        // The practised flag is written after the record, in a write of its own.
        waitFor { question(id).isPracticed }
        // records(id) lists the new recording first, saved under voice_records with the question
        // id in its file name.
        assertTrue(records(id).first().audioPath.contains("/voice_records/question_${id}_"))
        // The section header shows the record count, 2.
        waitFor { shown("${s.mockYourAnswer} (2)") }

        // Newest first: the silent recording above, then the stored one.
        rule.onAllNodesWithText(s.scoreLabel)[1].tap()
        waitFor { shown(s.scoreResultTitle) }
        rule.onNodeWithText("I like listening to music with friends").assertExists()
        // The score of 75 is stored on the older record, at index 1.
        assertEquals(75, records(id)[1].score)
        dialogButton(s.closeLabel).performClick()

        rule.onAllNodesWithText(s.scoreLabel)[0].tap()
        waitFor { shown("No speech was detected in this recording.") }
        // The new recording holds no speech, so it is scored 0.
        assertEquals(0, records(id)[0].score)
        dialogButton(s.closeLabel).performClick()

        // Plays the stored WAV; the media info set above lets the shadow player start.
        rule.onAllNodesWithContentDescription("Play Record")[1].tap()
        waitFor { described("Stop Playing") }

        // Deleting the newest record leaves only the record of the stored file.
        rule.onAllNodesWithContentDescription(app.getString(R.string.desc_delete))[0].tap()
        waitFor { records(id).map { it.audioPath } == listOf(audio.path) }
    }
}
