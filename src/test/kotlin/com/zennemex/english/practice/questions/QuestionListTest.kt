/*
 * Robolectric tests cover a topic's question list: showing stored questions, adding one through
 * the dialog, editing and deleting, and which language each question line shows in. A rule chain
 * sets English and empties the database before MainActivity starts. openBank then inserts
 * questions into the seeded "Bank" topic and opens it. Results are checked both on screen and in
 * the database through the repository and the question DAO. waitFor is used throughout because
 * writes and list refreshes finish later than the clicks that cause them.
 */
package com.zennemex.english.practice.questions

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.zennemex.english.practice.MainActivity
import com.zennemex.english.practice.OPIcApplication
import com.zennemex.english.practice.data.api.AiTranslationCache
import com.zennemex.english.practice.AppTestSupport
import com.zennemex.english.practice.data.model.Question
import com.zennemex.english.practice.ui.i18n.AppLanguage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A topic's question list, opened from MainActivity: Topic tab -> "Bank", in English on a fresh database. */
@RunWith(RobolectricTestRunner::class)
class QuestionListTest {
    private val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * Runs as the outer rule, so language and database are reset before the activity launches.
     */
    private val freshApp = object : ExternalResource() {
        override fun before() {
            AppTestSupport.useDisplayLanguage("en")
            AppTestSupport.freshDatabase()
        }
    }

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(freshApp).around(composeRule)

    private val app get() = composeRule.activity.application as OPIcApplication
    private val repo get() = app.repository
    private fun waitFor(condition: () -> Boolean) = composeRule.waitUntil(10_000, condition)
    /**
     * Matches by substring, so any node containing the text counts; an absence check therefore
     * fails while any longer node still includes that text.
     */
    private fun shown(text: String) = composeRule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    /**
     * Reads Bank's questions straight from the DAO, bypassing the screen, to check what was
     * persisted.
     */
    private fun bankQuestions() = runBlocking { repo.getTopicByName("Bank")!!.let { app.database.questionDao().getQuestionsByTopicList(it.id) } }

    /** Opens the Topic tab, lets the default topics in, stores [questions] under "Bank" and opens it. */
    private fun openBank(vararg questions: Question): List<Long> {
        composeRule.onNodeWithText("Topic").performClick()
        waitFor { runBlocking { repo.getTopicByName("Bank") } != null }
        val bank = runBlocking { repo.getTopicByName("Bank")!! }
        // Returns the inserted row ids in argument order, which the edit and delete test
        // destructures.
        val ids = runBlocking { questions.map { repo.insertQuestion(it.copy(topicId = bank.id)) } }
        // The text itself: the middle of its card is the favourite star.
        waitFor { shown("Bank") }
        composeRule.onNodeWithText("Bank", useUnmergedTree = true).performClick()
        // Also waiting for "Listening Mode" confirms that the list screen, not just the Topic
        // screen, is showing.
        waitFor { shown("Listening Mode") && questions.all { shown(it.questionText) } }
        return ids
    }

    /** Opens the picker button showing [current] (the [index]th such in the dialog) and picks [option]. */
    private fun pick(current: String, option: String, index: Int = 0) {
        // Only clickable nodes inside a dialog count, so list items with the same text are
        // skipped; index 1 picks the second button with that label.
        composeRule.onAllNodes(hasText(current) and hasClickAction() and hasAnyAncestor(isDialog()))[index].performClick()
        // The option is looked up inside the popup and scrolled into view before clicking.
        composeRule.onNode(hasText(option) and hasAnyAncestor(isPopup())).performScrollTo().performClick()
    }

    @Test
    fun listShowsQuestionsAndAddedQuestionPersists() {
        openBank(Question(topicId = 0, questionText = "Which bank do you use?", questionId = "1-1", isPracticed = true))
        composeRule.onNodeWithText("Which bank do you use?").assertExists()
        composeRule.onNodeWithText("Practiced").assertExists()
        composeRule.onNodeWithText("Basic").assertExists()

        composeRule.onNodeWithContentDescription("Add Question").performClick()
        // The dialog's confirm button stays disabled while the text field is empty.
        composeRule.onNodeWithText("추가").assertIsNotEnabled()
        // Changes the first id part from 1 to 2 and leaves the second part at its default.
        pick("1", "2")
        pick("Basic", "Description")
        composeRule.onNode(hasSetTextAction()).performTextInput("Tell me about your house.")
        composeRule.onNodeWithText("추가").performScrollTo().performClick()

        waitFor { bankQuestions().size == 2 }
        val added = bankQuestions().single { it.questionText == "Tell me about your house." }
        // The stored id joins the picked 2 with the untouched second part 1, giving "2-1", and the
        // type is the picked Description.
        assertEquals("2-1" to "Description", added.questionId to added.questionType)
        waitFor { shown("Tell me about your house.") }
        composeRule.onNodeWithText("2-1").assertExists()
        // A newly added question starts unpracticed.
        composeRule.onNodeWithText("Unpracticed").assertExists()
    }

    @Test
    fun editAndDeletePersist() {
        // keep and gone are the database ids returned by openBank.
        val (keep, gone) = openBank(
            Question(topicId = 0, questionText = "Old text", questionId = "1-1", isPracticed = true),
            Question(topicId = 0, questionText = "Doomed", questionId = "1-2")
        )
        // Every card has an Edit icon, so the match is scoped to the one inside the card holding
        // "Old text".
        composeRule.onNode(hasContentDescription("Edit") and hasAnyAncestor(hasText("Old text"))).performClick()
        composeRule.onNode(hasSetTextAction()).performTextReplacement("  ")
        // Whitespace-only text cannot be saved.
        composeRule.onNodeWithText("Save").assertIsNotEnabled()
        composeRule.onNode(hasSetTextAction()).performTextReplacement(" New text ")
        pick("1", "3", index = 1)
        pick("Basic", "Habit/Routine")
        composeRule.onNodeWithText("Save").performClick()
        // Stored text is trimmed: " New text " is saved as "New text".
        waitFor { runBlocking { repo.getQuestionById(keep) }!!.questionText == "New text" }
        val edited = runBlocking { repo.getQuestionById(keep) }!!
        // Editing changes the id suffix to 3 and the type but keeps isPracticed; the boolean is
        // turned into a string so all three share one list.
        assertEquals(listOf("1-3", "Habit/Routine", "true"), listOf(edited.questionId, edited.questionType, "${edited.isPracticed}"))

        composeRule.onNode(hasContentDescription("Delete") and hasAnyAncestor(hasText("Doomed"))).performClick()
        composeRule.onNodeWithText("Are you sure you want to delete this question?").assertExists()
        // This is the dialog's Delete button, distinct from the card's Delete icon, which was
        // matched by content description.
        composeRule.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performClick()
        waitFor { runBlocking { repo.getQuestionById(gone) } == null }
        waitFor { !shown("Doomed") }
        // Only the kept question remains in Bank.
        assertEquals(listOf(keep), bankQuestions().map { it.id })
    }

    @Test
    fun displayModesShowTheTextsTheCodePicks() {
        val english = "Tell me about your house."
        // One-element destructuring takes the single inserted id.
        val (id) = openBank(Question(topicId = 0, questionText = english, questionId = "2-1", questionType = "Description"))
        // Seeds cached translations keyed by question id, language and English source text, so the
        // screen can show them without an AI call.
        AiTranslationCache.setQuestionTranslation(app, id, "ko", english, "집에 대해 말해 주세요.")
        AiTranslationCache.setQuestionTranslation(app, id, "vi", english, "Hãy kể về ngôi nhà của bạn.")
        // runOnIdle applies the three settings on the UI thread once Compose is idle.
        fun set(practice: String, display: String, mode: String) = composeRule.runOnIdle {
            AppLanguage.setPractice(app, practice); AppLanguage.setDisplay(app, display); AppLanguage.setQuestionDisplayMode(app, mode)
        }
        fun expect(vararg present: String, absent: List<String>) {
            // Also waits for any "⏳" marker to vanish, so a translation still loading is not taken
            // as the final state.
            waitFor { present.all(::shown) && absent.none(::shown) && !shown("⏳") }
        }
        set("ko", "en", AppLanguage.MODE_BILINGUAL)
        // Bilingual mode with English display shows both the Korean practice line and the English
        // original.
        expect("집에 대해 말해 주세요.", english, absent = emptyList())
        set("ko", "en", AppLanguage.MODE_PRACTICE)
        // Practice mode shows only the Korean line.
        expect("집에 대해 말해 주세요.", absent = listOf(english))
        set("ko", "en", AppLanguage.MODE_DISPLAY)
        // Display mode shows only the English line.
        expect(english, absent = listOf("집에 대해 말해 주세요."))
        set("ko", "vi", AppLanguage.MODE_DISPLAY)
        // Display mode in Vietnamese shows the cached Vietnamese text, and the question type label
        // is expected in the display language too.
        expect("Hãy kể về ngôi nhà của bạn.", "Mô tả", absent = listOf(english))
        // Bilingual: practice line in Korean, display line in Vietnamese.
        set("ko", "vi", AppLanguage.MODE_BILINGUAL)
        expect("집에 대해 말해 주세요.", "Hãy kể về ngôi nhà của bạn.", absent = listOf(english))
        // Nothing cached for Japanese and the AI is not set up: the English text stays.
        set("ja", "en", AppLanguage.MODE_PRACTICE)
        expect(english, absent = listOf("집에 대해 말해 주세요."))
    }
}
