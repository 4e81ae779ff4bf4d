/*
 * Draws the 20 dp voice-input icon, which shows a stop symbol while listening and a microphone
 * otherwise. The listening and locked flags are State values read during composition, so changes
 * to them redraw the icon. isAnyAudioActive is a plain Boolean fixed when the instance is built.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zennemex.english.practice.ui.theme.OrangeUnpracticed

class VoiceInputIcon(
    private val isAnyAudioActive: Boolean,
    private val isListening: State<Boolean>,
    private val isLocked: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            imageVector = if (isListening.value) Icons.Default.Stop else Icons.Default.Mic,
            contentDescription = if (isListening.value) "Stop Listening" else "Voice Input",
            modifier = Modifier.size(20.dp),
            tint = if (isListening.value) {
                // While listening the tint is always orange, whatever the lock or other-audio
                // state.
                OrangeUnpracticed
            } else {
                // Either other audio or the lock alone is enough to dim the microphone to 0.38
                // alpha.
                if (isAnyAudioActive || isLocked.value) {
                    MaterialTheme.colorScheme.primary.copy(alpha = 0.38f)
                } else {
                    MaterialTheme.colorScheme.primary
                }
            }
        )
    }
}
