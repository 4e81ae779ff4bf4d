package com.zennemex.english.practice.ui.i18n

/**
 * Localized string bundle for Topics UI. Defaults are the English copy.
 */
data class TopicsStrings(
    val btnDelete: String = "Delete",
    val resultTitle: String = "Test Result",
    val answeredFmt: String = "Answered %d / %d questions",
    val yourAnswersTitle: String = "Your answers",
    val notAnswered: String = "Not answered",
    val btnBackToTests: String = "Back to tests",
    // Result-review player controls
    val btnPlayQuestion: String = "\uD83D\uDD0A Question",
    val btnPlayAnswer: String = "\u25B6 My answer",
    val statusRecorded: String = "Recorded",
    val statusMissed: String = "Missed",
    val btnReviewAnswers: String = "Review answers",
    val topicsTitle: String = "Topics",
    val btnClose: String = "Close",
    // Score display strings
    val scoreFmt: String = "Score: %d/100",
    val labelPronunciation: String = "Pronunciation",
    val labelQuestions: String = "Questions",
    val labelPracticed: String = "Practiced",
    val labelNotPracticed: String = "Unpracticed",
    val emptyTitle: String = "No questions yet",
    val emptyHint: String = "Tap + to add a new question",
    val appTitle: String = "Global Speak AI Coaching vs Mira Castell",
    val addTopic: String = "Add Topic",
    val editTopic: String = "Edit Topic",
    val deleteTopic: String = "Delete Topic",
    val deleteTopicConfirmFmt: String = "Are you sure you want to delete \"%1\$s\"?",
    val topicNameLabel: String = "Topic Name",
    val chooseIcon: String = "Choose an icon:",
    val favorite: String = "Favorite",
    val unfavorite: String = "Unfavorite",
    val questionCountFmt: String = "%d question%s",
    val practicedCountFmt: String = "(%d practiced)",
    val listeningModeTitle: String = "Listening Mode",
    val btnPlay: String = "Play",
    val totalPracticedFmt: String = "Total practiced questions: %d",
    val loadingPracticed: String = "Loading practiced questions...",
    val listeningProgressFmt: String = "Question %d / %d",
    val statusPaused: String = "\u23F8\uFE0F Paused",
    val statusFinished: String = "\u2705 Finished",
    val btnPause: String = "Pause",
    val btnResume: String = "Resume",
    val noPracticedTitle: String = "No Practiced Questions",
    val noPracticedMsg: String = "No practiced questions available for listening mode.",
    val btnCancel: String = "Cancel",
    val btnSave: String = "Save",
    val btnEdit: String = "Edit",
    val deleteQuestionTitle: String = "Delete Question",
    val deleteQuestionConfirm: String = "Are you sure you want to delete this question?",
    val addQuestion: String = "Add Question",
    val editQuestion: String = "Edit Question",
    val questionTextLabel: String = "Question text",
    val questionTypeLabel: String = "Question type",
    val questionIdLabel: String = "Question ID",
    val iconLabel: String = "Icon"
) {
    // StringsData passes the names above; screens read these.
    val deleteLabel get() = btnDelete
    val resultAnsweredFmt get() = answeredFmt
    val resultDetailLabel get() = yourAnswersTitle
    val resultUnanswered get() = notAnswered
    val resultBackToTest get() = btnBackToTests
    val resultPlayQuestion get() = btnPlayQuestion
    val resultPlayAnswer get() = btnPlayAnswer
    val resultRecorded get() = statusRecorded
    val resultMissed get() = statusMissed
    val resultReviewLabel get() = btnReviewAnswers
    val topicsLabel get() = topicsTitle
    val closeLabel get() = btnClose
    val resultScoreFmt get() = scoreFmt
    val resultPronunciationLabel get() = labelPronunciation
    val questionsTitle get() = labelQuestions
    val statusPracticed get() = labelPracticed
    val statusUnpracticed get() = labelNotPracticed
    val noQuestionsYet get() = emptyTitle
    val tapToAddQuestion get() = emptyHint
    val addTopicTitle get() = addTopic
    val editTopicTitle get() = editTopic
    val deleteTopicTitle get() = deleteTopic
    val deleteTopicMsgFmt get() = deleteTopicConfirmFmt
    val chooseIconLabel get() = chooseIcon
    val favoriteLabel get() = favorite
    val unfavoriteLabel get() = unfavorite
    val questionsFmt get() = questionCountFmt
    val practicedParenFmt get() = practicedCountFmt
    val listeningPlayLabel get() = btnPlay
    val loadingPracticedLabel get() = loadingPracticed
    val questionOfFmt get() = listeningProgressFmt
    val pausedLabel get() = statusPaused
    val finishedLabel get() = statusFinished
    val pauseLabel get() = btnPause
    val resumeLabel get() = btnResume
    val cancelLabel get() = btnCancel
    val saveLabel get() = btnSave
    val editLabel get() = btnEdit
    val deleteQuestionMsg get() = deleteQuestionConfirm
    val addQuestionTitle get() = addQuestion
    val editQuestionTitle get() = editQuestion
    val questionIdIconLabel get() = iconLabel
}
