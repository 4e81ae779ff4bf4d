/*
 * Starts a fresh test from the questions returned for the selected topics by resetting the shared
 * test state in one pass: it stores the questions, sets the index to 0, clears answers, stamps the
 * start time and moves to IN_PROGRESS. It runs synchronously on the caller's thread through
 * load().
 */
package com.zennemex.english.practice.ui.test

import android.content.Context
import androidx.compose.runtime.MutableState
import com.zennemex.english.practice.data.MockTestDataLoader
import com.zennemex.english.practice.data.model.Question

class LoadQuestionsAction(
    private val context: Context,
    private val selectedTopics: List<String>,
    private val testQuestions: MutableState<List<Question>>,
    private val currentQuestionIndex: MutableState<Int>,
    private val answeredQuestions: MutableState<List<Pair<Question, String>>>,
    private val testStartTime: MutableState<Long>,
    private val testState: MutableState<TestState>
) {
    fun load() {
        val mocks = MockTestDataLoader.getSurveyMockQuestions(context, selectedTopics)
        // An empty result changes nothing, so the test keeps its previous state and no start time
        // is recorded.
        if (mocks.isNotEmpty()) {
            testQuestions.value = mocks
            currentQuestionIndex.value = 0
            answeredQuestions.value = emptyList()
            testStartTime.value = System.currentTimeMillis()
            testState.value = TestState.IN_PROGRESS
        }
    }
}
