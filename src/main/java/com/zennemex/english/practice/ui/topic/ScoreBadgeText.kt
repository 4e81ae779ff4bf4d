package com.zennemex.english.practice.ui.topic

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zennemex.english.practice.data.model.PracticeRecord

/** Overall score inside a score badge; the caller picks a colour that contrasts with the badge */
@Composable
internal fun ScoreBadgeText(record: PracticeRecord, textColor: Color) {
    // The score as plain text in a bold 20sp line, with the badge's padding around it.
    Text(
        text = "${record.score}",
        color = textColor,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)
    )
}
