package com.welvolin.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

import com.welvolin.app.core.theme.backgroundDark
import com.welvolin.app.core.theme.electricCyan
import com.welvolin.app.core.theme.lavenderAccent
import com.welvolin.app.core.theme.softWhite
import com.welvolin.app.core.theme.surfaceCard
import com.welvolin.app.core.theme.surfaceDark
import com.welvolin.app.presentation.navigation.AgentDashboardContent
import com.welvolin.app.presentation.navigation.CharacterCustomizationContent
import com.welvolin.app.presentation.navigation.ConversationHistoryContent
import com.welvolin.app.presentation.navigation.DynamicAgentStudioContent
import com.welvolin.app.presentation.navigation.ModelManagementContent
import com.welvolin.app.presentation.navigation.Screen
import com.welvolin.app.presentation.screens.CompanionScreen
import com.welvolin.app.presentation.screens.MemoryManagementScreen
import com.welvolin.app.presentation.viewmodel.SwarmViewModel

class MainActivity : ComponentActivity() {

    // One view model for every screen, built from the application's container and kept across
    // configuration changes.
    private val swarmViewModel: SwarmViewModel by viewModels {
        viewModelFactory {
            initializer {
                val container = (application as WelvoLinApp).container
                SwarmViewModel(
                    database = container.database,
                    apiClient = container.apiClient,
                    webSocketClient = container.webSocketClient,
                    voiceManager = container.voiceManager,
                    deviceManager = container.deviceManager,
                    securityManager = container.securityManager
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme(
                colorScheme = darkColorScheme(
                    primary = electricCyan,
                    onPrimary = backgroundDark,
                    secondary = lavenderAccent,
                    background = backgroundDark,
                    onBackground = softWhite,
                    surface = surfaceDark,
                    onSurface = softWhite,
                    surfaceContainer = surfaceCard
                )
            ) {
                WelvoLinNavigation(swarmViewModel)
            }
        }
    }
}

private val bottomBarScreens = listOf(
    Screen.Companion, Screen.Swarm, Screen.Studio, Screen.History, Screen.Models, Screen.Customize, Screen.Memories
)

@Composable
private fun WelvoLinNavigation(viewModel: SwarmViewModel) {
    val navController = rememberNavController()
    val backStackEntry by navController.currentBackStackEntryAsState()

    Scaffold(
        containerColor = backgroundDark,
        bottomBar = {
            NavigationBar {
                bottomBarScreens.forEach { screen ->
                    NavigationBarItem(
                        selected = backStackEntry?.destination?.route == screen.route,
                        onClick = {
                            navController.navigate(screen.route) {
                                popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                launchSingleTop = true
                                restoreState = true
                            }
                        },
                        icon = { Icon(screen.icon, contentDescription = null) },
                        label = { Text(screen.title) }
                    )
                }
            }
        }
    ) { padding ->
        NavHost(
            navController = navController,
            startDestination = Screen.Companion.route,
            modifier = Modifier.padding(padding)
        ) {
            composable(Screen.Companion.route) { CompanionScreen(viewModel) }
            composable(Screen.Swarm.route) { AgentDashboardContent(viewModel, navController).run { invoke(it) } }
            composable(Screen.Studio.route) { DynamicAgentStudioContent(viewModel, navController).run { invoke(it) } }
            composable(Screen.History.route) { ConversationHistoryContent(viewModel).run { invoke(it) } }
            composable(Screen.Models.route) { ModelManagementContent(viewModel).run { invoke(it) } }
            composable(Screen.Customize.route) { CharacterCustomizationContent(viewModel).run { invoke(it) } }
            composable(Screen.Memories.route) { MemoryManagementScreen(viewModel) }
        }
    }
}
