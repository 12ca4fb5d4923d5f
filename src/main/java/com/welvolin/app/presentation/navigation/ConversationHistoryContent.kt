package com.welvolin.app.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.welvolin.app.presentation.screens.ConversationHistoryScreen
import com.welvolin.app.presentation.viewmodel.SwarmViewModel

/**
 * Conversation history composable wrapper.
 *
 * This stateless wrapper receives a [SwarmViewModel] as a parameter
 * and renders the [ConversationHistoryScreen] composable.
 *
 * ## Design
 *
 * - ViewModel passed as a parameter from the navigation graph
 * - Stateless wrapper that renders the screen composable
 */
class ConversationHistoryContent(
    private val viewModel: SwarmViewModel
) {
    /**
     * This has the same destination content signature. The entry is ignored, so screen state lives
     * in the shared view model rather than in anything scoped to this entry.
     */
    @Composable
    fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        ConversationHistoryScreen(viewModel = viewModel)
    }
}
