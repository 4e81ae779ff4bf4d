package com.zennemex.english.practice

import android.app.Application
import android.content.Context

import com.zennemex.english.practice.data.api.AiApiService
import com.zennemex.english.practice.data.database.AppDatabase
import com.zennemex.english.practice.data.remote.RemoteSyncManager
import com.zennemex.english.practice.data.repository.AppRepository
import com.zennemex.english.practice.ui.settings.TTS_PREFS

class OPIcApplication : Application() {

    /**
     * Lazy, so the database opens on first use rather than during application startup.
     */
    val database by lazy { AppDatabase.getDatabase(this) }
    /**
     * Built on first access from the database's DAOs, which opens the database if it is not open
     * yet.
     */
    val repository by lazy {
        AppRepository(
            database.topicDao(),
            database.questionDao(),
            database.mockTestDao(),
            database.practiceRecordDao()
        )
    }

    override fun onCreate() {
        super.onCreate()
        // Load saved TTS settings
        AiApiService.setContext(this)
        // Runs in onCreate before any screen, so saved speech settings are in place before the
        // first call.
        AiApiService.configure(
            getSharedPreferences(TTS_PREFS, Context.MODE_PRIVATE),
            this
        )
        // Runs after the service is configured; it only touches the sync token and changes nothing
        // else here.
        initEmbeddedDefaults()
    }

    /**
     * Replaces the default sync key with the embedded token, if one is set.
     * A blank embedded token is skipped, and a token that differs from the
     * default key is never overwritten.
     */
    private fun initEmbeddedDefaults() {
        val embedded = "".trim()
        // The setter runs only while the stored token still equals this default key, so a
        // user-chosen token is kept.
        if (embedded.isNotEmpty() && RemoteSyncManager.getToken(this) == "opic-sync-4f9d2be7c1a8") {
            RemoteSyncManager.setToken(this, embedded)
        }
    }
}
