/*
 * Sends prompts from the Companion screen to the backend set up by StandIns and checks the mood
 * line, the History screen and the conversation table. The tests wait on what the screen shows,
 * such as an open socket or a mood text, through waitFor and waitForText, not on fixed delays.
 */
package com.welvolin.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import com.welvolin.app.core.database.SwarmDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class ChatTest : AppTest() {
    private fun showsInHistory(text: String) {
        // Scrolls the History list to the entry first, since entries outside the visible area may
        // not be laid out until scrolled to.
        app.onNode(hasScrollAction()).performScrollToNode(hasText(text))
        app.onNodeWithText(text).assertIsDisplayed()
    }

    @Test
    fun promptsAndRepliesAreKeptInHistoryAndSetTheMood() {
        app.waitFor { standIns.backend.openSockets > 0 }
        app.send("Plan my week")
        app.waitForText("Mood: HAPPY")
        app.send("Will it rain tomorrow?")
        app.waitForText("Mood: THINKING")

        // The history and the last reply's agent and mood must survive the activity being
        // recreated, as on a configuration change.
        app.activityRule.scenario.recreate()
        app.open("History")
        showsInHistory("Plan my week")
        showsInHistory("ResearchAgent finished \"Plan my week\".")
        showsInHistory("Will it rain tomorrow?")
        showsInHistory("ResearchAgent looked into \"Will it rain tomorrow?\" and found some answers.")
        app.onNodeWithText("assistant · MasterAgent · THINKING").assertIsDisplayed()
    }

    @Test
    fun blankPromptStoresNothing() {
        val conversations = SwarmDatabase.getDatabase(app.activity).conversationDao()
        // Both reads come straight from the database, so any row the blank prompt added would make
        // the lists differ.
        val before = runBlocking { conversations.getAllConversations().first() }
        app.send("   ")
        app.waitForIdle()
        assertEquals(before, runBlocking { conversations.getAllConversations().first() })
        app.onNodeWithText("Mood: IDLE").assertIsDisplayed()
    }

    @Test
    fun backendDownCompletesLocallyWithError() {
        // With the backend shut down, the prompt must still reach History, with a reply that
        // reports the connection failure.
        standIns.backend.shutdown()
        app.send("Summarise the news")
        app.waitForText("Mood: ERROR")
        app.open("History")
        showsInHistory("Summarise the news")
        app.onNode(hasScrollAction()).performScrollToNode(hasText("Swarm completed locally: Failed to connect", substring = true))
    }
}
