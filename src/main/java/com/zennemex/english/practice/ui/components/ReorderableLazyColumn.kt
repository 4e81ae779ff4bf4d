/*
 * Renders a LazyColumn whose rows can be reordered by long-press dragging, showing a private
 * reordered copy of the list while a drag is active. Drag start snapshots the caller's items into
 * that copy. Each drag event shifts the dragged row within the copy by whole row heights. Drag end
 * compares the row's index in the copy with its index in the source list and calls onMove once
 * with the net move. Cancelling discards the copy without calling onMove.
 */
package com.zennemex.english.practice.ui.components

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

/**
 * 通用的可重排序的 LazyColumn
 *
 * 支持长按拖拽重新排序，自动处理拖动状态和列表重排序逻辑
 *
 * @param T 列表项类型
 * @param items 数据列表
 * @param key 获取唯一 key 的函数
 * @param canDrag 判断项是否可拖拽的函数
 * @param onMove 列表重排序回调，参数为原索引和新索引
 * @param modifier 外部 Modifier
 * @param contentPadding LazyColumn 的内容 padding
 * @param verticalArrangement 垂直排列方式
 * @param itemContent 渲染单个项的 Composable，接收 item、是否正在拖拽、拖拽相关 Modifier
 */
@Composable
fun <T> ReorderableLazyColumn(
    items: List<T>,
    key: (T) -> Any,
    canDrag: (T) -> Boolean = { true },
    onMove: (fromIndex: Int, toIndex: Int) -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    itemContent: @Composable (item: T, isDragging: Boolean, dragModifier: Modifier) -> Unit
) {
    // The list state is read during dragging to get the on-screen height of the dragged row.
    val listState = rememberLazyListState()

    // 拖拽状态管理
    var draggedItemKey by remember { mutableStateOf<Any?>(null) }
    // Pixels the dragged row has moved since its last swap; each swap subtracts the distance the
    // row jumped, so the value stays relative to the row's current slot.
    var dragOffsetY by remember { mutableFloatStateOf(0f) }
    // Set only on drag start, where it is overwritten with a fresh copy; it is ignored whenever
    // isDragging is false.
    var dragReorderedItems by remember { mutableStateOf<List<T>?>(null) }
    var isDragging by remember { mutableStateOf(false) }

    // 显示的列表：拖拽时使用重排后的副本
    val displayItems = if (isDragging && dragReorderedItems != null) {
        dragReorderedItems!!
    } else {
        // Outside a drag the caller's list is shown, so the order after a drop comes from whatever
        // list the caller passes next.
        items
    }

    // 使用 rememberUpdatedState 确保手势回调拿到最新状态
    val currentDisplayItems by rememberUpdatedState(displayItems)
    // The pointerInput block keeps running across recompositions while its key is unchanged, so it
    // reads both lists through these holders to see current values rather than those captured when
    // it started.
    val currentSourceItems by rememberUpdatedState(items)

    LazyColumn(
        modifier = modifier,
        state = listState,
        contentPadding = contentPadding,
        verticalArrangement = verticalArrangement
    ) {
        // Rows are keyed by the caller's key so that Compose keeps each row's state, and its
        // running gesture, with the item when the copy is reordered.
        items(
            count = displayItems.size,
            key = { index -> key(displayItems[index]) },
            contentType = { null }
        ) { index ->
            val item = displayItems[index]
            val itemKey = key(item)
            // Only one row matches, since draggedItemKey holds a single key.
            val isThisDragging = draggedItemKey == itemKey
            val itemCanDrag = canDrag(item)

            // 构建拖拽相关的 Modifier
            val dragModifier = if (itemCanDrag) {
                // The lifted row is drawn above its neighbours, shifted by the accumulated drag,
                // slightly enlarged and given a shadow; every other row gets neutral values.
                Modifier
                    .zIndex(if (isThisDragging) 999f else 0f)
                    .graphicsLayer {
                        translationY = if (isThisDragging) dragOffsetY else 0f
                        scaleX = if (isThisDragging) 1.03f else 1.0f
                        scaleY = if (isThisDragging) 1.03f else 1.0f
                        shadowElevation = if (isThisDragging) 8.dp.toPx() else 0f
                    }
                    .pointerInput(itemKey) {
                        // A drag begins only after a long press on a row that passed canDrag.
                        detectDragGesturesAfterLongPress(
                            onDragStart = {
                                if (itemCanDrag) {
                                    draggedItemKey = itemKey
                                    dragOffsetY = 0f
                                    isDragging = true
                                    // 初始化拖拽副本为原列表的副本
                                    dragReorderedItems = currentSourceItems.toList()
                                }
                            },
                            onDrag = { change, dragAmount ->
                                if (draggedItemKey == null) return@detectDragGesturesAfterLongPress
                                change.consume()

                                dragOffsetY += dragAmount.y

                                val currentList = currentDisplayItems
                                val currentIdx = currentList.indexOfFirst { key(it) == draggedItemKey }
                                if (currentIdx == -1) return@detectDragGesturesAfterLongPress

                                val layoutInfo = listState.layoutInfo
                                val thisItemInfo = layoutInfo.visibleItemsInfo
                                    .find { it.index == currentIdx }

                                if (thisItemInfo != null) {
                                    // The height comes from the visible layout, so no swap happens
                                    // while the dragged row is off screen.
                                    val itemHeight = thisItemInfo.size
                                    // Converting to Int truncates toward zero, so a swap needs a
                                    // full row height of drag in either direction. An offset of
                                    // -0.9 rows still gives 0.
                                    val indexOffset = (dragOffsetY / itemHeight).toInt()
                                    if (indexOffset != 0) {
                                        // With rows 100 px high and dragOffsetY at 250,
                                        // indexOffset is 2, so a row at index 3 targets index 5
                                        // and the offset drops to 50 after the swap. Clamping
                                        // keeps the target inside the list when the drag
                                        // overshoots the first or last row.
                                        val newIdx = (currentIdx + indexOffset)
                                            .coerceIn(0, currentList.lastIndex)
                                        if (newIdx != currentIdx) {
                                            val targetItem = currentList[newIdx]
                                            // A row that cannot be dragged is never displaced by
                                            // another row: the target and every row between must be
                                            // draggable, or the drag just keeps accumulating offset.
                                            val between = currentList.subList(
                                                minOf(currentIdx, newIdx), maxOf(currentIdx, newIdx)
                                            )
                                            // For a downward move, between runs from the dragged
                                            // row up to but not including the target. For an
                                            // upward move it starts at the target, so the target
                                            // is also checked separately.
                                            if (canDrag(targetItem) && between.all(canDrag)) {
                                                // 重新排序副本列表
                                                val mutableList = currentList.toMutableList()
                                                // Removing and then inserting at newIdx shifts every
                                                // row between the two positions one step toward the
                                                // old slot.
                                                val removed = mutableList.removeAt(currentIdx)
                                                mutableList.add(newIdx, removed)
                                                // The new copy recomposes the list in the new order,
                                                // and the offset is then reduced by the rows jumped
                                                // so the row does not visibly move twice.
                                                dragReorderedItems = mutableList
                                                // 同步调整偏移量
                                                dragOffsetY -= (newIdx - currentIdx) * itemHeight
                                            }
                                        }
                                    }
                                }
                            },
                            onDragEnd = {
                                if (draggedItemKey != null) {
                                    // 计算实际的 from → to 并提交
                                    val finalIndex = currentDisplayItems.indexOfFirst {
                                        key(it) == draggedItemKey
                                    }
                                    // The source index is taken from the caller's current list, so
                                    // onMove receives positions that are valid for the list the
                                    // caller holds now.
                                    val sourceIndex = currentSourceItems.indexOfFirst {
                                        key(it) == draggedItemKey
                                    }
                                    // If the row is dropped back in its original slot, or its key
                                    // is missing from either list, nothing is reported.
                                    if (sourceIndex != -1 && finalIndex != -1 && sourceIndex != finalIndex) {
                                        // Only the net move is reported, once per drag, rather
                                        // than each intermediate swap.
                                        onMove(sourceIndex, finalIndex)
                                    }
                                }
                                draggedItemKey = null
                                dragOffsetY = 0f
                                isDragging = false
                            },
                            onDragCancel = {
                                // 取消拖拽：丢弃副本，恢复原列表顺序
                                dragReorderedItems = null
                                draggedItemKey = null
                                dragOffsetY = 0f
                                isDragging = false
                            }
                        )
                    }
            } else {
                // Rows rejected by canDrag get a plain Modifier and never start a drag, though
                // they still render through itemContent.
                Modifier
            }

            // The transforms and the long-press gesture take effect only on the element that
            // itemContent attaches dragModifier to.
            itemContent(item, isThisDragging, dragModifier)
        }
    }
}
