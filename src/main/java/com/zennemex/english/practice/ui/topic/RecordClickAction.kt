/*
 * Click handler for the record button, written as a class that implements () -> Unit so it can be
 * passed straight to onClick. A tap during recording asks the view model to stop; any other tap
 * launches the RECORD_AUDIO permission request. It reads isRecording at tap time, so it always
 * acts on the current state.
 */
package com.zennemex.english.practice.ui.topic

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.State
import com.zennemex.english.practice.viewmodel.QuestionDetailViewModel

class RecordClickAction(
    private val viewModel: QuestionDetailViewModel,
    private val recordPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val isRecording: State<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Recording itself starts from the permission result, once RECORD_AUDIO is granted.
        if (isRecording.value) {
            viewModel.stopRecording()
        } else {
            recordPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        }
    }
}
