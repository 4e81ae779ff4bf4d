package com.zennemex.english.practice.ui.test

/** Stage of a mock test run: not started, answering questions, or showing the result. */
enum class TestState { IDLE, IN_PROGRESS, FINISHED }
