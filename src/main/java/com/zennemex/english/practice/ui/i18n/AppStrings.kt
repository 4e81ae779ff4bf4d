/*
 * AppStrings holds one display language's UI text and gives screens a single object to read labels
 * from. Flat labels arrive as constructor parameters under the names StringsData passes. The class
 * body copies each one once into a stored property under the name screens use. The larger screen
 * sets come from eight grouped sub-objects, each reached through a getter with no backing field.
 * The companion's forLang picks an instance by language code.
 */
package com.zennemex.english.practice.ui.i18n

/**
 * UI strings for one display language. Flat labels live in the constructor; the larger
 * screen-specific sets are grouped in sub-objects and exposed through delegating properties.
 */
class AppStrings(
    val navOrientation: String, navTopics: String, navMock: String, val navSettings: String,
    val settingsTitle: String, tabTts: String, tabAi: String,
    tabBackup: String, tabGeneral: String,
    sectionGeneral: String, langUiTitle: String, langUiSub: String,
    val testTitle: String, mockSub: String, btnStart: String, btnHistory: String,
    val testOfficialMock: String,
    val mockTitle: String, dlgSelectTest: String, val mockSubtitle: String,
    optRandom: String, optSurveyBased: String, val mockTest: String,
    lblListen: String,
    lblYourAnswer: String, val mockSaved: String, val mockRecording: String,
    val mockNext: String, val mockFinish: String, val mockNoPlaysLeft: String, val mockPlaying: String,
    btnPlayBack: String, qProgressFmt: String,
    val surveyTitle: String, surveyPrompt: String, qYes: String, qNo: String,
    btnStartMock: String, btnSkip: String, surveyCompleteTitle: String, surveyCompleteMsg: String,
    lblYouSaid: String, lblMistakes: String, lblSayItBetter: String,
    btnDemo: String,
    // Mock-test/survey strings.
    val timeLeftLabel: String, timeOut: String, larLabelListen: String,
    larLabelRecord: String, larLabelStop: String, larLabelReplay: String,
    modeSurveyBased: String,
    modeRandom: String,    // mock-test card title for the random practice test
    modeOfficial: String, // mock-test card title for the official tests
    qProgressFmtSimple: String,   // mock-test question tag format
    // Grouped sub-objects; each defaults to its own default values.
    val practice: PracticeStrings = PracticeStrings(),
    val topics: TopicsStrings = TopicsStrings(),
    val orientation: OrientationStrings = OrientationStrings(),
    val backup: BackupStrings = BackupStrings(),
    val tts: TtsStrings = TtsStrings(),
    val profile: ProfileStrings = ProfileStrings(),
    val general: GeneralStrings = GeneralStrings(),
    val ai: AiStrings = AiStrings(),
) {
    // Constructor parameters carry the names StringsData passes; these are the names screens read.
    val navTopic = navTopics
    // Each alias is a stored val, copied once when the instance is built. Parameters declared
    // without val, such as navMock, are not properties, so screens can reach that text only
    // through its alias. navOrientation and navSettings are read under their own names. Every
    // label parameter is a String, so two swapped arguments in a positional call still compile and
    // just show the wrong text.
    val navTest = navMock
    val settingsTabTts = tabTts
    val settingsTabAi = tabAi
    val settingsTabBackup = tabBackup
    // The General tab title is a constructor value. The General tab's content (language names,
    // toggles, reminders) is read from the general sub-object further down.
    val settingsTabGeneral = tabGeneral
    // generalTitle comes from sectionGeneral, a different parameter than tabGeneral, so the
    // section heading and the tab title can hold different text.
    val generalTitle = sectionGeneral
    val generalAppLanguage = langUiTitle
    val generalLanguageDesc = langUiSub
    // testSubtitle (fed by mockSub) and mockSubtitle (its own constructor property) are separate
    // values. Changing one argument leaves the other label as it was.
    val testSubtitle = mockSub
    val testStart = btnStart
    val testHistory = btnHistory
    val mockSelect = dlgSelectTest
    val mockRandomTest = optRandom
    val mockSurveyTest = optSurveyBased
    // mockListenQuestion (lblListen) and listenQuestionLabel (larLabelListen, below) come from
    // different parameters. A language must fill both for every listen label to change.
    val mockListenQuestion = lblListen
    val mockYourAnswer = lblYourAnswer
    val mockListenMyAnswer = btnPlayBack
    // mockQuestionOf comes from qProgressFmt, and questionLabelFmt (below) from
    // qProgressFmtSimple. They are independent format strings, so any code that formats one must
    // match that string's placeholders, not the other's.
    val mockQuestionOf = qProgressFmt
    val surveySubtitle = surveyPrompt
    val surveyYes = qYes
    val surveyNo = qNo
    val surveyStart = btnStartMock
    val surveySkip = btnSkip
    val surveyDoneTitle = surveyCompleteTitle
    val surveyDoneMsg = surveyCompleteMsg
    // sttYouSaid is a constructor value. youSaidLabel further down is read from the practice
    // sub-object. The two are not linked.
    val sttYouSaid = lblYouSaid
    val mistakesLabel = lblMistakes
    val betterLabel = lblSayItBetter
    val demoLabel = btnDemo
    // timeUpLabel is copied from timeOut. timeLeftLabel stays a constructor property under its own
    // name.
    val timeUpLabel = timeOut
    val listenQuestionLabel = larLabelListen
    val recordLabel = larLabelRecord
    val stopLabel = larLabelStop
    // playMyAnswerLabel (larLabelReplay) and mockListenMyAnswer (btnPlayBack) are separate
    // arguments for similar replay actions.
    val playMyAnswerLabel = larLabelReplay
    // surveyIntroLabel is fed by modeSurveyBased, and randomTestLabel by modeRandom. They are not
    // fed by optSurveyBased or optRandom, which feed mockSurveyTest and mockRandomTest above. The
    // mock-test cards and the select options therefore read different arguments.
    val surveyIntroLabel = modeSurveyBased
    val randomTestLabel = modeRandom
    val officialTestsLabel = modeOfficial
    val questionLabelFmt = qProgressFmtSimple

    // ── Practice screen ──
    val correctWordFmt get() = practice.correctWordFmt
    // These getters have no backing field, so each read goes back to the practice object. practice
    // is a val, so a given AppStrings still returns the same text on every read. Each property's
    // type is inferred from the matching PracticeStrings member.
    val pronunciationTitle get() = practice.pronunciationTitle
    val answerHint get() = practice.answerHint
    val aiGenerate get() = practice.aiGenerate
    val voiceRecord get() = practice.voiceRecord
    val voiceRecordDesc get() = practice.voiceRecordDesc
    val charsWordsFmt get() = practice.charsWordsFmt
    val fixGrammar get() = practice.fixGrammar
    val makeLonger get() = practice.makeLonger
    val translate get() = practice.translate
    val speakMyAnswer get() = practice.speakMyAnswer
    val makeLongerHint get() = practice.makeLongerHint
    val translateHint get() = practice.translateHint
    val pronunciationHint get() = practice.pronunciationHint
    val customPromptLabel get() = practice.customPromptLabel
    val customPromptHint get() = practice.customPromptHint
    val customPromptButton get() = practice.customPromptButton
    val customPromptToggle get() = practice.customPromptToggle
    val samplePromptTemplate get() = practice.samplePromptTemplate
    val samplePromptHintLabel get() = practice.samplePromptHintLabel
    val generateAnswerButton get() = practice.generateAnswerButton
    val answerParagraphLabel get() = practice.answerParagraphLabel
    val thinkingTimeLabel get() = practice.thinkingTimeLabel
    val answerTimeLabel get() = practice.answerTimeLabel
    val startAnswerLabel get() = practice.startAnswerLabel
    val showQuestionTextLabel get() = practice.showQuestionTextLabel
    val answerTimeEditTitle get() = practice.answerTimeEditTitle
    val answerTimeSecondsLabel get() = practice.answerTimeSecondsLabel
    val answerTimeEditHint get() = practice.answerTimeEditHint
    val defaultLabel get() = practice.defaultLabel
    val longerDialogTitle get() = practice.longerDialogTitle
    val longerWordsLabel get() = practice.longerWordsLabel
    // practicedSuffix comes from the practice group, while practicedParenFmt comes from topics.
    // Similar wording lives in two sub-objects and must be kept in step by hand.
    val practicedSuffix get() = practice.practicedSuffix
    val scoreLabel get() = practice.scoreLabel
    val answerActionsTitle get() = practice.answerActionsTitle
    val noRecordingToast get() = practice.noRecordingToast
    val showLabel get() = practice.showLabel
    // showLabel and hideLabel are a pair. A screen that toggles visibility reads one or the other,
    // so a language should supply both.
    val hideLabel get() = practice.hideLabel
    val translatingLabel get() = practice.translatingLabel
    val aiErrorTitle get() = practice.aiErrorTitle
    val aiAssistantTitle get() = practice.aiAssistantTitle
    val aiHintPlaceholder get() = practice.aiHintPlaceholder
    val generateButton get() = practice.generateButton
    val useThisAnswer get() = practice.useThisAnswer
    val checkingGrammar get() = practice.checkingGrammar
    val applyChanges get() = practice.applyChanges
    // okLabel and backLabel sit in the practice group, while cancelLabel and saveLabel sit in
    // topics. A dialog that shows several buttons may read from two sub-objects.
    val okLabel get() = practice.okLabel
    val makeLongerButton get() = practice.makeLongerButton
    val aiHintPrompt get() = practice.aiHintPrompt
    val requestTimedOut get() = practice.requestTimedOut
    val languageLabel get() = practice.languageLabel
    val translationFmt get() = practice.translationFmt
    val backLabel get() = practice.backLabel
    val scoreResultTitle get() = practice.scoreResultTitle
    val accuracyLabel get() = practice.accuracyLabel
    val fluencyLabel get() = practice.fluencyLabel
    val youSaidLabel get() = practice.youSaidLabel
    val aiFeedbackLabel get() = practice.aiFeedbackLabel
    val betterVersionLabel get() = practice.betterVersionLabel

    // ── Test result screen and shared labels ──
    val deleteLabel get() = topics.deleteLabel
    // The result-screen labels live in the topics sub-object, not in a group of their own. A
    // language that changes them must pass its own TopicsStrings, and that object also carries
    // every topic-list label below.
    val resultTitle get() = topics.resultTitle
    val resultAnsweredFmt get() = topics.resultAnsweredFmt
    val resultDetailLabel get() = topics.resultDetailLabel
    val resultUnanswered get() = topics.resultUnanswered
    val resultBackToTest get() = topics.resultBackToTest
    val resultPlayQuestion get() = topics.resultPlayQuestion
    val resultPlayAnswer get() = topics.resultPlayAnswer
    val resultRecorded get() = topics.resultRecorded
    val resultMissed get() = topics.resultMissed
    val resultReviewLabel get() = topics.resultReviewLabel
    val topicsLabel get() = topics.topicsLabel
    val closeLabel get() = topics.closeLabel
    // resultScoreFmt is a format string. Callers fill its placeholders, so a translation must keep
    // the same placeholders.
    val resultScoreFmt get() = topics.resultScoreFmt
    val resultPronunciationLabel get() = topics.resultPronunciationLabel

    // ── Topic list screen ──
    val questionsTitle get() = topics.questionsTitle
    // statusPracticed and statusUnpracticed are the two values of one status. A language should
    // supply both so the pair stays in one language.
    val statusPracticed get() = topics.statusPracticed
    val statusUnpracticed get() = topics.statusUnpracticed
    val noQuestionsYet get() = topics.noQuestionsYet
    val tapToAddQuestion get() = topics.tapToAddQuestion
    val appTitle get() = topics.appTitle
    val addTopicTitle get() = topics.addTopicTitle
    val editTopicTitle get() = topics.editTopicTitle
    val deleteTopicTitle get() = topics.deleteTopicTitle
    val deleteTopicMsgFmt get() = topics.deleteTopicMsgFmt
    val topicNameLabel get() = topics.topicNameLabel
    val chooseIconLabel get() = topics.chooseIconLabel
    val favoriteLabel get() = topics.favoriteLabel
    val unfavoriteLabel get() = topics.unfavoriteLabel
    // questionsFmt, practicedParenFmt and questionOfFmt (below) are topics-group format strings.
    // They are separate from mockQuestionOf and questionLabelFmt, which come from the constructor.
    val questionsFmt get() = topics.questionsFmt
    val practicedParenFmt get() = topics.practicedParenFmt
    // listeningModeTitle and practicedQuestions read the same topics field, so the listening-mode
    // title and the button that opens it always show identical text. Making them differ means
    // repointing one getter.
    val listeningModeTitle get() = topics.listeningModeTitle
    // Label of the question list's practiced-questions button, which opens listening mode.
    val practicedQuestions get() = topics.listeningModeTitle
    val listeningPlayLabel get() = topics.listeningPlayLabel
    val totalPracticedFmt get() = topics.totalPracticedFmt
    val loadingPracticedLabel get() = topics.loadingPracticedLabel
    val questionOfFmt get() = topics.questionOfFmt
    val pausedLabel get() = topics.pausedLabel
    val finishedLabel get() = topics.finishedLabel
    // pauseLabel and resumeLabel read as actions, and pausedLabel and finishedLabel as states. All
    // four are separate fields in TopicsStrings.
    val pauseLabel get() = topics.pauseLabel
    val resumeLabel get() = topics.resumeLabel
    val noPracticedTitle get() = topics.noPracticedTitle
    val noPracticedMsg get() = topics.noPracticedMsg
    val cancelLabel get() = topics.cancelLabel
    val saveLabel get() = topics.saveLabel
    val editLabel get() = topics.editLabel
    val deleteQuestionTitle get() = topics.deleteQuestionTitle
    val deleteQuestionMsg get() = topics.deleteQuestionMsg
    val addQuestionTitle get() = topics.addQuestionTitle
    val editQuestionTitle get() = topics.editQuestionTitle
    val questionTextLabel get() = topics.questionTextLabel
    val questionTypeLabel get() = topics.questionTypeLabel
    val questionIdLabel get() = topics.questionIdLabel
    val questionIdIconLabel get() = topics.questionIdIconLabel

    // ── Orientation screen (OPIC guide) ──
    val orientationTitle get() = orientation.orientationTitle
    // Every orientation getter forwards to the orientation sub-object one-to-one under the same
    // name. Renaming a field in OrientationStrings means renaming its getter here too.
    val orientationSubtitle get() = orientation.orientationSubtitle
    val orientationWhatIs get() = orientation.orientationWhatIs
    val orientationWhatIsDesc get() = orientation.orientationWhatIsDesc
    val orientationFormat get() = orientation.orientationFormat
    val orientationFormatDesc get() = orientation.orientationFormatDesc
    val orientationSpeaking get() = orientation.orientationSpeaking
    val orientationListening get() = orientation.orientationListening
    val orientationTips get() = orientation.orientationTips
    val orientationTipsDesc get() = orientation.orientationTipsDesc
    val orientationReady get() = orientation.orientationReady
    val orientationReadyDesc get() = orientation.orientationReadyDesc
    val orientationTiming get() = orientation.orientationTiming
    val orientationTimingDesc get() = orientation.orientationTimingDesc
    val orientationLevels get() = orientation.orientationLevels
    val orientationLevelsDesc get() = orientation.orientationLevelsDesc
    val orientationCommonTopics get() = orientation.orientationCommonTopics
    val orientationCommonTopicsDesc get() = orientation.orientationCommonTopicsDesc
    val orientationStudyStrategy get() = orientation.orientationStudyStrategy
    val orientationStudyStrategyDesc get() = orientation.orientationStudyStrategyDesc
    val orientationFaqTitle get() = orientation.orientationFaqTitle
    // The FAQ is three fixed question/answer pairs. A fourth entry would need new fields in
    // OrientationStrings, a new getter pair here, and screen code to show it.
    val orientationFaq1Q get() = orientation.orientationFaq1Q
    val orientationFaq1A get() = orientation.orientationFaq1A
    val orientationFaq2Q get() = orientation.orientationFaq2Q
    val orientationFaq2A get() = orientation.orientationFaq2A
    val orientationFaq3Q get() = orientation.orientationFaq3Q
    val orientationFaq3A get() = orientation.orientationFaq3A

    // ── Settings screen ──
    val backupSection get() = backup.backupSection
    val backupIncludeTopics get() = backup.backupIncludeTopics
    val backupIncludeMock get() = backup.backupIncludeMock
    val backupIncludeVoice get() = backup.backupIncludeVoice
    val backupExport get() = backup.backupExport
    // backupSavedFmt and backupFailedFmt are format strings. A translation must keep whatever
    // placeholders the export code fills in.
    val backupSavedFmt get() = backup.backupSavedFmt
    val backupFailedFmt get() = backup.backupFailedFmt
    val backupPathHint get() = backup.backupPathHint
    val backupExporting get() = backup.backupExporting
    val backupSelectContent get() = backup.backupSelectContent
    val backupTopicsDesc get() = backup.backupTopicsDesc
    val backupQuestionsDesc get() = backup.backupQuestionsDesc
    val backupAnswersDesc get() = backup.backupAnswersDesc
    val backupVoiceDesc get() = backup.backupVoiceDesc
    val backupWorking get() = backup.backupWorking
    val backupButtonLabel get() = backup.backupButtonLabel
    val restoreButtonLabel get() = backup.restoreButtonLabel
    val backupDesc get() = backup.backupDesc
    // The settings section reads two groups. The lines above forward to backup, and from here on
    // they forward to tts.
    val ttsVoiceNameLabel get() = tts.ttsVoiceNameLabel
    val ttsVoiceSystemDefault get() = tts.ttsVoiceSystemDefault
    val ttsVoiceNetworkRequired get() = tts.ttsVoiceNetworkRequired
    val ttsVoiceListEmpty get() = tts.ttsVoiceListEmpty
    val ttsSpeedLabel get() = tts.ttsSpeedLabel
    val ttsPitchLabel get() = tts.ttsPitchLabel
    val ttsSlowLabel get() = tts.ttsSlowLabel
    val ttsFastLabel get() = tts.ttsFastLabel
    val ttsLowLabel get() = tts.ttsLowLabel
    val ttsHighLabel get() = tts.ttsHighLabel
    val ttsResetLabel get() = tts.ttsResetLabel
    val ttsTestLabel get() = tts.ttsTestLabel
    val ttsPlaySampleLabel get() = tts.ttsPlaySampleLabel
    val ttsStopSampleLabel get() = tts.ttsStopSampleLabel
    // The online-voice labels sit in the same TtsStrings object as the on-device voice labels.
    // Overriding one set for a language means passing a TtsStrings that carries both.
    val onlineVoiceLabel get() = tts.onlineVoiceLabel
    val onlineVoiceAuto get() = tts.onlineVoiceAuto
    val onlineVoiceHint get() = tts.onlineVoiceHint
    val ttsDescLabel get() = tts.ttsDescLabel
    val ttsHighlightLabel get() = tts.ttsHighlightLabel
    val ttsHighlightDesc get() = tts.ttsHighlightDesc

    // ── Settings "Profile" tab ──
    val settingsTabProfile get() = profile.settingsTabProfile
    // settingsTabProfile is read from ProfileStrings (and settingsTabLanguage from GeneralStrings),
    // while the other tab titles are constructor parameters. A language that gives only constructor
    // values still gets the ProfileStrings default for this tab title.
    val profileTitle get() = profile.profileTitle
    // Profile field labels forward to the profile sub-object. A language that passes only
    // constructor values shows ProfileStrings' own defaults here.
    val profileDesc get() = profile.profileDesc
    val profileAgeLabel get() = profile.profileAgeLabel
    val profileNameLabel get() = profile.profileNameLabel
    val profileGenderLabel get() = profile.profileGenderLabel
    val profileCountryLabel get() = profile.profileCountryLabel
    val profileLevelLabel get() = profile.profileLevelLabel
    val profileLevelSelect get() = profile.profileLevelSelect
    val profileLevelClear get() = profile.profileLevelClear
    val profileAboutLabel get() = profile.profileAboutLabel
    val profileSavedHint get() = profile.profileSavedHint
    // The four gender option labels come from one object, so the choices shown in a picker all use
    // the same language.
    val genderMale get() = profile.genderMale
    val genderFemale get() = profile.genderFemale
    val genderOther get() = profile.genderOther
    val genderPreferNotToSay get() = profile.genderPreferNotToSay

    // ── "General" settings tab (UI preferences) — language selector and toggles ──
    val langEn get() = general.langEn
    // langEn, langKo and langVi are three language-name labels. forLang below also has three
    // outcomes, but nothing here ties a label to a code.
    val langKo get() = general.langKo
    val langVi get() = general.langVi
    // generalShowCountdown and generalShowCountdownDesc form a title and description pair for one
    // toggle.
    val generalShowCountdown get() = general.generalShowCountdown
    val generalShowCountdownDesc get() = general.generalShowCountdownDesc

    // ── Language settings tab: display, feedback and practice sections ──
    val settingsTabLanguage get() = general.settingsTabLanguage
    val languagePanelTitle get() = general.languagePanelTitle

    // The display, feedback and practice sections each pair a label with a description, all read
    // from GeneralStrings.
    val languageDisplayLabel get() = general.languageDisplayLabel
    val languageDisplayDesc get() = general.languageDisplayDesc

    val languageFeedbackLabel get() = general.languageFeedbackLabel
    val languageFeedbackDesc get() = general.languageFeedbackDesc

    val languagePracticeLabel get() = general.languagePracticeLabel
    val languagePracticeDesc get() = general.languagePracticeDesc

    // ── Question text display mode setting ──
    val questionModeTitle get() = general.questionModeTitle
    // questionModeBilingual, questionModePractice and questionModeDisplay are the option labels
    // under one title/description pair.
    val questionModeDesc get() = general.questionModeDesc
    val questionModeBilingual get() = general.questionModeBilingual
    val questionModePractice get() = general.questionModePractice
    val questionModeDisplay get() = general.questionModeDisplay

    // ── Daily practice reminder settings ──
    val reminderSettingsTitle get() = general.reminderSettingsTitle
    // The reminder labels are also part of GeneralStrings, so the reminder UI changes language
    // together with the other General-tab text.
    val reminderSettingsDesc get() = general.reminderSettingsDesc
    val reminderToggleLabel get() = general.reminderToggleLabel
    val reminderResetButton get() = general.reminderResetButton
    val reminderResetSuccess get() = general.reminderResetSuccess
    val reminderTestButton get() = general.reminderTestButton
    // The reminder text is two fixed title/body pairs, each pair named by a suffix. Code that
    // picks one pair must use the matching title and body.
    val reminderTitle20h get() = general.reminderTitle20h
    val reminderBody20h get() = general.reminderBody20h
    val reminderTitle21h get() = general.reminderTitle21h
    val reminderBody21h get() = general.reminderBody21h

    // ── AI settings — provider + optional personal key ──
    val aiProviderTitle get() = ai.aiProviderTitle
    // The provider labels and per-provider key labels come from AiStrings. Each provider has its
    // own label and key-field label.
    val aiOpenaiLabel get() = ai.aiOpenaiLabel
    val aiGeminiLabel get() = ai.aiGeminiLabel
    val aiOpenaiKeyLabel get() = ai.aiOpenaiKeyLabel
    val aiGeminiKeyLabel get() = ai.aiGeminiKeyLabel
    val aiFeedbackLangTitle get() = ai.aiFeedbackLangTitle
    val aiKeysLocalHint get() = ai.aiKeysLocalHint
    val aiVerifyButton get() = ai.aiVerifyButton
    val aiVerifying get() = ai.aiVerifying
    // aiVerifyOkFmt and aiVerifyFailFmt are format strings. The verify flow fills their
    // placeholders, so a translation must keep them.
    val aiVerifyOkFmt get() = ai.aiVerifyOkFmt
    val aiVerifyFailFmt get() = ai.aiVerifyFailFmt

    // ── AI key fields + "default key active" hint ──
    val aiKeyPaste get() = ai.aiKeyPaste
    val aiKeySaved get() = ai.aiKeySaved
    val aiKeyUpdated get() = ai.aiKeyUpdated
    val aiDesc get() = ai.aiDesc
    val aiProviderDesc get() = ai.aiProviderDesc
    val aiModelOpenai get() = ai.aiModelOpenai
    val aiModelGemini get() = ai.aiModelGemini
    // aiKeyDefaultActive is read like the other AI labels. It goes through the ai sub-object on
    // every access.
    val aiKeyDefaultActive get() = ai.aiKeyDefaultActive

    // The companion holds only the lookup, so callers reach it as AppStrings.forLang without an
    // instance.
    companion object {
        /**
         * Matching is exact and case-sensitive on the whole string. "ko" returns KO and "vi"
         * returns VI, while "KO", "ko-KR", an empty string or any other code falls to the else
         * branch and returns EN.
         */
        fun forLang(lang: String): AppStrings = when (lang) {
            "ko" -> KO
            "vi" -> VI
            else -> EN
        }
    }
}
