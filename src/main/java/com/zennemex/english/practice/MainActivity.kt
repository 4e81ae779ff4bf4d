/*
 * Starts the main screen: it loads the app language, configures AiApiService from the TTS
 * preferences and gets the reminder scheduler, then launches three separate IO coroutines on
 * lifecycleScope before setting the Compose content. The sync coroutine applies downloaded
 * practice data, clears the loader caches and reloads screens on the main thread; a network error
 * or missing URL goes to the fallback path instead. The update check tries candidate JSON sources
 * in order, keeps the first non-blank body, and shows a dialog only for a strictly newer dotted
 * version that has a download URL. showServerFallbackDialog lets the user store a new server URL
 * and retry sync in the background.
 */
package com.zennemex.english.practice

import android.app.AlertDialog
import android.os.Bundle
import android.widget.EditText
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import com.zennemex.english.practice.data.MockTestDataLoader
import com.zennemex.english.practice.data.api.AiApiService
import com.zennemex.english.practice.data.remote.PracticeDataSync
import com.zennemex.english.practice.data.remote.RemoteSyncManager
import com.zennemex.english.practice.data.remote.SyncResult
import com.zennemex.english.practice.ui.i18n.AppLanguage
import com.zennemex.english.practice.ui.i18n.WithAppLanguage
import com.zennemex.english.practice.ui.reminder.ReminderScheduler
import com.zennemex.english.practice.ui.settings.TTS_PREFS
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The language is loaded before any coroutine reads AppLanguage.currentDisplay for dialog
        // text or changelog selection.
        AppLanguage.load(this)
        val prefs = getSharedPreferences(TTS_PREFS, MODE_PRIVATE)
        AiApiService.configure(prefs, this)
        val appCtx = applicationContext

        // Initialize the reminder scheduler
        ReminderScheduler.get(appCtx)

        // Remote sync + usage report (offline-safe; UI keeps built-in JSON if skipped)
        lifecycleScope.launch(Dispatchers.IO) {
            val result = RemoteSyncManager.sync(appCtx)
            when (result) {
                SyncResult.SUCCESS -> {
                    // The order matters: data is applied first, then the caches are cleared so
                    // later loads read the applied data, and only then are screens reloaded on
                    // Main, since UI work must run on the main thread.
                    PracticeDataSync.applyBlocking(appCtx)
                    MockTestDataLoader.invalidateCaches()
                    withContext(Dispatchers.Main) { reloadScreens(this@MainActivity) }
                }
                SyncResult.NETWORK_ERROR, SyncResult.NO_URL -> {
                    withContext(Dispatchers.Main) { showServerFallback(this@MainActivity) }
                }
                else -> {} // any other result: keep built-in data silently
            }
        }
        // Usage reporting runs in its own coroutine, so a slow report does not hold up sync or the
        // update check.
        lifecycleScope.launch(Dispatchers.IO) {
            RemoteSyncManager.reportUsage(appCtx)
        }

        // App Update Check
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Trailing slashes are trimmed so the joined path has a single slash, e.g. "host/"
                // becomes "host" and then "host/downloads/app-version.json".
                val baseUrl = RemoteSyncManager.getServerUrl(appCtx).trimEnd('/')
                // The configured server is tried first and the fixed fallbacks after it, in list
                // order.
                val candidates = listOf(
                    "$baseUrl/downloads/app-version.json",
                    "https://raw.githubusercontent.com/example-user/opic-official/master/app-version.json",
                    "https://raw.githubusercontent.com/example-user/opic/master/app-version.json"
                )
                val client = OkHttpClient.Builder()
                    .callTimeout(5, TimeUnit.SECONDS) // Add a 5-second timeout to check quickly without delay
                    .build()
                // This stays null if every candidate throws, returns a non-2xx status or has a
                // blank body.
                var jsonStr: String? = null
                for (url in candidates) {
                    try {
                        val request = Request.Builder().url(url).build()
                        // use closes the response whether or not the body was read.
                        client.newCall(request).execute().use { response ->
                            if (response.isSuccessful) {
                                val body = response.body?.string() ?: ""
                                if (body.isNotBlank()) {
                                    jsonStr = body
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // ignore failure, try next candidate URL
                    }
                    // The loop stops at the first candidate that gave a body, so later sources are
                    // not fetched.
                    if (jsonStr != null) break
                }

                if (!jsonStr.isNullOrBlank()) {
                    val json = JSONObject(jsonStr)
                    val latest = json.optString("versionName")
                    val dlUrl = json.optString("downloadUrl")
                    val changelogObj = json.optJSONObject("changelog")
                    val lang = AppLanguage.currentDisplay
                    // For an object-valued changelog, the text for the current language key wins,
                    // then "vi", then "en"; the result is blank if all three are missing.
                    var changelogLocalized = when {
                        changelogObj != null -> {
                            val match = changelogObj.optString(lang)
                            if (match.isNotBlank()) match else changelogObj.optString("vi").ifBlank { changelogObj.optString("en") }
                        }
                        else -> ""
                    }
                    // These flat string fields are checked in this order and used only when no
                    // localized text was found.
                    val changelogTextAlt = json.optString("changelog").ifBlank {
                        json.optString("releaseNotes").ifBlank {
                            json.optString("notes").ifBlank {
                                json.optString("description")
                            }
                        }
                    }
                    val changelog = if (changelogLocalized.isNotBlank()) changelogLocalized else changelogTextAlt
                    // Only a versionName above the installed one shows the dialog, compared number
                    // by number ("1.10.0" is above "1.9.2"); an equal or lower version does not.
                    val installed = packageManager.getPackageInfo(packageName, 0).versionName ?: "1.0.0"
                    // Parts that are not numbers count as 0, so "2.0-beta" reads as [2, 0].
                    val newer = latest.split(".").map { it.toIntOrNull() ?: 0 }
                    val current = installed.split(".").map { it.toIntOrNull() ?: 0 }
                    // The shorter list is padded with zeros and the first non-zero difference
                    // decides, e.g. "1.10" against "1.9.2" gives [1,10] minus [1,9,2], which is
                    // [0, 1, -2], so diff is 1.
                    val diff = (0 until maxOf(newer.size, current.size))
                        .map { newer.getOrElse(it) { 0 } - current.getOrElse(it) { 0 } }.firstOrNull { it != 0 } ?: 0
                    // A blank versionName or blank downloadUrl suppresses the dialog even if the
                    // version compares as newer.
                    if (latest.isNotBlank() && diff > 0) {
                        if (dlUrl.isNotBlank()) {
                            withContext(Dispatchers.Main) {
                                showUpdateDialog(latest, changelog, this@MainActivity, dlUrl)
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                // Silently ignore update check failure entirely
            }
        }

        // Content is set right away while the coroutines are still running, so the UI first shows
        // data already on the device.
        setContent {
            WithAppLanguage {
                MainScreen(this@MainActivity)
            }
        }
    }

    fun showServerFallbackDialog() {
        // Showing a dialog for an activity that is finishing or destroyed can fail, so the call
        // returns early.
        if (isFinishing || isDestroyed) return
        val lang = AppLanguage.currentDisplay
        // Only "vi" and "ko" get translated strings; every other language falls back to English.
        val title = when (lang) {
            "vi" -> "Không thể kết nối máy chủ"
            "ko" -> "서버에 연결할 수 없습니다"
            else -> "Server Connection Failed"
        }
        val message = when (lang) {
            "vi" -> "Các địa chỉ máy chủ đồng bộ đề thi đều không phản hồi. Bạn có thể nhập địa chỉ máy chủ mới để lưu lại và thử kết nối lại, hoặc tiếp tục dùng dữ liệu offline có sẵn trên máy."
            "ko" -> "모든 동기화 서버 주소에 연결할 수 없습니다. 새 서버 주소를 입력하여 저장하고 다시 연결하거나 기기의 기존 오프라인 데이터를 계속 사용할 수 있습니다."
            else -> "Unable to connect to any sync servers. You can enter a new server URL to save and retry, or continue using offline local data."
        }
        val positiveBtn = when (lang) {
            "vi" -> "Lưu & Thử lại"
            "ko" -> "저장 및 재시도"
            else -> "Save & Retry"
        }
        val negativeBtn = when (lang) {
            "vi" -> "Dùng offline"
            "ko" -> "오프라인 사용"
            else -> "Use Offline"
        }
        val appCtx = applicationContext
        val currentUrl = RemoteSyncManager.getServerUrl(appCtx)

        // The field is prefilled with the current URL and fully selected, so typing replaces it at
        // once.
        val input = EditText(this)
        input.setText(currentUrl)
        input.setSingleLine()
        input.hint = "https://sync-server.example"
        input.selectAll()

        val container = FrameLayout(this)
        // The dp margins are converted to pixels, e.g. 24 dp at density 2.0 is 48 px.
        val margin = (24 * container.resources.displayMetrics.density).toInt()
        val marginTop = (8 * container.resources.displayMetrics.density).toInt()
        container.setPadding(margin, marginTop, margin, 0)
        container.addView(input)

        // The negative button has no listener and only dismisses the dialog, and since the dialog
        // is cancelable, back or an outside tap also closes it without saving.
        val builder = AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setView(container)
            .setCancelable(true)
            .setNegativeButton(negativeBtn, null)
            .setPositiveButton(positiveBtn) { _, _ ->
                val newUrl = input.text.toString().trim()
                // Blank input closes the dialog without saving or retrying.
                if (newUrl.isNotBlank()) {
                    // The new URL is stored before the retry coroutine is launched.
                    RemoteSyncManager.setServerUrl(appCtx, newUrl)
                    // The retry runs off the main thread on lifecycleScope and is cancelled if the
                    // activity is destroyed.
                    lifecycleScope.launch(Dispatchers.IO) {
                        retryServerSync(this@MainActivity, lang)
                    }
                }
            }
        builder.show()
    }
}
