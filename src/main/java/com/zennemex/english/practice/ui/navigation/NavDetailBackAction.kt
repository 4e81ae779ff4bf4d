package com.zennemex.english.practice.ui.navigation

import androidx.navigation.NavHostController

/**
 * The detail screen's back callback: returns to the screen below it on the back stack.
 */
class NavDetailBackAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
