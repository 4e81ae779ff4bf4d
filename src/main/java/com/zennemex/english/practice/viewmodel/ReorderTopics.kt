/*
 * Saves a reordered topic list by rebuilding each entry as a Topic and updating it in turn. It
 * then clears the reordering flag.
 */
package com.zennemex.english.practice.viewmodel

import com.zennemex.english.practice.data.model.Topic
import com.zennemex.english.practice.data.model.TopicWithQuestionCount

suspend fun TopicViewModel.persistReorderedTopics(reorderedList: List<TopicWithQuestionCount>) {
    reorderedList.forEach { t ->
        repository.updateTopic(
            Topic(
                id = t.id,
                name = t.name,
                iconEmoji = t.iconEmoji,
                displayOrder = t.displayOrder,
                isFavorite = t.isFavorite,
            )
        )
    }
    // The flag is cleared only after every update returns, so TopicListCollector skips database
    // emissions until the whole order is saved.
    _isReordering.set(false)
}
