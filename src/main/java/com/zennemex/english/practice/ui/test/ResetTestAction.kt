/*
 * Returns the shared test state to its idle defaults by clearing questions and answers, zeroing
 * both timestamps and the index, and setting IDLE. Recording, speech and phase state are left
 * untouched.
 */
package com.zennemex.english.practice.ui.test

import androidx.compose.runtime.MutableState
import com.zennemex.english.practice.data.model.Question

class ResetTestAction(
    private val testQuestions: MutableState<List<Question>>,
    private val answeredQuestions: MutableState<List<Pair<Question, String>>>,
    private val testStartTime: MutableState<Long>,
    private val testEndTime: MutableState<Long>,
    private val currentQuestionIndex: MutableState<Int>,
    private val testState: MutableState<TestState>
) : () -> Unit {
    override operator fun invoke() {
        testQuestions.value = emptyList()
        answeredQuestions.value = emptyList()
        // Zero is the reset value for both timestamps until LoadQuestionsAction stamps a new
        // start.
        testStartTime.value = 0L
        testEndTime.value = 0L
        currentQuestionIndex.value = 0
        testState.value = TestState.IDLE
    }
}
