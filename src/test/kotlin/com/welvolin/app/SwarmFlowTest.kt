/*
 * Runs two flows in the app against SwarmBackendStandIn. The first sends a prompt that yields an
 * approval dialog and checks the dialog, the Swarm tab before and after approving, what reached
 * the backend, and then a rejection of a second prompt. The second taps the dashboard's swarm
 * graph to select agents and opens the Studio from there.
 */
package com.welvolin.app

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SwarmFlowTest : AppTest() {
    /**
     * Waits until the dialog text is gone after the click, so the next step does not race the
     * dismissal.
     */
    private fun answerDialog(button: String) {
        app.waitForText("Human Approval Required")
        app.onNodeWithText(button).performClick()
        app.waitFor { app.onAllNodesWithText("Human Approval Required").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun draftsWaitForApprovalAndTheSwarmTabFollowsTheirTasks() {
        val backend = standIns.backend
        app.waitFor { backend.openSockets > 0 }
        app.send("Draft an email to Sam about the Friday launch party")
        app.waitForText("Human Approval Required")
        app.onNodeWithText("Agent: CommunicationAgent").assertIsDisplayed()
        app.onNodeWithText("CommunicationAgent wants to send this email. Send it?").assertIsDisplayed()
        // The draft is the dialog's only text containing "body".
        val draft = app.onNodeWithText("\"body\"", substring = true).fetchSemanticsNode()
            .config[SemanticsProperties.Text].single().text
        // The draft is cut: 300 characters plus "..." give the asserted 303.
        assertEquals(303, draft.length)
        assertTrue(draft.endsWith("..."))

        app.open("Swarm")
        // While it waits, the task shows RUNNING and its agent WAITING_APPROVAL.
        app.onNodeWithText("CommunicationAgent · RUNNING").performScrollTo().assertIsDisplayed()
        app.onNodeWithText("WAITING_APPROVAL").assertExists()

        app.open("Companion")
        answerDialog("Approve Execution")
        // The socket reply follows the approval call's answer, as SwarmEventsTest shows, so
        // waiting on it covers both.
        app.waitFor { backend.socketMessages.isNotEmpty() }
        assertEquals(true, backend.approvals.single().getBoolean("approved"))
        assertEquals("APPROVAL_RESPONSE", backend.socketMessages.single().getString("type"))
        app.onNodeWithText("Mood: HAPPY").assertIsDisplayed()
        app.open("Swarm")
        app.onNodeWithText("CommunicationAgent · COMPLETED").assertExists()
        app.onNodeWithText("WAITING_APPROVAL").assertDoesNotExist()

        app.open("Companion")
        app.send("Write a post about our new release")
        // Rejecting sends approved = false by both routes and leaves the mood IDLE, where
        // approving gave HAPPY.
        answerDialog("Reject")
        app.waitFor { backend.socketMessages.size == 2 }
        assertEquals(false, backend.approvals.last().getBoolean("approved"))
        assertEquals(false, backend.socketMessages.last().getBoolean("approved"))
        app.onNodeWithText("Mood: IDLE").assertIsDisplayed()
    }

    @Test
    fun dashboardShowsTappedAgentAndOpensStudio() {
        app.open("Swarm")
        val graph = app.onNodeWithContentDescription("Swarm graph")
        // A tap at the centre selects the hub, shown by its coordinator description.
        graph.performTouchInput { click(center) }
        app.onNodeWithText("Swarm Coordinator & Task Planner").assertIsDisplayed()
        // The first agent after the hub sits straight above it.
        graph.performTouchInput { click(Offset(centerX, centerY - minOf(width, height) * 0.38f)) }
        app.onNodeWithText("Web extraction & live search").assertIsDisplayed()
        app.onNodeWithText("BrowserAgent · IDLE").assertIsDisplayed()

        // The Studio button sits below the graph and must be scrolled into view.
        app.onNodeWithText("Open Agent Studio").performScrollTo().performClick()
        app.onNodeWithText("Dynamic Agent Studio").assertIsDisplayed()
    }
}
