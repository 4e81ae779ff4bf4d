/*
 * Holds the English default text for the AI settings screen in a data class whose constructor
 * fields can be overridden for each language. Each computed property below only forwards to one
 * constructor field, so both names always give the same value. Equality, copy and toString cover
 * only the constructor fields.
 */
package com.zennemex.english.practice.ui.i18n

/**
 * Every parameter has an English default, so a translation needs to pass only the fields it
 * changes, and the rest stay in English.
 */
data class AiStrings(
    val providerTitle: String = "AI Provider",
    val providerOpenAI: String = "OpenAI",
    val providerGemini: String = "Gemini",
    val openaiKeyLabel: String = "OpenAI API key (gpt-4o-mini / whisper-1)",
    val geminiKeyLabel: String = "Gemini API key (gemini-2.0-flash)",
    val feedbackLangTitle: String = "Feedback language (AI explanations)",
    val warningKeys: String = "Keys stay on this device only.",
    val verifyAll: String = "Verify keys",
    val verifying: String = "Verifying…",
    val keyValidFmt: String = "%s key OK ✓",
    val keyInvalidFmt: String = "%s key failed: %s",
    val btnPaste: String = "Paste",
    val msgSaved: String = "Saved ✓",
    val msgUpdated: String = "Updated ✓",
    val infoText: String = "Configure AI provider, API keys, and your profile for personalized practice.",
    val aiProviderDesc: String = "Select which AI service to use for AI Generate, Fix Grammar, and Longer features.",
    val openaiDetail: String = "Uses gpt-4o-mini model",
    val geminiDetail: String = "Uses gemini-2.0-flash model",
    val userKeysDetail: String = "Default key active (or enter custom key)",
) {
    // StringsData passes the names above; screens read these.
    val aiProviderTitle get() = providerTitle
    val aiOpenaiLabel get() = providerOpenAI
    val aiGeminiLabel get() = providerGemini
    val aiOpenaiKeyLabel get() = openaiKeyLabel
    val aiGeminiKeyLabel get() = geminiKeyLabel
    val aiFeedbackLangTitle get() = feedbackLangTitle
    val aiKeysLocalHint get() = warningKeys
    val aiVerifyButton get() = verifyAll
    val aiVerifying get() = verifying
    /**
     * This format has one %s slot, for the provider name: formatting it with "Gemini" gives
     * "Gemini key OK ✓".
     */
    val aiVerifyOkFmt get() = keyValidFmt
    /**
     * This format fills two %s slots in order, the provider and then the error text: "OpenAI" and
     * "timeout" give "OpenAI key failed: timeout".
     */
    val aiVerifyFailFmt get() = keyInvalidFmt
    val aiKeyPaste get() = btnPaste
    val aiKeySaved get() = msgSaved
    val aiKeyUpdated get() = msgUpdated
    val aiDesc get() = infoText
    val aiModelOpenai get() = openaiDetail
    val aiModelGemini get() = geminiDetail
    val aiKeyDefaultActive get() = userKeysDetail
}
