package com.zennemex.english.practice

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.compose.runtime.key
import com.zennemex.english.practice.data.MockTestDataLoader
import com.zennemex.english.practice.data.remote.PracticeDataSync
import com.zennemex.english.practice.data.remote.RemoteSyncManager
import com.zennemex.english.practice.data.remote.SyncResult
import com.zennemex.english.practice.ui.i18n.AppLanguage
import com.zennemex.english.practice.ui.i18n.WithAppLanguage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Rebuilds the screens from scratch so they read the freshly synced data. */
fun reloadScreens(activity: MainActivity) {
    if (activity.isFinishing || activity.isDestroyed) return
    val generation = Any()
    activity.setContent {
        key(generation) {
            WithAppLanguage {
                MainScreen(activity)
            }
        }
    }
}

fun showServerFallback(activity: MainActivity) {
    activity.showServerFallbackDialog()
}

/** Syncs again with the address just saved; success reloads the screens, no answer offers the dialog again. */
suspend fun retryServerSync(activity: MainActivity, lang: String) {
    val appCtx = activity.applicationContext
    val result = RemoteSyncManager.sync(appCtx)
    if (result == SyncResult.SUCCESS) {
        PracticeDataSync.applyBlocking(appCtx)
        MockTestDataLoader.invalidateCaches()
    }
    withContext(Dispatchers.Main) {
        val ok = result == SyncResult.SUCCESS
        val message = when (lang) {
            "vi" -> if (ok) "Đã đồng bộ dữ liệu từ máy chủ" else "Vẫn không kết nối được máy chủ"
            "ko" -> if (ok) "서버와 동기화했습니다" else "여전히 서버에 연결할 수 없습니다"
            else -> if (ok) "Synced with the server" else "Still unable to reach the server"
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        when (result) {
            SyncResult.SUCCESS -> reloadScreens(activity)
            SyncResult.NETWORK_ERROR, SyncResult.NO_URL -> showServerFallback(activity)
            else -> {}
        }
    }
}

fun showUpdateDialog(latest: String, changelog: String, activity: MainActivity, dlUrl: String) {
    if (activity.isFinishing || activity.isDestroyed) return
    val lang = AppLanguage.currentDisplay
    val title = when (lang) {
        "vi" -> "Có phiên bản mới $latest"
        "ko" -> "새 버전 $latest 사용 가능"
        else -> "Update available: $latest"
    }
    val (download, later) = when (lang) {
        "vi" -> "Tải về" to "Để sau"
        "ko" -> "다운로드" to "나중에"
        else -> "Download" to "Later"
    }
    AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(changelog)
        .setPositiveButton(download) { _, _ ->
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(dlUrl)))
        }
        .setNegativeButton(later, null)
        .show()
}
