/*
 * Only sets the shared cancel-dialog flag to true and never clears it.
 */
package com.zennemex.english.practice.ui.test

import androidx.compose.runtime.MutableState

class ShowCancelDialogAction(
    private val showCancelDialog: MutableState<Boolean>
) : () -> Unit {
    override operator fun invoke() {
        showCancelDialog.value = true
    }
}
