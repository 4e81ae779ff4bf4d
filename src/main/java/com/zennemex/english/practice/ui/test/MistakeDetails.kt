/*
 * Renders one pronunciation mistake as a padded, full-width column. The first line is bold and
 * built from the localized format, showing what was said and the correct word. Below it, a muted
 * tip line appears only when the tip has text.
 */
package com.zennemex.english.practice.ui.test

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zennemex.english.practice.data.api.AiApiService
import com.zennemex.english.practice.ui.i18n.LocalAppStrings

/** One mistake card's text: what was said against the intended word, then the tip. */
@Composable
internal fun MistakeDetails(m: AiApiService.PronunciationMistake) {
    Column(Modifier.fillMaxWidth().padding(8.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(
            LocalAppStrings.current.correctWordFmt.format(m.said, m.correct),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodySmall
        )
        // Blank or whitespace-only tips are left out, so the card never shows an empty line.
        if (m.tip.isNotBlank()) {
            Text(m.tip, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
