/*
 * Defines the navigation route strings; the two templated routes take a Long id, which the builder
 * functions fill in.
 */
package com.zennemex.english.practice.ui.navigation

object Routes {
  public const val ORIENTATION: String = "orientation"

  public const val TOPIC: String = "topic"

  public const val QUESTION_LIST: String = "topic/{topicId}"

  public const val QUESTION_DETAIL: String = "question/{questionId}"

  public const val SETTINGS: String = "settings"

  public const val TEST: String = "test"

  /**
   * Fills the placeholder in QUESTION_LIST; for example, questionList(5) returns "topic/5", which
   * matches the "topic/{topicId}" template.
   */
  public fun questionList(topicId: Long): String {
    return "topic/${topicId}"
  }

  public fun questionDetail(questionId: Long): String {
    return "question/${questionId}"
  }
}
