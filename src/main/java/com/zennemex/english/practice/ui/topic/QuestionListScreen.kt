/*
 * Screen for one topic's questions, with a draggable Add button, add, edit and delete dialogs, and
 * a listening-mode dialog. QuestionListViewModel supplies the topic name, the questions and
 * topicId and takes the add, update and delete calls. ListeningModeViewModel, built from the same
 * factory, backs the listening dialog and is stopped when that dialog closes. Each dialog follows
 * a state holder kept here: a Boolean for add, no-practiced and listening, and a nullable Question
 * for edit and delete, where non-null means open on that question. The add form's values live in
 * the screen, while the edit dialog copies the question into its own state.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import com.zennemex.english.practice.OPIcApplication
import com.zennemex.english.practice.data.model.Question
import com.zennemex.english.practice.ui.i18n.LocalAppStrings
import com.zennemex.english.practice.viewmodel.ListeningModeViewModel
import com.zennemex.english.practice.viewmodel.QuestionListViewModel
import com.zennemex.english.practice.viewmodel.ViewModelFactory
import kotlin.math.roundToInt

/** Questions of the topic in the route's topicId: list, add, edit, delete and listening mode. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QuestionListScreen(onBack: () -> Unit, onQuestionClick: (Long) -> Unit) {
    val context = LocalContext.current
    val strings = LocalAppStrings.current
    // A factory is built on every recomposition, but viewModel() uses it only when no view model
    // of that type is stored yet for the owner, so both instances survive recomposition.
    val factory = ViewModelFactory((context.applicationContext as OPIcApplication).repository)
    val viewModel: QuestionListViewModel = viewModel(factory = factory)
    val listeningViewModel: ListeningModeViewModel = viewModel(factory = factory)
    // collectAsState turns both flows into State, so each new emission recomposes the screen.
    val topicName = viewModel.topicName.collectAsState()
    val questions = viewModel.questions.collectAsState()

    val showAddDialog = remember { mutableStateOf(false) }
    // Holds the question being edited; null keeps the dialog closed, and the same rule applies to
    // showDeleteDialog below.
    val showEditDialog = remember { mutableStateOf<Question?>(null) }
    val showDeleteDialog = remember { mutableStateOf<Question?>(null) }
    val showNoPracticedDialog = remember { mutableStateOf(false) }
    val showListeningDialog = remember { mutableStateOf(false) }
    // The add form keeps its values between openings until a question is added.
    val selectedFirst = remember { mutableStateOf(1) }
    val selectedSecond = remember { mutableStateOf(1) }
    // Types are kept under their English names; "Basic" is one of the names the type picker
    // offers.
    val selectedType = remember { mutableStateOf("Basic") }
    val questionText = remember { mutableStateOf("") }
    // Drag offsets in pixels, relative to the button's bottom-end place; FabDragAction receives
    // them together with the box bounds.
    val fabOffsetX = remember { mutableStateOf(0f) }
    val fabOffsetY = remember { mutableStateOf(0f) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(topicName.value) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = strings.backLabel) }
                },
                actions = {
                    QuestionListTopBarActions(questions, listeningViewModel, context, viewModel,
                        showNoPracticedDialog, showListeningDialog, strings)(this)
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    titleContentColor = Color.White, navigationIconContentColor = Color.White
                )
            )
        }
    ) { padding ->
        BoxWithConstraints(modifier = Modifier.fillMaxSize().padding(padding)) {
            // An empty list shows two hint lines centred in place of the LazyColumn.
            if (questions.value.isEmpty()) {
                Column(
                    modifier = Modifier.align(Alignment.Center).padding(32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(strings.noQuestionsYet, style = MaterialTheme.typography.titleMedium)
                    Text(strings.tapToAddQuestion, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            } else {
                // The bottom padding lets the last row scroll clear of the Add button.
                LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 88.dp),
                    content = QuestionListItems(questions, onQuestionClick, showEditDialog, showDeleteDialog))
            }
            // Constraints are in pixels and measure the box inside the scaffold padding, which is
            // the area the button may be dragged across.
            val screenWidth = constraints.maxWidth.toFloat()
            val screenHeight = constraints.maxHeight.toFloat()
            // The button with its 16dp margin on each side.
            val fabSizePx = with(LocalDensity.current) { 88.dp.toPx() }
            // The offset comes before the padding, so a drag moves the button together with its
            // margin. pointerInput is keyed on the box size, so a new width or height, for example
            // after rotation, restarts gesture detection with the new bounds.
            FloatingActionButton(
                onClick = { showAddDialog.value = true },
                modifier = Modifier.align(Alignment.BottomEnd)
                    .offset { IntOffset(fabOffsetX.value.roundToInt(), fabOffsetY.value.roundToInt()) }
                    .padding(16.dp)
                    .pointerInput(screenWidth, screenHeight) {
                        // FabDragAction is passed as the onDrag lambda, so it receives each
                        // pointer change and drag delta.
                        detectDragGestures(onDrag = FabDragAction(screenWidth, fabSizePx, screenHeight, fabOffsetX, fabOffsetY))
                    }
            ) { Icon(Icons.Default.Add, contentDescription = strings.addQuestionTitle) }
        }
    }

    if (showAddDialog.value) {
        // The same close runs on outside dismissal, is passed to the form, and runs after a
        // question is added.
        val close = { showAddDialog.value = false }
        Dialog(onDismissRequest = close) {
            // Scrolls so the Add button stays reachable on short screens.
            Surface(shape = RoundedCornerShape(16.dp), modifier = Modifier.verticalScroll(rememberScrollState())) {
                // AddQuestionDialogContent returns a composable that is invoked at once. After an
                // add, only the text is cleared, so the next question starts with the same id and
                // type pickers.
                AddQuestionDialogContent(selectedFirst, selectedSecond, selectedType, questionText, close) { text, id, type ->
                    viewModel.addQuestion(text, id, type)
                    questionText.value = ""
                    close()
                }()
            }
        }
    }
    // Saving hands the edited copy to updateQuestion and then closes the dialog; dismissing just
    // closes it.
    showEditDialog.value?.let { question ->
        EditQuestionDialog(question, onDismiss = { showEditDialog.value = null }) {
            viewModel.updateQuestion(it)
            showEditDialog.value = null
        }
    }
    // DeleteQuestionAction gets the view model, the question and the dialog state, and it is the
    // confirm button's click handler.
    showDeleteDialog.value?.let { question ->
        AlertDialog(
            onDismissRequest = { showDeleteDialog.value = null },
            title = { Text(strings.deleteQuestionTitle) },
            text = { Text(strings.deleteQuestionMsg) },
            confirmButton = { TextButton(onClick = DeleteQuestionAction(viewModel, question, showDeleteDialog)) { Text(strings.deleteLabel) } },
            dismissButton = { TextButton(onClick = { showDeleteDialog.value = null }) { Text(strings.cancelLabel) } }
        )
    }
    // Both the outside dismissal and OK go through dismissNoPracticedDialog.
    if (showNoPracticedDialog.value) {
        AlertDialog(
            onDismissRequest = { dismissNoPracticedDialog(showNoPracticedDialog) },
            title = { Text(strings.noPracticedTitle) },
            text = { Text(strings.noPracticedMsg) },
            confirmButton = { TextButton(onClick = { dismissNoPracticedDialog(showNoPracticedDialog) }) { Text(strings.okLabel) } }
        )
    }
    if (showListeningDialog.value) {
        // On close, listening is stopped before the dialog is hidden; the dialog gets topicId from
        // the question list view model.
        ListeningModeDialog(listeningViewModel, viewModel.topicId) {
            listeningViewModel.stop()
            showListeningDialog.value = false
        }
    }
}

/** Edits id, type and text of [question] with the add form's pickers; the id splits at "-". */
@Composable
private fun EditQuestionDialog(question: Question, onDismiss: () -> Unit, onSave: (Question) -> Unit) {
    val strings = LocalAppStrings.current
    // "3-1" splits into "3" and "1". A missing or non-numeric part falls back to 1, so "7" gives 7
    // and 1, and "abc" gives 1 and 1.
    val parts = question.questionId.split("-")
    // These remembers have no keys, so the question's values are read once, when the dialog first
    // enters composition.
    val selectedFirst = remember { mutableStateOf(parts.getOrNull(0)?.toIntOrNull() ?: 1) }
    val selectedSecond = remember { mutableStateOf(parts.getOrNull(1)?.toIntOrNull() ?: 1) }
    val selectedType = remember { mutableStateOf(question.questionType) }
    val questionText = remember { mutableStateOf(question.questionText) }
    // Save rebuilds the id as "first-second", so an id that did not parse, such as "abc", is saved
    // as "1-1". The text is trimmed, and Save stays disabled while the text is blank.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(strings.editQuestionTitle) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                QuestionIdPicker(selectedFirst.value, selectedSecond.value,
                    EditQuestionDialogFirstChange(selectedFirst), EditQuestionDialogSecondChange(selectedSecond))
                QuestionTypePicker(selectedType.value, EditQuestionDialogTypeChange(selectedType))
                OutlinedTextField(
                    value = questionText.value, onValueChange = EditQuestionDialogTextChange(questionText),
                    label = { Text(strings.questionTextLabel) }, modifier = Modifier.fillMaxWidth(), minLines = 3
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onSave(question.copy(questionText = questionText.value.trim(),
                        questionId = "${selectedFirst.value}-${selectedSecond.value}", questionType = selectedType.value))
                },
                enabled = questionText.value.isNotBlank()
            ) { Text(strings.saveLabel) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(strings.cancelLabel) } }
    )
}
