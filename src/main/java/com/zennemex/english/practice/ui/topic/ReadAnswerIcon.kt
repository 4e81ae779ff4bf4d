/*
 * Draws the 20 dp read-aloud icon, which shows a stop symbol while the answer is being spoken and
 * a speaker otherwise. The speaking flag is a State read during composition, so changes to it
 * redraw the icon. isAnyAudioActive is a plain Boolean fixed at construction, so a change to it
 * shows only when a new instance is built.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zennemex.english.practice.ui.theme.OrangeUnpracticed

class ReadAnswerIcon(
    private val isAnyAudioActive: Boolean,
    private val isSpeakingAnswer: State<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            imageVector = if (isSpeakingAnswer.value) Icons.Default.Stop else Icons.Default.VolumeUp,
            contentDescription = if (isSpeakingAnswer.value) "Stop Speaking" else "Read Answer",
            modifier = Modifier.size(20.dp),
            tint = if (isSpeakingAnswer.value) {
                // Speaking takes precedence over other-audio dimming, so the stop icon is always
                // full orange.
                OrangeUnpracticed
            } else {
                if (isAnyAudioActive) {
                    // At 0.38 alpha the speaker looks disabled while other audio is active; only
                    // the tint changes here.
                    MaterialTheme.colorScheme.primary.copy(alpha = 0.38f)
                } else {
                    MaterialTheme.colorScheme.primary
                }
            }
        )
    }
}
