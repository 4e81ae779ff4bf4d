/*
 * Calls AiApiService, AiTranslationCache, OnlineTts and AuthManager directly, with no screen,
 * against one StubServer subprocess shared by the whole class: it is started in @BeforeClass,
 * stopped in @AfterClass, and the app is pointed at it again before each test. Most tests first
 * sign in as the learner account, so requests go through the server's proxy with no key of the
 * user's own. The last two cover failures: a session the server rejects, and no sign-in and no key
 * at all. Assertions compare exact returned strings, so each expected value is tied to the input
 * text beside it.
 */
package com.zennemex.english.practice.ai

import android.content.Context
import com.zennemex.english.practice.AppTestSupport
import com.zennemex.english.practice.StubServer
import com.zennemex.english.practice.data.api.AiApiService
import com.zennemex.english.practice.data.api.AiTranslationCache
import com.zennemex.english.practice.data.api.OnlineTts
import com.zennemex.english.practice.data.api.verifyKeys
import com.zennemex.english.practice.data.auth.AuthManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer

/** The AI layer as the app starts it (OPIcApplication configures AiApiService), against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class AiLayerTest {
    companion object {
        private lateinit var server: StubServer
        @BeforeClass @JvmStatic fun startServer() { server = StubServer.start() }
        @AfterClass @JvmStatic fun stopServer() { server.stop() }
    }

    private val ctx: Context get() = AppTestSupport.app

    /**
     * Needed before every test: the address is set through the application context, and
     * Robolectric gives each test a new application.
     */
    @Before
    fun pointAppAtStandIn() = server.pointApp(ctx)

    private fun signIn() = runBlocking {
        // The result's value is the display name; getOrThrow fails the test with the login error
        // if the credentials are refused.
        assertEquals("Practice Learner", AuthManager.loginWithCredentials(ctx, "learner", "practice-pass").getOrThrow())
    }

    /**
     * Overwrites the same file on each call; the audio is silent, so only the transcript in the
     * WAV's ICMT chunk carries what was said.
     */
    private fun recording(said: String) = File(ctx.filesDir, "record.wav").apply { writeBytes(StubServer.recording(said)) }

    @Test
    fun signedInHelpCallsAnswerThroughTheProxy() = runBlocking {
        signIn()
        // Signed in with no key stored, hasManualKey is false while hasApiKey is true: the session
        // alone counts as having a key.
        assertFalse(AiApiService.hasManualKey())
        assertTrue(AiApiService.hasApiKey())

        val answer = AiApiService.giveAnswer("Where do you go on weekends?", "Free Time").getOrThrow()
        assertTrue(answer, answer.startsWith("Well, when it comes to free time") && "Where do you go on weekends?" in answer)

        // Each changed word is wrapped in double brackets: "i" becomes "I", "has" becomes "have",
        // "have" becomes "has" and "an" becomes "a". Unchanged runs such as "an apple and she"
        // stay bare.
        assertEquals(
            "[[I]] [[have]] an apple and she [[has]] [[a]] dog.",
            AiApiService.fixGrammarWithHighlights("i has an apple and she have an dog.").getOrThrow()
        )

        val longer = AiApiService.makeLonger("I like music.", "What music do you like?", 60).getOrThrow()
        assertTrue(longer, longer.startsWith("I like music. I really enjoy talking about music"))
        // Words are counted by splitting on single spaces; 60 is the target length passed to
        // makeLonger.
        assertTrue(longer, longer.split(" ").size >= 60)
    }

    @Test
    fun keyForTheOtherProviderLeavesGeminiOnTheProxy() = runBlocking {
        val prefs = ctx.getSharedPreferences("tts_settings", Context.MODE_PRIVATE)
        // An OpenAI key is stored while the provider setting is gemini, and configure is called
        // after the commit with these same preferences.
        prefs.edit().putString("ai_provider", "gemini").putString("openai_api_key", "sk-proj-unused").commit()
        AiApiService.configure(prefs, ctx)
        signIn()
        assertFalse(AiApiService.hasManualKey())
        // Sent and read back in Gemini's own request and response shape.
        assertEquals("I have a dog. She has a cat.", AiApiService.fixGrammar("i has a dog. she have a cat.").getOrThrow())
    }

    @Test
    fun translationIsCachedPerQuestionText() = runBlocking {
        signIn()
        val first = AiTranslationCache.getOrTranslateQuestion(ctx, 7L, "I love music", "ko")
        assertEquals("[Korean] 저는 사랑해요 음악", first)

        // Signed out, the proxy no longer answers: the repeat comes from the cache, a new text stays untranslated.
        AuthManager.logout(ctx)
        assertEquals(first, AiTranslationCache.getOrTranslateQuestion(ctx, 7L, "I love music", "ko"))
        // Same id, new text: this call is not answered from the entry cached for id 7, and signed
        // out it comes back untranslated. The cached entry therefore belongs to the text, not to
        // the id alone.
        assertEquals("I love my family", AiTranslationCache.getOrTranslateQuestion(ctx, 7L, "I love my family", "ko"))
    }

    @Test
    fun recordingIsTranscribedThroughTheProxyThenScored() = runBlocking {
        signIn()
        val said = "I like listening to music with friends"
        val result = AiApiService.scorePronunciation(recording(said), "I like listening to music with my family", "en").getOrThrow()

        assertEquals(said, result.transcript)
        // 6 of the 8 intended words were said; 7 words for 8.
        assertEquals(75, result.score)
        // Worked numbers: the score is 6/8 = 75, and the fluency is 7/8 = 87.5, expected here as
        // 88.
        assertEquals(88, result.fluency)
        assertEquals("my", result.mistakes.first().correct)
        assertEquals("I like listening to music with my family", result.betterVersion)
    }

    @Test
    fun onlineTtsSpeaksTheQuestionThroughTheProxy() {
        signIn()
        // A 1000 ms duration with no preparation delay, so the shadow MediaPlayer can prepare and
        // start.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Unconfined runs Main-dispatcher work at once on the calling thread, so onStart and the
        // playing state are set before runBlocking returns. resetMain in finally restores the
        // dispatcher for the other tests.
        Dispatchers.setMain(Dispatchers.Unconfined)
        try {
            val question = "Tell me about the board games you like to play with your friends."
            var started = false
            assertTrue(runBlocking { OnlineTts.speak(ctx, question, "en", onStart = { started = true }) })
            assertTrue(started && OnlineTts.isPlaying())
            // single() fails unless exactly one audio file was cached for this speech.
            val audio = File(ctx.cacheDir, "online_tts").listFiles()!!.single().readBytes()
            assertTrue(String(audio, Charsets.UTF_8).contains(question))
            OnlineTts.stop()
        } finally {
            Dispatchers.resetMain()
        }
    }

    @Test
    fun expiredSessionFailsWithTheProxysMessage() = runBlocking {
        // A session the server no longer knows: the proxy's refusal is shown as it says.
        AuthManager.saveSession(ctx, "session-expired", "learner@example.com", "Practice Learner", "")
        assertEquals("Please sign in again", AiApiService.translate("Hello", "Korean").exceptionOrNull()?.message)
    }

    @Test
    fun withoutKeyOrSignInEachCallFailsWithTheMissingKeyMessage() = runBlocking {
        assertFalse(AiApiService.hasApiKey())
        val missing = AiApiService.getMissingKeyMessage()
        val rec = recording("I like music")
        // Each of these five calls fails with exactly the missing-key message.
        listOf<Result<*>>(
            AiApiService.giveAnswer("Where do you go on weekends?", "Free Time"),
            AiApiService.fixGrammarWithHighlights("i has a dog"),
            AiApiService.makeLonger("I like music.", "What music do you like?", 60),
            AiApiService.translate("Hello", "Korean"),
            AiApiService.scorePronunciation(rec, "I like music", "en"),
        ).forEach { assertEquals(missing, it.exceptionOrNull()?.message) }
        assertTrue(AiApiService.textToSpeech("Hello", "en").isFailure)
        assertTrue(AiApiService.transcribeWithWhisper(rec).isFailure)
        // With no keys stored there is nothing to verify, so the list is empty.
        assertEquals(emptyList<AiApiService.KeyVerifyResult>(), verifyKeys())
    }
}
