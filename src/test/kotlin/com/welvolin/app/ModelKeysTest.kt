/*
 * Enters two API keys on the Models screen, saves them, then checks the stored preferences, what
 * SecurityManager gives back and what the screen shows again, including after the activity is
 * recreated.
 */
package com.welvolin.app

import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class ModelKeysTest : AppTest() {
    @Test
    fun keysAreStoredEncryptedAndShownAgain() {
        app.open("Models")
        // The spaces around the key must be trimmed before it is stored, since getApiKey below
        // returns the bare key.
        app.onAllNodesWithText("API Key")[0].performTextInput("  sk-gemini-123 ")
        app.onAllNodesWithText("API Key")[1].performTextInput("sk-openai-456")
        app.onNodeWithText("Save Api Credentials Native Secure").performScrollTo().performClick()
        app.onNodeWithText("✓ Credentials securely encrypted in Android Keystore.").assertIsDisplayed()

        val stored = app.activity.getSharedPreferences("welvolin_api_keys", Context.MODE_PRIVATE).all
        // Every one of the four providers gets an entry even when left blank, and no stored value
        // contains the key text, so they are kept encrypted.
        assertEquals(setOf("gemini", "openai", "anthropic", "openrouter"), stored.keys)
        assertFalse(stored.values.any { "sk-" in it.toString() })
        val security = app.viewModel.securityManager
        assertEquals("sk-gemini-123", security.getApiKey("gemini"))
        // A provider saved blank and one never saved, such as mistral, both read back as the empty
        // string.
        assertEquals("", security.getApiKey("anthropic"))
        assertEquals("", security.getApiKey("mistral"))

        app.open("Companion")
        app.open("Models")
        app.onNodeWithText("sk-gemini-123").assertExists()
        // After recreation the fields must be filled again from storage.
        app.activityRule.scenario.recreate()
        app.onNodeWithText("sk-gemini-123").assertExists()
        app.onNodeWithText("sk-openai-456").assertExists()
    }
}
