package com.welvolin.app.domain.models

/** An agent of the swarm; dynamic agents are the ones spawned from the Studio. */
data class AgentInfo(
    val role: String,
    val name: String,
    val description: String,
    val currentStatus: String,
    val isDynamic: Boolean = false,
    val capabilities: List<String> = emptyList()
)

/** A task as the backend reports it; a task waiting for approval also carries its prompt and draft. */
data class SwarmTaskItem(
    val taskId: String,
    val assignedAgent: String,
    val description: String,
    val state: String,
    val approvalPrompt: String? = null,
    val draftJson: String? = null
)

/** The swarm graph's extra data; the visualizer draws the agents alone for now. */
class SwarmGraphData
