/*
 * Holds one exam's number, title, priority, category, period and whether it came from the web,
 * with an optional contributor name.
 */
package com.zennemex.english.practice.data

data class ExamInfo(
    val testNumber: Int,
    val title: String,
    val priority: Int,
    val category: String,
    val period: String,
    val fromWeb: Boolean,
    val contributorName: String = ""
)
