/*
 * Moves a speaking test forward by one question. It first stops any speech, then finalises a
 * running recording through stopTestRecording, whose callback clears the recorder and flag and
 * stores the answer. After that it either advances the index or ends the test.
 */
package com.zennemex.english.practice.ui.test

import android.media.MediaRecorder
import android.speech.tts.TextToSpeech
import androidx.compose.runtime.MutableState
import com.zennemex.english.practice.data.model.Question

class NextQuestionAction(
    private val textToSpeech: MutableState<TextToSpeech?>,
    private val isRecording: MutableState<Boolean>,
    private val mediaRecorder: MutableState<MediaRecorder?>,
    private val isRecordSaved: MutableState<Boolean>,
    private val currentRecordPath: MutableState<String>,
    private val answeredQuestions: MutableState<List<Pair<Question, String>>>,
    private val testQuestions: MutableState<List<Question>>,
    private val currentQuestionIndex: MutableState<Int>,
    private val testEndTime: MutableState<Long>,
    private val testState: MutableState<TestState>
) : () -> Unit {
    override operator fun invoke() {
        textToSpeech.value?.stop()

        if (isRecording.value) {
            stopTestRecording(mediaRecorder.value) {
                mediaRecorder.value = null
                isRecording.value = false
                isRecordSaved.value = true
                // A blank path adds no answer, so answeredQuestions can hold fewer entries than
                // there are questions.
                if (currentRecordPath.value.isNotBlank()) {
                    answeredQuestions.value = answeredQuestions.value +
                        (testQuestions.value[currentQuestionIndex.value] to currentRecordPath.value)
                }
            }
        }

        // This clear runs after the stopTestRecording call, so the next question starts with the
        // saved flag false.
        isRecordSaved.value = false
        // With 5 questions, indexes 0 to 3 advance by one, while index 4 stamps the end time and
        // finishes without moving. With no questions, 0 < -1 fails, so the test finishes at once.
        if (currentQuestionIndex.value < testQuestions.value.size - 1) {
            currentQuestionIndex.value++
        } else {
            testEndTime.value = System.currentTimeMillis()
            testState.value = TestState.FINISHED
        }
    }
}
