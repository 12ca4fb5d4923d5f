/*
 * Renders a scrollable screen where a companion's outfit, antennas and visor glow can be chosen
 * from fixed option chips, followed by a grid with one button per CharacterEmotion entry. Each
 * option choice is a remembered string local to this composable: tapping a chip assigns it,
 * recomposition follows, and the chip whose text equals the stored string is drawn highlighted.
 * These three choices are never handed to viewModel here. Only the emotion grid reaches outside
 * the screen, calling viewModel.setEmotion with the tapped entry.
 */
package com.welvolin.app.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welvolin.app.character.CharacterEmotion
import com.welvolin.app.core.theme.backgroundDark
import com.welvolin.app.core.theme.dimGray
import com.welvolin.app.core.theme.electricCyan
import com.welvolin.app.core.theme.lavenderAccent
import com.welvolin.app.core.theme.softWhite
import com.welvolin.app.core.theme.surfaceCard
import com.welvolin.app.core.theme.surfaceVariantDark
import com.welvolin.app.presentation.viewmodel.SwarmViewModel

@Composable
fun CharacterCustomizationScreen(viewModel: SwarmViewModel, modifier: Modifier = Modifier) {
    // remember keeps these values across recompositions but not across leaving the composition.
    // Each starting value equals the first entry of its list, so one chip is already highlighted
    // on first display. A starting string matching no entry would leave every chip unhighlighted.
    var selectedOutfit by remember { mutableStateOf("Cyber Core") }
    var selectedAntenna by remember { mutableStateOf("Floating Orbs") }
    var selectedGlow by remember { mutableStateOf("Electric Cyan") }

    // The list order is the left-to-right chip order. Selection is decided by string equality, so
    // two equal entries would both highlight when either is tapped.
    val outfits = listOf("Cyber Core", "Neon Explorer", "Quantum Tux", "Lavender Blossom")
    val antennas = listOf("Floating Orbs", "Halo Ring", "Dual Wings")
    val glowColors = listOf("Electric Cyan", "Lavender Violet", "Emerald Spark", "Solar Gold")

    // background comes before padding, so the dark color also fills the 16dp margin. padding comes
    // before verticalScroll, so the margin stays fixed around the scrolling content instead of
    // scrolling away with it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(backgroundDark)
            .padding(16.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Text(
            text = "Companion Customization",
            color = softWhite,
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = "Customize the aesthetic appearance and test emotional animation states.",
            color = dimGray,
            style = MaterialTheme.typography.bodyMedium
        )
        Spacer(modifier = Modifier.height(20.dp))

        // Outfit selection
        Text("Chassis Outfit", color = softWhite, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Spacer(modifier = Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // One chip is built per outfit. isSelected is recomputed on every recomposition from
            // the current selectedOutfit, so exactly the matching chip flips to the highlighted
            // colors.
            outfits.forEach { outfit ->
                val isSelected = outfit == selectedOutfit
                // The selected chip pairs a lavenderAccent fill with backgroundDark text, keeping
                // its label readable. Unselected chips use surfaceCard with softWhite text.
                Surface(
                    modifier = Modifier.clickable { selectedOutfit = outfit },
                    shape = RoundedCornerShape(12.dp),
                    color = if (isSelected) lavenderAccent else surfaceCard
                ) {
                    Text(
                        text = outfit,
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                        color = if (isSelected) backgroundDark else softWhite,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(18.dp))

        // Antennas layout
        Text("Levitating Antennas", color = softWhite, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Spacer(modifier = Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            antennas.forEach { ant ->
                val isSelected = ant == selectedAntenna
                // Same chip pattern as outfits, but the highlight fill is electricCyan instead of
                // lavenderAccent.
                Surface(
                    modifier = Modifier.clickable { selectedAntenna = ant },
                    shape = RoundedCornerShape(12.dp),
                    color = if (isSelected) electricCyan else surfaceCard
                ) {
                    Text(
                        text = ant,
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                        color = if (isSelected) backgroundDark else softWhite,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(18.dp))

        //eye glow
        Text("Emissive Visor Glow", color = softWhite, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Spacer(modifier = Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            glowColors.forEach { glow ->
                val isSelected = glow == selectedGlow
                // The highlight is always electricCyan, whichever glow name is selected. The
                // chosen glow string changes only which chip is highlighted, not any color on this
                // screen.
                Surface(
                    modifier = Modifier.clickable { selectedGlow = glow },
                    shape = RoundedCornerShape(12.dp),
                    color = if (isSelected) electricCyan else surfaceCard
                ) {
                    Text(
                        text = glow,
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                        color = if (isSelected) backgroundDark else softWhite,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(24.dp))
        // The number of buttons below comes from CharacterEmotion.entries, not from the number in
        // this heading.
        Text("Test 14 Animation States", color = softWhite, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Spacer(modifier = Modifier.height(8.dp))

        // Emotion test grid, three buttons per row
        val emotions = CharacterEmotion.entries
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // chunked(3) splits the entries in declaration order into rows of at most three. For
            // example, 14 entries give four full rows of 3 and a last row of 2. An empty entries
            // list yields no rows.
            emotions.chunked(3).forEach { rowEmotions ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // weight(1f) shares each row's width equally among its own buttons. A last row
                    // of 2 therefore gets two half-width buttons rather than two thirds and a gap.
                    // Because clickable follows weight, the whole weighted cell is tappable.
                    rowEmotions.forEach { emo ->
                        Surface(
                            modifier = Modifier
                                .weight(1f)
                                .clickable { viewModel.setEmotion(emo) },
                            shape = RoundedCornerShape(10.dp),
                            color = surfaceVariantDark
                        ) {
                            // The label is the enum constant's name exactly as declared, centered
                            // so that short and long names line up within equal-width cells.
                            Text(
                                text = emo.name,
                                modifier = Modifier.padding(horizontal = 4.dp, vertical = 8.dp),
                                color = softWhite,
                                style = MaterialTheme.typography.labelSmall,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
            }
        }
    }
}
