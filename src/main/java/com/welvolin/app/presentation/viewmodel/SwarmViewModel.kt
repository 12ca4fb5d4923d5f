/*
 * Holds the screen state for a companion character and a fixed roster of agents, all kept in
 * private MutableStateFlows and exposed read-only. Three inputs drive it: server events from the
 * WebSocket, recognized speech from the voice manager, and direct calls from the UI. A prompt goes
 * through sendUserPrompt, which stores the user message, asks the API, maps the reply's emotion,
 * stores and speaks the answer. Socket events change agent statuses, the task list, the single
 * pending approval and the emotion. approvePendingTask answers that approval over both REST and
 * the socket, and onCleared closes the socket and releases voice.
 */
package com.welvolin.app.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.welvolin.app.character.CharacterEmotion
import com.welvolin.app.core.database.SwarmDatabase
import com.welvolin.app.core.database.entities.ConversationEntity
import com.welvolin.app.core.network.SwarmApiClient
import com.welvolin.app.core.network.SwarmWebSocketClient
import com.welvolin.app.device.DeviceIntegrationManager
import com.welvolin.app.domain.models.AgentInfo
import com.welvolin.app.domain.models.SwarmGraphData
import com.welvolin.app.domain.models.SwarmTaskItem
import com.welvolin.app.security.SecurityManager
import com.welvolin.app.voice.VoiceInteractionManager

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * voiceManager, deviceManager and securityManager are public so the UI can reach them directly;
 * the other clients stay private.
 */
class SwarmViewModel(
    private val database: SwarmDatabase,
    private val apiClient: SwarmApiClient,
    private val webSocketClient: SwarmWebSocketClient,
    val voiceManager: VoiceInteractionManager,
    val deviceManager: DeviceIntegrationManager,
    val securityManager: SecurityManager
) : ViewModel() {

    // UI State streams
    private val _currentEmotion = MutableStateFlow(CharacterEmotion.IDLE)
    /**
     * Written by socket events, prompt replies, triggerVoiceQuery and setEmotion alike, so the
     * last writer wins.
     */
    val currentEmotion: StateFlow<CharacterEmotion> = _currentEmotion.asStateFlow()

    private val _agents = MutableStateFlow<List<AgentInfo>>(emptyList())
    val agents: StateFlow<List<AgentInfo>> = _agents.asStateFlow()

    private val _tasks = MutableStateFlow<List<SwarmTaskItem>>(emptyList())
    /**
     * Newest task first, because addTask prepends.
     */
    val tasks: StateFlow<List<SwarmTaskItem>> = _tasks.asStateFlow()

    private val _graphData = MutableStateFlow(SwarmGraphData())
    val graphData: StateFlow<SwarmGraphData> = _graphData.asStateFlow()

    /**
     * No in-memory copy of the chat is kept; the UI reads history from this DAO flow, and
     * sendUserPrompt writes into the database.
     */
    val conversations: Flow<List<ConversationEntity>> = database.conversationDao().getAllConversations()

    /**
     * Only one request fits here; a second TASK_APPROVAL_REQUIRED overwrites the first.
     */
    private val _pendingApproval = MutableStateFlow<SwarmTaskItem?>(null)
    val pendingApproval: StateFlow<SwarmTaskItem?> = _pendingApproval.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Agents are seeded before the socket starts so status events find their roles;
     * updateAgentStatus only changes entries already in the list.
     */
    init {
        // Pre-load default agents
        initDefaultAgents()
        
        // Connect WebSocket
        connectWebSocket()
        
        // Observe STT speech queries
        observeVoiceInput()
    }

    private fun initDefaultAgents() {
        val defaultAgents = listOf(
            AgentInfo("MasterAgent", "Aegis Prime", "Swarm Coordinator & Task Planner", "IDLE"),
            AgentInfo("BrowserAgent", "Aura Browser", "Web extraction & live search", "IDLE"),
            AgentInfo("CommunicationAgent", "Echo Communicator", "Emails & drafted responses", "IDLE"),
            AgentInfo("CodingAgent", "ByteForge Coder", "Code generation & verification", "IDLE"),
            AgentInfo("SocialMediaAgent", "Nexus Social", "Social posts & calendars", "IDLE"),
            AgentInfo("DeviceAgent", "DroidLink Controller", "Android system intents & apps", "IDLE"),
            AgentInfo("ResearchAgent", "Chronos Researcher", "Deep multi-source research", "IDLE"),
            AgentInfo("MemoryAgent", "Mnemosyne Memory", "Semantic search & memory storage", "IDLE"),
            AgentInfo("SecurityAgent", "Aegis Guardian", "Prompt defense & privacy shield", "IDLE")
        )
        // The first field is the role key, matched against the "agent" field of socket events.
        _agents.value = defaultAgents
    }

    private fun connectWebSocket() {
        webSocketClient.connect()
        // Collected in viewModelScope, so the loop ends when the ViewModel is cleared.
        viewModelScope.launch {
            webSocketClient.events.collect { event ->
                handleWebSocketEvent(event.type, event.data)
            }
        }
    }

    private fun observeVoiceInput() {
        viewModelScope.launch {
            voiceManager.recognizedText.collect { queryText ->
                if (queryText.isNotBlank()) {
                    sendUserPrompt(queryText)
                }
            }
        }
    }

    private fun handleWebSocketEvent(type: String, data: JSONObject) {
        // Event types not listed here are ignored.
        when (type) {
            "TASK_STARTED" -> {
                // optString gives "" for a missing key, so events without ids all share the id "".
                val taskId = data.optString("task_id")
                val agentRole = data.optString("agent")
                val description = data.optString("description")
                updateAgentStatus(agentRole, "WORKING")
                // A repeated TASK_STARTED for the same id replaces the old entry and moves it to
                // the top instead of adding a duplicate.
                addTask(SwarmTaskItem(taskId, agentRole, description, "RUNNING"))
            }
            "TASK_COMPLETED" -> {
                val taskId = data.optString("task_id")
                val agentRole = data.optString("agent")
                updateAgentStatus(agentRole, "IDLE")
                // A completion for an unknown id leaves the list unchanged.
                updateTaskState(taskId, "COMPLETED")
            }
            "TASK_APPROVAL_REQUIRED" -> {
                val taskId = data.optString("task_id")
                val agentRole = data.optString("agent")
                val prompt = data.optString("prompt")
                // Pretty-printed with two-space indent; null when "draft" is absent or not an
                // object.
                val draft = data.optJSONObject("draft")?.toString(2)
                
                // The request is held only here, not added to the task list.
                _pendingApproval.value = SwarmTaskItem(taskId, agentRole, "Approval Required", "WAITING_FOR_APPROVAL", approvalPrompt = prompt, draftJson = draft)
                _currentEmotion.value = CharacterEmotion.LISTENING // Attentive mode
                updateAgentStatus(agentRole, "WAITING_APPROVAL")
            }
            "SWARM_STARTED" -> {
                _currentEmotion.value = CharacterEmotion.WORKING
            }
            "SWARM_COMPLETED" -> {
                _currentEmotion.value = CharacterEmotion.CELEBRATING
            }
        }
    }

    fun sendUserPrompt(prompt: String) {
        // Blank input returns before any state changes or coroutine starts.
        if (prompt.isBlank()) return
        viewModelScope.launch {
            _isLoading.value = true
            _currentEmotion.value = CharacterEmotion.THINKING
            
            // Add user message to local history
            database.conversationDao().insert(ConversationEntity(role = "user", content = prompt))
            
            try {
                // Submit prompt to backend
                val response = apiClient.sendChatPrompt(prompt)
                
                // Read response texts and emotion
                val emotionStr = response.optString("companion_emotion", "HAPPY")
                val text = response.optString("response_text", "Tasks processed successfully.")
                
                // valueOf is exact and case-sensitive, so "happy" throws and maps to HAPPY, while
                // "THINKING" maps to THINKING.
                val mappedEmotion = try {
                    CharacterEmotion.valueOf(emotionStr)
                } catch (e: Exception) {
                    CharacterEmotion.HAPPY
                }
                
                _currentEmotion.value = mappedEmotion
                // The raw emotion string is stored even when the mapping fell back to HAPPY.
                database.conversationDao().insert(ConversationEntity(
                    role = "assistant",
                    content = text,
                    emotion = emotionStr,
                    agentRole = "MasterAgent"
                ))
                
                // Speak aloud using TTS
                voiceManager.speak(text)
            } catch (e: Exception) {
                // Reached by any exception from the request, parsing, inserts or speech; the error
                // reply carries no agentRole and is not spoken.
                _currentEmotion.value = CharacterEmotion.ERROR
                database.conversationDao().insert(ConversationEntity(
                    role = "assistant",
                    content = "Swarm completed locally: " + (e.localizedMessage ?: "Network connection error"),
                    emotion = "ERROR"
                ))
            } finally {
                // Runs on success and failure alike, so loading is cleared either way.
                _isLoading.value = false
            }
        }
    }

    fun triggerVoiceQuery() {
        _currentEmotion.value = CharacterEmotion.LISTENING
        // Recognized text comes back through observeVoiceInput, not from this call.
        voiceManager.startListening()
    }
    
    fun setEmotion(emotion: CharacterEmotion) {
        _currentEmotion.value = emotion
    }

    fun approvePendingTask(approved: Boolean) {
        // Snapshot of the request being answered; with nothing pending the call does nothing.
        val pending = _pendingApproval.value ?: return
        viewModelScope.launch {
            try {
                // REST goes first; if it throws, the socket message is never sent.
                apiClient.submitApproval(pending.taskId, approved)
                webSocketClient.sendApproval(pending.taskId, approved)
            } catch (e: Exception) {
                // The approval stays pending, so the user can answer it again
                _currentEmotion.value = CharacterEmotion.ERROR
                return@launch
            }
            // Cleared once the answer is sent, unless a newer request replaced it meanwhile.
            _pendingApproval.compareAndSet(pending, null)
            _currentEmotion.value = if (approved) CharacterEmotion.HAPPY else CharacterEmotion.IDLE
        }
    }

    fun createDynamicAgent(role: String, name: String, desc: String, instructions: String, tools: List<String>) {
        viewModelScope.launch {
            try {
                // A failed server call is swallowed.
                apiClient.createDynamicAgent(role, name, desc, instructions, tools)
            } catch (e: Exception) {
                // The agent is still added locally
            }
            // Appended even if the server call failed; a role that already exists gets a second
            // entry, and updateAgentStatus then changes both.
            _agents.value = _agents.value + AgentInfo(role, name, desc, "IDLE", isDynamic = true, capabilities = tools)
        }
    }

    private fun updateAgentStatus(role: String, status: String) {
        _agents.value = _agents.value.map {
            // copy keeps every other field of the matching agent.
            if (it.role == role) it.copy(currentStatus = status) else it
        }
    }

    private fun addTask(task: SwarmTaskItem) {
        // Example: with [B, A], adding a new A gives [A', B].
        _tasks.value = listOf(task) + _tasks.value.filter { it.taskId != task.taskId }
    }

    private fun updateTaskState(taskId: String, status: String) {
        _tasks.value = _tasks.value.map {
            if (it.taskId == taskId) it.copy(state = status) else it
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Closes the socket and voice resources; the collectors stop with viewModelScope.
        webSocketClient.disconnect()
        voiceManager.release()
    }
}
