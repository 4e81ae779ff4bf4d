/*
 * Fills a row with an icon, a 4dp gap and a label, all chosen from the listening state. PLAYING
 * shows the pause icon and pause text. Every other state shows the play icon and resume text. The
 * row is meant to be placed inside a button.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.zennemex.english.practice.ui.i18n.AppStrings
import com.zennemex.english.practice.viewmodel.ListeningInfo
import com.zennemex.english.practice.viewmodel.ListeningState

@Composable
fun RowScope.PlayPauseButtonContent(info: ListeningInfo, strings: AppStrings) {
    val icon = if (info.state == ListeningState.PLAYING) Icons.Default.Pause else Icons.Default.PlayArrow
    // The icon has no content description because the label next to it already names the action.
    Icon(icon, null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(4.dp))
    Text(if (info.state == ListeningState.PLAYING) strings.pauseLabel else strings.resumeLabel)
}
