/*
 * Robolectric tests of the first-run privacy prompt and of the drawer's help, privacy and language
 * screens. The prompt is driven by the isFirst flag in the config preferences. firstRun and launch
 * from AppTest set the flag and start the activity, and isFirst reads it back to show what
 * agreeing or refusing stored. Drawer tests go through openDrawerItem, which connects first and
 * then taps the drawer item by its string.
 */
package com.jalnoTix.Gqtc

import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PrivacyTest : AppTest() {
    /**
     * A missing key reads as true, so a fresh install counts as a first run.
     */
    private fun isFirst() = app.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isFirst", true)

    private fun openDrawerItem(item: Int) {
        connect()
        // Taps the first node with the Button role, before any drawer item is looked up.
        compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))[0].tap()
        advance(500)
        compose.onNodeWithText(string(item)).tap()
        // Waits for the navigation to the item's screen to settle before the caller checks the
        // route.
        advance(1000)
    }

    @Test
    fun agreeOnTheFirstRunIsStoredAndTheNextStartConnects() {
        firstRun(true)
        launch()
        compose.onNodeWithText(string(R.string.tip2)).assertIsDisplayed()
        compose.onNodeWithText(string(R.string.agree1)).tap()
        assertFalse(isFirst())
        compose.onNodeWithText(string(R.string.tip2)).assertDoesNotExist()
        // Agreeing moves on to the connect screen at once, in the same run.
        assertEquals("connectView", route())
        scenario.close()
        launch()
        compose.onNodeWithText(string(R.string.tip2)).assertDoesNotExist()
        // On the second start the prompt is skipped, and the app reaches mainView by itself.
        advanceUntil { route() == "mainView" }
    }

    @Test
    fun refuseOnTheFirstRunClosesTheApp() {
        firstRun(true)
        launch()
        compose.onNodeWithText(string(R.string.refuse)).tap()
        scenario.onActivity { assertTrue(it.isFinishing) }
        // Refusing leaves the flag set, so the prompt shows again on the next start.
        assertTrue(isFirst())
    }

    @Test
    fun theFirstRunLinkOpensThePrivacyPolicy() {
        firstRun(true)
        launch()
        // The link text is only part of a longer text node, hence substring matching.
        compose.onNodeWithText(string(R.string.tip3), substring = true).tap()
        advance(1000)
        assertEquals("privacyView", route())
        compose.onNodeWithText(string(R.string.agree)).assertIsDisplayed()
        // Opening the policy from the link doesn't count as agreeing, so the flag stays set.
        assertTrue(isFirst())
    }

    @Test
    fun drawerHelpOpensHelpAndBackReturns() {
        openDrawerItem(R.string.help)
        assertEquals("help", route())
        compose.onNodeWithText("帮助中心").assertIsDisplayed()
        compose.onNodeWithContentDescription("back").tap()
        assertEquals("mainView", route())
    }

    @Test
    fun drawerPrivacyAgreementShowsTheAgreementAndBackReturns() {
        openDrawerItem(R.string.PrivacyAgreement)
        assertEquals("privacyView", route())
        compose.onNodeWithText(string(R.string.PrivacyAgreement)).assertIsDisplayed()
        compose.onNodeWithText(string(R.string.agree)).assertIsDisplayed()
        compose.onNodeWithContentDescription("back").tap()
        assertEquals("mainView", route())
    }

    @Test
    fun choosingALanguageSavesItAndSwitchesTheStrings() {
        openDrawerItem(R.string.language)
        assertEquals("languageSetting", route())
        val languages = listOf("简体中文", "Russia", "French", "Spanish", "German", "اللغة العربية", "English", "Japanese")
        languages.forEach { compose.onNodeWithText(it).assertExists() }
        // One selectable node per language, in the order listed above.
        assertEquals(8, compose.onAllNodes(isSelectable()).fetchSemanticsNodes().size)
        // Index 6, English in the list above, is the selection before any choice is made.
        compose.onAllNodes(isSelectable())[6].assertIsSelected()
        compose.onNodeWithText("简体中文").tap()
        advanceUntil { viewModel.getLanguage().value == "zh" }
        compose.onAllNodes(isSelectable())[0].assertIsSelected()
        compose.onNodeWithText("语言").assertIsDisplayed()
        // After the recreate, the app's resources themselves must resolve to the chosen language,
        // not just the screen that is showing.
        scenario.recreate()
        advance(500)
        assertEquals("语言", app.resources.getString(R.string.language))
        compose.onAllNodesWithText("语言")[0].assertIsDisplayed()
    }
}
