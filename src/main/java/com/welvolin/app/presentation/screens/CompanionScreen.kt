package com.welvolin.app.presentation.screens

import android.Manifest
import android.opengl.GLSurfaceView
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog

import com.welvolin.app.character.CharacterRenderer
import com.welvolin.app.core.theme.backgroundDark
import com.welvolin.app.core.theme.dimGray
import com.welvolin.app.core.theme.electricCyan
import com.welvolin.app.core.theme.lavenderAccent
import com.welvolin.app.core.theme.softWhite
import com.welvolin.app.core.theme.surfaceCard
import com.welvolin.app.presentation.components.ApprovalDialogContent
import com.welvolin.app.presentation.components.VoiceVisualizerBar
import com.welvolin.app.presentation.viewmodel.SwarmViewModel

/**
 * The companion: the animated mascot, the voice visualizer, and a prompt field with voice and
 * send buttons. While an agent waits for approval, its request is shown in a dialog.
 */
@Composable
fun CompanionScreen(viewModel: SwarmViewModel, modifier: Modifier = Modifier) {
    val emotion by viewModel.currentEmotion.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val pendingApproval by viewModel.pendingApproval.collectAsState()
    val isListening by viewModel.voiceManager.isListening.collectAsState()
    val amplitude by viewModel.voiceManager.amplitude.collectAsState()
    var prompt by rememberSaveable { mutableStateOf("") }

    val context = LocalContext.current
    val renderer = remember { CharacterRenderer(context) }
    SideEffect {
        renderer.stateMachine.setEmotion(emotion)
        renderer.stateMachine.speechAmplitude = amplitude
    }
    // Listening needs the microphone: asked for on first use, answered at once when granted.
    val micPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) viewModel.triggerVoiceQuery()
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(backgroundDark)
            .padding(16.dp)
    ) {
        Text(
            text = "WelvoLin Companion",
            color = softWhite,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineMedium
        )
        Text(
            text = "Mood: ${emotion.name}",
            color = lavenderAccent,
            style = MaterialTheme.typography.labelSmall
        )

        AndroidView(
            factory = {
                GLSurfaceView(it).apply {
                    setEGLContextClientVersion(2)
                    setRenderer(renderer)
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        )

        VoiceVisualizerBar(
            amplitude = amplitude,
            isListening = isListening,
            modifier = Modifier.align(Alignment.CenterHorizontally)
        )

        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = prompt,
                onValueChange = { prompt = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("Ask the swarm...", color = dimGray) },
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = softWhite,
                    unfocusedTextColor = softWhite,
                    focusedBorderColor = electricCyan,
                    unfocusedBorderColor = dimGray
                )
            )
            IconButton(onClick = { micPermission.launch(Manifest.permission.RECORD_AUDIO) }) {
                Icon(Icons.Default.Mic, contentDescription = "Voice query", tint = lavenderAccent)
            }
            if (isLoading) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = electricCyan)
            } else {
                IconButton(onClick = {
                    viewModel.sendUserPrompt(prompt)
                    prompt = ""
                }) {
                    Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send", tint = electricCyan)
                }
            }
        }
    }

    pendingApproval?.let { task ->
        Dialog(onDismissRequest = {}) {
            Surface(shape = RoundedCornerShape(20.dp), color = surfaceCard) {
                ApprovalDialogContent(
                    task = task,
                    onReject = { viewModel.approvePendingTask(false) },
                    onApprove = { viewModel.approvePendingTask(true) }
                )
            }
        }
    }
}
