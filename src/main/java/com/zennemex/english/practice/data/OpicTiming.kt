package com.zennemex.english.practice.data

/**
 * OPIc response and thinking times in seconds.
 * Self Introduction 60s · Topic/Activity 3 levels 60/90/120s ·
 * Role Play 90s · Topic Break 120s · Opinion 120s.
 */
object OpicTiming {

    /** Response time (seconds) for a question. */
    fun secondsFor(questionType: String, questionId: String = ""): Int {
        // Lowercased once so all later type checks are case-insensitive.
        val t = questionType.lowercase()
        // Self-introduction ids are matched before any type check, so they get 60s whatever their
        // type text says.
        if (questionId == "0-1" || questionId == "-1" || t.contains("self intro")) return 60   // Self Introduction 60s
        if (t == "warm-up") return 60
        // Substring match, so any type containing "role" gets 90s, e.g. "Role Play".
        if (t.contains("role")) return 90                                                      // Role Play 90s
        if (t.contains("topic break") || t.contains("opinion")) return 120                     // Topic Break / Opinion 120s
        // Topic/Activity 3 levels — level is the first segment of the id (e.g. "2-1")
        val level = questionId.substringBefore("-", "").toIntOrNull()
        return when (level) { 1 -> 60; 2 -> 90; 3 -> 120; else -> 90 }
    }

    /**
     * Response time for Mock Test questions: a positive per-question limit
     * wins; otherwise the first question and self introductions get 60s,
     * role plays 90s and everything else 120s.
     */
    fun secondsForMock(timeLimitSec: Int, questionType: String, questionNumber: Int): Int {
        // Zero or negative means no per-question limit, so the type-based defaults apply.
        if (timeLimitSec > 0) return timeLimitSec
        val t = questionType.lowercase()
        return when {
            // Question 1 is treated as self introduction regardless of its type.
            questionNumber == 1 || t.contains("self") -> 60
            t.contains("role") -> 90
            t.contains("topic break") -> 120
            else -> 120
        }
    }

    /**
     * Thinking time (seconds) shown in the pre-recording countdown.
     * Self Intro 10s · Role Play 30s · Topic Break 30s · Opinion 30s ·
     * any other question 15s.
     */
    fun thinkingFor(questionType: String, questionNumber: Int): Int {
        val t = questionType.lowercase()
        return when {
            // Checked before role and opinion, so question 1 always gets 10s.
            questionNumber == 1 || t.contains("self") -> 10
            t.contains("role") -> 30
            t.contains("topic break") || t.contains("opinion") -> 30
            else -> 15
        }
    }

    /**
     * Response time for a Practice question, which may carry its own time
     * limit: a positive per-question limit wins, otherwise fall back to the
     * default from [secondsFor].
     */
    fun secondsForPractice(timeLimitSec: Int, questionType: String, questionId: String = ""): Int =
        if (timeLimitSec > 0) timeLimitSec else secondsFor(questionType, questionId)
}
