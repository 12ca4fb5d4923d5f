/*
 * Draws a row of twelve thin rounded bars whose heights follow one amplitude value while listening
 * and lie flat at 4dp otherwise. Each bar's height comes from its own index, so the bars peak at
 * the middle one, and the colors alternate between two theme accents.
 */
package com.welvolin.app.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import com.welvolin.app.core.theme.electricCyan
import com.welvolin.app.core.theme.lavenderAccent
import kotlin.math.abs

@Composable
fun VoiceVisualizerBar(
    amplitude: Float,
    isListening: Boolean,
    modifier: Modifier = Modifier
) {
    // Half of the bar count (6) is the taper distance, so index 6 gets the full multiplier of 1.
    val barCount = 12
    val spacing = 4.dp
    
    Row(
        modifier = modifier
            .height(32.dp)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(spacing),
        verticalAlignment = Alignment.CenterVertically
    ) {
        for (i in 0 until barCount) {
            // Scaled height based on amplitude, tapering from the middle bar toward the edges
            val multiplier = (1.0f - abs(i - barCount / 2f) / (barCount / 2f))
            // For example, amplitude 0.5 at index 6 gives 8 + 12 = 20dp, while amplitude 1 gives
            // 32dp, which is clamped to 30dp. Index 0 has multiplier 0 and stays at 8dp, so the
            // 4dp floor is reached only with a negative amplitude.
            val targetHeight = if (isListening) {
                (8.dp + (amplitude * 24.dp * multiplier)).coerceIn(4.dp, 30.dp)
            } else {
                4.dp
            }

            // Even indices are cyan and odd ones lavender, whatever their height.
            val color = if (i % 2 == 0) electricCyan else lavenderAccent
            
            Box(
                modifier = Modifier
                    .width(4.dp)
                    .height(targetHeight)
                    .background(color, RoundedCornerShape(2.dp))
            )
        }
    }
}
