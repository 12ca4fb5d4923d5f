package com.welvolin.app.core.network

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/** One message of the backend's event socket: {"type": ..., "data": {...}}. */
data class SwarmEvent(val type: String, val data: JSONObject)

/** The backend's live event socket at <backend>/ws. */
class SwarmWebSocketClient {
    private val http = OkHttpClient()
    private var socket: WebSocket? = null

    // Buffered until collected, so that events arriving before the collector starts are kept.
    private val _events = Channel<SwarmEvent>(Channel.UNLIMITED)
    val events: Flow<SwarmEvent> = _events.receiveAsFlow()

    fun connect() {
        val request = Request.Builder().url(backendUrl() + "/ws").build()
        socket = http.newWebSocket(request, object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                val message = JSONObject(text)
                _events.trySend(SwarmEvent(message.optString("type"), message.optJSONObject("data") ?: JSONObject()))
            }
        })
    }

    fun sendApproval(taskId: String, approved: Boolean) {
        socket?.send(
            JSONObject()
                .put("type", "APPROVAL_RESPONSE")
                .put("task_id", taskId)
                .put("approved", approved)
                .toString()
        )
    }

    fun disconnect() {
        socket?.close(1000, null)
        socket = null
    }
}
