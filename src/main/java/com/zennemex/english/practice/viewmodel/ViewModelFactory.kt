/*
 * Builds the app's view models around one shared AppRepository, picking the constructor by the
 * exact requested class. Only the question list and detail models also receive a SavedStateHandle
 * taken from the creation extras.
 */
package com.zennemex.english.practice.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras

import com.zennemex.english.practice.data.repository.AppRepository

class ViewModelFactory(
    private val repository: AppRepository
) : ViewModelProvider.Factory {

    /**
     * Each branch builds exactly the class it matched, so the cast to T matches the requested
     * type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // The handle is created on every request, even for view models that never use it.
        val savedStateHandle = extras.createSavedStateHandle()
        // Matching uses class equality, so subclasses and unlisted classes fall through to the
        // exception.
        return when (modelClass) {
            TopicViewModel::class.java ->
                TopicViewModel(repository) as T
            QuestionListViewModel::class.java ->
                QuestionListViewModel(repository, savedStateHandle) as T
            QuestionDetailViewModel::class.java ->
                QuestionDetailViewModel(repository, savedStateHandle) as T
            ListeningModeViewModel::class.java ->
                ListeningModeViewModel(repository) as T
            else ->
                throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
    }
}
