/*
 * Turns an emotion, a time in seconds and a speech amplitude into a MascotPose of body, head, eye,
 * mouth, antenna, arm and glow values. A caller picks the emotion with setEmotion, may update
 * speechAmplitude from audio, then calls computePose each frame with its own clock, since the
 * class keeps no time. Almost every field is a sine of that time or a constant, so equal inputs
 * give an equal pose. A blink value is worked out first and only the cases that pass blinkScale on
 * show it.
 */
package com.welvolin.app.character

import kotlin.math.sin

class AnimationStateMachine {
    /**
     * Set together with targetEmotion in setEmotion, so outside code reads the latest emotion
     * here.
     */
    var currentEmotion: CharacterEmotion = CharacterEmotion.IDLE
    private var targetEmotion: CharacterEmotion = CharacterEmotion.IDLE
    private var transitionProgress: Float = 1.0f
    /**
     * Read only by the LISTENING and SPEAKING cases; other emotions ignore it.
     */
    var speechAmplitude: Float = 0.0f

    /**
     * Repeating the current emotion returns early, so calling this every frame leaves the state
     * alone.
     */
    fun setEmotion(emotion: CharacterEmotion) {
        if (targetEmotion != emotion) {
            targetEmotion = emotion
            currentEmotion = emotion
            transitionProgress = 0.0f
        }
    }

    /**
     * Computes the pose for the target emotion at the given local time.
     */
    fun computePose(timeSec: Float): MascotPose {
        // Blink cycle: blink every 3.5 seconds for 0.15 seconds
        val blinkPhase = timeSec % 3.5f
        // For a negative timeSec the remainder is negative, so this test passes and the scale
        // below rises above 1.
        val isBlinking = blinkPhase < 0.15f
        val blinkScale = if (isBlinking) {
            // Half a sine over the 0.15 s window closes then reopens the eyes: at phase 0.075 the
            // sine is 1 and the scale is 0.
            1.0f - sin((blinkPhase / 0.15f) * Math.PI).toFloat()
        } else {
            1.0f
        }

        // Base pose elements based on targetEmotion
        return when (targetEmotion) {
            CharacterEmotion.IDLE -> {
                val bobY = sin(timeSec * 2.0f) * 0.04f
                val swayX = sin(timeSec * 0.8f) * 0.03f
                MascotPose(
                    bodyOffsetY = bobY,
                    headTiltX = swayX,
                    blinkScale = blinkScale,
                    glowIntensity = sin(1.5f * timeSec) * 0.15f + 1f
                )
            }
            CharacterEmotion.HAPPY -> {
                // HAPPY holds its eyes at 0.7, and WORKING, RUNNING and CELEBRATING omit
                // blinkScale, so their eyes take MascotPose's default; all four skip the blink cycle.
                val bounce = sin(timeSec * 6.0f) * 0.08f
                MascotPose(
                    bodyOffsetY = bounce,
                    headTiltZ = sin(timeSec * 4.0f) * 0.06f,
                    blinkScale = 0.7f,
                    antennaAngle = sin(timeSec * 8.0f) * 0.12f,
                    glowIntensity = 1.4f,
                    scale = 1.05f
                )
            }
            CharacterEmotion.THINKING -> {
                val tiltAngle = 0.18f
                val lookAroundX = sin(3.0f * timeSec) * 0.25f
                val thinkingGlow = sin(timeSec * 5.0f) * 0.3f + 1.2f
                MascotPose(
                    bodyOffsetY = sin(timeSec * 1.2f) * 0.02f,
                    headTiltX = -0.08f,
                    headTiltZ = tiltAngle,
                    blinkScale = blinkScale * 0.9f,
                    eyeOffsetX = lookAroundX,
                    glowIntensity = thinkingGlow
                )
            }
            CharacterEmotion.LISTENING -> {
                // Louder input makes the body and glow react more
                val audioReact = speechAmplitude * 0.1f
                val listenBob = sin(timeSec * 5.0f) * 0.08f + 0.15f
                MascotPose(
                    bodyOffsetY = sin(timeSec * 2.5f) * 0.03f + audioReact,
                    headTiltX = 0.12f,
                    blinkScale = blinkScale,
                    antennaAngle = listenBob,
                    glowIntensity = 2.0f * audioReact + 1.3f
                )
            }
            CharacterEmotion.SPEAKING -> {
                // Amplitude above 0.05 drives the mouth directly; quieter input falls back to a 0
                // to 1 flap at 12 rad/s, so the mouth moves even without audio.
                val mouthFlap = if (speechAmplitude > 0.05f) speechAmplitude else (sin(12.0f * timeSec) * 0.5f + 0.5f)
                val bodyJiggle = sin(timeSec * 4.0f) * 0.05f
                MascotPose(
                    bodyOffsetY = sin(timeSec * 2.5f) * 0.03f,
                    headTiltX = bodyJiggle,
                    blinkScale = blinkScale,
                    mouthOpen = mouthFlap,
                    glowIntensity = 0.4f * mouthFlap + 1.2f
                )
            }
            CharacterEmotion.WORKING -> {
                val rapidBob = sin(timeSec * 4.0f) * 0.04f
                MascotPose(
                    bodyOffsetY = rapidBob,
                    headTiltX = 0.14f,
                    antennaAngle = sin(timeSec * 6.0f) * 0.05f,
                    glowIntensity = sin(timeSec * 8.0f) * 0.3f + 1.6f
                )
            }
            CharacterEmotion.WALKING -> {
                // Bob and sideways tilt share the 5.0 rate, so they stay in step; no glowIntensity
                // is passed, so the default glow applies.
                val stepBob = sin(timeSec * 5.0f) * 0.06f
                MascotPose(
                    bodyOffsetY = stepBob,
                    headTiltX = 0.05f,
                    headTiltZ = sin(timeSec * 5.0f) * 0.08f,
                    blinkScale = blinkScale
                )
            }
            CharacterEmotion.RUNNING -> {
                val sprintBob = sin(timeSec * 9.0f) * 0.09f
                MascotPose(
                    bodyOffsetY = sprintBob,
                    headTiltX = 0.22f,
                    headTiltZ = sin(9.0f * timeSec) * 0.12f,
                    glowIntensity = 1.8f
                )
            }
            CharacterEmotion.WAVING -> {
                val waveY = sin(timeSec * 8.0f) * 0.2f
                MascotPose(
                    bodyOffsetY = sin(timeSec * 2.0f) * 0.03f,
                    headTiltZ = -0.08f,
                    blinkScale = blinkScale,
                    armRaise = waveY + 0.3f,
                    glowIntensity = 1.2f
                )
            }
            CharacterEmotion.CELEBRATING -> {
                // Jump and sway share the 7.0 rate, so the body leans while it rises.
                val jumpHeight = sin(7.0f * timeSec) * 0.14f
                val swaySide = sin(7.0f * timeSec) * 0.15f
                val antennaWave = sin(10.0f * timeSec) * 0.2f
                MascotPose(
                    bodyOffsetY = jumpHeight,
                    headTiltZ = swaySide,
                    antennaAngle = antennaWave,
                    armRaise = 0.4f,
                    glowIntensity = 2.0f,
                    scale = 1.1f
                )
            }
            CharacterEmotion.SLEEPING -> {
                val deepBreath = sin(timeSec) * 0.02f
                MascotPose(
                    bodyOffsetY = deepBreath - 0.1f,
                    headTiltX = -0.1f,
                    blinkScale = 0.05f,
                    glowIntensity = sin(timeSec) * 0.1f + 0.5f
                )
            }
            CharacterEmotion.ERROR -> {
                // The 12 rad/s twitch and 10 rad/s eye dart are fast, off-rate shakes.
                val twitch = sin(12.0f * timeSec) * 0.04f
                MascotPose(
                    bodyOffsetY = twitch,
                    headTiltZ = -0.2f,
                    blinkScale = 0.6f,
                    eyeOffsetX = sin(10.0f * timeSec) * 0.2f,
                    glowIntensity = 1.5f
                )
            }
            CharacterEmotion.SURPRISED -> {
                // Uses no time at all, so the pose is frozen; blinkScale 1.35 opens the eyes wider
                // than the normal 1.
                MascotPose(
                    bodyOffsetY = 0.12f,
                    headTiltX = -0.18f,
                    blinkScale = 1.35f,
                    antennaAngle = 0.25f,
                    glowIntensity = 1.8f,
                    scale = 1.08f
                )
            }
            CharacterEmotion.SAD -> {
                MascotPose(
                    bodyOffsetY = sin(timeSec * 0.8f) * 0.02f - 0.06f,
                    headTiltX = 0.15f,
                    blinkScale = 0.7f,
                    antennaAngle = -0.12f,
                    glowIntensity = 0.6f
                )
            }
        }
    }
}
