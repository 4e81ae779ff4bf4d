/*
 * Launches MainActivity under Robolectric with English stored as the display language and the
 * app's server setting pointed at a newly started StubServer process, then checks the bottom bar:
 * four selectable tabs exist, Topic is selected at start, and clicking Orientation selects it and
 * shows its introduction. The server is stopped in finally, so a failing assertion still ends the
 * subprocess.
 */
package com.zennemex.english.practice

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Also the app's start command (see README): MainActivity through OPIcApplication, with the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun startsWithBottomBarAndTabsSwitchScreens() {
        AppTestSupport.useDisplayLanguage("en")
        val server = StubServer.start().apply { pointApp() }
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                // Matching text together with selectability picks the tab item itself, not other
                // nodes showing the same label.
                fun tab(label: String) = compose.onNode(hasText(label) and isSelectable())
                listOf("Orientation", "Topic", "Test", "Settings").forEach { tab(it).assertExists() }
                tab("Topic").assertIsSelected()

                tab("Orientation").performClick()
                tab("Orientation").assertIsSelected()
                compose.onNodeWithText("What is OPIc?", substring = true).assertExists()
            }
        } finally {
            server.stop()
        }
    }
}
