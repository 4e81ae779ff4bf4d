/*
 * Immutable listening-session snapshot: position among total items, topic, question text, playback
 * step and state.
 */
package com.zennemex.english.practice.viewmodel

data class ListeningInfo(
    val total: Int = 0,
    val currentIndex: Int = 0,
    val topicName: String = "",
    val topicIconEmoji: String = "",
    val questionText: String = "",
    val step: PlaybackStep = PlaybackStep.QUESTION,
    val state: ListeningState = ListeningState.IDLE,
)
