/*
 * Lists the app's destinations as singleton objects, each fixing a route key, a display title and
 * a Material icon. Because the class is sealed, these seven objects are its only subtypes, so a
 * when over Screen can cover them all.
 */
package com.welvolin.app.presentation.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.ChatBubble
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Hub
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector

sealed class Screen(val route: String, val title: String, val icon: ImageVector) {
    object Companion : Screen("companion", "Companion", Icons.Default.Face)
    object Models : Screen("models", "Models", Icons.Default.Settings)
    object History : Screen("history", "History", Icons.Default.ChatBubble)
    object Swarm : Screen("swarm", "Swarm", Icons.Default.Hub)
    object Studio : Screen("studio", "Studio", Icons.Default.AddCircle)
    /**
     * The title "Style" differs from the route "customize", so the shown label cannot stand in for
     * the route key.
     */
    object Customize : Screen("customize", "Style", Icons.Default.Palette)
    object Memories : Screen("memories", "Memories", Icons.Default.Memory)
}
