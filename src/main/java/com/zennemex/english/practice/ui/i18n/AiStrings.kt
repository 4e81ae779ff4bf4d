package com.zennemex.english.practice.ui.i18n

/**
 * Every label has an English default, so a language bundle that supplies only some fields still
 * shows English text for the rest rather than blanks.
 */
data class AiStrings(
    val aiProviderTitle: String = "AI Provider",
    val aiOpenaiLabel: String = "OpenAI",
    val aiGeminiLabel: String = "Gemini",
    val aiOpenaiKeyLabel: String = "OpenAI API key (gpt-4o-mini / whisper-1)",
    val aiGeminiKeyLabel: String = "Gemini API key (gemini-2.0-flash)",
    val aiFeedbackLangTitle: String = "Feedback language (AI explanations)",
    val aiKeysLocalHint: String = "Keys stay on this device only.",
    val aiVerifyButton: String = "Verify keys",
    val aiVerifying: String = "Verifying…",
    val aiVerifyOkFmt: String = "%s key OK ✓",
    val aiVerifyFailFmt: String = "%s key failed: %s",
    val aiKeyPaste: String = "Paste",
    val aiKeySaved: String = "Saved ✓",
    val aiKeyUpdated: String = "Updated ✓",
    val aiDesc: String = "Configure AI provider, API keys, and your profile for personalized practice.",
    val aiProviderDesc: String = "Select which AI service to use for AI Generate, Fix Grammar, and Longer features.",
    val aiModelOpenai: String = "Uses gpt-4o-mini model",
    val aiModelGemini: String = "Uses gemini-2.0-flash model",
    val aiKeyDefaultActive: String = "Default key active (or enter custom key)",
)
