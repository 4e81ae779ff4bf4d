/*
 * Shows the background survey as a scrollable list of sections and reports the chosen topics. All
 * sections share one list of selected option ids, which starts with every option marked as
 * default. Single-choice rows replace their section's ids, while other rows add or remove only
 * their own. Skip reports an empty list at once, while Start opens a confirmation dialog whose OK
 * button turns the selections into topics.
 */
package com.zennemex.english.practice.ui.test

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zennemex.english.practice.data.MockTestDataLoader
import com.zennemex.english.practice.ui.i18n.LocalAppStrings

/**
 * The background survey: single-choice sections pick one option, the others take yes/no per option.
 * [onDone] gets the chosen topics, or none when skipped.
 */
@Composable
internal fun SurveyContent(onDone: (List<String>) -> Unit) {
    val context = LocalContext.current
    val strings = LocalAppStrings.current
    // Sections load once when the survey enters composition, and recompositions reuse them.
    val sections = remember { MockTestDataLoader.loadSurveySections(context) }
    // Default ids from every section seed the list, so a later tap on a single-choice row must
    // first clear that section's ids.
    val selected = remember {
        mutableStateListOf<String>().apply { addAll(sections.flatMap { s -> s.options.filter { it.isDefault }.map { it.id } }) }
    }
    val showDone = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(strings.surveyTitle, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Text(strings.surveySubtitle, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        sections.forEach { section ->
            Text(section.displayTitle(), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
            section.options.forEach { option ->
                val isOn = option.id in selected
                if (section.singleChoice) {
                    Row(
                        modifier = Modifier.fillMaxWidth().selectable(isOn) {
                            // Clearing every id of this section before adding keeps a single
                            // choice in it. For example, with a selected and c tapped, a, b and c
                            // are removed and then only c is added.
                            selected.removeAll(section.options.map { it.id })
                            selected.add(option.id)
                        },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // onClick is null, so the whole row handles the tap through selectable.
                        RadioButton(selected = isOn, onClick = null)
                        Text(option.displayLabel(), modifier = Modifier.padding(start = 8.dp))
                    }
                } else {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)
                            .toggleable(isOn) { if (it) selected.add(option.id) else selected.remove(option.id) },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(option.displayLabel(), modifier = Modifier.weight(1f))
                        Text(
                            if (isOn) strings.surveyYes else strings.surveyNo,
                            color = if (isOn) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Skipping ignores the current selections entirely.
            OutlinedButton(onClick = { onDone(emptyList()) }) { Text(strings.surveySkip) }
            Button(onClick = { showDone.value = true }) { Text(strings.surveyStart) }
        }
    }

    // Dismissing without OK closes the dialog and leaves the user on the survey with the
    // selections intact; only OK calls onDone.
    if (showDone.value) {
        AlertDialog(
            onDismissRequest = { showDone.value = false },
            title = { Text(strings.surveyDoneTitle) },
            text = { Text(strings.surveyDoneMsg) },
            confirmButton = {
                TextButton(onClick = {
                    showDone.value = false
                    onDone(MockTestDataLoader.resolveSurveyTopics(sections, selected))
                }) { Text(strings.okLabel) }
            }
        )
    }
}
