package com.welvolin.app.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException

/**
 * The swarm backend's address: the JVM system property "welvolin.backend.url", else the development
 * machine as the Android emulator sees it.
 */
internal fun backendUrl(): String = System.getProperty("welvolin.backend.url") ?: "http://10.0.2.2:8000"

/** The backend's REST calls. Each runs on the IO dispatcher and throws on a network or HTTP failure. */
class SwarmApiClient {
    private val http = OkHttpClient()

    /** The backend's answer: response_text and companion_emotion. */
    suspend fun sendChatPrompt(prompt: String): JSONObject =
        post("/chat", JSONObject().put("prompt", prompt))

    suspend fun submitApproval(taskId: String, approved: Boolean): JSONObject =
        post("/approval", JSONObject().put("task_id", taskId).put("approved", approved))

    suspend fun createDynamicAgent(role: String, name: String, desc: String, instructions: String, tools: List<String>): JSONObject =
        post(
            "/agents",
            JSONObject()
                .put("role", role)
                .put("name", name)
                .put("description", desc)
                .put("role_instructions", instructions)
                .put("allowed_tools", JSONArray(tools))
        )

    private suspend fun post(path: String, body: JSONObject): JSONObject = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(backendUrl() + path)
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()
        http.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Backend answered HTTP ${response.code} on $path")
            JSONObject(response.body!!.string())
        }
    }
}
