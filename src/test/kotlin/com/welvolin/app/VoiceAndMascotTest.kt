package com.welvolin.app

import android.Manifest
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.speech.SpeechRecognizer
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.welvolin.app.character.CharacterEmotion
import com.welvolin.app.character.CharacterRenderer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.util.ReflectionHelpers

@RunWith(AndroidJUnit4::class)
class VoiceAndMascotTest {
    private val standIns = StandIns()
    private val app = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIns).around(app)

    @Test
    fun voiceQueryIsSentAndTheReplySpoken() {
        shadowOf(app.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        app.waitFor { standIns.backend.openSockets > 0 }
        app.onNodeWithContentDescription("Voice query").performClick()
        app.onNodeWithText("Mood: LISTENING").assertIsDisplayed()
        assertTrue(app.viewModel.voiceManager.isListening.value)

        val heard = Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("Find a quiet cafe nearby"))
        }
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard)
        app.waitForText("Mood: HAPPY")
        val reply = "BrowserAgent finished \"Find a quiet cafe nearby\"."
        assertEquals(reply, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)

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

        fun glViewIn(view: View): GLSurfaceView? = view as? GLSurfaceView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { glViewIn(group.getChildAt(it)) } }
        val renderer: CharacterRenderer = ReflectionHelpers.getField(glViewIn(app.activity.window.decorView), "mRenderer")
        assertEquals(CharacterEmotion.SAD, renderer.stateMachine.currentEmotion)
    }
}
