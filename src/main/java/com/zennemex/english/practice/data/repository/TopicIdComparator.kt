/*
 * Orders topics by ascending id, using the id type's natural order.
 */
package com.zennemex.english.practice.data.repository

import com.zennemex.english.practice.data.model.Topic

class TopicIdComparator : Comparator<Topic> {
    override fun compare(a: Topic, b: Topic): Int = a.id.compareTo(b.id)
}
