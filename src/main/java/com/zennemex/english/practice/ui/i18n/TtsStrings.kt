/*
 * Holds the English default text for the text-to-speech settings screen, covering voice choice,
 * speech rate, pitch, online voice fallback and live highlighting. Every value is a constructor
 * default, so another locale can override only the strings it translates. The getters below are
 * second names for the constructor properties, and each one always returns the same value as its
 * backing field.
 */
package com.zennemex.english.practice.ui.i18n

import androidx.compose.runtime.Immutable

/**
 * Compose can treat an instance as unchanging because every property is a read-only String or a
 * getter over one.
 */
@Immutable
data class TtsStrings(
    val sectionVoice: String = "Voice",
    val systemDefault: String = "System default",
    val ttsVoiceNetworkRequired: String = "network",
    val emptyVoicesHint: String = "No voices found for this language.",
    val sectionPlayback: String = "Speech Rate",
    val labelPitch: String = "Pitch",
    val speedSlow: String = "Slow",
    val speedFast: String = "Fast",
    val pitchLow: String = "Low",
    val pitchHigh: String = "High",
    val btnReset: String = "Reset to Default",
    val btnTest: String = "Test Voice",
    val btnSample: String = "Play Sample",
    val labelStop: String = "Stop",
    val infoText: String = "Customize voice, speech rate, and pitch for reading questions and answers aloud.",

    // Online TTS (fallback khi ngôn ngữ không có trên máy)
    val sectionOnlineTts: String = "Online voice (when this language is missing on the phone)",
    val onlineTtsVoiceAuto: String = "Auto by language",
    val onlineTtsHint: String = "Used for reading questions/answers when the system TTS has no voice for the practice language.",

    // Live sync đọc
    val toggleKaraoke: String = "Highlight while reading",
    val karaokeHint: String = "Highlight text currently spoken by System TTS",
) {
    // StringsData passes the names above; screens read these.
    val ttsVoiceNameLabel get() = sectionVoice
    val ttsVoiceSystemDefault get() = systemDefault
    val ttsVoiceListEmpty get() = emptyVoicesHint
    /**
     * The speed label reuses the section title, so by default both read "Speech Rate".
     */
    val ttsSpeedLabel get() = sectionPlayback
    val ttsPitchLabel get() = labelPitch
    val ttsSlowLabel get() = speedSlow
    val ttsFastLabel get() = speedFast
    val ttsLowLabel get() = pitchLow
    val ttsHighLabel get() = pitchHigh
    val ttsResetLabel get() = btnReset
    val ttsTestLabel get() = btnTest
    val ttsPlaySampleLabel get() = btnSample
    val ttsStopSampleLabel get() = labelStop
    val ttsDescLabel get() = infoText
    /**
     * These three aliases expose the online voice group that is used when the phone lacks a voice
     * for the practice language.
     */
    val onlineVoiceLabel get() = sectionOnlineTts
    val onlineVoiceAuto get() = onlineTtsVoiceAuto
    val onlineVoiceHint get() = onlineTtsHint
    /**
     * Highlight strings alias the karaoke fields.
     */
    val ttsHighlightLabel get() = toggleKaraoke
    val ttsHighlightDesc get() = karaokeHint
}
