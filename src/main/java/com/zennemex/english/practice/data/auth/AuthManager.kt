/*
 * Keeps the signed-in account session in one private SharedPreferences file and fills it by
 * posting login requests to a ranked list of servers. getCandidateBaseUrls builds that list from
 * RemoteSyncManager's stored server URL and its fallback servers. Each login method tries the
 * candidates in order, stores the returned token and user fields through saveSession, and records
 * the base that answered as the new server URL. The getters read back what saveSession wrote, and
 * logout wipes the file. Both login methods run on Dispatchers.IO, so their blocking OkHttp calls
 * stay off the caller's thread.
 */
package com.zennemex.english.practice.data.auth

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.zennemex.english.practice.data.remote.RemoteSyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Holds no session state in memory besides the HTTP client; every session value lives in
 * preferences and is read fresh on each call.
 */
object AuthManager {

    private const val PREFS_NAME = "opic_user_auth"
    private const val KEY_AUTH_TOKEN = "auth_token"
    private const val KEY_USER_EMAIL = "user_email"
    private const val KEY_USER_NAME  = "user_name"
    private const val KEY_USER_AVATAR = "user_avatar"
    /**
     * The key status and both key numbers are stored and read exactly as received, without the
     * trimming applied to the user fields.
     */
    private const val KEY_KEY_STATUS  = "key_status"
    private const val KEY_DAYS_LEFT   = "days_left"
    private const val KEY_KEY_EXPIRES_AT = "key_expires_at"

    /**
     * Shared by both login methods and handed to RemoteSyncManager.httpFor with each base. The
     * timeouts apply per attempt, so a login that falls through several candidates can wait
     * through several of them.
     */
    internal val httpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    // ── Session Helpers ──────────────────────────────────────────────────

    fun isLoggedIn(context: Context): Boolean = getAuthToken(context).isNotBlank()

    /**
     * A missing token reads as "" and a whitespace-only one trims to "", so isLoggedIn is true
     * only after a non-blank token was saved.
     */
    fun getAuthToken(context: Context): String = prefs(context).getString(KEY_AUTH_TOKEN, "")?.trim().orEmpty()

    fun getUserEmail(context: Context): String = prefs(context).getString(KEY_USER_EMAIL, "")?.trim().orEmpty()

    fun getUserName(context: Context): String = prefs(context).getString(KEY_USER_NAME, "")?.trim().orEmpty()

    fun getUserAvatar(context: Context): String = prefs(context).getString(KEY_USER_AVATAR, "")?.trim().orEmpty()

    /**
     * Unlike the user getters this value is not trimmed, which matches saveSession storing
     * keyStatus as given.
     */
    fun getKeyStatus(context: Context): String = prefs(context).getString(KEY_KEY_STATUS, "").orEmpty()

    /**
     * Reads 0 when nothing was saved or after logout, the same value saveSession writes by
     * default.
     */
    fun getDaysLeft(context: Context): Int = prefs(context).getInt(KEY_DAYS_LEFT, 0)

    fun getKeyExpiresAt(context: Context): Long = prefs(context).getLong(KEY_KEY_EXPIRES_AT, 0L)

    /** Save the OPIC account session from our server into local preferences. */
    fun saveSession(
        context: Context,
        token: String,
        email: String,
        name: String,
        avatar: String,
        keyExpiresAt: Long = 0L,
        keyStatus: String = "",
        daysLeft: Int = 0
    ) {
        // All seven fields are overwritten together, so a login whose response lacks key info
        // resets the key fields to their defaults. apply() writes to disk in the background, but
        // later reads in the same process see the new values at once.
        prefs(context).edit()
            .putString(KEY_AUTH_TOKEN, token.trim())
            .putString(KEY_USER_EMAIL, email.trim())
            .putString(KEY_USER_NAME,  name.trim())
            .putString(KEY_USER_AVATAR, avatar.trim())
            .putLong(KEY_KEY_EXPIRES_AT, keyExpiresAt)
            .putString(KEY_KEY_STATUS, keyStatus)
            .putInt(KEY_DAYS_LEFT,   daysLeft)
            .apply()
    }

    /** Clear all OPIC account credential data from SharedPreferences. */
    fun logout(context: Context) {
        // clear() drops every key in this preferences file, not only the session keys declared
        // above.
        prefs(context).edit().clear().apply()
    }

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // ── Credential + Google Login ──────────────────────────────────────

    const val GOOGLE_WEB_CLIENT_ID: String = ""

    /**
     * Trả về base URLs theo thứ tự ưu tiên: serverUrl được lưu → FALLBACK_SERVERS
     */
    internal fun getCandidateBaseUrls(context: Context): List<String> {
        val configured = RemoteSyncManager.getServerUrl(context)
            .trim()
            .trimEnd(*charArrayOf())

        // A linked set keeps insertion order and drops duplicates, so the configured URL stays
        // first and an identical fallback is not tried twice.
        val rawBases = linkedSetOf<String>()
        if (configured.isNotBlank()) rawBases += configured
        RemoteSyncManager.FALLBACK_SERVERS.forEach { server ->
            val clean = server.trim().trimEnd(*charArrayOf())
            if (clean.isNotBlank()) rawBases += clean
        }

        val candidates = linkedSetOf<String>()
        rawBases.forEach { base ->
            candidates += base
            val hasPath = base.substringAfter("://", "").contains('/')
            if (!hasPath) candidates += "$base/opic"
        }
        // Example order: [configured, configured/opic, fallback1, fallback1/opic, …], with each
        // variant appearing only when it is new.
        return candidates.toList()
    }

    /**
     * Authenticate via username **and** password.
     *
     * Sends POST /api/auth/login with { username, password, deviceId, deviceModel, deviceOs, appVersion, platform }.
     * On success the server returns { token, user: { ...user record } }.
     *
     * @return Result.success(display name, or the username if blank) or Result.failure(exception).
     */
    suspend fun loginWithCredentials(
        context: Context,
        username: String,
        pass: String
    ): Result<String> = withContext(Dispatchers.IO) {
        // Uses the application context so the background work does not keep a caller's Activity
        // alive.
        val appCtx = context.applicationContext
        val candidates = getCandidateBaseUrls(appCtx)

        // The body is built once and posted again to every candidate. The username is trimmed but
        // the password is sent exactly as typed.
        val payload = JSONObject().apply {
            put("username",     username.trim())
            put("password",     pass)
            put("deviceId",     RemoteSyncManager.getInstallationId(appCtx))
            put("deviceModel",  "${Build.MANUFACTURER} ${Build.MODEL}".trim())
            put("deviceOs",     "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
            put("appVersion",   "1.0.0")
            put("platform",     "android")
        }.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

        // Holds the failure text of the most recent candidate. It is returned only if no candidate
        // succeeds, and stays "" when the candidate list is empty.
        var lastErrorMsg = ""

        for (base in candidates) {
            val url = "$base/api/auth/login"
            try {
                val request = Request.Builder().url(url).post(payload).build()
                val response = RemoteSyncManager.httpFor(base, httpClient).newCall(request).execute()
                // use closes the response on every exit, including the early returns from
                // withContext below.
                response.use { resp ->
                    val rawBody = resp.body?.string().orEmpty()
                    val json = runCatching { JSONObject(rawBody) }.getOrNull()
                    
                    // A body that is not JSON, such as an HTML error page, moves on to the next
                    // candidate.
                    if (json == null) {
                        lastErrorMsg = "${resp.code})"
                        return@use
                    }

                    // Success needs both a 2xx status and "success": true. A 2xx with success
                    // false falls through to the error handling below.
                    if (resp.isSuccessful && json.optBoolean("success", false)) {
                        val token    = json.optString("token", "")
                        val userObj  = json.optJSONObject("user")
                        val userMail = userObj?.optString("email", "") ?: ""
                        // The display name is fullName when non-empty, otherwise username,
                        // otherwise "".
                        val userName = userObj?.optString("fullName", "")?.ifEmpty { null }
                            ?: userObj?.optString("username", "") ?: ""
                        val userAvatar = userObj?.optString("avatarUrl", "") ?: ""
                        
                        // Key info from server response
                        val expiresAt = userObj?.optLong("keyExpiresAt", 0L) ?: 0L
                        val keyStatus = userObj?.optString("keyStatus", "").orEmpty()
                        val daysLeft = userObj?.optInt("daysLeft", 0) ?: 0

                        // The session is stored before the server URL is updated, so a stored
                        // session exists whenever the URL changes here.
                        saveSession(appCtx, token, userMail, userName, userAvatar, expiresAt, keyStatus, daysLeft)
                        
                        // Persist the working base URL
                        val configured = RemoteSyncManager.getServerUrl(appCtx).trim().trimEnd(*charArrayOf())
                        if (base != configured && !configured.startsWith(base)) {
                            RemoteSyncManager.setServerUrl(appCtx, base)
                        }
                        
                        return@withContext Result.success(userName.ifBlank { username })
                    }

                    val serverError = json.optString("error", "${resp.code})")
                    // A 404 is treated as the wrong endpoint and the next candidate is tried. Any
                    // other status, for example 401 or 500, stops the loop at once with the
                    // server's error text.
                    when (resp.code) {
                        404 -> lastErrorMsg = serverError
                        else -> return@withContext Result.failure(Exception(serverError))
                    }
                }
            } catch (error: Exception) {
                // Connection, timeout and other exceptions never abort the loop; they only record
                // the message and continue.
                lastErrorMsg = error.localizedMessage.orEmpty()
            }
        }

        // Reached only when every candidate threw, returned non-JSON, or answered 404.
        Result.failure(Exception(lastErrorMsg))
    }

    /**
     * Authenticate via Google ID Token.
     *
     * Sends POST /api/auth/google with { credential, deviceId, ... }.
     */
    suspend fun loginWithGoogleToken(context: Context, idToken: String): Result<String> = withContext(Dispatchers.IO) {
        val appCtx = context.applicationContext
        val candidates = getCandidateBaseUrls(appCtx)

        val payload = JSONObject().apply {
            // The Google ID token goes in "credential"; the device fields match the credential
            // login.
            put("credential",  idToken.trim())
            put("deviceId",     RemoteSyncManager.getInstallationId(appCtx))
            put("deviceModel",  "${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}".trim())
            put("deviceOs",     "Android ${android.os.Build.VERSION.RELEASE} (API ${android.os.Build.VERSION.SDK_INT})")
            put("appVersion",   "1.0.0")
            put("platform",     "android")
        }.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

        var lastErrorMsg = ""

        for (base in candidates) {
            val url = "$base/api/auth/google"
            try {
                val request = Request.Builder().url(url).post(payload).build()
                // Follows the same candidate loop as loginWithCredentials: non-JSON bodies, 404s
                // and exceptions move on, and any other error stops the loop.
                val response = RemoteSyncManager.httpFor(base, httpClient).newCall(request).execute()
                response.use { resp ->
                    val rawBody = resp.body?.string().orEmpty()
                    val json = runCatching { JSONObject(rawBody) }.getOrNull()
                    
                    if (json == null) {
                        lastErrorMsg = "${resp.code})"
                        return@use
                    }

                    if (resp.isSuccessful && json.optBoolean("success", false)) {
                        val token    = json.optString("token", "")
                        val userObj  = json.optJSONObject("user")
                        val userMail = userObj?.optString("email", "") ?: ""
                        val userName = userObj?.optString("fullName", "")?.ifEmpty { null }
                            ?: userObj?.optString("username", "") ?: ""
                        val userAvatar = userObj?.optString("avatarUrl", "") ?: ""
                        
                        val expiresAt = userObj?.optLong("keyExpiresAt", 0L) ?: 0L
                        val keyStatus = userObj?.optString("keyStatus", "").orEmpty()
                        val daysLeft = userObj?.optInt("daysLeft", 0) ?: 0

                        saveSession(appCtx, token, userMail, userName, userAvatar, expiresAt, keyStatus, daysLeft)
                        
                        val configured = RemoteSyncManager.getServerUrl(appCtx).trim().trimEnd(*charArrayOf())
                        if (base != configured && !configured.startsWith(base)) {
                            RemoteSyncManager.setServerUrl(appCtx, base)
                        }
                        
                        // With no username typed here, a blank display name falls back to the
                        // account email instead.
                        return@withContext Result.success(userName.ifBlank { userMail })
                    }

                    val serverError = json.optString("error", "${resp.code})")
                    when (resp.code) {
                        404 -> lastErrorMsg = serverError
                        else -> return@withContext Result.failure(Exception(serverError))
                    }
                }
            } catch (error: Exception) {
                lastErrorMsg = error.localizedMessage.orEmpty()
            }
        }

        // As with credential login, the message comes from the last candidate that failed.
        Result.failure(Exception(lastErrorMsg))
    }
}
