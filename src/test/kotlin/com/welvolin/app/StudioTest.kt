/*
 * Fills in the Agent Studio form and spawns agents, then checks what SwarmBackendStandIn received
 * and what the dashboard lists. spawn types into the four fields found by their placeholder text,
 * clicks toggles by index and presses Spawn Intelligence, after which the Swarm Dashboard must be
 * showing again. A spawn without a display name must change nothing.
 */
package com.welvolin.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test

class StudioTest : AppTest() {
    /** Fills the Studio's form, toggles the tools at [toggles] (in the form's order) and spawns. */
    private fun spawn(role: String, name: String, vararg toggles: Int) {
        app.onNodeWithText("Role Identifier (e.g. price_tracker)").performTextInput(role)
        app.onNodeWithText("Display Name (e.g. GPU Price Oracle)").performTextInput(name)
        app.onNodeWithText("Short Mission Description").performTextInput("$name at work")
        app.onNodeWithText("Role Instructions / System Prompt").performTextInput("You are $name.")
        // Indexes count every toggleable node on the screen in order, so a toggle added above the
        // tools shifts them all; performScrollTo brings each one into view before the click.
        toggles.forEach { app.onAllNodes(isToggleable())[it].performScrollTo().performClick() }
        app.onNodeWithText("Spawn Intelligence").performScrollTo().performClick()
    }

    @Test
    fun spawnedAgentsReachTheBackendAndJoinTheSwarm() {
        val backend = standIns.backend
        app.open("Swarm")
        app.onNodeWithText("Open Agent Studio").performScrollTo().performClick()
        // The assertions below fix which tools these indexes mean: index 1 here must yield
        // web_search and fetch_url, and indexes 0 and 4 must yield only draft_post.
        spawn("price_tracker", "GPU Price Oracle", 1)
        app.onNodeWithText("Swarm Dashboard").assertIsDisplayed()
        app.onNodeWithText("Open Agent Studio").performScrollTo().performClick()
        spawn("news_digest", "Morning Brief", 0, 4)
        app.onNodeWithText("Swarm Dashboard").assertIsDisplayed()

        // The agents may reach the backend after the dashboard is already back, so the test waits
        // until both have arrived.
        app.waitFor { backend.agents.size == 2 }
        val sent = backend.agents.associateBy { it.getString("role") }
        val oracle = sent.getValue("price_tracker")
        assertEquals("GPU Price Oracle", oracle.getString("name"))
        assertEquals("GPU Price Oracle at work", oracle.getString("description"))
        assertEquals("You are GPU Price Oracle.", oracle.getString("role_instructions"))
        // The tool lists are compared as serialized JSON, so their order counts as well as their
        // content.
        assertEquals("[\"web_search\",\"fetch_url\"]", oracle.getJSONArray("allowed_tools").toString())
        assertEquals("[\"draft_post\"]", sent.getValue("news_digest").getJSONArray("allowed_tools").toString())
        app.waitForText("price_tracker · dynamic")
        app.onNodeWithText("news_digest · dynamic").assertExists()
    }

    @Test
    fun blankNameSpawnsNothing() {
        app.open("Studio")
        app.onNodeWithText("Role Identifier (e.g. price_tracker)").performTextInput("lonely_role")
        app.onNodeWithText("Spawn Intelligence").performScrollTo().performClick()
        app.waitForIdle()
        app.onNodeWithText("Dynamic Agent Studio").assertExists()
        // Nine agents is the count the app starts with, also expected in SwarmEventsTest, so
        // nothing was added locally either.
        assertEquals(9, app.viewModel.agents.value.size)
        assertEquals(0, standIns.backend.agents.size)
    }
}
