/*
 * Hides the not-yet-practised notice dialog by clearing its shared visibility flag.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.runtime.MutableState

/**
 * 미연습 안내 다이얼로그를 닫는다.
 */
internal fun dismissNoPracticedDialog(showNoPracticedDialog: MutableState<Boolean>) {
    showNoPracticedDialog.value = false
}
