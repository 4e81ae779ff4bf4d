package com.zennemex.english.practice.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zennemex.english.practice.data.model.Topic
import com.zennemex.english.practice.data.model.TopicWithQuestionCount
import com.zennemex.english.practice.data.repository.AppRepository
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class TopicViewModel(
    internal val repository: AppRepository
) : ViewModel() {

    // ==================== 필드 선언 ====================
    internal val _isInitialDataLoaded = MutableStateFlow(false)
    /**
     * Set while a reorder or favourite change is written; TopicListCollector ignores database
     * updates meanwhile.
     */
    internal val _isReordering = AtomicBoolean(false)
    private val _seedingStarted = AtomicBoolean(false)
    
    internal val _localTopics = MutableStateFlow<List<TopicWithQuestionCount>>(emptyList())
    val topicsWithQuestionCount: StateFlow<List<TopicWithQuestionCount>> = _localTopics

    init {
        // 초기 데이터 로딩 시작
        loadInitialDataIfNeeded()
        
        // Mirrors the repository flow; the list stays empty until the first emission.
        viewModelScope.launch {
            // 저장소에서 주제 목록 수집
            repository.getAllTopicsWithQuestionCount().collect(TopicListCollector(this@TopicViewModel))
        }

    }

    private fun loadInitialDataIfNeeded() {
        // 중복 실행 방지 (한 번만 실행되도록 보장)
        if (!_seedingStarted.compareAndSet(false, true)) return
        
        viewModelScope.launch {
            // Collecting a StateFlow never completes, so this coroutine lives until viewModelScope
            // is cancelled; the collector skips a true value.
            _isInitialDataLoaded.collect(InitialDataCollector(this@TopicViewModel))
        }
    }

    /**
     * 항목 순서를 저장(지역 DB)
     */
    private suspend fun persistTopicOrder(list: List<TopicWithQuestionCount>) {
        // Each stored topic gets its list position as displayOrder; an id with no stored topic is
        // skipped without closing the gap.
        list.forEachIndexed { index, topicData ->
            val topic = repository.getTopicById(topicData.id)
            if (topic != null) {
                repository.updateTopic(topic.copy(displayOrder = index))
            }
        }
        // 잠시 대기한 뒤 플래그 해제
        kotlinx.coroutines.delay(300)
        // The flag drops only after every row is written plus a 300 ms pause, so a list emitted
        // while the writes land can be told apart from a finished reorder.
        _isReordering.set(false)
    }

    /**
     * 주제 추가
     */
    fun addTopic(name: String, iconEmoji: String) {
        viewModelScope.launch {
            // 지역 새 주제 삽입
            repository.insertTopic(
                Topic(name = name, iconEmoji = iconEmoji)
            )
        }
    }

    /**
     * 주제 수정
     */
    fun updateTopic(topic: Topic) {
        viewModelScope.launch {
            // 지역 주제 업데이트
            repository.updateTopic(topic)
        }
    }

    /**
     * 주제 삭제
     */
    fun deleteTopic(topicId: Long) {
        viewModelScope.launch {
            // 지역 주제 삭제
            repository.deleteTopic(topicId)
        }
    }

    /**
     * The in-memory list changes before the database write so the star flips at once.
     */
    fun toggleFavorite(topicId: Long, isFavorite: Boolean) {
        // 0. 즉시 로컬 상태 업데이트
        val currentList = _localTopics.value
        val updatedList = currentList.map {
            if (it.id == topicId) it.copy(isFavorite = isFavorite) else it
        }
        _localTopics.value = updatedList
        
        // 재정렬 중 플래그 설정
        _isReordering.set(true)

        viewModelScope.launch {
            // 1. 로컬 DB 업데이트 (주제가 없으면 종료)
            val topic = repository.getTopicById(topicId) ?: return@launch
            repository.updateTopic(topic.copy(isFavorite = isFavorite))
            
            // 2. 업데이트된 데이터 가져와서 _localTopics에 반영
            val newList = repository.getAllTopicsWithQuestionCount().first()
            // The list is replaced with the stored copy, which also undoes the early change if the
            // write order differs.
            _localTopics.value = newList

            // 3. 플래그 해제
            _isReordering.set(false)
        }
    }

    /**
     * Index 0 is never a source or target, so the item in the first slot always stays put; both
     * indices must also lie inside the current list or the call does nothing.
     */
    fun moveTopic(fromIndex: Int, toIndex: Int) {
        // fromIndex 또는 toIndex가 0이면 이동하지 않음
        if (fromIndex == 0 || toIndex == 0) {
            return
        }
        
        val currentList = _localTopics.value
        if (fromIndex !in currentList.indices || toIndex !in currentList.indices) return

        val mutableList = currentList.toMutableList()
        // Removing first shifts later items left, so toIndex is a position in the shortened list;
        // moving 1 to 3 in [A,B,C,D] gives [A,C,D,B].
        val item = mutableList.removeAt(fromIndex)
        mutableList.add(toIndex, item)

        // Update display order in the list (0-indexed)
        val updatedList = mutableList.mapIndexed { index, topic ->
            topic.copy(displayOrder = index)
        }

        // Update local list
        _localTopics.value = updatedList

        // Mark reordering in progress
        _isReordering.set(true)

        // Persist new order to DB
        viewModelScope.launch {
            persistTopicOrder(updatedList)
        }
    }

}
