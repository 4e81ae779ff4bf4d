package com.zennemex.english.practice.viewmodel

/**
 * Overall lifecycle of a listening session, separate from the per-item step.
 */
enum class ListeningState {
    IDLE,       // Not started
    LOADING,    // Loading
    PLAYING,    // Currently playing
    PAUSED,     // Paused
    FINISHED,   // All done
}
