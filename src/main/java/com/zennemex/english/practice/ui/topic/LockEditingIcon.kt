/*
 * Draws a 20 dp lock icon whose image, label and tint all follow the shared locked flag. Because
 * the flag is a MutableState read during composition, toggling it anywhere redraws this icon.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class LockEditingIcon(
    private val isLocked: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The label names the opposite of the current state: it reads "Unlock editing" while
        // locked and "Lock editing" while unlocked.
        Icon(
            imageVector = if (isLocked.value) Icons.Default.Lock else Icons.Default.LockOpen,
            contentDescription = if (isLocked.value) "Unlock editing" else "Lock editing",
            modifier = Modifier.size(20.dp),
            tint = if (isLocked.value) {
                // While locked, the tint is the theme's error colour at half opacity; unlocked
                // uses the full primary colour.
                MaterialTheme.colorScheme.error.copy(alpha = 0.5f)
            } else {
                MaterialTheme.colorScheme.primary
            }
        )
    }
}
