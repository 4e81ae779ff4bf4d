package com.zennemex.english.practice.data.remote

import android.content.Context
import android.os.Build
import android.util.Log
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Talks to the sync server: fetches the practice payload (topics and mock exams) into a local
 * cache, and reports usage. The server address is a user setting; it starts empty.
 */
object RemoteSyncManager {
    private const val TAG = "RemoteSyncManager"
    private const val PREFS = "remote_sync"
    private const val KEY_SERVER_URL = "server_url"
    private const val KEY_TOKEN = "sync_token"
    private const val KEY_INSTALLATION_ID = "installation_id"
    private const val DEFAULT_TOKEN = "opic-sync-4f9d2be7c1a8"
    private const val CACHE_FILE = "remote_sync_payload.json"

    /** Servers tried after the configured one; none are known for this build. */
    val FALLBACK_SERVERS: List<String> = emptyList()

    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun getServerUrl(context: Context): String = prefs(context).getString(KEY_SERVER_URL, "")?.trim().orEmpty()

    fun setServerUrl(context: Context, url: String) {
        prefs(context).edit().putString(KEY_SERVER_URL, url.trim().trimEnd('/')).apply()
    }

    fun getToken(context: Context): String = prefs(context).getString(KEY_TOKEN, DEFAULT_TOKEN) ?: DEFAULT_TOKEN

    fun setToken(context: Context, token: String) {
        prefs(context).edit().putString(KEY_TOKEN, token.trim()).apply()
    }

    /** A random id made on first use and kept for the life of the installation. */
    @Synchronized
    fun getInstallationId(context: Context): String {
        val p = prefs(context)
        p.getString(KEY_INSTALLATION_ID, null)?.let { return it }
        val id = UUID.randomUUID().toString()
        p.edit().putString(KEY_INSTALLATION_ID, id).apply()
        return id
    }

    /** The configured server uses [client] as is; fallbacks get a short connect timeout so a dead one is passed quickly. */
    fun httpFor(base: String, client: OkHttpClient): OkHttpClient =
        if (base in FALLBACK_SERVERS) client.newBuilder().connectTimeout(5, TimeUnit.SECONDS).build() else client

    private fun candidateServers(context: Context): List<String> =
        (listOf(getServerUrl(context)) + FALLBACK_SERVERS).map { it.trim().trimEnd('/') }.filter { it.isNotBlank() }.distinct()

    /**
     * Downloads the payload from the first server that answers and caches it. A refused token stops
     * at once with AUTH_ERROR; the cached payload is only replaced by a successful download.
     */
    fun sync(context: Context): SyncResult {
        val servers = candidateServers(context)
        if (servers.isEmpty()) return SyncResult.NO_URL
        val token = getToken(context)
        for (base in servers) {
            try {
                val request = Request.Builder().url("$base/api/sync")
                    .header("Authorization", "Bearer $token")
                    .header("X-Device-Id", getInstallationId(context))
                    .get().build()
                httpFor(base, client).newCall(request).execute().use { resp ->
                    if (resp.code == 401 || resp.code == 403) return SyncResult.AUTH_ERROR
                    val body = resp.body?.string().orEmpty()
                    if (resp.isSuccessful) {
                        JSONObject(body) // only a well-formed payload replaces the cache
                        cacheFile(context).writeText(body)
                        return SyncResult.SUCCESS
                    }
                    Log.w(TAG, "Sync from $base failed: HTTP ${resp.code}")
                }
            } catch (e: Exception) {
                Log.w(TAG, "Sync from $base failed", e)
            }
        }
        return SyncResult.NETWORK_ERROR
    }

    private fun cacheFile(context: Context) = File(context.applicationContext.filesDir, CACHE_FILE)

    /** The last synced payload ({ "topics": [...], "exams": [...] }), or null if none is cached. */
    fun readCachedPayload(context: Context): JSONObject? =
        try {
            cacheFile(context).takeIf { it.exists() }?.readText()?.let { JSONObject(it) }
        } catch (e: Exception) {
            null
        }

    fun readCachedTopicsPayload(context: Context): JSONObject? =
        readCachedPayload(context)?.takeIf { it.has("topics") }

    /** Posts one usage report to the first server that takes it; failures are ignored. */
    fun reportUsage(context: Context) {
        val body = JSONObject().apply {
            put("installationId", getInstallationId(context))
            put("appVersion", "1.0.0")
            put("platform", "android")
            put("deviceModel", "${Build.MANUFACTURER} ${Build.MODEL}".trim())
            put("deviceOs", "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
            put("timestamp", System.currentTimeMillis())
        }.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        for (base in candidateServers(context)) {
            try {
                val request = Request.Builder().url("$base/api/usage")
                    .header("Authorization", "Bearer ${getToken(context)}")
                    .post(body).build()
                httpFor(base, client).newCall(request).execute().use { if (it.isSuccessful) return }
            } catch (e: Exception) {
                Log.w(TAG, "Usage report to $base failed", e)
            }
        }
    }
}
