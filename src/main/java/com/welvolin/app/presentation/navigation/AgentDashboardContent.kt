package com.welvolin.app.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welvolin.app.presentation.screens.AgentDashboardScreen
import com.welvolin.app.presentation.viewmodel.SwarmViewModel

/**
 * Agent dashboard composable wrapper.
 *
 * This stateless wrapper receives a [SwarmViewModel] and [NavHostController] as parameters
 * and renders the [AgentDashboardScreen] composable. The screen's action callback navigates to
 * [Screen.Studio] using the provided NavController.
 *
 * ## Design
 *
 * - ViewModel passed as a parameter from the navigation graph
 * - Stateless wrapper that renders the screen composable
 * - Navigation callback handled via the provided NavController
 *
 * @param viewModel The SwarmViewModel instance passed to the screen
 * @param navController The navigation controller for in-app routing
 */
class AgentDashboardContent(
    private val viewModel: SwarmViewModel,
    private val navController: NavHostController
) {
    /**
     * The receiver and single NavBackStackEntry parameter match a Navigation Compose destination's
     * content lambda. The entry goes unused because the view model arrives through the
     * constructor.
     */
    @Composable
    fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Each tap pushes a new Studio entry onto the back stack, because navigate is called
        // without a single-top option.
        AgentDashboardScreen(
            viewModel = viewModel,
            onOpenStudio = {
                navController.navigate(Screen.Studio.route)
            }
        )
    }
}
