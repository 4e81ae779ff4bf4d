package com.zennemex.english.practice.viewmodel

class QuestionDetailSpeakOnline(
    private val ctx: android.content.Context,
    private val text: String,
    private val lang: String,
    private val onState: (Boolean) -> Unit
) {
    /**
     * A failed speak call may never fire onDone, so the state is forced false to avoid a stuck
     * speaking flag.
     */
    suspend fun execute() {
        val ok = com.zennemex.english.practice.data.api.OnlineTts.speak(
            ctx, text, lang,
            onStart  = { onState(true)  },
            onDone   = { onState(false) }
        )
        if (!ok) {
            onState(false)
        }
    }
}
