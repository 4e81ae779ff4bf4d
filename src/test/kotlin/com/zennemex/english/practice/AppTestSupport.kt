package com.zennemex.english.practice

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.zennemex.english.practice.data.database.AppDatabase

/** Shared test setup: the display language is stored before the activity starts and reads it. */
object AppTestSupport {
    /**
     * Written with commit(), which returns only once the value is stored, so the activity launched
     * next reads it at start-up.
     */
    fun useDisplayLanguage(lang: String = "en") {
        ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences("app_settings", Context.MODE_PRIVATE)
            .edit().putString("app_language", lang).commit()
    }

    /** Closes and forgets the database singleton, which outlives a test in the same JVM. */
    fun freshDatabase() {
        // The singleton lives in a static field that no test can reach otherwise. Closing it
        // before clearing the field keeps the old connection from lingering alongside the next
        // one.
        val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
    }

    val app: OPIcApplication get() = ApplicationProvider.getApplicationContext()
}
