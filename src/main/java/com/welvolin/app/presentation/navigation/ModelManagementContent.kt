package com.welvolin.app.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.welvolin.app.presentation.screens.ModelManagementScreen
import com.welvolin.app.presentation.viewmodel.SwarmViewModel

/**
 * Model management composable wrapper.
 *
 * This stateless wrapper receives a [SwarmViewModel] as a parameter
 * and renders the [ModelManagementScreen] composable.
 *
 * ## Design
 *
 * - ViewModel passed as a parameter from the navigation graph
 * - Stateless wrapper that renders the screen composable
 */
class ModelManagementContent(
    private val viewModel: SwarmViewModel
) {
    /**
     * This has the same destination content signature. The view model comes from the constructor,
     * so it outlives this back stack entry instead of being scoped to it.
     */
    @Composable
    fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        ModelManagementScreen(viewModel = viewModel)
    }
}
