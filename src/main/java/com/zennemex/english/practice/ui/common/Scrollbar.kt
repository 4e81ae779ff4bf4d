/*
 * Draws a draggable vertical scrollbar over the right edge of content that scrolls with a
 * ScrollState. VerticalScrollBarRow stacks the content with a fixed-width track at the end edge,
 * and shows the track only when there is overflow. ScrollBarThumb sizes and places the thumb from
 * the track height and the state's value and maxValue. It also turns vertical drags on the thumb
 * into scroll deltas on the same ScrollState, so both the content's own scrolling and thumb drags
 * move one shared position.
 */
package com.zennemex.english.practice.ui.common

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// 스크롤 가능한 행: 내용 + 우측 세로 스크롤바(썸). 스크롤할 내용이 있을 때만 스크롤바를 표시한다.
@Composable
fun VerticalScrollBarRow(
    state: ScrollState,
    modifier: Modifier = Modifier,
    thumbWidth: Dp = 5.dp,
    trackWidth: Dp = 18.dp,
    content: @Composable () -> Unit
) {
    Box(modifier = modifier) {
        content()
        // A maxValue of zero means the content fits, so no track or thumb is drawn.
        if (state.maxValue > 0) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .fillMaxHeight()
                    .width(trackWidth)
            ) {
                ScrollBarThumb(state, thumbWidth, trackWidth)
            }
        }
    }
}

@Composable
private fun ScrollBarThumb(state: ScrollState, thumbWidth: Dp, trackWidth: Dp) {
    val density = LocalDensity.current
    val thumbColor = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.45f)
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxHeight()
            .width(trackWidth)
    ) {
        // 썸 높이는 보이는 영역 / 전체 내용 높이 비율, 위치는 현재 스크롤 비율로 계산
        val trackH = maxHeight
        // maxValue is the hidden overflow in pixels; it is converted to Dp so the total content
        // height can be taken as track height plus overflow.
        val contentBeyond = with(density) { state.maxValue.toDp() }
        val trackTotal = trackH + contentBeyond
        // Example: a 400dp track with 400dp of overflow gives a total of 800dp, so the thumb is
        // 400 × 0.5 = 200dp.
        val thumbH = if (trackTotal > 0.dp) trackH * (trackH / trackTotal) else trackH
        val fraction = if (state.maxValue > 0) state.value.toFloat() / state.maxValue else 0f
        // The thumb moves over the track minus its own height; with value 150 of maxValue 300, it
        // sits at 200dp × 0.5 = 100dp.
        val thumbY = (trackH - thumbH).coerceAtLeast(0.dp) * fraction.coerceIn(0f, 1f)
        val interactionModifier = Modifier
            .align(Alignment.TopCenter)
            .offset(y = thumbY)
            .size(width = thumbWidth, height = thumbH)
        Box(
            modifier = interactionModifier
                .clip(RoundedCornerShape(thumbWidth / 2))
                .background(thumbColor)
                .pointerInput(state.maxValue) {
                    detectDragGestures { change, dragAmount ->
                        change.consume()
                        if (state.maxValue <= 0) return@detectDragGestures
                        // 썸 이동 거리(px)를 스크롤 거리로 환산
                        val trackPx = with(density) { trackH.toPx() }
                        val thumbPx = with(density) { thumbH.toPx() }
                        // This converts thumb pixels into scroll pixels; at density 1 in the
                        // example, 300 / 200 gives 1.5 scroll pixels per dragged pixel. The floor
                        // of 1 avoids dividing by zero when the thumb fills the track.
                        val scale = state.maxValue / maxOf(trackPx - thumbPx, 1f)
                        state.dispatchRawDelta(dragAmount.y * scale)
                    }
                }
        )
    }
}
