/*
 * Stand-in for the swarm backend (the agents that drive the LLMs), which can't be had here.
 * It serves the app's protocol on 127.0.0.1 with okhttp's MockWebServer and computes each answer
 * from what it is sent:
 * - POST /chat {prompt}: runs the prompt as one task, sending SWARM_STARTED and TASK_STARTED over
 *   the event socket, then TASK_COMPLETED and SWARM_COMPLETED, or TASK_APPROVAL_REQUIRED (with a
 *   draft built from the prompt) when the prompt asks for an outgoing email or post; answers
 *   {response_text, companion_emotion}.
 * - POST /approval {task_id, approved}: completes the task that waited for it.
 * - POST /agents {role, name, description, role_instructions, allowed_tools}: keeps the agent.
 * - /ws: the event socket; it keeps the APPROVAL_RESPONSE messages that the app sends.
 */
package com.welvolin.stubs

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

class SwarmBackendStandIn {
    private val server = MockWebServer()
    private val sockets = CopyOnWriteArrayList<WebSocket>()
    private val taskCount = AtomicInteger()
    // Tasks waiting for approval: task id to agent role.
    private val waitingTasks = ConcurrentHashMap<String, String>()

    /** What the backend was sent: the agents, the approval calls and the socket messages. */
    val agents = CopyOnWriteArrayList<JSONObject>()
    val approvals = CopyOnWriteArrayList<JSONObject>()
    val socketMessages = CopyOnWriteArrayList<JSONObject>()

    val openSockets: Int get() = sockets.size

    /** Starts serving on 127.0.0.1 and returns the base URL for the app's "welvolin.backend.url". */
    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                "/ws" -> MockResponse().withWebSocketUpgrade(socketListener)
                "/chat" -> json(chat(body(request).getString("prompt")))
                "/approval" -> approval(body(request))
                "/agents" -> body(request).let {
                    agents.add(it)
                    json(JSONObject().put("status", "created").put("role", it.getString("role")))
                }
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return "http://127.0.0.1:${server.port}"
    }

    fun shutdown() = server.shutdown()

    private fun chat(prompt: String): JSONObject {
        val words = prompt.lowercase()
        val draftKind = listOf("email", "post").firstOrNull { it in words }
        val agent = when {
            draftKind == "email" -> "CommunicationAgent"
            draftKind == "post" -> "SocialMediaAgent"
            "code" in words -> "CodingAgent"
            "search" in words || "find" in words -> "BrowserAgent"
            else -> "ResearchAgent"
        }
        val taskId = "task-${taskCount.incrementAndGet()}"
        broadcast("SWARM_STARTED", JSONObject().put("prompt", prompt))
        broadcast("TASK_STARTED", JSONObject().put("task_id", taskId).put("agent", agent).put("description", prompt))
        if (draftKind != null) {
            waitingTasks[taskId] = agent
            val draft = JSONObject()
                .put("kind", draftKind)
                .put("subject", prompt.take(60))
                .put("body", "Hello,\n\nAs requested: $prompt.\n\nThe swarm gathered the details below and kept the wording " +
                    "short, so that it reads well on any device.\n\nBest regards,\nWelvoLin")
            broadcast(
                "TASK_APPROVAL_REQUIRED",
                JSONObject().put("task_id", taskId).put("agent", agent)
                    .put("prompt", "$agent wants to send this $draftKind. Send it?")
                    .put("draft", draft)
            )
        } else {
            broadcast("TASK_COMPLETED", JSONObject().put("task_id", taskId).put("agent", agent))
            broadcast("SWARM_COMPLETED", JSONObject().put("prompt", prompt))
        }
        flushSockets()
        val (text, emotion) = when {
            draftKind != null -> "$agent drafted the $draftKind for \"$prompt\". It waits for your approval." to "LISTENING"
            prompt.trimEnd().endsWith("?") -> "$agent looked into \"$prompt\" and found some answers." to "THINKING"
            else -> "$agent finished \"$prompt\"." to "HAPPY"
        }
        return JSONObject().put("response_text", text).put("companion_emotion", emotion)
    }

    private fun approval(request: JSONObject): MockResponse {
        approvals.add(request)
        val taskId = request.getString("task_id")
        val agent = waitingTasks.remove(taskId) ?: return MockResponse().setResponseCode(404)
        val approved = request.getBoolean("approved")
        broadcast("TASK_COMPLETED", JSONObject().put("task_id", taskId).put("agent", agent).put("approved", approved))
        flushSockets()
        return json(JSONObject().put("status", if (approved) "sent" else "discarded"))
    }

    private fun broadcast(type: String, data: JSONObject) {
        val message = JSONObject().put("type", type).put("data", data).toString()
        sockets.forEach { it.send(message) }
    }

    // A real backend answers once the swarm has run, so the events leave, and reach the app, before
    // the HTTP answer.
    private fun flushSockets() {
        val deadline = System.currentTimeMillis() + 2000
        while (sockets.any { it.queueSize() > 0 } && System.currentTimeMillis() < deadline) Thread.sleep(5)
        Thread.sleep(200)
    }

    private fun body(request: RecordedRequest) = JSONObject(request.body.readUtf8())

    private fun json(body: JSONObject) =
        MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString())

    private val socketListener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            sockets.add(webSocket)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            socketMessages.add(JSONObject(text))
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            sockets.remove(webSocket)
            webSocket.close(1000, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            sockets.remove(webSocket)
        }
    }
}
