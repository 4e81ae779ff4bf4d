/*
 * Exposes a string set to Compose: WithAppLanguage provides the set for
 * AppLanguage.currentDisplay, and reads without a provider get VI.
 */
package com.zennemex.english.practice.ui.i18n

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

val LocalAppStrings = staticCompositionLocalOf { VI }

/**
 * Any code other than "vi" or "ko" gets EN.
 */
fun stringsFor(lang: String): AppStrings = when (lang) {
    "vi" -> VI
    "ko" -> KO
    else -> EN
}

@Composable
fun WithAppLanguage(content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalAppStrings provides stringsFor(AppLanguage.currentDisplay), content = content)
}
