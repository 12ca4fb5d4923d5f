/*
 * Renders a scrollable settings screen where a user edits API keys for four model providers and a
 * local host endpoint. Each key starts from the value the view model's security manager returns
 * when the screen first composes, then lives in local Compose state that the text fields edit.
 * ModelProviderCard holds no state of its own: it shows the key it is given and reports each edit
 * through its callback, so the parent's state is the only copy. The security manager is not
 * written to until the save button is pressed, which passes the four trimmed keys to it and then
 * shows a confirmation line.
 */
package com.welvolin.app.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvolin.app.core.theme.backgroundDark
import com.welvolin.app.core.theme.dimGray
import com.welvolin.app.core.theme.electricCyan
import com.welvolin.app.core.theme.softWhite
import com.welvolin.app.core.theme.statusSuccess
import com.welvolin.app.core.theme.surfaceCard
import com.welvolin.app.presentation.viewmodel.SwarmViewModel

/**
 * Uses the view model only for its security manager, and all editing state is local to this
 * composable, so that state is rebuilt from the manager whenever the screen leaves and re-enters
 * composition.
 */
@Composable
fun ModelManagementScreen(viewModel: SwarmViewModel, modifier: Modifier = Modifier) {
    val security = viewModel.securityManager

    // Local state for editing keys
    var geminiKey by remember { mutableStateOf(security.getApiKey("gemini")) }
    // remember has no key here, so each initial value is read from the manager once, and a key
    // changed elsewhere while this screen stays composed does not appear in its field.
    var openaiKey by remember { mutableStateOf(security.getApiKey("openai")) }
    var anthropicKey by remember { mutableStateOf(security.getApiKey("anthropic")) }
    var openrouterKey by remember { mutableStateOf(security.getApiKey("openrouter")) }
    // The endpoint field starts from this fixed default rather than from a value read through the
    // security manager.
    var ollamaUrl by remember { mutableStateOf("http://10.0.2.2:11434") }
    
    // An empty message means no save has happened yet, and the check below hides both the text and
    // its spacer until the button sets it.
    var saveMessage by remember { mutableStateOf("") }

    // padding comes before verticalScroll, so the 16 dp inset stays fixed around the viewport
    // instead of scrolling away with the content.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(backgroundDark)
            .padding(16.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Text(
            text = "AI Model Management",
            color = softWhite,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineMedium
        )
        Text(
            text = "Configure API keys securely. Credentials are encrypted in hardware via Android Keystore.",
            color = dimGray,
            style = MaterialTheme.typography.bodyMedium
        )
        
        Spacer(Modifier.height(20.dp))

        // Gemini
        ModelProviderCard(
            title = "Google Gemini",
            subtitle = "gemini-2.0-flash / gemini-1.5-pro",
            apiKey = geminiKey,
            onKeyChanged = { geminiKey = it }
        )

        Spacer(Modifier.height(14.dp))

        // OpenAI
        ModelProviderCard(
            title = "OpenAI",
            subtitle = "gpt-4o / gpt-4o-mini",
            apiKey = openaiKey,
            onKeyChanged = { openaiKey = it }
        )

        Spacer(Modifier.height(14.dp))

        // Anthropic
        ModelProviderCard(
            title = "Anthropic Claude",
            subtitle = "claude-3-5-sonnet-20241022",
            apiKey = anthropicKey,
            onKeyChanged = { anthropicKey = it }
        )

        Spacer(Modifier.height(14.dp))

        // OpenRouter
        ModelProviderCard(
            title = "OpenRouter",
            subtitle = "Multi-provider unified gateway",
            apiKey = openrouterKey,
            onKeyChanged = { openrouterKey = it }
        )

        Spacer(Modifier.height(14.dp))

        // Ollama (Local)
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = surfaceCard
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(
                    text = "Ollama (Local / Embedded)",
                    color = softWhite,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    text = "Connects to local on-device or LAN LLM instances without cloud keys.",
                    color = dimGray,
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(Modifier.height(10.dp))
                OutlinedTextField(
                    value = ollamaUrl,
                    onValueChange = { ollamaUrl = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Host Endpoint", color = dimGray) },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = softWhite,
                        unfocusedTextColor = softWhite,
                        focusedBorderColor = electricCyan,
                        unfocusedBorderColor = dimGray
                    )
                )
            }
        }

        Spacer(Modifier.height(24.dp))

        // Once set, the message stays visible for as long as this composition lives, because
        // editing a field afterwards does not clear it.
        if (saveMessage.isNotBlank()) {
            Text(
                text = saveMessage,
                color = statusSuccess,
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(Modifier.height(8.dp))
        }

        // Each key is trimmed first, so " abc\n" is saved as "abc", and a field left empty is
        // still passed on as an empty string. The four saves run in this order inside the click
        // handler, so if one throws, the later saves and the confirmation message are skipped.
        Button(
            onClick = {
                security.saveApiKey("gemini", geminiKey.trim())
                security.saveApiKey("openai", openaiKey.trim())
                security.saveApiKey("anthropic", anthropicKey.trim())
                security.saveApiKey("openrouter", openrouterKey.trim())
                saveMessage = "✓ Credentials securely encrypted in Android Keystore."
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = electricCyan,
                contentColor = backgroundDark
            )
        ) {
            Text(
                "Save Api Credentials Native Secure",
                fontWeight = FontWeight.ExtraBold
            )
        }
    }
}

/**
 * The field shows apiKey exactly as passed, and each keystroke goes to onKeyChanged. If the caller
 * does not write the new text back into the state behind apiKey, the field keeps showing the old
 * value.
 */
@Composable
fun ModelProviderCard(
    title: String,
    subtitle: String,
    apiKey: String,
    onKeyChanged: (String) -> Unit
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = surfaceCard
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = title,
                color = softWhite,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = subtitle,
                color = dimGray,
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(Modifier.height(10.dp))
            // onValueChange receives the whole new text rather than a change, so the caller can
            // assign it straight to its state, as every card on the screen does.
            OutlinedTextField(
                value = apiKey,
                onValueChange = onKeyChanged,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("API Key", color = dimGray) },
                placeholder = { Text("Enter API Key...", color = dimGray) },
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = softWhite,
                    unfocusedTextColor = softWhite,
                    focusedBorderColor = electricCyan,
                    unfocusedBorderColor = dimGray
                )
            )
        }
    }
}
