package com.welvolin.app.character

/**
 * One frame's pose. AnimationStateMachine builds it under the body-part names below;
 * CharacterRenderer reads the same values under the names of the parts it draws. Angles are in
 * radians.
 */
data class MascotPose(
    val bodyOffsetY: Float = 0f,
    val bodyLean: Float = 0f,
    val headRotationDeg: Float = 0f,
    val blinkScale: Float = 1f,
    val eyeOffsetX: Float = 0f,
    val antennaAngle: Float = 0f,
    val mouthOpen: Float = 0f,
    val armRaise: Float = 0f,
    val glowIntensity: Float = 1f,
    val scale: Float = 1f
) {
    val hoverY get() = bodyOffsetY
    val headTiltX get() = bodyLean
    val headTiltZ get() = headRotationDeg
    val eyeScaleY get() = blinkScale
    val eyePupilX get() = eyeOffsetX
    val earAngleZ get() = antennaAngle
    val mouthWaveAmp get() = mouthOpen
    val rightHandY get() = armRaise
    val bounceScale get() = scale
}
