package com.zennemex.english.practice.viewmodel

/**
 * Snapshot of a listening session; defaults describe an idle session with nothing loaded.
 */
data class ListeningInfo(
    val totalCount: Int = 0,
    val currentIndex: Int = 0,
    val currentTopicName: String = "",
    val currentTopicEmoji: String = "",
    val currentQuestionText: String = "",
    val currentStep: PlaybackStep = PlaybackStep.QUESTION,
    val state: ListeningState = ListeningState.IDLE,
)
