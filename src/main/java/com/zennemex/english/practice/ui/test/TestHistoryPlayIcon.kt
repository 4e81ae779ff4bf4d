/*
 * Draws the play or stop glyph for one history row, showing Stop only when the shared playingIndex
 * equals this row's index.
 */
package com.zennemex.english.practice.ui.test

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class TestHistoryPlayIcon(
    private val index: Int,
    private val playingIndex: MutableState<Int>
) {
    @Composable
    operator fun invoke() {
        // Reading playingIndex.value here makes the icon recompose whenever any row starts or
        // stops playback, so at most one row shows Stop.
        Icon(
            imageVector = if (playingIndex.value == index) Icons.Default.Stop else Icons.Default.PlayArrow,
            contentDescription = if (playingIndex.value == index) "Stop" else "Play",
            tint = MaterialTheme.colorScheme.primary
        )
    }
}
