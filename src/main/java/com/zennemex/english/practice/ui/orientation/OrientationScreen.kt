package com.zennemex.english.practice.ui.orientation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zennemex.english.practice.ui.i18n.LocalAppStrings

/** The OPIc guide in the display language, one card per section. */
@Composable
fun OrientationScreen() {
    val s = LocalAppStrings.current.orientation
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(s.orientationTitle, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(s.orientationSubtitle, style = MaterialTheme.typography.bodyMedium)
        GuideSection(s.orientationWhatIs, s.orientationWhatIsDesc)
        // Speaking and listening are the two parts the format text names; they have no text of their own.
        GuideSection(s.orientationFormat, s.orientationFormatDesc, "• ${s.orientationSpeaking}\n• ${s.orientationListening}")
        GuideSection(s.orientationTips, s.orientationTipsDesc)
        GuideSection(s.orientationReady, s.orientationReadyDesc)
        GuideSection(s.orientationTiming, s.orientationTimingDesc)
        GuideSection(s.orientationLevels, s.orientationLevelsDesc)
        GuideSection(s.orientationCommonTopics, s.orientationCommonTopicsDesc)
        GuideSection(s.orientationStudyStrategy, s.orientationStudyStrategyDesc)
        GuideSection(
            s.orientationFaqTitle,
            "Q. ${s.orientationFaq1Q}\n${s.orientationFaq1A}\n\nQ. ${s.orientationFaq2Q}\n${s.orientationFaq2A}\n\nQ. ${s.orientationFaq3Q}\n${s.orientationFaq3A}"
        )
    }
}

@Composable
private fun GuideSection(title: String, body: String, extra: String? = null) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Text(body, style = MaterialTheme.typography.bodyMedium)
            extra?.let { Text(it, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium) }
        }
    }
}
