package com.zennemex.english.practice

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.zennemex.english.practice.data.remote.RemoteSyncManager
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * Runs stubs/OpicServer.java (the server stand-in) as a subprocess on a free loopback port.
 * Usage: `val server = StubServer.start(); server.pointApp(); ... server.stop()`.
 * Stand-in accounts: user "learner" / "practice-pass", Google credential "google-id-token-learner".
 */
class StubServer private constructor(private val process: Process, val url: String) {

    /** Points the app's server setting (RemoteSyncManager) at this stand-in. */
    fun pointApp(context: Context = ApplicationProvider.getApplicationContext()) =
        RemoteSyncManager.setServerUrl(context, url)

    /** Usage reports the stand-in has received so far, oldest first. */
    fun usageReports(): List<JSONObject> {
        // The report list is read over HTTP from the same process the app talks to.
        val arr = JSONObject(URL("$url/api/usage").readText()).getJSONArray("reports")
        return List(arr.length()) { arr.getJSONObject(it) }
    }

    fun stop() {
        process.destroy()
        // destroy() asks the process to exit. If it is still running after 5 s, it is killed.
        if (!process.waitFor(5, TimeUnit.SECONDS)) process.destroyForcibly()
    }

    companion object {
        /**
         * This relative path resolves against the test process's working directory.
         */
        val DEFAULT_DATA: String get() = File("stubs/opic-data.json").readText()

        /** A 16-bit WAV of silence whose ICMT chunk holds [transcript]: the stand-in "hears" that text. */
        fun recording(transcript: String): ByteArray {
            // RIFF chunks must have an even length. For example, "hi" plus its NUL is 3 bytes, so
            // one zero byte pads it to 4.
            val note = (transcript + "\u0000").toByteArray().let { if (it.size % 2 == 1) it + 0 else it }
            // All-zero PCM: 1000 16-bit samples, which is 0.125 s of silence at 8000 Hz.
            val pcm = ByteArray(2000)
            // Little-endian, n bytes of v.
            fun le(v: Int, n: Int) = ByteArray(n) { (v shr (8 * it)).toByte() }
            val list = "INFO".toByteArray() + "ICMT".toByteArray() + le(note.size, 4) + note
            // PCM format 1, mono, 8000 Hz, byte rate 16000 (8000 × 2), block align 2, 16 bits per
            // sample.
            val fmt = le(1, 2) + le(1, 2) + le(8000, 4) + le(16000, 4) + le(2, 2) + le(16, 2)
            val chunks = "fmt ".toByteArray() + le(16, 4) + fmt + "LIST".toByteArray() + le(list.size, 4) + list +
                "data".toByteArray() + le(pcm.size, 4) + pcm
            // The RIFF size counts "WAVE" (4 bytes) plus every chunk after it.
            return "RIFF".toByteArray() + le(4 + chunks.size, 4) + "WAVE".toByteArray() + chunks
        }

        /** Starts the stand-in with [data] (the JSON of stubs/opic-data.json, or a variant of it). */
        fun start(data: String = DEFAULT_DATA): StubServer {
            val dataFile = File.createTempFile("opic-data", ".json").apply { deleteOnExit(); writeText(data) }
            // Runs the same JDK's java launcher directly on the .java source. Port "0" lets the OS
            // choose a free port.
            val java = File(System.getProperty("java.home"), "bin/java").path
            val process = ProcessBuilder(java, "stubs/OpicServer.java", "0", dataFile.path)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start()
            // The first stdout line announces the URL. A null line means the process ended before
            // printing it.
            val line = process.inputStream.bufferedReader().readLine()
                ?: error("Stand-in server did not start (exit ${process.waitFor()})")
            val server = StubServer(process, line.substringAfter("listening on ").trim())
            val conn = URL("${server.url}/api/config").openConnection() as HttpURLConnection
            // Without a session, /api/config answers 401. Any other code means something else is
            // listening or the server is broken.
            check(conn.responseCode == 401) { "Stand-in server not answering" }
            return server
        }
    }
}
