/*
 * Checks the pose that AnimationStateMachine computes for a given time: when a blink shuts the
 * eyes, how listening and speaking follow speechAmplitude, and how celebrating shows up. JUnit
 * makes a fresh instance, and so a fresh machine, for each test, so emotion and amplitude set in
 * one test never reach another.
 */
package com.welvolin.app

import com.welvolin.app.character.AnimationStateMachine
import com.welvolin.app.character.CharacterEmotion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.sin

class AnimationStateMachineTest {
    private val machine = AnimationStateMachine()

    @Test
    fun eyesShutHalfwayThroughEachBlink() {
        // The test expects a blink at 3.5 s whose midpoint comes 0.075 s later with blinkScale 0,
        // while at 1 s the eyes must be exactly open.
        assertEquals(0f, machine.computePose(3.5f + 0.075f).blinkScale, 1e-3f)
        assertEquals(1f, machine.computePose(1f).blinkScale, 0f)
    }

    @Test
    fun listeningAndSpeakingFollowTheVoice() {
        machine.setEmotion(CharacterEmotion.LISTENING)
        val quiet = machine.computePose(1f)
        machine.speechAmplitude = 1f
        val loud = machine.computePose(1f)
        // At the same time t, full amplitude must add exactly 0.1 to bodyOffsetY and 0.2 to
        // glowIntensity over silence.
        assertEquals(0.1f, loud.bodyOffsetY - quiet.bodyOffsetY, 1e-5f)
        assertEquals(0.2f, loud.glowIntensity - quiet.glowIntensity, 1e-5f)

        machine.setEmotion(CharacterEmotion.SPEAKING)
        machine.speechAmplitude = 0.6f
        assertEquals(0.6f, machine.computePose(1f).mouthOpen, 0f)
        machine.speechAmplitude = 0f
        // With no amplitude the mouth falls back to a sine of time: at t = 1 it expects sin(12)
        // mapped from -1..1 onto 0..1.
        assertEquals(sin(12f) * 0.5f + 0.5f, machine.computePose(1f).mouthOpen, 1e-5f)
    }

    @Test
    fun celebratingIsWhatTheRendererReadsAndRaisesTheArm() {
        machine.setEmotion(CharacterEmotion.CELEBRATING)
        assertEquals(CharacterEmotion.CELEBRATING, machine.currentEmotion)
        // CharacterRenderer lifts the left arm too once the right hand is above 0.3.
        assertTrue(machine.computePose(2f).armRaise > 0.3f)
    }
}
