/*
 * Compose tests of the Topic tab in MainActivity, plus direct calls into TopicViewModel. A
 * RuleChain resets the display language and the database before the compose rule launches the
 * activity, so each test begins with the default topics seeded on an empty database. Tests act
 * through the UI, then check rows read straight from the DAO and repository, polling with a
 * waitFor that sleeps in real time and advances the paused main looper. Scrolling waits for the
 * list, because the list reaches the database's state later than the database does. The last two
 * tests build their own TopicViewModel to check the duplicate merge on first load and how
 * moveTopic deals with a database emission that arrives while an order is being saved.
 */
package com.zennemex.english.practice.topic

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.zennemex.english.practice.MainActivity
import com.zennemex.english.practice.OPIcApplication
import com.zennemex.english.practice.AppTestSupport
import com.zennemex.english.practice.data.model.Question
import com.zennemex.english.practice.data.model.Topic
import com.zennemex.english.practice.viewmodel.TopicListCollector
import com.zennemex.english.practice.viewmodel.TopicViewModel
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** Topic tab, started from MainActivity on an empty database in English. */
@RunWith(RobolectricTestRunner::class)
class TopicScreenTest {

    /**
     * Not annotated as a rule; it runs only through the RuleChain below.
     */
    private val composeRule = createAndroidComposeRule<MainActivity>()

    /** English UI and a fresh database: the database singleton outlives a test in the same JVM. */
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

    private fun topics() = runBlocking { app.database.topicDao().getAllTopicsList() }
    /**
     * single fails when no topic, or more than one topic, has this name.
     */
    private fun topic(name: String) = topics().single { it.name == name }

    /**
     * Polls in real time, as Room works on its own threads, and moves the paused main looper's clock
     * on so that delays on the main thread (TopicViewModel's pause after saving an order) run out.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            composeRule.waitForIdle()
            if (condition()) return
            // Fails the test with this message once 10 s of real time have passed; each round
            // waits 20 ms of real time and then moves the looper clock on by 20 ms.
            check(System.currentTimeMillis() < end) { "condition not met within 10 s" }
            Thread.sleep(20)
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        }
    }

    private fun openTopicTab() {
        composeRule.onNodeWithText("Topic").performClick()
        // Seeding is complete once the table holds every default topic.
        waitFor { topics().size == DEFAULT_NAMES.size }
        composeRule.waitForIdle()
    }

    /** Scrolls the list once it holds what the database holds: the list follows it through a flow of its own. */
    private fun scrollTo(scroll: SemanticsNodeInteraction.() -> Unit) =
        waitFor { runCatching { composeRule.onNode(hasScrollAction()).scroll() }.isSuccess }

    /** The card of a topic (its merged texts hold the name); its centre lies on the star button. */
    private fun card(name: String) = hasText(name) and hasClickAction()

    /**
     * Finds a button by its content description among the nodes that sit inside the card holding
     * topicName.
     */
    private fun button(desc: String, topicName: String) =
        composeRule.onNode(hasContentDescription(desc) and hasAnyAncestor(hasText(topicName)))

    @Test
    fun emptyDatabaseShowsDefaultTopicsInOrder() {
        openTopicTab()
        val stored = topics()
        // Topics are stored in exactly the seeded order, starting with Self Introduction and
        // ending with Topic Break.
        assertEquals(DEFAULT_NAMES, stored.map { it.name })
        assertTrue(stored.all { it.iconEmoji.isNotBlank() })
        waitFor { composeRule.onAllNodes(card("Self Introduction")).fetchSemanticsNodes().isNotEmpty() }
        scrollTo { performScrollToNode(hasText("Topic Break")) }
    }

    @Test
    fun addedTopicWithTwoQuestionsShowsCountAndOpensItsQuestions() {
        openTopicTab()
        composeRule.onNodeWithContentDescription("Add Topic").performClick()
        // The spaces around the name are typed on purpose: the topic is later found as "Camping",
        // so the name was trimmed before saving.
        composeRule.onNode(hasSetTextAction()).performTextReplacement("  Camping ")
        composeRule.onNodeWithText("Save").performClick()
        waitFor { topics().any { it.name == "Camping" } }
        val camping = topic("Camping")
        assertEquals(DEFAULT_NAMES.size + 1, topics().size)
        runBlocking {
            repo.insertQuestion(Question(topicId = camping.id, questionText = "Where do you camp?"))
            repo.insertQuestion(Question(topicId = camping.id, questionText = "Who goes with you?"))
        }
        scrollTo { performScrollToNode(hasText("Camping")) }
        // The card's merged texts include the question count, so this waits for "2 questions" to
        // appear on exactly one Camping card.
        waitFor { composeRule.onAllNodes(card("Camping") and hasText("2 questions")).fetchSemanticsNodes().size == 1 }

        // The unmerged name text is clicked because the card's centre is on the star button.
        composeRule.onNodeWithText("Camping", useUnmergedTree = true).performClick()
        waitFor { composeRule.onAllNodes(hasText("Where do you camp?", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun favouriteTogglesAndPersists() {
        openTopicTab()
        button("Favorite", "Bank").performClick()
        // Each click is checked in the database before the next, so the second click acts on the
        // redrawn row.
        waitFor { topic("Bank").isFavorite }
        button("Unfavorite", "Bank").performClick()
        waitFor { !topic("Bank").isFavorite }
        // The row is redrawn from a query made after the write.
        waitFor { composeRule.onAllNodes(hasContentDescription("Favorite") and hasAnyAncestor(hasText("Bank"))).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun dragReordersAndPersistsButTheFirstSlotStaysPut() {
        openTopicTab()
        // Moving 1.4 rows down takes Appointments from the second slot to the third, past Bank.
        drag("Appointments", rows = 1.4f)
        waitFor { topics().take(3).map { it.name } == listOf("Self Introduction", "Bank", "Appointments") }
        // displayOrder is rewritten as 0, 1, 2 for the new order.
        assertEquals(listOf(0, 1, 2), topics().take(3).map { it.displayOrder })

        // Dragging the second row over the first one moves nothing.
        drag("Bank", rows = -1.6f)
        // No change is expected, so there is nothing to poll for; a fixed sleep gives any wrongful
        // save time to land.
        Thread.sleep(500)
        composeRule.waitForIdle()
        assertEquals(listOf("Self Introduction", "Bank", "Appointments"), topics().take(3).map { it.name })
    }

    /**
     * Long-press the card's left part then move in steps, letting the list recompose between them.
     * The press is held on the test clock: event time advanced after the last event of a block is lost.
     */
    private fun drag(name: String, rows: Float) {
        val node = composeRule.onNode(card(name))
        val height = node.fetchSemanticsNode().size.height.toFloat()
        // Pressing at 10% of the width keeps the press on the card's left part, away from the star
        // button at its centre.
        node.performTouchInput { down(Offset(width * 0.1f, centerY)) }
        // Holding the press for 1 s on the compose clock lasts long enough to start the drag.
        composeRule.mainClock.advanceTimeBy(1_000)
        repeat(4) {
            // Four equal steps; with rows = 1.4 each moves 0.35 of a card's height.
            node.performTouchInput { moveBy(Offset(0f, height * rows / 4)) }
            composeRule.waitForIdle()
        }
        node.performTouchInput { up() }
        composeRule.waitForIdle()
    }

    @Test
    fun editKeepsThePlaceAndABlankNameIsNotSaved() {
        openTopicTab()
        val bank = topic("Bank")
        button("Edit", "Bank").performClick()
        composeRule.onNode(hasSetTextAction()).performTextReplacement("   ")
        // A blank name leaves Save disabled, so this click saves nothing.
        composeRule.onNodeWithText("Save").assertIsNotEnabled().performClick()
        composeRule.onNode(hasSetTextAction()).performTextReplacement("Banking")
        composeRule.onNodeWithText("Save").performClick()
        waitFor { topics().any { it.name == "Banking" } }
        // Apart from the name, the edited row equals the one read before, so id and displayOrder
        // keep their place.
        assertEquals(bank.copy(name = "Banking"), topic("Banking"))
        waitFor { composeRule.onAllNodes(card("Banking")).fetchSemanticsNodes().size == 1 }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun deleteRemovesTheTopicItsQuestionsAndVoiceFiles() {
        openTopicTab()
        // The last row, with the list scrolled to its end: its delete button clears the add button.
        val topic = topic("Topic Break")
        val voice = File(app.filesDir, "a.m4a").apply { writeText("voice") }
        val questionId = runBlocking {
            repo.insertQuestion(Question(topicId = topic.id, questionText = "Q", voiceRecordPath = voice.path))
        }
        scrollTo { performScrollToIndex(DEFAULT_NAMES.size - 1) }
        button("Delete", "Topic Break").performClick()
        composeRule.onNodeWithText("Are you sure you want to delete \"Topic Break\"?").assertExists()
        // The row's Delete button is found by content description, so this text match hits only
        // the dialog's button.
        composeRule.onNodeWithText("Delete").performClick()
        waitFor { topics().none { it.name == "Topic Break" } }
        assertNull(runBlocking { repo.getQuestionById(questionId) })
        // The voice file named in the question's voiceRecordPath was removed along with the topic.
        assertFalse(voice.exists())
        waitFor { composeRule.onAllNodes(card("Topic Break")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun firstRunMergesDuplicateTopicsKeepingTheOldest() {
        openTopicTab()
        val food = topic("Food")
        // The duplicate is the same name with spaces around it, inserted after the seeded Food.
        val dupId = runBlocking { repo.insertTopic(Topic(name = " Food ", iconEmoji = "🍕")) }
        val qId = runBlocking { repo.insertQuestion(Question(topicId = dupId, questionText = "Q")) }

        val vm = TopicViewModel(repo)
        // Creating the view model runs the first-run merge; this flag turns true once that load is
        // done.
        waitFor { vm._isInitialDataLoaded.value }
        assertNull(runBlocking { repo.getTopicById(dupId) })
        // The duplicate's question now belongs to the older Food topic, and the extra row is gone.
        assertEquals(food.id, runBlocking { repo.getQuestionById(qId) }!!.topicId)
        assertEquals(DEFAULT_NAMES.size, topics().size)
    }

    @Test
    fun moveKeepsTheFirstSlotAndIgnoresDatabaseUpdatesWhileSaving() {
        openTopicTab()
        val vm = TopicViewModel(repo)
        // The view model fills its list asynchronously; stale keeps the order from before any
        // move, for the emission replayed later.
        waitFor { vm.topicsWithQuestionCount.value.size == DEFAULT_NAMES.size }
        val stale = vm.topicsWithQuestionCount.value
        fun names() = vm.topicsWithQuestionCount.value.take(3).map { it.name }

        vm.moveTopic(0, 2)
        vm.moveTopic(2, 0)
        // Both moves touch the first slot, so the order is unchanged.
        assertEquals(DEFAULT_NAMES.take(3), names())

        // Moves Appointments from index 2 to 1, ahead of Bank.
        vm.moveTopic(2, 1)
        // A database emission landing while the new order is saved does not undo it.
        runBlocking { TopicListCollector(vm).emit(stale) }
        assertEquals(listOf("Self Introduction", "Bank", "Appointments"), names())
        // Waiting for the save to finish keeps its delayed work from running into the next test.
        waitFor { !vm._isReordering.get() }
    }

    private companion object {
        /**
         * The default topics in their seeded order; their count also tells when seeding is
         * complete.
         */
        val DEFAULT_NAMES = listOf(
            "Self Introduction", "Appointments", "Bank", "Domestic Trips", "Family / Friends", "Fashion",
            "Food", "Free Time", "Furniture", "Gatherings", "Geography", "Health", "Holidays", "Hotels",
            "Housing", "Industry", "Internet", "Movies", "Music", "Parks", "Performance", "Phone",
            "Recycling", "Restaurants", "Shopping", "Store", "Technology", "Text Messages",
            "Transportation", "Travel", "Vacations at Home", "Walking", "Weather", "Work", "Topic Break"
        )
    }
}
