package com.zennemex.english.practice.ui.i18n

/**
 * Strings for the answer-editing / scoring / recording UI.
 * Every field defaults to its English text.
 */
data class PracticeStrings(
    val lblWrongArrowRight: String = "✗ %1\$s → %2\$s",
    val explPronunciation: String = "Pronunciation",
    val explAnswer: String = "Answer",
    val btnAiGenerate: String = "✨ AI Generate",
    val recordTitle: String = "🎙️ Voice Record",
    val recordDesc: String = "Record your voice to practice speaking and listen back to your answer.",
    val charWordCountFmt: String = "(%1\$d chars · %2\$d words)",
    val explGrammar: String = "📝 Fix Grammar",
    val explLonger: String = "📏 Longer",
    val explTranslate: String = "🌐 Translate",
    val explSpeak: String = "Speak",
    val makeLongerHint: String = "Make your answer longer and more detailed.",
    val descTranslate: String = "See a translation of the question to help you understand.",
    val descSpeak: String = "Record your pronunciation to get feedback.",
    val customPromptTitle: String = "Custom prompt",
    val promptPlaceholder: String = "Describe how to rewrite your answer.",
    val customPromptButton: String = "Rewrite",
    val promptEditTitle: String = "Custom prompt for answers",
    val defaultPromptTemplate: String = "Write a natural, fluent OPIc-level answer to this question:\n\n\"%1\$s\"\n\nKeep it conversational, specific and personal.%2\$s",
    val promptEditHint: String = "Edit the prompt, then press Create",
    val generateAnswerButton: String = "Create",
    val slTabParagraph: String = "Paragraph",
    val slTabThinktime: String = "Thinking time",
    val slTabAnswertime: String = "Answer time",
    val startAnswerLabel: String = "Start answering",
    val showQuestionTextLabel: String = "Show text",
    val answerTimeEditTitle: String = "Edit answer time",
    val answerTimeSecondsLabel: String = "Seconds",
    val answerTimeEditHint: String = "Tap to edit the answer time",
    val btnReset: String = "Default",
    val longerDialogTitle: String = "Target length",
    val labelWords: String = "Words",
    val labelPracticed: String = "practiced",
    val scoreTitle: String = "Score",
    val answerActionsTitle: String = "Answer assistant",
    val noRecordingToast: String = "No recording yet — press Record first.",
    val showLabel: String = "Show",
    val hideLabel: String = "Hide",
    val translatingLabel: String = "Translating…",
    val aiErrorTitle: String = "AI Error",
    val aiAssistantTitle: String = "AI Assistant",
    val aiHintPlaceholder: String = "e.g. my experience, favorite part, etc.",
    val generateButton: String = "Generate",
    val useThisAnswer: String = "Use this Answer",
    val checkingGrammar: String = "Checking grammar...",
    val applyChanges: String = "Apply Changes",
    val okLabel: String = "OK",
    val makeLongerButton: String = "Make Longer",
    val aiHintPrompt: String = "Enter your ideas or keywords to guide the AI answer:",
    val requestTimedOut: String = "Request timed out. Please try again.",
    val languageLabel: String = "Language",
    val translationFmt: String = "Translation (%1\$s):",
    val navBack: String = "Back",
    val scoreResultTitle: String = "🎯 Scoring Result",
    val accuracyLabel: String = "Accuracy",
    val fluencyLabel: String = "Fluency",
    val aiLabelYouSaid: String = "🎙️ You said:",
    val aiLabelFeedback: String = "📝 AI Feedback:",
    val aiLabelImproved: String = "✨ Better version:",
) {
    // StringsData passes the names above; screens read these.
    val correctWordFmt get() = lblWrongArrowRight
    val pronunciationTitle get() = explPronunciation
    val answerHint get() = explAnswer
    val aiGenerate get() = btnAiGenerate
    val voiceRecord get() = recordTitle
    val voiceRecordDesc get() = recordDesc
    val charsWordsFmt get() = charWordCountFmt
    val fixGrammar get() = explGrammar
    val makeLonger get() = explLonger
    val translate get() = explTranslate
    val speakMyAnswer get() = explSpeak
    val translateHint get() = descTranslate
    val pronunciationHint get() = descSpeak
    val customPromptLabel get() = customPromptTitle
    val customPromptHint get() = promptPlaceholder
    val customPromptToggle get() = promptEditTitle
    val samplePromptTemplate get() = defaultPromptTemplate
    val samplePromptHintLabel get() = promptEditHint
    val answerParagraphLabel get() = slTabParagraph
    val thinkingTimeLabel get() = slTabThinktime
    val answerTimeLabel get() = slTabAnswertime
    val defaultLabel get() = btnReset
    val longerWordsLabel get() = labelWords
    val practicedSuffix get() = labelPracticed
    val scoreLabel get() = scoreTitle
    val backLabel get() = navBack
    val youSaidLabel get() = aiLabelYouSaid
    val aiFeedbackLabel get() = aiLabelFeedback
    val betterVersionLabel get() = aiLabelImproved
}
