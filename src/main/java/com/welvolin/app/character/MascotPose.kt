package com.welvolin.app.character

/**
 * One frame's pose: AnimationStateMachine builds it and CharacterRenderer draws it. Angles are in
 * radians.
 */
data class MascotPose(
    val bodyOffsetY: Float = 0f,
    val headTiltX: Float = 0f,
    val headTiltZ: Float = 0f,
    val blinkScale: Float = 1f,
    val eyeOffsetX: Float = 0f,
    val antennaAngle: Float = 0f,
    val mouthOpen: Float = 0f,
    val armRaise: Float = 0f,
    val glowIntensity: Float = 1f,
    val scale: Float = 1f
)
