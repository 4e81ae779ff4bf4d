/*
 * Click handler for the voice-input button that toggles speech recognition. A tap while listening
 * stops it. Otherwise it checks the microphone permission and either requests it or starts
 * listening from the field's current text and caret. AnswerTextChange receives each result, which
 * keeps the field and the view model in step.
 */
package com.zennemex.english.practice.ui.topic

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.input.TextFieldValue
import androidx.core.content.ContextCompat
import com.zennemex.english.practice.viewmodel.QuestionDetailViewModel

class VoiceInputClick(
    private val viewModel: QuestionDetailViewModel,
    private val sttPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val context: Context,
    private val isListening: State<Boolean>,
    private val answerFieldValue: MutableState<TextFieldValue>
) : () -> Unit {
    override fun invoke() {
        if (isListening.value) {
            viewModel.stopListening()
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission only the request is launched; listening starts from its
            // grant result.
            sttPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        } else {
            // Only the selection start is passed, so a ranged selection is reduced to its first
            // index. Each start builds a new AnswerTextChange bound to the same field state.
            viewModel.startListening(
                context = context,
                answerText = answerFieldValue.value.text,
                cursorPosition = answerFieldValue.value.selection.start,
                onResult = AnswerTextChange(viewModel, answerFieldValue)
            )
        }
    }
}
