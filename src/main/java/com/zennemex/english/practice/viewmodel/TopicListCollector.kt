package com.zennemex.english.practice.viewmodel

import com.zennemex.english.practice.data.model.TopicWithQuestionCount

import kotlinx.coroutines.flow.FlowCollector

class TopicListCollector(
    private val viewModel: TopicViewModel
) : FlowCollector<List<TopicWithQuestionCount>> {
    override suspend fun emit(value: List<TopicWithQuestionCount>) {
                // Database updates are ignored while a reorder is being saved
                if (!viewModel._isReordering.get()) {
                    // Emissions skipped during a reorder are dropped rather than replayed.
                    viewModel._localTopics.value = value
                }
            }
}
