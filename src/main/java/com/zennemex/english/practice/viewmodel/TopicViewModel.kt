package com.zennemex.english.practice.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zennemex.english.practice.data.model.TopicWithQuestionCount
import com.zennemex.english.practice.data.repository.AppRepository
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class TopicViewModel(
    private val repository: AppRepository
) : ViewModel() {

    // ==================== 필드 선언 ====================
    private val _isInitialDataLoaded = MutableStateFlow(false)
    /**
     * Set nowhere in this class, so it stays false and is never read here.
     */
    private val _isReordering = AtomicBoolean(false)
    private val _seedingStarted = AtomicBoolean(false)
    
    private val _localTopics = MutableStateFlow<List<TopicWithQuestionCount>>(emptyList())
    val topicsWithQuestionCount: StateFlow<List<TopicWithQuestionCount>> = _localTopics

    init {
        // 초기 데이터 로딩 시작
        loadInitialDataIfNeeded()
        
        // Mirrors the repository flow; the list stays empty until the first emission.
        viewModelScope.launch {
            // 저장소에서 주제 목록 수집
            repository.getAllTopicsWithQuestionCount().collect { topics ->
                _localTopics.value = topics
            }
        }

    }

    private fun loadInitialDataIfNeeded() {
        // 중복 실행 방지 (한 번만 실행되도록 보장)
        if (!_seedingStarted.compareAndSet(false, true)) return
        
        viewModelScope.launch {
            // Collecting a StateFlow never completes, so this coroutine lives until viewModelScope
            // is cancelled; the return only skips one value.
            _isInitialDataLoaded.collect { isLoaded ->
                if (isLoaded) return@collect

            }
        }
    }

}
