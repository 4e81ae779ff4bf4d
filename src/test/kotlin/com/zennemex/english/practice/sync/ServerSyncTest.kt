/*
 * Robolectric tests that drive MainActivity against one StubServer, started in the companion
 * object and shared by every test in the class, and check how the app syncs topics and exams from
 * it. When no server address is stored, startup shows a "Server Connection Failed" dialog. Saving
 * an address typed into that dialog runs a sync, which ends in a toast and new rows in the list
 * and the mock test menu. The other tests call pointApp before launching or syncing, then check
 * usage reports, the update dialog, a repeated apply that adds nothing, a refused token and a
 * stopped server. Because the server is shared, its recorded usage reports build up across tests.
 */
package com.zennemex.english.practice.sync

import android.app.AlertDialog
import android.widget.EditText
import android.widget.FrameLayout
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import com.zennemex.english.practice.AppTestSupport
import com.zennemex.english.practice.MainActivity
import com.zennemex.english.practice.StubServer
import com.zennemex.english.practice.data.database.AppDatabase
import com.zennemex.english.practice.data.remote.PracticeDataSync
import com.zennemex.english.practice.data.remote.RemoteSyncManager
import com.zennemex.english.practice.data.remote.SyncResult
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ServerSyncTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app get() = AppTestSupport.app
    /**
     * Question texts that StubServer's default payload brings; allSyncedQuestionsStored uses
     * containsAll, so other stored questions do not affect it.
     */
    private val syncedTexts = listOf(
        "Tell me about the board games you like to play with your friends.",
        "Describe a memorable board game night you had recently.",
        "Where do people in your country usually volunteer?"
    )

    /**
     * A dialog that has been dismissed counts as null, so polling this returns only once a dialog
     * is actually up.
     */
    private fun dialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }

    /**
     * Robolectric keeps main-thread work queued until the looper is idled, so each poll drains it
     * first; without that, the app's dialogs and toasts would never appear within the 20 s limit.
     */
    private fun waitFor(what: () -> Boolean) = compose.waitUntil(20_000) { ShadowLooper.idleMainLooper(); what() }

    private fun launch(): ActivityScenario<MainActivity> {
        // English before launch, so the exact titles and toast texts compared below match.
        AppTestSupport.useDisplayLanguage("en")
        return ActivityScenario.launch(MainActivity::class.java)
    }

    private fun assertTopicShown(name: String) {
        // Checks the database first, so a missing topic shows up as a failed sync rather than as a
        // list that has not caught up.
        waitFor { runBlocking { AppDatabase.getDatabase(app).topicDao().getTopicByName(name) } != null }
        // The list follows the database through a flow of its own: the row may come a moment later.
        waitFor { runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(name)) }.isSuccess }
        compose.onNodeWithText(name).assertExists()
    }

    private fun allSyncedQuestionsStored() =
        runBlocking { AppDatabase.getDatabase(app).questionDao().getAllQuestionsList() }.map { it.questionText }.containsAll(syncedTexts)

    @Test
    fun noAddressOffersFallbackAndSaveRetrySyncsTopicsAndExams() {
        launch().use {
            waitFor { dialog() != null }
            // With no stored address the dialog's custom view is a FrameLayout whose first child
            // is the address field, and that field starts empty.
            val fallback = dialog()!!
            assertEquals("Server Connection Failed", shadowOf(fallback).title)
            val input = (shadowOf(fallback).view as FrameLayout).getChildAt(0) as EditText
            assertEquals("", input.text.toString())
            input.setText(server.url)
            fallback.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

            waitFor { ShadowToast.getTextOfLatestToast() == "Synced with the server" }
            // Pressing the positive button stored the typed URL as the app's server address.
            assertEquals(server.url, RemoteSyncManager.getServerUrl(app))
            assertTopicShown("Board Game Nights")
            assertTopicShown("Community Volunteering")

            // More than one node carries the text "Test"; only the selectable tab is clicked.
            compose.onNode(hasText("Test") and isSelectable()).performClick()
            compose.onNodeWithText("Start Test").performClick()
            compose.onNodeWithText("📋 Official Mock Tests").performClick()
            compose.onNodeWithText("Synced Test 91: Board Games & Volunteering").assertExists()
        }
    }

    @Test
    fun startupWithAddressSyncsOnceReportsUsageAndOffersUpdate() {
        // With an address stored before launch, startup syncs by itself and no fallback dialog
        // appears.
        server.pointApp()
        launch().use {
            assertTopicShown("Board Game Nights")
            val id = RemoteSyncManager.getInstallationId(app)
            // Matching on this installation id keeps reports left on the shared server by earlier
            // tests from satisfying the wait.
            waitFor { server.usageReports().any { it.optString("installationId") == id } }
            waitFor { dialog() != null }
            // The default data announces versionName 1.1.0, and the dialog title carries it.
            assertEquals("Update available: 1.1.0", shadowOf(dialog()!!).title)
            assertEquals("New synced topics and exams.", shadowOf(dialog()!!).message)

            // A second sync of the same payload adds nothing.
            waitFor { allSyncedQuestionsStored() }
            assertEquals(SyncResult.SUCCESS, RemoteSyncManager.sync(app))
            assertEquals(PracticeDataSync.ApplyResult(0, 0), runBlocking { PracticeDataSync.applyBlocking(app) })
        }
    }

    @Test
    fun sameVersionAsInstalledOffersNoUpdate() {
        // The replaced text must match DEFAULT_DATA's spacing exactly; otherwise the data is
        // unchanged and the update dialog would still appear.
        val same = StubServer.start(StubServer.DEFAULT_DATA.replace("\"versionName\": \"1.1.0\"", "\"versionName\": \"1.0.0\""))
        try {
            same.pointApp()
            launch().use {
                val id = RemoteSyncManager.getInstallationId(app)
                waitFor { same.usageReports().any { it.optString("installationId") == id } }
                assertTopicShown("Board Game Nights")
                // Nothing signals that the update check has ended, so the test sleeps, drains the
                // looper and only then asserts that no dialog is up.
                Thread.sleep(1500)
                ShadowLooper.idleMainLooper()
                assertNull(dialog())
            }
        } finally {
            // This server is stopped even when an assertion fails, so it does not outlive the
            // test.
            same.stop()
        }
    }

    @Test
    fun refusedTokenGivesAuthErrorAndKeepsSyncedData() {
        server.pointApp()
        // A successful sync and apply come first, so both a cached payload and stored rows exist
        // before the token is replaced.
        assertEquals(SyncResult.SUCCESS, RemoteSyncManager.sync(app))
        runBlocking { PracticeDataSync.applyBlocking(app) }
        RemoteSyncManager.setToken(app, "not-the-sync-key")

        assertEquals(SyncResult.AUTH_ERROR, RemoteSyncManager.sync(app))
        // The refused sync leaves the earlier cached payload in place, still holding its one exam.
        assertEquals(1, RemoteSyncManager.readCachedPayload(app)!!.getJSONArray("exams").length())
        assertNotNull(runBlocking { AppDatabase.getDatabase(app).topicDao().getTopicByName("Community Volunteering") })
    }

    @Test
    fun stoppedServerGivesNetworkErrorAndFallbackDialog() {
        // The server is started only to get a URL, then stopped, so the stored address refuses
        // connections.
        val gone = StubServer.start()
        gone.pointApp()
        gone.stop()
        assertEquals(SyncResult.NETWORK_ERROR, RemoteSyncManager.sync(app))
        launch().use {
            waitFor { dialog() != null }
            assertEquals("Server Connection Failed", shadowOf(dialog()!!).title)
            val input = (shadowOf(dialog()!!).view as FrameLayout).getChildAt(0) as EditText
            // This time the dialog's field is filled with the stored address, unlike the empty
            // field when no address was saved.
            assertEquals(gone.url, input.text.toString())
        }
    }

    companion object {
        lateinit var server: StubServer

        @BeforeClass @JvmStatic fun startServer() { server = StubServer.start() }

        @AfterClass @JvmStatic fun stopServer() { server.stop() }
    }
}
