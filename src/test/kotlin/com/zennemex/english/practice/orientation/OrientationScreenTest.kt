/*
 * A Robolectric UI test launches MainActivity with English as the display language. For English,
 * Korean and Vietnamese in turn, it switches the display language on the Settings language tab and
 * checks that the orientation guide shows that language's strings. The bundle s carries over
 * between loop passes, because each tab label must be looked up in the language currently shown,
 * so s is replaced only after the new language is clicked.
 */
package com.zennemex.english.practice.orientation

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.zennemex.english.practice.AppTestSupport
import com.zennemex.english.practice.MainActivity
import com.zennemex.english.practice.ui.i18n.AppLanguage
import com.zennemex.english.practice.ui.i18n.stringsFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrientationScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Matches by label and selectability, so a heading or body text with the same words is not
     * picked instead of the tab.
     */
    private fun tab(label: String) = compose.onNode(hasText(label) and isSelectable())

    /** The display language chosen in Settings relabels the bottom bar and the guide follows it. */
    @Test
    fun guideFollowsDisplayLanguageChosenInSettings() {
        AppTestSupport.useDisplayLanguage("en")
        ActivityScenario.launch(MainActivity::class.java).use {
            var s = stringsFor("en")
            for (lang in listOf("en", "ko", "vi")) {
                // English is already active from the launch, so the first pass only checks the
                // guide.
                if (lang != "en") {
                    tab(s.navSettings).performClick()
                    tab(s.settingsTabLanguage).performScrollTo().performClick()
                    // The display-language row comes before the practice-language row.
                    compose.onAllNodesWithText(stringsFor(lang).general.run { if (lang == "ko") langKo else langVi })[0]
                        .performScrollTo().performClick()
                    s = stringsFor(lang)
                    // Confirms that the click changed the stored display language, not only the
                    // labels on screen.
                    assertEquals(lang, AppLanguage.currentDisplay)
                }
                tab(s.navOrientation).performClick()
                val o = s.orientation
                listOf(o.orientationSubtitle, o.orientationWhatIs, o.orientationCommonTopics).forEach {
                    compose.onNodeWithText(it).assertExists()
                }
                // Matched as a substring, so the node may hold more text than the question string
                // alone.
                compose.onNodeWithText(o.orientationFaq3Q, substring = true).assertExists()
            }
        }
    }
}
