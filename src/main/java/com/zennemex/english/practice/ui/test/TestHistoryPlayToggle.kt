/*
 * Starts or stops playback of one row's recording using two states shared by all rows:
 * playingIndex marks the row that is playing, with -1 for none, and mediaPlayer holds the current
 * player. Tapping the playing row stops and releases its player, while tapping any other row
 * releases the old player and starts a new one for recordPath.
 */
package com.zennemex.english.practice.ui.test

import android.media.MediaPlayer
import androidx.compose.runtime.MutableState

internal class TestHistoryPlayToggle(
    private val index: Int,
    private val playingIndex: MutableState<Int>,
    private val mediaPlayer: MutableState<MediaPlayer?>,
    private val recordPath: String
) : () -> Unit {
    override operator fun invoke() {
        if (playingIndex.value == index) {
            mediaPlayer.value?.let {
                if (it.isPlaying) it.stop()
                it.release()
            }
            mediaPlayer.value = null
            playingIndex.value = -1
        } else {
            // Dừng player cũ nếu có
            mediaPlayer.value?.release()

            // If setDataSource or prepare throws, no row is marked as playing, so every icon shows
            // Play, and the new player is released.
            try {
                val mp = MediaPlayer().apply {
                    // Storing the player before setDataSource lets the catch block reach and
                    // release it even when setup fails halfway.
                    mediaPlayer.value = this
                    setDataSource(recordPath)
                    prepare()
                    // When the clip ends on its own, the index resets to -1 so the row's icon
                    // returns to Play.
                    setOnCompletionListener {
                        playingIndex.value = -1
                        it.release()
                    }
                    start()
                }
                mediaPlayer.value = mp
                playingIndex.value = index
            } catch (e: Exception) {
                mediaPlayer.value?.release()
                mediaPlayer.value = null
                playingIndex.value = -1
            }
        }
    }
}
