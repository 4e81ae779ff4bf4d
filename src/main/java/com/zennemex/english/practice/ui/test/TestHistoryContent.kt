package com.zennemex.english.practice.ui.test

import android.media.MediaPlayer
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zennemex.english.practice.data.model.MockTestRecord
import com.zennemex.english.practice.data.repository.AppRepository
import com.zennemex.english.practice.ui.i18n.LocalAppStrings
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import org.json.JSONArray

internal fun formatDuration(ms: Long): String {
    val sec = (ms / 1000).coerceAtLeast(0)
    return "%d:%02d".format(sec / 60, sec % 60)
}

private fun formatTime(ms: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(ms))

/** The strings of a stored JSON array; a value that does not parse gives none. */
private fun jsonStrings(json: String): List<String> = try {
    JSONArray(json).let { a -> List(a.length()) { a.optString(it) } }
} catch (e: Exception) {
    emptyList()
}

/** Stored tests, newest first; one opens to its summary and answers, and each can be deleted with its audio. */
@Composable
internal fun TestHistoryContent(
    repository: AppRepository,
    testHistory: MutableState<List<MockTestRecord>>,
    showHistory: MutableState<Boolean>
) {
    val strings = LocalAppStrings.current
    val scope = rememberCoroutineScope()
    val selected = remember { mutableStateOf<MockTestRecord?>(null) }
    val deleteTarget = remember { mutableStateOf<MockTestRecord?>(null) }
    val playingIndex = remember { mutableStateOf(-1) }
    val mediaPlayer = remember { mutableStateOf<MediaPlayer?>(null) }

    fun stopPlayback() {
        mediaPlayer.value?.release()
        mediaPlayer.value = null
        playingIndex.value = -1
    }
    DisposableEffect(Unit) { onDispose { mediaPlayer.value?.release() } }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(strings.testHistory, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            TextButton(onClick = {
                stopPlayback()
                if (selected.value != null) selected.value = null else showHistory.value = false
            }) { Text(if (selected.value != null) strings.backLabel else strings.closeLabel) }
        }
        val record = selected.value
        if (record != null) {
            Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)) {
                TestHistorySummaryContent(
                    formatTime(record.startTime), formatTime(record.endTime), formatDuration(record.endTime - record.startTime), record
                )(this)
            }
            val paths = jsonStrings(record.recordPaths)
            jsonStrings(record.questionTexts).forEachIndexed { i, text ->
                Card(modifier = Modifier.fillMaxWidth()) {
                    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("${i + 1}. $text", style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
                        val path = paths.getOrNull(i).orEmpty()
                        if (path.isNotBlank()) {
                            IconButton(onClick = TestHistoryPlayToggle(i, playingIndex, mediaPlayer, path)) {
                                TestHistoryPlayIcon(i, playingIndex)()
                            }
                        }
                    }
                }
            }
        } else {
            testHistory.value.forEach { item ->
                Card(modifier = Modifier.fillMaxWidth().clickable { selected.value = item }) {
                    TestHistoryItemContent(deleteTarget, item, formatTime(item.startTime), formatDuration(item.endTime - item.startTime))
                }
            }
        }
    }

    deleteTarget.value?.let { target ->
        AlertDialog(
            onDismissRequest = { deleteTarget.value = null },
            title = { Text(strings.deleteLabel) },
            text = { Text(formatTime(target.startTime)) },
            confirmButton = {
                TextButton(onClick = {
                    deleteTarget.value = null
                    scope.launch {
                        repository.deleteMockTestRecord(target.id)
                        testHistory.value = repository.getAllMockTestRecordsList()
                        if (testHistory.value.isEmpty()) showHistory.value = false
                    }
                }) { Text(strings.deleteLabel) }
            },
            dismissButton = { TextButton(onClick = { deleteTarget.value = null }) { Text(strings.cancelLabel) } }
        )
    }
}
