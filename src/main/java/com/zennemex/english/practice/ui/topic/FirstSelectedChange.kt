/*
 * Stores each given int in the wrapped state unchanged, replacing the previous value with no range
 * check.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.runtime.MutableState

internal class FirstSelectedChange(private val selectedFirstState: MutableState<Int>) :
    Function1<Int, Unit> {
    override fun invoke(first: Int) {
        selectedFirstState.value = first
    }
}
