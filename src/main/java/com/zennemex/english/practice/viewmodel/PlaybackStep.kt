package com.zennemex.english.practice.viewmodel

/**
 * Steps within one item, declared in the order they are spoken.
 */
enum class PlaybackStep {
    QUESTION_INTRO,   // Intro before the question
    QUESTION,         // Question text
    ANSWER_INTRO,     // Intro before the answer
    ANSWER,           // Answer text
    VOICE_INTRO,      // Intro before the user's recording
    VOICE,            // User's voice recording
}
