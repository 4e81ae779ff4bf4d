package com.zennemex.english.practice.ui.test

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import java.io.File

/** Starts recording an answer into [path]; null when the recorder cannot start (e.g. no microphone permission). */
internal fun startTestRecording(context: Context, path: String): MediaRecorder? {
    File(path).parentFile?.mkdirs()
    val recorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()
    return try {
        recorder.apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setAudioEncodingBitRate(128000)
            setAudioSamplingRate(44100)
            setOutputFile(path)
            prepare()
            start()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // A recorder that could not start is released here.
        recorder.release()
        null
    }
}

/** Stops and releases [recorder]; [onStopped] runs even when stop() throws on a very short take. */
fun stopTestRecording(recorder: MediaRecorder?, onStopped: () -> Unit) {
    try {
        recorder?.stop()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    recorder?.release()
    onStopped()
}
