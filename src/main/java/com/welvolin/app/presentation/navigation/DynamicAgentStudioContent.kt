package com.welvolin.app.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welvolin.app.presentation.screens.DynamicAgentStudioScreen
import com.welvolin.app.presentation.viewmodel.SwarmViewModel

/**
 * Dynamic Agent Studio composable wrapper.
 *
 * This stateless wrapper receives a [SwarmViewModel] and [NavHostController] as parameters
 * and renders the [DynamicAgentStudioScreen] composable. The screen's exit callback
 * pops back to the previous screen in the navigation stack.
 *
 * ## Design
 *
 * Follows the same pattern as [AgentDashboardContent]:
 * - ViewModel passed as a parameter from the navigation graph
 * - Stateless wrapper that renders the screen composable
 * - Navigation callback handled via the provided NavController
 *
 * @param viewModel The SwarmViewModel instance passed to the screen
 * @param navController The navigation controller for in-app routing
 */
class DynamicAgentStudioContent(
    private val viewModel: SwarmViewModel,
    private val navController: NavHostController
) {
    /**
     * This has the same receiver and parameter shape as the other destination wrappers. The entry
     * is unused, and one view model instance is shared rather than created per entry.
     */
    @Composable
    fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Exiting pops only the top entry and returns to whatever sits below it, such as the
        // dashboard when the Studio was opened from there.
        DynamicAgentStudioScreen(
            viewModel = viewModel,
            onAgentCreated = {
                navController.popBackStack()
            }
        )
    }
}
