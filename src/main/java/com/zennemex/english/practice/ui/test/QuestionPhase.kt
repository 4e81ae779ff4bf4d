package com.zennemex.english.practice.ui.test

/** Step within one question: it is read aloud, then thinking time runs, then the answer is recorded. */
enum class QuestionPhase { READING, THINKING, RECORDING }
