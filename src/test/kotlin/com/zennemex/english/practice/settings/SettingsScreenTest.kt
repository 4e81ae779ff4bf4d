/*
 * Robolectric tests cover the Settings tabs: profile fields, AI sign-in through a local stub
 * server, a typed API key, and backup export followed by restore. openSettingsTab sets English,
 * launches MainActivity, opens the Settings bar tab and the given inner tab, then runs the test
 * body with the scenario while the activity is still open. Results are checked in the
 * "tts_settings" shared preferences and through the static state of AiApiService and AuthManager.
 * The backup test exports a zip to disk, empties the database, then feeds that zip back through a
 * faked document picker result.
 */
package com.zennemex.english.practice.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.zennemex.english.practice.AppTestSupport
import com.zennemex.english.practice.AppTestSupport.app
import com.zennemex.english.practice.MainActivity
import com.zennemex.english.practice.StubServer
import com.zennemex.english.practice.data.api.AiApiService
import com.zennemex.english.practice.data.auth.AuthManager
import com.zennemex.english.practice.data.model.Question
import com.zennemex.english.practice.data.model.Topic
import com.zennemex.english.practice.ui.i18n.stringsFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * These English strings match the display language set in openSettingsTab.
     */
    private val s = stringsFor("en")
    /**
     * A getter, so it reads from the Application of the running test.
     */
    private val prefs get() = app.getSharedPreferences("tts_settings", Context.MODE_PRIVATE)

    private fun openSettingsTab(title: String, test: (ActivityScenario<MainActivity>) -> Unit) {
        AppTestSupport.useDisplayLanguage("en")
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNode(hasText(s.navSettings) and isSelectable()).performClick()
            compose.onNode(hasText(title) and isSelectable()).performScrollTo().performClick()
            test(it)
        }
    }

    /**
     * Finds a text field by the label text it carries and scrolls it into view before input.
     */
    private fun field(label: String): SemanticsNodeInteraction =
        compose.onNode(hasSetTextAction() and hasText(label)).performScrollTo()

    /**
     * Polls for up to 10 s until any node contains the text.
     */
    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun profileFieldReachesTheNextAiPrompt() = openSettingsTab(s.settingsTabProfile) {
        field(s.profileNameLabel).performTextInput("Minh Anh")
        field(s.profileCountryLabel).performTextInput("Vietnam")
        // Lets recomposition settle so the typed text has reached preferences and the profile.
        compose.waitForIdle()
        assertEquals("Minh Anh", prefs.getString("user_name", null))
        // The saved profile appears in the AI prompt text as "Name: ..." and "Country: ..."
        // entries.
        assertTrue(AiApiService.userProfile.contains("Name: Minh Anh"))
        assertTrue(AiApiService.userProfile.contains("Country: Vietnam"))
    }

    @Test
    fun signInReachesTheServerProxyAndSignOutLeavesNoKey() {
        // pointApp directs the app at this local server, and finally stops it even when an
        // assertion fails.
        val server = StubServer.start()
        try {
            server.pointApp(app)
            openSettingsTab(s.settingsTabAi) {
                fun signIn(password: String) {
                    field("Username or e-mail").performTextReplacement("learner")
                    field("Password").performTextReplacement(password)
                    compose.onNodeWithText("Sign in").performScrollTo().performClick()
                }
                // A wrong password shows an error and leaves the app signed out.
                signIn("not-the-password")
                waitForText("Invalid username or password")
                assertFalse(AuthManager.isLoggedIn(app))

                signIn("practice-pass")
                waitForText("Signed in as Practice Learner")
                compose.onNodeWithText(s.aiVerifyButton).performScrollTo().performClick()
                // Verifying after sign-in reports the server-proxy route.
                waitForText(s.aiVerifyOkFmt.format("server-proxy"))

                compose.onNodeWithText("Sign out").performScrollTo().performClick()
                compose.onNodeWithText(s.aiVerifyButton).performScrollTo().performClick()
                // After sign-out, verifying reports the missing-key message.
                waitForText(AiApiService.getMissingKeyMessage())
                assertFalse(AuthManager.isLoggedIn(app))
            }
        } finally {
            server.stop()
        }
    }

    @Test
    fun typedKeyIsSavedAndManual() = openSettingsTab(s.settingsTabAi) {
        // Starts without a manual key.
        assertFalse(AiApiService.hasManualKey())
        field(s.aiOpenaiKeyLabel).performTextInput("sk-test-123")
        compose.waitForIdle()
        // The typed key is stored in the same preferences file.
        assertEquals("sk-test-123", prefs.getString("openai_api_key", null))
        assertTrue(AiApiService.hasManualKey())
    }

    @Test
    fun exportedBackupRestoresIntoEmptiedDatabase() = openSettingsTab(s.settingsTabBackup) { scenario ->
        val repo = app.repository
        runBlocking {
            val first = repo.insertTopic(Topic(name = "Backup Alpha", iconEmoji = "🅰️"))
            repo.insertTopic(Topic(name = "Backup Beta", iconEmoji = "🅱️"))
            repo.insertQuestion(Question(topicId = first, questionText = "Where do you live?", isPracticed = true, userAnswer = "In Hanoi."))
        }
        compose.onNodeWithText(s.backupButtonLabel).performScrollTo().performClick()
        // Waits for the saved message, formatted with an empty argument and matched as a
        // substring.
        waitForText(s.backupSavedFmt.format(""))
        // Looks in external files, falling back to internal files when there are none; single()
        // fails unless exactly one zip is present.
        val zip = (app.getExternalFilesDir(null) ?: app.filesDir).listFiles()!!.single { it.name.endsWith(".zip") }

        // Empties every table, so anything found afterwards came from the zip.
        runBlocking(Dispatchers.IO) { app.database.clearAllTables() }
        compose.onNodeWithText(s.restoreButtonLabel).performScrollTo().performClick()
        scenario.onActivity { activity ->
            val shadow = shadowOf(activity)
            // The restore button launched a picker for a result; answering it with RESULT_OK and
            // the zip's file Uri acts as the user choosing the backup.
            val request = shadow.nextStartedActivityForResult
            shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(zip)))
        }
        // Only the text before the first % in the format is awaited, so whatever fills the
        // placeholder does not matter.
        waitForText(s.backup.restoreDoneFmt.substringBefore("%"))
        runBlocking {
            val alpha = repo.getTopicByName("Backup Alpha")!!
            assertTrue(repo.getTopicByName("Backup Beta") != null)
            // The question is reached through the restored Alpha topic, and its answer must
            // survive the round trip.
            val question = repo.getQuestionById(repo.getFirstQuestionIdForTopic(alpha.id)!!)!!
            assertEquals("In Hanoi.", question.userAnswer)
        }
    }
}
