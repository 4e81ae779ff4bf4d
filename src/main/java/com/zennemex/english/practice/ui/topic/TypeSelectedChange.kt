package com.zennemex.english.practice.ui.topic

import androidx.compose.runtime.MutableState

/**
 * Stores the chosen type string unchanged; no check against allowed values.
 */
internal class TypeSelectedChange(private val selectedTypeState: MutableState<String>) :
    Function1<String, Unit> {
    override fun invoke(p1: String) {
        selectedTypeState.value = p1
    }
}
