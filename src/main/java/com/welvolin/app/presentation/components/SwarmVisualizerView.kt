/*
 * Draws a radial map of agents: the agent whose role is "MasterAgent" sits at the centre as a hub,
 * and every other agent is spaced evenly on a circle around it, with a line joining each one to
 * the hub. A single infinite transition produces a progress value that runs from 0 to 1 every 2400
 * ms. That value moves signal dots along the lines of busy agents and makes the glow rings swell.
 * The tap handler rebuilds the node positions from the same canvas size, filter and angle maths,
 * so the drawing block and the hit-testing block must change together.
 */
package com.welvolin.app.presentation.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import com.welvolin.app.core.theme.electricCyan
import com.welvolin.app.core.theme.lavenderAccent
import com.welvolin.app.core.theme.statusError
import com.welvolin.app.core.theme.statusWarning
import com.welvolin.app.core.theme.surfaceCard
import com.welvolin.app.core.theme.surfaceDark
import com.welvolin.app.domain.models.AgentInfo
import com.welvolin.app.domain.models.SwarmGraphData
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun SwarmVisualizerView(
    agents: List<AgentInfo>,
    graphData: SwarmGraphData = SwarmGraphData(),
    modifier: Modifier = Modifier,
    onAgentSelected: (AgentInfo) -> Unit = {}
) {
    // Infinite transition for line signal travel
    val infiniteTransition = rememberInfiniteTransition(label = "SwarmSignals")
    // The value restarts at 0 instead of reversing, so each dot jumps back to the hub at the start
    // of every cycle. Because the Canvas reads this value, it redraws on every frame.
    val signalProgress by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(2400, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "PulseProgress"
    )

    Canvas(
        modifier = modifier
            .fillMaxSize()
            .pointerInput(agents) {
                // The pointerInput block is keyed on agents, so tap detection restarts when the
                // list changes and the closure always uses the current list.
                detectTapGestures(
                    onTap = { offset ->
                        val centerX = size.width / 2f
                        val centerY = size.height / 2f
                        val outerAgents = agents.filter { it.role != "MasterAgent" }
                        val radius = minOf(size.width, size.height) * 0.38f

                        val masterTapped = (offset - Offset(centerX, centerY)).getDistance() < 50f
                        if (masterTapped) {
                            // The hub is checked before the outer nodes. If no agent has the
                            // MasterAgent role, a tap near the centre selects nothing and stops
                            // here.
                            agents.firstOrNull { it.role == "MasterAgent" }?.let { onAgentSelected(it) }
                            return@detectTapGestures
                        }

                        outerAgents.forEachIndexed { index, agent ->
                            val angle = (2 * Math.PI * index / outerAgents.size) - (Math.PI / 2)
                            // Index 0 starts at -π/2, which is straight up. With 4 outer agents
                            // the angles are -90°, 0°, 90° and 180°, giving top, right, bottom and
                            // left. On a 1000×800 canvas the radius is 304, so node 0 lands at
                            // (500, 96).
                            val nodeX = centerX + cos(angle).toFloat() * radius
                            val nodeY = centerY + sin(angle).toFloat() * radius
                            // The 40 px hit radius is wider than the 20 px node that is drawn.
                            // When hit areas overlap, the agent with the lowest index wins.
                            if ((offset - Offset(nodeX, nodeY)).getDistance() < 40f) {
                                onAgentSelected(agent)
                                return@detectTapGestures
                            }
                        }
                    }
                )
            }
    ) {
        val centerX = size.width / 2f
        val centerY = size.height / 2f
        // This 0.38 factor must match the one in the tap handler, or taps will miss the drawn
        // nodes.
        val baseRadius = minOf(size.width, size.height) * 0.38f

        // Draw the orbit guide circle
        drawCircle(
            color = Color(0x1A00F5D4),
            radius = baseRadius,
            center = Offset(centerX, centerY),
            style = Stroke(width = 1.5f)
        )

        // The filter must match the tap handler's, in the same order, so each index points to the
        // same agent in both blocks.
        val outerAgents = agents.filter { it.role != "MasterAgent" }

        outerAgents.forEachIndexed { index, agent ->
            val angle = (2 * Math.PI * index / outerAgents.size) - (Math.PI / 2)
            val nodeX = centerX + cos(angle).toFloat() * baseRadius
            val nodeY = centerY + sin(angle).toFloat() * baseRadius

            // THINKING counts as working for the line, the signal dot and the glow ring. The dot
            // colour below, however, treats only WORKING as cyan, so a THINKING node is drawn
            // lavender.
            val isWorking = agent.currentStatus == "WORKING" || agent.currentStatus == "THINKING"

            // Draw pulse line edge between Master orchestrator and individual worker agent
            val lineColor = if (isWorking) {
                electricCyan
            } else {
                Color(0x338E99A8)
            }

            val lineWidth = if (isWorking) 2.5f else 1.2f
            drawLine(
                color = lineColor,
                start = Offset(centerX, centerY),
                end = Offset(nodeX, nodeY),
                strokeWidth = lineWidth
            )

            // If active/working, show a signal dot travelling along the line from the Master
            if (isWorking) {
                // This is linear interpolation from the hub to the node. At progress 0.5, with the
                // hub at (500, 400) and the node at (500, 96), the dot sits at (500, 248).
                val signalX = centerX + (nodeX - centerX) * signalProgress
                val signalY = centerY + (nodeY - centerY) * signalProgress

                drawCircle(
                    color = electricCyan,
                    radius = 4.5f,
                    center = Offset(signalX, signalY)
                )
                // The translucent halo is drawn after the solid dot, so it tints the dot beneath
                // it.
                drawCircle(
                    color = Color(0x6600F5D4),
                    radius = 9.0f,
                    center = Offset(signalX, signalY)
                )
            }

            // Draw individual Worker Nodes with colored pulsing rings
            val dotColor = when (agent.currentStatus) {
                "WORKING" -> electricCyan
                "WAITING_APPROVAL" -> statusWarning
                "ERROR" -> statusError
                else -> lavenderAccent
            }

            // Ring effects
            if (isWorking) {
                // The ring grows from 28 to 34 px as progress runs. It is drawn before the node
                // body, so only its outer band stays visible.
                drawCircle(
                    color = Color(0x3300F5D4),
                    radius = 28f + (signalProgress * 6f),
                    center = Offset(nodeX, nodeY)
                )
            }
            // The node is filled with the background colour so the end of the line, which was
            // drawn earlier, is hidden under it.
            drawCircle(
                color = surfaceDark,
                radius = 20f,
                center = Offset(nodeX, nodeY)
            )
            drawCircle(
                color = dotColor,
                radius = 20f,
                center = Offset(nodeX, nodeY),
                style = Stroke(width = 2.5f)
            )
            drawCircle(
                color = dotColor,
                radius = 8f,
                center = Offset(nodeX, nodeY)
            )
        }

        // Draw the Central Master Agent Hub (highly illuminated)
        val anyAgentWorking = agents.any { it.currentStatus == "WORKING" }
        // The hub glow checks every agent, the master included, and only WORKING counts. Its
        // radius grows from 36 to 44 px.
        drawCircle(
            color = Color(if (anyAgentWorking) 0x4400F5D4 else 0x22B892FF),
            radius = 36f + (signalProgress * 8f),
            center = Offset(centerX, centerY)
        )
        // The hub is drawn last so it covers the inner ends of all the lines.
        drawCircle(
            color = surfaceCard,
            radius = 30f,
            center = Offset(centerX, centerY)
        )
        drawCircle(
            color = electricCyan,
            radius = 30f,
            center = Offset(centerX, centerY),
            style = Stroke(width = 3.5f)
        )
        drawCircle(
            color = lavenderAccent,
            radius = 12f,
            center = Offset(centerX, centerY)
        )
    }
}
