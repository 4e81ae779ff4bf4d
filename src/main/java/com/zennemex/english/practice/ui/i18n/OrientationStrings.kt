/*
 * Holds the English default text for an orientation screen about the OPIc speaking test in one
 * immutable data class. Its constructor parameters carry the strings, and the orientation-prefixed
 * properties expose the same strings under a second set of names. The aliases store nothing
 * themselves: each getter reads its constructor property on every call. Any instance built with
 * other arguments, or made by copy, therefore gives the same text under both sets of names.
 */
package com.zennemex.english.practice.ui.i18n

/**
 * Every parameter has a default, so the no-argument constructor yields the full English set and a
 * translation may override only some fields. Only constructor parameters count for equals,
 * hashCode, toString, copy and componentN, so the alias properties below are left out of all of
 * them.
 */
data class OrientationStrings(
    val title: String = "Orientation",
    val subtitle: String = "Learn how the OPIc test works before you begin.",
    val whatIsTitle: String = "What is OPIc?",
    val whatIsBody: String = "OPIc stands for Oral Proficiency Interview in Chinese. It is a computer-delivered English language test that evaluates your speaking and listening skills in real-world contexts.",
    val formatTitle: String = "Test Format",
    val formatBody: String = "The test has two main sections: Speaking and Listening. Each section contains tasks that simulate real-life situations such as introducing yourself, expressing opinions, and describing pictures.",
    val speakingTitle: String = "Speaking Tasks",
    val listeningTitle: String = "Listening Tasks",
    val tipsTitle: String = "Tips",
    val tipsBody: String = "Practice regularly, listen actively, and speak clearly. The test evaluates your fluency, pronunciation, and ability to express ideas coherently.",
    val readyTitle: String = "Ready to start?",
    val readyBody: String = "Navigate to Topics to begin practicing by category, or take a Mock Test to simulate the real exam experience.",
    val timingTitle: String = "Timing & Flow",
    val timingBody: String = "The test takes about 30 minutes and has 15 questions. Each question gives you a short preparation time (15–45 seconds) and an answer time (30–90 seconds) depending on difficulty. You cannot go back to a previous question, so answer steadily and keep moving forward.",
    val scoringTitle: String = "ACTFL Scoring Scale",
    val scoringBody: String = "OPIc is scored on the ACTFL Proficiency Guidelines: Novice (Low/Mid/High), Intermediate (Low/Mid/High), Advanced (Low/Mid/Plus) and Superior. Most workplace candidates aim for Intermediate Mid (IM) or Higher; academic programs usually require Advanced Low (AL) or above.",
    val topicsTitle: String = "Common Topics",
    val topicsBody: String = "OPIc commonly covers these topics:\n\n• Self-introduction & personal background\n• Family & relationships\n• Daily routines & habits\n• Hobbies & free time\n• Travel & transportation\n• Food & restaurants\n• Shopping & consumer behavior\n• Work & career\n• Education & school life\n• Health & exercise\n• Weather & seasons\n• Housing & neighborhood",
    val strategyTitle: String = "Study Strategy",
    val strategyBody: String = "1. Start with the Topic tab - practice questions organized by category\n2. Use the voice recording feature to hear your pronunciation\n3. Write your answers first, then practice speaking them\n4. Use the Test tab to simulate real test conditions\n5. Review your solved questions and improve your answers\n6. Practice consistently - even 15 minutes daily helps\n7. Focus on expanding your answers with details and examples",
    val faqTitle: String = "Frequently Asked",
    val faqQ1: String = "What do I need to take the test?",
    val faqA1: String = "A computer or phone with a working microphone, a stable internet connection, and a quiet room. The test is fully unproctored — you record your answers and the system scores them.",
    val faqQ2: String = "Can I listen to a question more than once?",
    val faqA2: String = "Each question can be played a limited number of times (shown next to the speaker icon). Plan your answer before the first play ends so you make the most of the time.",
    val faqQ3: String = "What exactly is scored?",
    val faqA3: String = "The rating follows ACTFL performance descriptors: task completion, range of vocabulary and grammar, accuracy, fluency, and pronunciation. Longer, well-structured answers score higher than short fragments."
) {
    // StringsData passes the names above; screens read these.
    val orientationTitle get() = title
    // For example, OrientationStrings().copy(subtitle = "X").orientationSubtitle returns "X",
    // because the getter has no backing field and its value is not fixed at construction.
    val orientationSubtitle get() = subtitle
    // Most heading aliases pair with a Desc alias for the body text, where the constructor uses
    // Title and Body; each pair must point at matching fields.
    val orientationWhatIs get() = whatIsTitle
    val orientationWhatIsDesc get() = whatIsBody
    val orientationFormat get() = formatTitle
    val orientationFormatDesc get() = formatBody
    val orientationSpeaking get() = speakingTitle
    val orientationListening get() = listeningTitle
    val orientationTips get() = tipsTitle
    val orientationTipsDesc get() = tipsBody
    val orientationReady get() = readyTitle
    val orientationReadyDesc get() = readyBody
    val orientationTiming get() = timingTitle
    val orientationTimingDesc get() = timingBody
    // The Levels alias reads the scoring fields, so the two sets of names do not match word for
    // word; the heading and the ACTFL level list come from scoringTitle and scoringBody.
    val orientationLevels get() = scoringTitle
    val orientationLevelsDesc get() = scoringBody
    // topicsBody uses \n for a blank line and for one bullet per line, so the list keeps its
    // layout only where the text is rendered as multi-line.
    val orientationCommonTopics get() = topicsTitle
    val orientationCommonTopicsDesc get() = topicsBody
    // strategyBody separates its seven numbered steps with single \n breaks and has no blank line
    // before the first step.
    val orientationStudyStrategy get() = strategyTitle
    val orientationStudyStrategyDesc get() = strategyBody
    val orientationFaqTitle get() = faqTitle
    // The FAQ consists of three separate question and answer pairs, numbered 1 to 3 in both sets
    // of names. A question and its answer must change together to stay matched.
    val orientationFaq1Q get() = faqQ1
    val orientationFaq1A get() = faqA1
    val orientationFaq2Q get() = faqQ2
    val orientationFaq2A get() = faqA2
    val orientationFaq3Q get() = faqQ3
    // A new text parameter gets no prefixed name unless a matching getter is added alongside
    // these.
    val orientationFaq3A get() = faqA3
}
