package com.zennemex.english.practice

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Quiz
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.zennemex.english.practice.ui.i18n.LocalAppStrings
import com.zennemex.english.practice.ui.navigation.NavGraph
import com.zennemex.english.practice.ui.navigation.Routes
import com.zennemex.english.practice.ui.theme.OPIcTheme

/**
 * The app's root: a bottom bar over the four tabs, each tab's screens in one NavHost.
 */
@Composable
fun MainScreen(activity: MainActivity) {
    val strings = LocalAppStrings.current
    val items = listOf(
        BottomNavItem(Routes.ORIENTATION, strings.navOrientation, Icons.Filled.Info),
        BottomNavItem(Routes.TOPIC, strings.navTopic, Icons.Filled.MenuBook),
        BottomNavItem(Routes.TEST, strings.navTest, Icons.Filled.Quiz),
        BottomNavItem(Routes.SETTINGS, strings.navSettings, Icons.Filled.Settings)
    )
    OPIcTheme {
        val navController = rememberNavController()
        val backStackEntry by navController.currentBackStackEntryAsState()
        Scaffold(
            bottomBar = {
                NavigationBar {
                    items.forEach { item ->
                        val selected = backStackEntry?.destination?.hierarchy?.any { it.route == item.route } == true
                        NavigationBarItem(
                            selected = selected,
                            onClick = {
                                navController.navigate(item.route) {
                                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            },
                            icon = { Icon(item.icon, contentDescription = null) },
                            label = { Text(item.label) }
                        )
                    }
                }
            }
        ) { padding ->
            NavGraph(navController, Modifier.padding(padding))
        }
    }
}
