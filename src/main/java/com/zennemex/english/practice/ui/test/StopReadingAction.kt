/*
 * Cuts off the spoken question by stopping text-to-speech if an engine exists, clearing the
 * reading flag and moving the phase to THINKING, whatever phase it was in before.
 */
package com.zennemex.english.practice.ui.test

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.MutableState

class StopReadingAction(
    private val textToSpeech: MutableState<TextToSpeech?>,
    private val isReadingQuestion: MutableState<Boolean>,
    private val currentPhase: MutableState<QuestionPhase>
) : () -> Unit {
    override operator fun invoke() {
        textToSpeech.value?.stop()
        isReadingQuestion.value = false
        currentPhase.value = QuestionPhase.THINKING
    }
}
