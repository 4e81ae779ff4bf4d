/*
 * Topic list where each row shows the localized name, icon, question count and favourite star, and
 * can be opened, edited, deleted or dragged to a new place. TopicViewModel supplies the topics
 * with their counts and takes the move, favourite, add, update and delete calls. Editing also
 * reads the stored topic straight from the repository. Three state holders drive the dialogs: a
 * flag for add, and a nullable topic each for edit and delete. TopicDialog serves both add and
 * edit and differs only in title, starting values and what onSave does.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch

import com.zennemex.english.practice.OPIcApplication
import com.zennemex.english.practice.data.model.TopicWithQuestionCount
import com.zennemex.english.practice.data.repository.AppRepository
import com.zennemex.english.practice.ui.components.ReorderableLazyColumn
import com.zennemex.english.practice.ui.i18n.AppLanguage
import com.zennemex.english.practice.ui.i18n.AppStrings
import com.zennemex.english.practice.ui.i18n.LocalAppStrings
import com.zennemex.english.practice.ui.i18n.TopicNames
import com.zennemex.english.practice.viewmodel.TopicViewModel
import com.zennemex.english.practice.viewmodel.ViewModelFactory

/**
 * 주제 목록 화면: 즐겨찾기, 길게 눌러 순서 변경, 추가/수정/삭제.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopicScreen(onTopicClick: (Long) -> Unit) {
    // The same repository feeds the view model factory and the edit path's direct getTopicById
    // read.
    val repository = (LocalContext.current.applicationContext as OPIcApplication).repository
    val viewModel: TopicViewModel = viewModel(factory = ViewModelFactory(repository))
    // Delegated, so topics is always the latest emitted list and each emission recomposes the
    // screen.
    val topics by viewModel.topicsWithQuestionCount.collectAsState()
    val strings = LocalAppStrings.current
    val lang = AppLanguage.currentDisplay
    // Tied to this composition, so the edit coroutine is cancelled if the screen leaves
    // composition.
    val scope = rememberCoroutineScope()

    var showAddDialog by remember { mutableStateOf(false) }
    var editingTopic by remember { mutableStateOf<TopicWithQuestionCount?>(null) }
    var deletingTopic by remember { mutableStateOf<TopicWithQuestionCount?>(null) }

    Scaffold(
        topBar = { TopAppBar(title = { Text(strings.topicsLabel) }) },
        floatingActionButton = {
            FloatingActionButton(onClick = { showAddDialog = true }) {
                Icon(Icons.Default.Add, contentDescription = strings.addTopicTitle)
            }
        }
    ) { padding ->
        // The first slot stays put: its row cannot be dragged nor displaced (see moveTopic).
        val firstId = topics.firstOrNull()?.id
        // Rows are keyed by id, so each keeps its identity while it moves. With an empty list
        // firstId is null, so canDrag returns true for every row. A star tap sends the opposite of
        // the current flag, so a favourite topic sends false.
        ReorderableLazyColumn(
            items = topics,
            key = { it.id },
            canDrag = { it.id != firstId },
            onMove = viewModel::moveTopic,
            modifier = Modifier.fillMaxSize().padding(padding),
            // The bottom clears the floating Add button, so the last row's icons stay tappable.
            contentPadding = PaddingValues(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 88.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) { topic, isDragging, dragModifier ->
            TopicItem(
                topic = topic,
                name = TopicNames.localized(topic.name, lang),
                strings = strings,
                isDragging = isDragging,
                modifier = dragModifier,
                onClick = { onTopicClick(topic.id) },
                onFavoriteClick = { viewModel.toggleFavorite(topic.id, !topic.isFavorite) },
                onEditClick = { editingTopic = topic },
                onDeleteClick = { deletingTopic = topic }
            )
        }
    }

    // A new topic starts with a blank name and the first icon of TOPIC_ICONS, so this step needs
    // that list to be non-empty.
    if (showAddDialog) {
        TopicDialog(
            title = strings.addTopicTitle,
            initialName = "",
            initialEmoji = TOPIC_ICONS.first(),
            strings = strings,
            onDismiss = { showAddDialog = false },
            onSave = { name, emoji ->
                viewModel.addTopic(name, emoji)
                showAddDialog = false
            }
        )
    }

    // The dialog closes at once, before the launched read and update finish. If getTopicById
    // returns null, nothing is updated.
    editingTopic?.let { topic ->
        TopicDialog(
            title = strings.editTopicTitle,
            initialName = topic.name,
            initialEmoji = topic.iconEmoji,
            strings = strings,
            onDismiss = { editingTopic = null },
            onSave = { name, emoji ->
                // The stored row is read so its displayOrder, which the list does not carry, is kept.
                scope.launch {
                    repository.getTopicById(topic.id)?.let {
                        viewModel.updateTopic(it.copy(name = name, iconEmoji = emoji))
                    }
                }
                editingTopic = null
            }
        )
    }

    // The message shows the localized name, while the delete goes by id.
    deletingTopic?.let { topic ->
        AlertDialog(
            onDismissRequest = { deletingTopic = null },
            title = { Text(strings.deleteTopicTitle) },
            text = { Text(strings.deleteTopicMsgFmt.format(TopicNames.localized(topic.name, lang))) },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.deleteTopic(topic.id)
                    deletingTopic = null
                }) { Text(strings.deleteLabel, color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = {
                TextButton(onClick = { deletingTopic = null }) { Text(strings.cancelLabel) }
            }
        )
    }
}

/** Icons offered in the topic dialog: those of the default topics. */
private val TOPIC_ICONS = AppRepository.DEFAULT_TOPICS.map { it.second }.distinct()

/**
 * One topic card. Dragging raises its elevation from 1dp to 8dp, and the caller's drag modifier
 * starts the chain, with fillMaxWidth and clickable after it.
 */
@Composable
private fun TopicItem(
    topic: TopicWithQuestionCount,
    name: String,
    strings: AppStrings,
    isDragging: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
    onFavoriteClick: () -> Unit,
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit
) {
    Card(
        modifier = modifier.fillMaxWidth().clickable(onClick = onClick),
        elevation = CardDefaults.cardElevation(defaultElevation = if (isDragging) 8.dp else 1.dp)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(topic.iconEmoji, fontSize = 28.sp)
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the name and count whatever width the icon and the three buttons
            // leave.
            Column(Modifier.weight(1f)) {
                Text(name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                // The second argument is a plural suffix: a count of 1 gets "" and any other count
                // gets "s", so 0 and 3 both get "s".
                val count = strings.questionsFmt.format(topic.questionCount, if (topic.questionCount == 1) "" else "s")
                // practicedCount is not returned by the count query, so it shows only when filled in.
                val practiced = if (topic.practicedCount > 0) " " + strings.practicedParenFmt.format(topic.practicedCount) else ""
                Text(
                    count + practiced,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // A favourite shows a filled amber star whose description names the unfavourite
            // action; any other topic shows an outlined star.
            IconButton(onClick = onFavoriteClick) {
                Icon(
                    if (topic.isFavorite) Icons.Filled.Star else Icons.Outlined.StarBorder,
                    contentDescription = if (topic.isFavorite) strings.unfavoriteLabel else strings.favoriteLabel,
                    tint = if (topic.isFavorite) Color(0xFFFFC107) else MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            IconButton(onClick = onEditClick) {
                Icon(Icons.Default.Edit, contentDescription = strings.editLabel)
            }
            IconButton(onClick = onDeleteClick) {
                Icon(Icons.Default.Delete, contentDescription = strings.deleteLabel)
            }
        }
    }
}

/** Add/edit dialog: a name and an icon; a blank name cannot be saved. */
@Composable
private fun TopicDialog(
    title: String,
    initialName: String,
    initialEmoji: String,
    strings: AppStrings,
    onDismiss: () -> Unit,
    onSave: (String, String) -> Unit
) {
    // These remembers have no keys, so the starting values are read only on first composition.
    // Each opening starts fresh because the callers compose the dialog only while a flag or topic
    // is set.
    var name by remember { mutableStateOf(initialName) }
    var emoji by remember { mutableStateOf(initialEmoji) }
    // Save is enabled only when name is not blank, so a name of spaces alone cannot be saved. The
    // name is trimmed on save, and the emoji is passed on as chosen.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text(strings.topicNameLabel) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(12.dp))
                Text(strings.chooseIconLabel, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(8.dp))
                LazyRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // The starting icon is put first and duplicates are dropped, so a topic icon
                    // missing from the defaults still shows. For example, icon X with defaults A
                    // and B gives X, A, B, and an icon already in the list moves to the front. The
                    // one equal to emoji is highlighted.
                    items((listOf(initialEmoji) + TOPIC_ICONS).distinct()) { icon ->
                        Text(
                            icon,
                            fontSize = 24.sp,
                            modifier = Modifier
                                .background(
                                    if (icon == emoji) MaterialTheme.colorScheme.primaryContainer else Color.Transparent,
                                    CircleShape
                                )
                                .clickable { emoji = icon }
                                .padding(8.dp)
                        )
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onSave(name.trim(), emoji) }, enabled = name.isNotBlank()) {
                Text(strings.saveLabel)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(strings.cancelLabel) }
        }
    )
}
