package com.welvolin.app

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.welvolin.app.character.CharacterEmotion
import com.welvolin.app.presentation.viewmodel.SwarmViewModel
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The view model's handling of the backend's events, fed by a socket that plays a fixed script. */
@RunWith(AndroidJUnit4::class)
class SwarmEventsTest {
    private val server = MockWebServer()
    /**
     * Messages are added on the server's threads while the test reads them on its own, hence a
     * thread-safe list.
     */
    private val received = CopyOnWriteArrayList<String>()
    /**
     * The container belongs to the application, so its clients are shared by every view model a
     * test builds; stopServer disconnects its WebSocket client after each test.
     */
    private val container = ApplicationProvider.getApplicationContext<WelvoLinApp>().container
    /**
     * onOpen reads this, so viewModelAfter sets it before the view model exists.
     */
    private lateinit var script: List<Pair<String, JSONObject>>
    /**
     * Kept so that a handler can push further events mid-test, as the approval answer in the last
     * test does.
     */
    private var socket: WebSocket? = null
    /**
     * By default the approval call fails with status 500; a test may replace this before the view
     * model calls /approval.
     */
    private var answerApproval: () -> MockResponse = { MockResponse().setResponseCode(500) }

    @Before
    fun startServer() {
        // Any path other than /ws and /approval gets status 500.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/ws") MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                    override fun onOpen(webSocket: WebSocket, response: Response) {
                        socket = webSocket
                        script.forEach { (type, data) -> webSocket.send(event(type, data)) }
                    }
                    override fun onMessage(webSocket: WebSocket, text: String) {
                        received.add(text)
                    }
                    // Answers the client's close with a normal close, so the socket shuts down on
                    // both sides.
                    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                        webSocket.close(1000, null)
                    }
                }) else if (request.path == "/approval") answerApproval() else MockResponse().setResponseCode(500)
        }
        // Port 0 lets the system pick a free port, which the property below passes on before any
        // view model is built.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        System.setProperty("welvolin.backend.url", "http://127.0.0.1:${server.port}")
    }

    @After
    fun stopServer() {
        container.webSocketClient.disconnect()
        server.shutdown()
    }

    private fun viewModelAfter(vararg events: Pair<String, JSONObject>): SwarmViewModel {
        script = events.toList()
        val viewModel = with(container) {
            SwarmViewModel(database, apiClient, webSocketClient, voiceManager, deviceManager, securityManager)
        }
        idleUntil { viewModel.currentEmotion.value == CharacterEmotion.CELEBRATING }
        return viewModel
    }

    /**
     * Each round runs every due task on the main looper, then sleeps 10 ms so network threads can
     * deliver; after 10 s it returns without failing, so a condition that never holds shows up
     * only in the asserts that follow.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Events are wrapped as {"type": type, "data": data}.
     */
    private fun event(type: String, data: JSONObject) = JSONObject().put("type", type).put("data", data).toString()

    /**
     * Gives each task a description of the form "work t1".
     */
    private fun task(id: String, agent: String) = JSONObject().put("task_id", id).put("agent", agent).put("description", "work $id")

    @Test
    fun eventsMoveTasksAgentsAndApprovals() {
        val viewModel = viewModelAfter(
            "TASK_STARTED" to task("t1", "BrowserAgent"),
            "TASK_STARTED" to task("t2", "NoSuchAgent"),
            "TASK_STARTED" to task("t1", "BrowserAgent"),
            "TASK_COMPLETED" to task("t2", "NoSuchAgent"),
            "TASK_APPROVAL_REQUIRED" to task("t3", "CodingAgent").put("prompt", "Run this script?"),
            "SOMETHING_ELSE" to task("t4", "MemoryAgent"),
            "SWARM_COMPLETED" to JSONObject()
        )
        // A repeated TASK_STARTED replaces its task and goes first; an unknown agent changes no agent.
        assertEquals(listOf("t1" to "RUNNING", "t2" to "COMPLETED"), viewModel.tasks.value.map { it.taskId to it.state })
        val status = viewModel.agents.value.associate { it.role to it.currentStatus }
        assertEquals("WORKING", status["BrowserAgent"])
        assertEquals("WAITING_APPROVAL", status["CodingAgent"])
        // SOMETHING_ELSE is an event type the view model ignores, so MemoryAgent stays IDLE.
        assertEquals("IDLE", status["MemoryAgent"])
        assertEquals(9, viewModel.agents.value.size)
        val pending = viewModel.pendingApproval.value!!
        assertEquals("t3" to "Run this script?", pending.taskId to pending.approvalPrompt)
        // An approval event with no draft leaves draftJson null.
        assertNull(pending.draftJson)
    }

    @Test
    fun failedApprovalCallKeepsTheRequestWithoutSocketReply() {
        val viewModel = viewModelAfter(
            "TASK_APPROVAL_REQUIRED" to task("t9", "DeviceAgent").put("draft", JSONObject().put("action", "open_app")),
            "SWARM_COMPLETED" to JSONObject()
        )
        // The space after the colon means the draft is kept pretty-printed, not in JSONObject's
        // compact form.
        assertTrue(viewModel.pendingApproval.value!!.draftJson!!.contains("\"action\": \"open_app\""))
        viewModel.approvePendingTask(true)
        // Approving calls /approval, which fails with 500 by default, and the view model turns
        // ERROR.
        idleUntil { viewModel.currentEmotion.value == CharacterEmotion.ERROR }
        assertEquals(CharacterEmotion.ERROR, viewModel.currentEmotion.value)
        assertEquals("t9", viewModel.pendingApproval.value?.taskId)
        // Each takeRequest drains one recorded request; socket upgrades on /ws are filtered out,
        // leaving just the approval call.
        assertEquals(listOf("/approval"), List(server.requestCount) { server.takeRequest().path }.filter { it != "/ws" })
        // A failed approval call sends no APPROVAL_RESPONSE over the socket, and the request stays
        // pending.
        assertTrue(received.isEmpty())
    }

    @Test
    fun requestArrivingWhileAnAnswerIsSentStaysPending() {
        val answered = CountDownLatch(1)
        // Runs on a server thread: it pushes t8 over the socket while the answer for t7 is still
        // in flight, then holds the HTTP response until the test counts down, so t8 arrives before
        // that answer completes.
        answerApproval = {
            socket!!.send(event("TASK_APPROVAL_REQUIRED", task("t8", "SocialMediaAgent")))
            answered.await(10, TimeUnit.SECONDS)
            MockResponse().setBody("{}")
        }
        val viewModel = viewModelAfter("TASK_APPROVAL_REQUIRED" to task("t7", "CodingAgent"), "SWARM_COMPLETED" to JSONObject())
        viewModel.approvePendingTask(true)
        // t8 replaces t7 as the pending request while the answer call is held.
        idleUntil { viewModel.pendingApproval.value?.taskId == "t8" }
        answered.countDown()
        idleUntil { received.isNotEmpty() }
        // Lets the main looper finish whatever followed the socket reply before pendingApproval is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("t7", JSONObject(received.single()).getString("task_id"))
        // The reply names t7, yet finishing t7's answer must leave the newer t8 pending.
        assertEquals("t8", viewModel.pendingApproval.value?.taskId)
    }
}
