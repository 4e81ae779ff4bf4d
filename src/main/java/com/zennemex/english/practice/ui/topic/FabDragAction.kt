/*
 * Moves the floating button by each drag step and clamps its offsets so the whole button stays on
 * screen. Offsets are zero or negative, measured left and up from where it starts.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.runtime.MutableState

/** Drag handler that keeps the FAB offset within the screen bounds. */
internal class FabDragAction(
    private val screenWidth: Float,
    private val fabSizePx: Float,
    private val screenHeight: Float,
    private val fabOffsetX: MutableState<Float>,
    private val fabOffsetY: MutableState<Float>
) : (androidx.compose.ui.input.pointer.PointerInputChange, androidx.compose.ui.geometry.Offset) -> Unit {

    override fun invoke(change: androidx.compose.ui.input.pointer.PointerInputChange, dragAmount: androidx.compose.ui.geometry.Offset) {
        // Consuming the change keeps other pointer handlers from also acting on this drag.
        change.consume()
        // For example, with screenWidth 1080 and fabSizePx 150, X stays in -930..0, so a step to
        // -1000 stops at -930.
        fabOffsetX.value = (fabOffsetX.value + dragAmount.x).coerceIn(-screenWidth + fabSizePx, 0f)
        fabOffsetY.value = (fabOffsetY.value + dragAmount.y).coerceIn(-screenHeight + fabSizePx, 0f)
    }
}
