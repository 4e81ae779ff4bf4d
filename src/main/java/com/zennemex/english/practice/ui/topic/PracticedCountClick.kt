/*
 * Handles a tap on the practiced count. With zero practiced questions it only sets the
 * no-practiced dialog flag. Otherwise it sets up speech from the saved settings, starts listening
 * mode for the view model's topic and then shows the listening dialog.
 */
package com.zennemex.english.practice.ui.topic

import android.content.Context
import androidx.compose.runtime.MutableState
import com.zennemex.english.practice.ui.settings.savedTtsSettings
import com.zennemex.english.practice.viewmodel.ListeningModeViewModel
import com.zennemex.english.practice.viewmodel.QuestionListViewModel

/**
 * Practiced-questions button: with none practiced it opens the no-practiced dialog, otherwise it
 * starts listening mode over this topic and shows its dialog.
 */
internal class PracticedCountClick(
    private val practicedCount: Int,
    private val listeningViewModel: ListeningModeViewModel,
    private val context: Context,
    private val viewModel: QuestionListViewModel,
    private val showNoPracticedDialog: MutableState<Boolean>,
    private val showListeningDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (practicedCount == 0) {
            showNoPracticedDialog.value = true
            return
        }
        // The saved voice, rate and pitch go to initTTS before start is called, and the dialog
        // flag is set last.
        val (voice, rate, pitch) = savedTtsSettings(context)
        listeningViewModel.initTTS(context, voice, rate, pitch)
        listeningViewModel.start(context, viewModel.topicId)
        showListeningDialog.value = true
    }
}
