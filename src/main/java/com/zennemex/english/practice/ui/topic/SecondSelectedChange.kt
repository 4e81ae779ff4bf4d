/*
 * Stores each given int in the wrapped state unchanged, overwriting the previous value with no
 * range check.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.runtime.MutableState

internal class SecondSelectedChange(private val selectedSecondState: MutableState<Int>) :
    Function1<Int, Unit> {
    override fun invoke(second: Int) {
        selectedSecondState.value = second
    }
}
