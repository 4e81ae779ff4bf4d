package com.zennemex.english.practice.ui.i18n

import androidx.compose.runtime.Immutable

@Immutable
data class TtsStrings(
    val ttsVoiceNameLabel: String = "Voice",
    val ttsVoiceSystemDefault: String = "System default",
    val ttsVoiceNetworkRequired: String = "network",
    val ttsVoiceListEmpty: String = "No voices found for this language.",
    val ttsSpeedLabel: String = "Speech Rate",
    val ttsPitchLabel: String = "Pitch",
    val ttsSlowLabel: String = "Slow",
    val ttsFastLabel: String = "Fast",
    val ttsLowLabel: String = "Low",
    val ttsHighLabel: String = "High",
    val ttsResetLabel: String = "Reset to Default",
    val ttsTestLabel: String = "Test Voice",
    val ttsPlaySampleLabel: String = "Play Sample",
    val ttsStopSampleLabel: String = "Stop",
    val ttsDescLabel: String = "Customize voice, speech rate, and pitch for reading questions and answers aloud.",

    // Online TTS (fallback khi ngôn ngữ không có trên máy)
    val onlineVoiceLabel: String = "Online voice (when this language is missing on the phone)",
    val onlineVoiceAuto: String = "Auto by language",
    val onlineVoiceHint: String = "Used for reading questions/answers when the system TTS has no voice for the practice language.",

    // Live sync đọc
    val ttsHighlightLabel: String = "Highlight while reading",
    val ttsHighlightDesc: String = "Highlight text currently spoken by System TTS",
)
