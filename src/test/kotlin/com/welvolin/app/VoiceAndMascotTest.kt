/*
 * Checks voice input through Robolectric's speech shadows, and that a mood picked in the Style
 * grid reaches the OpenGL mascot renderer. The voice test grants RECORD_AUDIO, taps the voice
 * button, feeds the shadow recognizer an input level and a result, then reads what the shadow
 * TextToSpeech last spoke and finds both turns in History. The mascot test finds the GLSurfaceView
 * in the window's views and reads its renderer through reflection.
 */
package com.welvolin.app

import android.Manifest
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import com.welvolin.app.character.CharacterEmotion
import com.welvolin.app.character.CharacterRenderer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.util.ReflectionHelpers

class VoiceAndMascotTest : AppTest() {
    @Test
    fun voiceQueryIsSentAndTheReplySpoken() {
        // Granted before the tap, since recording audio needs this permission.
        shadowOf(app.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        app.waitFor { standIns.backend.openSockets > 0 }
        app.onNodeWithContentDescription("Voice query").performClick()
        app.onNodeWithText("Mood: LISTENING").assertIsDisplayed()
        val voice = app.viewModel.voiceManager
        assertTrue(voice.isListening.value)
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.lastRecognizerIntent.action)
        recognizer.triggerOnRmsChanged(4f)
        // VoiceInteractionManager maps RMS dB by (rms + 2) / 12, clamped to 0..1, so 4 dB gives 6
        // / 12 = 0.5.
        assertEquals(0.5f, voice.amplitude.value, 1e-6f)

        val heard = Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("Find a quiet cafe nearby"))
        }
        // onResults ends listening and emits the first hypothesis, which the app sends on as a
        // prompt.
        recognizer.triggerOnResults(heard)
        app.waitForText("Mood: HAPPY")
        val reply = "BrowserAgent finished \"Find a quiet cafe nearby\"."
        val speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The reply is spoken only after it arrives, so the test waits for spoken text before
        // comparing.
        app.waitFor { speech.lastSpokenText != null }
        assertEquals(reply, speech.lastSpokenText)

        app.open("History")
        app.onNode(hasScrollAction()).performScrollToNode(hasText("Find a quiet cafe nearby"))
        app.onNode(hasScrollAction()).performScrollToNode(hasText(reply))
    }

    @Test
    fun emotionGridDrivesTheMascotRenderer() {
        app.open("Style")
        app.onNodeWithText("SAD").performScrollTo().performClick()
        app.open("Companion")
        app.onNodeWithText("Mood: SAD").assertIsDisplayed()

        // Searches the view tree depth first and returns the first GLSurfaceView found, or null.
        fun glViewIn(view: View): GLSurfaceView? = view as? GLSurfaceView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { glViewIn(group.getChildAt(it)) } }
        // mRenderer is GLSurfaceView's private field for the renderer set on it; the typed read
        // fails if that renderer is not a CharacterRenderer.
        val renderer: CharacterRenderer = ReflectionHelpers.getField(glViewIn(app.activity.window.decorView), "mRenderer")
        assertEquals(CharacterEmotion.SAD, renderer.stateMachine.currentEmotion)
    }
}
