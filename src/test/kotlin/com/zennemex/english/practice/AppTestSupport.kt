package com.zennemex.english.practice

import android.content.Context
import androidx.test.core.app.ApplicationProvider

/** Shared test setup: the display language is stored before the activity starts and reads it. */
object AppTestSupport {
    fun useDisplayLanguage(lang: String = "en") {
        ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences("app_settings", Context.MODE_PRIVATE)
            .edit().putString("app_language", lang).commit()
    }

    val app: OPIcApplication get() = ApplicationProvider.getApplicationContext()
}
