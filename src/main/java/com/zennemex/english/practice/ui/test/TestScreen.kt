package com.zennemex.english.practice.ui.test

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zennemex.english.practice.OPIcApplication
import com.zennemex.english.practice.data.MockTestDataLoader
import com.zennemex.english.practice.data.model.MockTestRecord
import com.zennemex.english.practice.data.model.Question
import com.zennemex.english.practice.ui.i18n.AppLanguage
import com.zennemex.english.practice.ui.i18n.LocalAppStrings
import kotlinx.coroutines.launch
import org.json.JSONArray

/** The Test tab: start a random, survey-based or official mock test, take it, see the result, browse history. */
@Composable
fun TestScreen() {
    val context = LocalContext.current
    val repository = (context.applicationContext as OPIcApplication).repository
    val strings = LocalAppStrings.current
    val scope = rememberCoroutineScope()

    val testState = remember { mutableStateOf(TestState.IDLE) }
    val testQuestions = remember { mutableStateOf<List<Question>>(emptyList()) }
    val currentQuestionIndex = remember { mutableStateOf(0) }
    val answeredQuestions = remember { mutableStateOf<List<Pair<Question, String>>>(emptyList()) }
    val testStartTime = remember { mutableStateOf(0L) }
    val testEndTime = remember { mutableStateOf(0L) }
    val showModeDialog = remember { mutableStateOf(false) }
    val showExamList = remember { mutableStateOf(false) }
    val showSurvey = remember { mutableStateOf(false) }
    val showHistory = remember { mutableStateOf(false) }
    val showNoHistoryDialog = remember { mutableStateOf(false) }
    val testHistory = remember { mutableStateOf<List<MockTestRecord>>(emptyList()) }
    val reset = ResetTestAction(testQuestions, answeredQuestions, testStartTime, testEndTime, currentQuestionIndex, testState)

    fun begin(questions: List<Question>) {
        if (questions.isEmpty()) return
        testQuestions.value = questions
        currentQuestionIndex.value = 0
        answeredQuestions.value = emptyList()
        testStartTime.value = System.currentTimeMillis()
        testState.value = TestState.IN_PROGRESS
    }

    // A finished run is stored once, with texts and record paths aligned by question ("" = no answer).
    LaunchedEffect(testState.value) {
        if (testState.value != TestState.FINISHED) return@LaunchedEffect
        val paths = testQuestions.value.map { q -> answeredQuestions.value.lastOrNull { it.first == q }?.second ?: "" }
        repository.saveMockTestRecord(
            MockTestRecord(
                startTime = testStartTime.value,
                endTime = testEndTime.value,
                totalQuestions = testQuestions.value.size,
                answeredCount = answeredQuestions.value.size,
                questionTexts = JSONArray(testQuestions.value.map { it.questionText }).toString(),
                recordPaths = JSONArray(paths).toString()
            )
        )
    }

    when {
        testState.value == TestState.IN_PROGRESS -> TestInProgressContent(
            testQuestions, currentQuestionIndex, answeredQuestions, testStartTime, testEndTime, testState, reset
        )
        testState.value == TestState.FINISHED -> TestFinishedContent(
            testQuestions.value, answeredQuestions.value, testStartTime.value, testEndTime.value, AppLanguage.currentDisplay, reset
        )
        showSurvey.value -> SurveyContent { topics ->
            showSurvey.value = false
            LoadQuestionsAction(context, topics, testQuestions, currentQuestionIndex, answeredQuestions, testStartTime, testState).load()
        }
        showHistory.value -> TestHistoryContent(repository, testHistory, showHistory)
        else -> Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(strings.testTitle, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Text(strings.testSubtitle, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Button(onClick = { showModeDialog.value = true }, modifier = Modifier.fillMaxWidth()) { Text(strings.testStart) }
            OutlinedButton(
                onClick = LoadHistoryAction(scope, repository, testHistory, showNoHistoryDialog, showHistory),
                modifier = Modifier.fillMaxWidth()
            ) { Text(strings.testHistory) }
        }
    }

    if (showModeDialog.value) {
        AlertDialog(
            onDismissRequest = { showModeDialog.value = false },
            title = { Text(strings.testStart) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = {
                        showModeDialog.value = false
                        scope.launch { begin(repository.getMockTestQuestions()) }
                    }, modifier = Modifier.fillMaxWidth()) { Text(strings.randomTestLabel) }
                    OutlinedButton(onClick = {
                        showModeDialog.value = false
                        showSurvey.value = true
                    }, modifier = Modifier.fillMaxWidth()) { Text(strings.surveyIntroLabel) }
                    OutlinedButton(onClick = {
                        showModeDialog.value = false
                        showExamList.value = true
                    }, modifier = Modifier.fillMaxWidth()) { Text(strings.officialTestsLabel) }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { showModeDialog.value = false }) { Text(strings.cancelLabel) } }
        )
    }

    if (showExamList.value) {
        val exams = remember { MockTestDataLoader.getExamList(context) }
        AlertDialog(
            onDismissRequest = { showExamList.value = false },
            title = { Text(strings.mockSelect) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(strings.mockSubtitle, style = MaterialTheme.typography.bodySmall)
                    exams.forEach { exam ->
                        TextButton(onClick = {
                            showExamList.value = false
                            begin(MockTestDataLoader.getQuestionsByTestNumber(context, exam.testNumber))
                        }) { Text(exam.title) }
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { showExamList.value = false }) { Text(strings.cancelLabel) } }
        )
    }

    if (showNoHistoryDialog.value) {
        AlertDialog(
            onDismissRequest = { showNoHistoryDialog.value = false },
            title = { Text(strings.testHistory) },
            text = {
                Text(
                    when (AppLanguage.currentDisplay) {
                        "vi" -> "Chưa có bài thi nào được lưu."
                        "ko" -> "저장된 시험 기록이 없습니다."
                        else -> "No tests taken yet."
                    }
                )
            },
            confirmButton = { TextButton(onClick = { showNoHistoryDialog.value = false }) { Text(strings.okLabel) } }
        )
    }
}
