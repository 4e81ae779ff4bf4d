/*
 * Shows a white text button in the question list's top bar. On each composition it counts the
 * questions marked as practiced. It builds the click handler from that count, the listening view
 * model, the context, the list view model and both dialog flags. Because the count comes from the
 * current list state, the handler gets a new value whenever the list changes.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

/** 问题列表顶部“听力模式”按钮内容。 */
internal class QuestionListTopBarActions(
    private val questions: State<List<com.zennemex.english.practice.data.model.Question>>,
    private val listeningViewModel: com.zennemex.english.practice.viewmodel.ListeningModeViewModel,
    private val context: android.content.Context,
    private val viewModel: com.zennemex.english.practice.viewmodel.QuestionListViewModel,
    private val showNoPracticedDialog: MutableState<Boolean>,
    private val showListeningDialog: MutableState<Boolean>,
    private val strings: com.zennemex.english.practice.ui.i18n.AppStrings
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        // The count is zero for an empty list or when no question is practiced, and that zero is
        // still passed to the click handler.
        val practicedCount = questions.value.count { it.isPracticed }
        // A new PracticedCountClick is created on every recomposition, so it always holds the
        // latest count.
        TextButton(
            onClick = PracticedCountClick(practicedCount, listeningViewModel, context, viewModel, showNoPracticedDialog, showListeningDialog),
            content = {
                Text(
                    text = strings.practicedQuestions,
                    color = Color.White
                )
            }
        )
    }
}
