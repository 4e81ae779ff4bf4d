/*
 * Renders a question id as two dropdowns joined by a dash, plus the button-and-menu picker that
 * the other pickers here reuse. QuestionIdPicker keeps no state: it shows the numbers it is given
 * and reports each pick as an Int through its callbacks, so the caller holds the values.
 * PickerDropdown remembers only whether its own menu is open.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zennemex.english.practice.ui.i18n.LocalAppStrings

/**
 * Question id as two numbers, series and position ("first-second", e.g. "3-1"); holds no state of
 * its own.
 */
@Composable
fun QuestionIdPicker(first: Int, second: Int, onFirstChange: (Int) -> Unit, onSecondChange: (Int) -> Unit) {
    Column {
        Text(LocalAppStrings.current.questionIdLabel, style = MaterialTheme.typography.labelLarge)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The first number offers 0 to 20 and the second 1 to 10. Options are strings, so each
            // pick is parsed back with toInt, which cannot fail because every option came from an
            // Int. A current value outside the range still shows on the button but cannot be
            // chosen from the menu.
            PickerDropdown(first.toString(), (0..20).map { it.toString() }) { onFirstChange(it.toInt()) }
            Text("-", modifier = Modifier.padding(horizontal = 8.dp))
            PickerDropdown(second.toString(), (1..10).map { it.toString() }) { onSecondChange(it.toInt()) }
        }
    }
}

/** A button showing [label] that opens a menu of [options]. */
@Composable
internal fun PickerDropdown(label: String, options: List<String>, optionLabel: (String) -> String = { it }, onPick: (String) -> Unit) {
    var expanded by remember { mutableStateOf(false) }
    Box {
        OutlinedButton(onClick = { expanded = true }) { Text(label) }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // A pick closes the menu, then hands on the raw option; optionLabel changes only the
            // text shown.
            options.forEach { option ->
                DropdownMenuItem(text = { Text(optionLabel(option)) }, onClick = { expanded = false; onPick(option) })
            }
        }
    }
}
