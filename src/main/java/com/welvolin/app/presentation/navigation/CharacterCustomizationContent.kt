package com.welvolin.app.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.welvolin.app.presentation.screens.CharacterCustomizationScreen
import com.welvolin.app.presentation.viewmodel.SwarmViewModel

/**
 * Character customization composable wrapper.
 *
 * This stateless wrapper receives a [SwarmViewModel] as a parameter
 * and renders the [CharacterCustomizationScreen] composable.
 *
 * ## Design
 *
 * - ViewModel passed as a parameter from the navigation graph
 * - Stateless wrapper that renders the screen composable
 */
class CharacterCustomizationContent(
    private val viewModel: SwarmViewModel
) {
    /**
     * This is shaped as a destination content lambda. The back stack entry is ignored, so no route
     * arguments are read before rendering the screen.
     */
    @Composable
    fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        CharacterCustomizationScreen(viewModel = viewModel)
    }
}
