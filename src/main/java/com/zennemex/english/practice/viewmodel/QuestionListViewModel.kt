/*
 * Exposes one topic's questions and header details to the UI and forwards question edits to
 * AppRepository. The topic id is read once from saved state. The question list is a shared flow,
 * while the name and display order are loaded once at creation.
 */
package com.zennemex.english.practice.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zennemex.english.practice.data.model.Question
import com.zennemex.english.practice.data.repository.AppRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class QuestionListViewModel(
    private val repository: AppRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Falls back to -1 when the "topicId" key is absent, and that value is still used for every
     * repository call below.
     */
    val topicId: Long = savedStateHandle.get<Long>("topicId") ?: -1L

    private val _topicName = MutableStateFlow("")
    val topicName: StateFlow<String> = _topicName.asStateFlow()

    private val _topicDisplayOrder = MutableStateFlow(0)
    val topicDisplayOrder: StateFlow<Int> = _topicDisplayOrder.asStateFlow()

    /**
     * Emits an empty list until the repository's first value arrives, and stops collecting five
     * seconds after the last subscriber leaves.
     */
    val questions: StateFlow<List<Question>> = repository.getQuestionsByTopic(topicId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    init {
        viewModelScope.launch {
            val topic = repository.getTopicById(topicId)
            // If no topic is found, the name stays empty and the order stays 0.
            topic?.let {
                _topicName.value = it.name
                _topicDisplayOrder.value = it.displayOrder
            }
        }
    }

    /**
     * Each write is launched in viewModelScope, so these methods return before the write finishes.
     */
    fun addQuestion(questionText: String, questionId: String = "", questionType: String = "Basic") {
        viewModelScope.launch {
            repository.insertQuestion(
                Question(topicId = topicId, questionText = questionText,
                    questionId = questionId, questionType = questionType)
            )
        }
    }

    fun updateQuestion(question: Question) {
        viewModelScope.launch { repository.updateQuestion(question) }
    }

    /**
     * Takes the numeric row id, not the string questionId passed to addQuestion.
     */
    fun deleteQuestion(questionId: Long) {
        viewModelScope.launch { repository.deleteQuestion(questionId) }
    }
}
