/*
 * Stores each given type string in the wrapped state as is, even when it is empty or repeated.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.runtime.MutableState

internal class TypeSelectedChange(private val selectedTypeState: MutableState<String>) :
    Function1<String, Unit> {
    override fun invoke(type: String) {
        selectedTypeState.value = type
    }
}
