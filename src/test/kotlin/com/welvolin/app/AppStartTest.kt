/*
 * Drives the running app through its bottom bar and its memory screen. Each tab label is clicked
 * in turn and the title of its screen must show, ending back on Companion. The memory test filters
 * through the screen's text field, deletes an entry by tapping it, then clears the filter to see
 * the other entries return and the deleted one stay gone.
 */
package com.welvolin.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Test

class AppStartTest : AppTest() {
    @Test
    fun bottomBarReachesEveryDestination() {
        app.onNodeWithText("WelvoLin Companion").assertIsDisplayed()
        mapOf(
            "Swarm" to "Swarm Dashboard",
            "Studio" to "Dynamic Agent Studio",
            "History" to "Conversation History",
            "Models" to "AI Model Management",
            "Style" to "Companion Customization",
            "Memories" to "Memory & Knowledge System",
            "Companion" to "WelvoLin Companion"
        ).forEach { (tab, title) ->
            app.open(tab)
            app.onNodeWithText(title).assertIsDisplayed()
        }
    }

    @Test
    fun memorySearchFiltersAndTapDeletes() {
        app.open("Memories")
        // onNode fails when more than one node has a set-text action, so the Memories screen must
        // hold a single text field.
        app.onNode(hasSetTextAction()).performTextInput("KOTLIN")
        app.onNodeWithText("Active project", substring = true).assertDoesNotExist()
        app.onNodeWithText("User prefers concise", substring = true).performClick()
        app.onNodeWithText("User prefers concise", substring = true).assertDoesNotExist()

        app.onNode(hasSetTextAction()).performTextClearance()
        app.onNodeWithText("Active project", substring = true).assertIsDisplayed()
        app.onNodeWithText("User prefers concise", substring = true).assertDoesNotExist()
    }
}
