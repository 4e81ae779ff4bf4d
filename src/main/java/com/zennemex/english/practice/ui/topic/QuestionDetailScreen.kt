/*
 * Builds the detail screen for one question from the view model's state flows, plus local
 * remembered state for the answer field, the translations, the lock and the AI dialogs. Audio
 * controls are gated together by isAnyAudioActive: each one is enabled only when nothing is
 * active, or when its own activity is running so that it can stop it. Typing updates the local
 * TextFieldValue and then calls updateAnswer, while AI results reach the answer only through
 * applyAnswer. AI requests run on the composition's coroutine scope through runAi, which drives
 * one shared loading flag, and failures from AI help and scoring appear in one error dialog.
 */
package com.zennemex.english.practice.ui.topic

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import com.zennemex.english.practice.OPIcApplication
import com.zennemex.english.practice.data.OpicTiming
import com.zennemex.english.practice.data.api.AiApiService
import com.zennemex.english.practice.data.api.AiTranslationCache
import com.zennemex.english.practice.ui.i18n.AppLanguage
import com.zennemex.english.practice.ui.i18n.LocalAppStrings
import com.zennemex.english.practice.ui.settings.savedTtsSettings
import com.zennemex.english.practice.viewmodel.QuestionDetailViewModel
import com.zennemex.english.practice.viewmodel.ViewModelFactory
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * One question: the question card, the answer with voice input and AI help, the voice records
 * with scoring. The question id comes from the route through the view model's SavedStateHandle.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QuestionDetailScreen(
    onBack: () -> Unit,
    viewModel: QuestionDetailViewModel = viewModel(
        factory = ViewModelFactory((LocalContext.current.applicationContext as OPIcApplication).repository)
    )
) {
    val context = LocalContext.current
    val strings = LocalAppStrings.current
    val scope = rememberCoroutineScope()
    // question is nullable. Until it loads, the top bar still renders the topic name but the body
    // returns early and shows nothing.
    val question by viewModel.question.collectAsState()
    val topicName = viewModel.topicName.collectAsState()
    // The records flow is collected with an empty initial list, so the list shows nothing until
    // the first emission.
    val practiceRecords = viewModel.practiceRecords.collectAsState(initial = emptyList())
    val isRecording = viewModel.isRecording.collectAsState()
    val recordSeconds = viewModel.recordSeconds.collectAsState()
    val isPlaying by viewModel.isPlaying.collectAsState()
    val playingRecordId = viewModel.playingRecordId.collectAsState()
    val scoringRecordId = viewModel.scoringRecordId.collectAsState()
    val scoringResult by viewModel.scoringResult.collectAsState()
    val scoringError by viewModel.scoringError.collectAsState()
    val isSpeaking = viewModel.isSpeaking.collectAsState()
    val speakingRange = viewModel.speakingRange.collectAsState()
    val isSpeakingAnswer = viewModel.isSpeakingAnswer.collectAsState()
    val isListening = viewModel.isListening.collectAsState()
    // Any of five activities counts as active audio: recording, playing a record, reading the
    // question, reading the answer or voice input.
    val isAnyAudioActive = isRecording.value || isPlaying || isSpeaking.value || isSpeakingAnswer.value || isListening.value

    // Keyed on Unit, this sets up TTS with the saved voice, rate and pitch once each time the
    // screen enters composition.
    LaunchedEffect(Unit) {
        val (voice, rate, pitch) = savedTtsSettings(context)
        viewModel.initTTS(context, voice, rate, pitch)
    }
    // A denied permission does nothing; only a grant starts recording.
    val recordPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) viewModel.startRecording(context)
    }

    // Keyed on the question id, both translations reset to empty when another question loads, and
    // the effect in the body then fills them.
    val practiceTranslation = remember(question?.id) { mutableStateOf("") }
    val displayTranslation = remember(question?.id) { mutableStateOf("") }
    val isTranslatingQuestion = remember { mutableStateOf(false) }
    val showTimeEditDialog = remember { mutableStateOf(false) }
    // The field is seeded from the saved userAnswer only when the key changes. While question is
    // null the key is null and the field is empty, and once the question arrives its id becomes
    // the key and a fresh state is seeded.
    val answerFieldValue = remember(question?.id) { mutableStateOf(TextFieldValue(question?.userAnswer ?: "")) }
    // Voice input without the microphone permission asks for it first; the grant starts listening.
    val sttPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) viewModel.startListening(context, answerFieldValue.value.text, answerFieldValue.value.selection.start, AnswerTextChange(viewModel, answerFieldValue))
    }
    // The lock makes the answer field read-only and disables voice input. Because it has no key,
    // it stays set when the question changes.
    val isLocked = remember { mutableStateOf(false) }

    // AI help state; the grammar dialog shows the same loading flag.
    val aiLoading = remember { mutableStateOf(false) }
    // aiError is separate from the view model's scoringError; if both are set, the error dialog
    // shows this one first.
    var aiError by remember { mutableStateOf<String?>(null) }
    // title, text, whether it can replace the answer
    var aiPreview by remember { mutableStateOf<Triple<String, String, Boolean>?>(null) }
    var showGenerateDialog by remember { mutableStateOf(false) }
    var showLongerDialog by remember { mutableStateOf(false) }
    var showGrammarDialog by remember { mutableStateOf(false) }
    val fixGrammarResult = remember { mutableStateOf("") }

    // runAi sets the shared loading flag and runs call on the screen's scope. On success it passes
    // the text to onOk; on failure it closes the grammar dialog and stores the message, or the
    // timeout text when the exception has none. Loading is cleared after either outcome.
    fun runAi(call: suspend () -> Result<String>, onOk: (String) -> Unit) {
        aiLoading.value = true
        scope.launch {
            call().onSuccess(onOk).onFailure {
                showGrammarDialog = false
                aiError = it.message ?: strings.requestTimedOut
            }
            aiLoading.value = false
        }
    }

    // applyAnswer places the cursor at the end of the new text and then saves it. For example, a
    // 120-character answer gets the selection 120..120.
    fun applyAnswer(text: String) {
        answerFieldValue.value = TextFieldValue(text, TextRange(text.length))
        viewModel.updateAnswer(text)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(topicName.value, maxLines = 1) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = strings.backLabel) }
                },
                actions = {
                    question?.let { q ->
                        // The question is read in the practice language; a second tap stops.
                        IconButton(
                            onClick = {
                                val text = if (AppLanguage.currentPractice == "en") q.questionText else practiceTranslation.value.ifBlank { q.questionText }
                                viewModel.speakQuestion(text, q.id)
                            },
                            enabled = !isAnyAudioActive || isSpeaking.value
                        ) {
                            // While the question is being read, the icon becomes stop, because
                            // this same enabled button then stops the reading.
                            Icon(
                                imageVector = if (isSpeaking.value) Icons.Default.Stop else Icons.Default.VolumeUp,
                                contentDescription = if (isSpeaking.value) "Stop Reading" else "Read Question"
                            )
                        }
                    }
                }
            )
        }
    ) { padding ->
        val q = question ?: return@Scaffold
        // The effect reruns when the question or either language changes. Both lookups go through
        // the translation cache, the practice language first, and the translating flag covers both
        // calls.
        LaunchedEffect(q.id, q.questionText, AppLanguage.currentPractice, AppLanguage.currentDisplay) {
            isTranslatingQuestion.value = true
            practiceTranslation.value = AiTranslationCache.getOrTranslateQuestion(context, q.id, q.questionText, AppLanguage.currentPractice)
            displayTranslation.value = AiTranslationCache.getOrTranslateQuestion(context, q.id, q.questionText, AppLanguage.currentDisplay)
            isTranslatingQuestion.value = false
        }
        // The countdown runs only while recording; a limit of 0 uses the type's default.
        val limit = OpicTiming.secondsForPractice(q.timeLimitSec, q.questionType, q.questionId)
        // For example, a 60-second limit after 45 recorded seconds shows 15, and past 60 seconds
        // it stays at 0.
        val remain = if (isRecording.value) (limit - recordSeconds.value).coerceAtLeast(0) else limit
        val answer = answerFieldValue.value.text
        // Splitting on runs of whitespace and dropping empty pieces means "  hi  there " counts 2
        // words and an empty answer counts 0.
        val wordCount = answer.split(Regex("\\s+")).count { it.isNotEmpty() }

        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer), modifier = Modifier.fillMaxWidth()) {
                // The eighth argument is true once ten or fewer seconds remain, which includes an
                // idle limit of 10 or less.
                QuestionDetailCardContent(
                    AppLanguage.questionDisplayMode, q, context, strings, viewModel, isAnyAudioActive, remain, remain <= 10,
                    showTimeEditDialog, topicName, practiceTranslation, isSpeaking, isRecording, displayTranslation,
                    speakingRange, isTranslatingQuestion
                )
            }

            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(strings.answerHint, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
                        // Voice input stays enabled while it is listening, so it can be stopped.
                        // Otherwise it needs no active audio and an unlocked answer.
                        IconButton(
                            onClick = VoiceInputClick(viewModel, sttPermissionLauncher, context, isListening, answerFieldValue),
                            enabled = isListening.value || (!isAnyAudioActive && !isLocked.value),
                            content = { VoiceInputIcon(isAnyAudioActive, isListening, isLocked)() }
                        )
                        // Reading the answer is enabled while it is speaking, so it can be
                        // stopped, or when no audio is active. The lock does not affect it.
                        IconButton(
                            onClick = ReadAnswerClick(viewModel, q, answerFieldValue),
                            enabled = isSpeakingAnswer.value || !isAnyAudioActive,
                            content = { ReadAnswerIcon(isAnyAudioActive, isSpeakingAnswer)() }
                        )
                        IconButton(onClick = { isLocked.value = !isLocked.value }, content = { LockEditingIcon(isLocked)() })
                    }
                    // Every change updates the local value, cursor moves included, but
                    // updateAnswer runs only when the text itself differs, so a selection change
                    // never saves.
                    OutlinedTextField(
                        value = answerFieldValue.value,
                        onValueChange = {
                            val changed = it.text != answerFieldValue.value.text
                            answerFieldValue.value = it
                            if (changed) viewModel.updateAnswer(it.text)
                        },
                        readOnly = isLocked.value,
                        placeholder = { Text(strings.answerHint) },
                        modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp)
                    )
                    // The counts come from the local field text, so they change with each
                    // keystroke before anything is saved.
                    Text(strings.charsWordsFmt.format(answer.length, wordCount), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }

            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(strings.answerActionsTitle, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                    // The practice language is read at composition time and captured by the button
                    // lambdas below.
                    val practice = AppLanguage.currentPractice
                    // All four AI buttons share one loading flag, so only one request can be
                    // started from here at a time. Three of them also need a non-blank answer.
                    val enabled = !aiLoading.value
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedButton(onClick = { showGenerateDialog = true }, enabled = enabled, modifier = Modifier.weight(1f)) { Text(strings.aiGenerate) }
                        // This button clears the old result and opens the dialog before the
                        // request, so the dialog shows loading rather than a stale correction.
                        OutlinedButton(
                            onClick = {
                                fixGrammarResult.value = ""
                                showGrammarDialog = true
                                runAi({ AiApiService.fixGrammarWithHighlights(answer, practice) }) { fixGrammarResult.value = it }
                            },
                            enabled = enabled && answer.isNotBlank(), modifier = Modifier.weight(1f)
                        ) { Text(strings.fixGrammar) }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // This button only opens the length dialog; the request itself runs from
                        // that dialog's confirm button.
                        OutlinedButton(onClick = { showLongerDialog = true }, enabled = enabled && answer.isNotBlank(), modifier = Modifier.weight(1f)) { Text(strings.makeLonger) }
                        OutlinedButton(
                            onClick = {
                                // The answer is translated into the feedback language.
                                val lang = AppLanguage.currentFeedback
                                val langName = AiApiService.getLanguageName(lang)
                                runAi({ AiTranslationCache.translateWithCache(context, answer, langName, lang) }) {
                                    // canApply is false, so the preview only shows the translation
                                    // and can never replace the answer.
                                    aiPreview = Triple(strings.translationFmt.format(langName), it, false)
                                }
                            },
                            enabled = enabled && answer.isNotBlank(), modifier = Modifier.weight(1f)
                        ) { Text(strings.translate) }
                    }
                    // One progress bar reflects the shared flag, whichever request set it.
                    if (aiLoading.value) LinearProgressIndicator(Modifier.fillMaxWidth())
                }
            }

            Card(Modifier.fillMaxWidth()) {
                // VoiceRecordCardContent returns a lambda that is invoked here with the Card's
                // column scope. The SharedPreferences passed to it are opened under
                // AppLanguage.PREFS in private mode.
                VoiceRecordCardContent(
                    strings, q, isAnyAudioActive, isRecording, viewModel, recordPermissionLauncher, recordSeconds,
                    practiceRecords, playingRecordId, scoringRecordId,
                    context.getSharedPreferences(AppLanguage.PREFS, Context.MODE_PRIVATE)
                )(this)
            }
        }

        if (showTimeEditDialog.value) {
            // The text is seeded from the current effective limit when the dialog opens. Filtering
            // to digits can leave the field empty, and an empty field saves as 0.
            var secondsText by remember { mutableStateOf(limit.toString()) }
            AlertDialog(
                onDismissRequest = { showTimeEditDialog.value = false },
                title = { Text(strings.answerTimeEditTitle) },
                text = {
                    OutlinedTextField(
                        value = secondsText,
                        onValueChange = { secondsText = it.filter(Char::isDigit) },
                        label = { Text(strings.answerTimeSecondsLabel) },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                },
                confirmButton = {
                    TextButton(onClick = { viewModel.setTimeLimit(secondsText.toIntOrNull() ?: 0); showTimeEditDialog.value = false }) { Text(strings.saveLabel) }
                },
                // 0 stores no limit of its own, so the type's default applies again.
                dismissButton = {
                    TextButton(onClick = { viewModel.setTimeLimit(0); showTimeEditDialog.value = false }) { Text(strings.defaultLabel) }
                }
            )
        }

        if (showGenerateDialog) {
            // The hint starts empty each time the dialog opens, because its remembered state
            // leaves composition when the dialog closes.
            var hint by remember { mutableStateOf("") }
            AlertDialog(
                onDismissRequest = { showGenerateDialog = false },
                title = { Text(strings.aiAssistantTitle) },
                text = {
                    Column {
                        Text(strings.aiHintPrompt, style = MaterialTheme.typography.bodySmall)
                        OutlinedTextField(value = hint, onValueChange = { hint = it }, placeholder = { Text(strings.aiHintPlaceholder) }, modifier = Modifier.fillMaxWidth())
                    }
                },
                confirmButton = {
                    TextButton(onClick = {
                        showGenerateDialog = false
                        val practice = AppLanguage.currentPractice
                        runAi({
                            // A blank hint calls the plain answer request; otherwise the hint is
                            // passed along. Either result opens a preview that can replace the
                            // answer.
                            if (hint.isBlank()) AiApiService.giveAnswer(q.questionText, topicName.value, practice)
                            else AiApiService.giveAnswerWithHint(q.questionText, topicName.value, hint, practice)
                        }) { aiPreview = Triple(strings.aiAssistantTitle, it, true) }
                    }) { Text(strings.generateButton) }
                },
                dismissButton = { TextButton(onClick = { showGenerateDialog = false }) { Text(strings.cancelLabel) } }
            )
        }

        if (showLongerDialog) {
            // The default target is 50 words above the current count, but never below 150. For
            // example, 130 words gives 180 and 40 words gives 150; an empty field falls back to
            // count plus 50.
            var words by remember { mutableStateOf(maxOf(150, wordCount + 50).toString()) }
            AlertDialog(
                onDismissRequest = { showLongerDialog = false },
                title = { Text(strings.longerDialogTitle) },
                text = {
                    Column {
                        Text(strings.makeLongerHint, style = MaterialTheme.typography.bodySmall)
                        OutlinedTextField(
                            value = words, onValueChange = { words = it.filter(Char::isDigit) },
                            label = { Text(strings.longerWordsLabel) }, singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                        )
                    }
                },
                confirmButton = {
                    TextButton(onClick = {
                        showLongerDialog = false
                        val target = words.toIntOrNull() ?: (wordCount + 50)
                        val practice = AppLanguage.currentPractice
                        runAi({ AiApiService.makeLonger(answer, q.questionText, target, practice) }) { aiPreview = Triple(strings.makeLonger, it, true) }
                    }) { Text(strings.makeLongerButton) }
                },
                dismissButton = { TextButton(onClick = { showLongerDialog = false }) { Text(strings.cancelLabel) } }
            )
        }

        if (showGrammarDialog) {
            // Markers removed, the correction is what "Apply Changes" puts in the answer.
            val corrected = fixGrammarResult.value.replace("[[", "").replace("]]", "")
            val hasChanges = !aiLoading.value && corrected.trim() != answer.trim()
            AlertDialog(
                onDismissRequest = { showGrammarDialog = false },
                title = { Text(strings.fixGrammar) },
                text = { GrammarFeedbackContent(aiLoading, strings, fixGrammarResult, answerFieldValue)() },
                confirmButton = {
                    TextButton(onClick = { if (hasChanges) applyAnswer(corrected); showGrammarDialog = false }, enabled = !aiLoading.value) {
                        Text(if (hasChanges) strings.applyChanges else strings.okLabel)
                    }
                },
                dismissButton = { TextButton(onClick = { showGrammarDialog = false }) { Text(strings.cancelLabel) } }
            )
        }

        // The Triple is destructured here: generate and make-longer set canApply to true, and
        // translate sets it to false. Without canApply there is no cancel button, only OK.
        aiPreview?.let { (title, text, canApply) ->
            AlertDialog(
                onDismissRequest = { aiPreview = null },
                title = { Text(title) },
                text = { Text(text, modifier = Modifier.verticalScroll(rememberScrollState())) },
                confirmButton = {
                    TextButton(onClick = { if (canApply) applyAnswer(text); aiPreview = null }) {
                        Text(if (canApply) strings.useThisAnswer else strings.okLabel)
                    }
                },
                dismissButton = { if (canApply) TextButton(onClick = { aiPreview = null }) { Text(strings.cancelLabel) } }
            )
        }

        // AI help and scoring failures share the AI error dialog.
        (aiError ?: scoringError)?.let { message ->
            AlertDialog(
                onDismissRequest = { aiError = null; viewModel.clearScoringError() },
                title = { Text(strings.aiErrorTitle) },
                text = { Text(message) },
                confirmButton = { TextButton(onClick = { aiError = null; viewModel.clearScoringError() }) { Text(strings.okLabel) } }
            )
        }

        // scoringResult holds the record whose result is shown, and clearing it in the view model
        // closes the dialog.
        scoringResult?.let { record ->
            val mistakes = remember(record) {
                /**
                 * mistakesJson is parsed as an array of objects with said, correct and tip, and
                 * missing keys become empty strings. Any parse failure yields an empty list, and
                 * remember(record) parses again only for a different record.
                 */
                runCatching {
                    val arr = JSONArray(record.mistakesJson)
                    (0 until arr.length()).map { i ->
                        arr.getJSONObject(i).let { Triple(it.optString("said"), it.optString("correct"), it.optString("tip")) }
                    }
                }.getOrDefault(emptyList())
            }
            // Dismissing the dialog outside and the content's close callback both clear the result
            // the same way.
            Dialog(onDismissRequest = { viewModel.clearScoringResult() }) {
                Surface(shape = RoundedCornerShape(20.dp), color = MaterialTheme.colorScheme.surface) {
                    ScoringResultDialogContent(rememberScrollState(), { viewModel.clearScoringResult() }, strings, record, mistakes)
                }
            }
        }
    }
}
