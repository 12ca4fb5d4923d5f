package com.welvolin.app.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.welvolin.app.core.theme.backgroundDark
import com.welvolin.app.core.theme.dimGray
import com.welvolin.app.core.theme.electricCyan
import com.welvolin.app.core.theme.lavenderAccent
import com.welvolin.app.core.theme.softWhite
import com.welvolin.app.core.theme.statusError
import com.welvolin.app.core.theme.statusWarning
import com.welvolin.app.core.theme.surfaceCard
import com.welvolin.app.presentation.components.SwarmVisualizerView
import com.welvolin.app.presentation.viewmodel.SwarmViewModel

/**
 * The swarm at work: the agent graph (a tapped node shows that agent's details), every agent with
 * its status, the tasks newest first, and the way into the Studio.
 */
@Composable
fun AgentDashboardScreen(viewModel: SwarmViewModel, onOpenStudio: () -> Unit, modifier: Modifier = Modifier) {
    val agents by viewModel.agents.collectAsState()
    val tasks by viewModel.tasks.collectAsState()
    val graphData by viewModel.graphData.collectAsState()
    // The role is kept rather than the agent, so the details follow the agent's live status.
    var selectedRole by remember { mutableStateOf<String?>(null) }
    val selected = agents.firstOrNull { it.role == selectedRole }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(backgroundDark)
            .padding(16.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Text(
            text = "Swarm Dashboard",
            color = softWhite,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineMedium
        )
        Text(
            text = "Watch the agents work live. Tap a node to inspect it.",
            color = dimGray,
            style = MaterialTheme.typography.bodyMedium
        )

        SwarmVisualizerView(
            agents = agents,
            graphData = graphData,
            modifier = Modifier
                .fillMaxWidth()
                .height(280.dp)
                .semantics { contentDescription = "Swarm graph" },
            onAgentSelected = { selectedRole = it.role }
        )

        selected?.let { agent ->
            Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = surfaceCard) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(agent.name, color = softWhite, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    Text("${agent.role} · ${agent.currentStatus}", color = lavenderAccent, style = MaterialTheme.typography.labelSmall)
                    Text(agent.description, color = dimGray, style = MaterialTheme.typography.bodyMedium)
                    if (agent.capabilities.isNotEmpty()) {
                        Text("Tools: " + agent.capabilities.joinToString(), color = dimGray, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            Spacer(modifier = Modifier.height(12.dp))
        }

        Button(
            onClick = onOpenStudio,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = electricCyan, contentColor = backgroundDark)
        ) {
            Text("Open Agent Studio", fontWeight = FontWeight.Bold)
        }

        Spacer(modifier = Modifier.height(20.dp))
        Text("Agents", color = softWhite, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        agents.forEach { agent ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(agent.name, color = softWhite, style = MaterialTheme.typography.bodyLarge)
                    Text(
                        if (agent.isDynamic) "${agent.role} · dynamic" else agent.role,
                        color = dimGray,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                Text(
                    agent.currentStatus,
                    color = when (agent.currentStatus) {
                        "WORKING" -> electricCyan
                        "WAITING_APPROVAL" -> statusWarning
                        "ERROR" -> statusError
                        else -> lavenderAccent
                    },
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }

        Spacer(modifier = Modifier.height(20.dp))
        Text("Tasks", color = softWhite, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        if (tasks.isEmpty()) {
            Text("No tasks yet.", color = dimGray, style = MaterialTheme.typography.bodyMedium)
        }
        tasks.forEach { task ->
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                shape = RoundedCornerShape(12.dp),
                color = surfaceCard
            ) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text(task.description, color = softWhite, style = MaterialTheme.typography.bodyMedium)
                    Text("${task.assignedAgent} · ${task.state}", color = lavenderAccent, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}
