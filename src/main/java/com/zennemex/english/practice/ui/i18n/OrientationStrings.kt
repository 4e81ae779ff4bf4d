package com.zennemex.english.practice.ui.i18n

/**
 * English defaults for the orientation screen, one property per label, each heading paired with a
 * "Desc" body. A localized copy can replace only the entries it translates with named arguments,
 * and every other field keeps its English text. Since this is a data class, equality and copy()
 * follow all of these fields, so two instances that differ in one string are not equal. Line
 * breaks inside the list-style bodies are literal "\n" characters and "•" bullets, so whatever
 * displays them has to keep newlines for the lists to show one item per line. The timing,
 * play-limit and scoring figures in these texts are plain prose. Nothing in this class ties them
 * to the values the practice and mock-test screens use, so changing one does not change the other.
 */
data class OrientationStrings(
    val orientationTitle: String = "Orientation",
    val orientationSubtitle: String = "Learn how the OPIc test works before you begin.",
    val orientationWhatIs: String = "What is OPIc?",
    val orientationWhatIsDesc: String = "OPIc stands for Oral Proficiency Interview in Chinese. It is a computer-delivered English language test that evaluates your speaking and listening skills in real-world contexts.",
    val orientationFormat: String = "Test Format",
    val orientationFormatDesc: String = "The test has two main sections: Speaking and Listening. Each section contains tasks that simulate real-life situations such as introducing yourself, expressing opinions, and describing pictures.",
    val orientationSpeaking: String = "Speaking Tasks",
    val orientationListening: String = "Listening Tasks",
    val orientationTips: String = "Tips",
    val orientationTipsDesc: String = "Practice regularly, listen actively, and speak clearly. The test evaluates your fluency, pronunciation, and ability to express ideas coherently.",
    val orientationReady: String = "Ready to start?",
    val orientationReadyDesc: String = "Navigate to Topics to begin practicing by category, or take a Mock Test to simulate the real exam experience.",
    val orientationTiming: String = "Timing & Flow",
    val orientationTimingDesc: String = "The test takes about 30 minutes and has 15 questions. Each question gives you a short preparation time (15–45 seconds) and an answer time (30–90 seconds) depending on difficulty. You cannot go back to a previous question, so answer steadily and keep moving forward.",
    val orientationLevels: String = "ACTFL Scoring Scale",
    val orientationLevelsDesc: String = "OPIc is scored on the ACTFL Proficiency Guidelines: Novice (Low/Mid/High), Intermediate (Low/Mid/High), Advanced (Low/Mid/Plus) and Superior. Most workplace candidates aim for Intermediate Mid (IM) or Higher; academic programs usually require Advanced Low (AL) or above.",
    val orientationCommonTopics: String = "Common Topics",
    val orientationCommonTopicsDesc: String = "OPIc commonly covers these topics:\n\n• Self-introduction & personal background\n• Family & relationships\n• Daily routines & habits\n• Hobbies & free time\n• Travel & transportation\n• Food & restaurants\n• Shopping & consumer behavior\n• Work & career\n• Education & school life\n• Health & exercise\n• Weather & seasons\n• Housing & neighborhood",
    val orientationStudyStrategy: String = "Study Strategy",
    val orientationStudyStrategyDesc: String = "1. Start with the Topic tab - practice questions organized by category\n2. Use the voice recording feature to hear your pronunciation\n3. Write your answers first, then practice speaking them\n4. Use the Test tab to simulate real test conditions\n5. Review your solved questions and improve your answers\n6. Practice consistently - even 15 minutes daily helps\n7. Focus on expanding your answers with details and examples",
    val orientationFaqTitle: String = "Frequently Asked",
    val orientationFaq1Q: String = "What do I need to take the test?",
    val orientationFaq1A: String = "A computer or phone with a working microphone, a stable internet connection, and a quiet room. The test is fully unproctored — you record your answers and the system scores them.",
    val orientationFaq2Q: String = "Can I listen to a question more than once?",
    val orientationFaq2A: String = "Each question can be played a limited number of times (shown next to the speaker icon). Plan your answer before the first play ends so you make the most of the time.",
    val orientationFaq3Q: String = "What exactly is scored?",
    val orientationFaq3A: String = "The rating follows ACTFL performance descriptors: task completion, range of vocabulary and grammar, accuracy, fluency, and pronunciation. Longer, well-structured answers score higher than short fragments."
)
