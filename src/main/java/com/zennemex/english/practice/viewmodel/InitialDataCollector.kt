/*
 * On a false emission, removes topics that share a name, inserts the default topics if none
 * remain, and then marks initial data as loaded. A true emission does nothing.
 */
package com.zennemex.english.practice.viewmodel

import android.util.Log

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

class InitialDataCollector(
    private val viewModel: TopicViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
                // A true value means loading already happened, so the loaded flag is left as it
                // is.
                if (value) return
                try {
                    viewModel.repository.deduplicateTopicsByName()
                    val topics = viewModel.repository.getAllTopicsWithQuestionCount().first()
                    if (topics.isEmpty()) {
                        viewModel.repository.insertDefaultTopics()
                    }
                } catch (e: Exception) {
                    Log.e("TopicViewModel", "Initial data load failed", e)
                } finally {
                    // This is set in finally, so the flag turns true even when deduplication or
                    // seeding throws and the error is only logged.
                    viewModel._isInitialDataLoaded.value = true
                }
            }
}
