/*
 * Renders a grade's code as large bold text in the badge colour the caller passes in, padded so
 * the code sits clear of the badge edges.
 */
package com.zennemex.english.practice.ui.test

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zennemex.english.practice.data.OpicLevel

/** Big grade code shown inside the finished-test badge */
@Composable
internal fun GradeBadgeText(grade: OpicLevel.Grade, badgeText: Color) {
    // Only grade.code is shown. Because the size is given in sp, the text grows with the user's
    // font scale, and the fixed dp padding stays the same around it.
    Text(
        text = grade.code,
        color = badgeText,
        fontSize = 26.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp)
    )
}
