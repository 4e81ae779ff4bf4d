/*
 * Icon for the record button: Stop while isRecording is true, Mic otherwise. Reading the State
 * here recomposes the icon whenever recording starts or stops.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RecordButtonLabel(isRecording: State<Boolean>) {
    Icon(
        imageVector = if (isRecording.value) Icons.Default.Stop else Icons.Default.Mic,
        contentDescription = if (isRecording.value) "Stop Recording" else "Record",
        modifier = Modifier.size(36.dp)
    )
}
