/*
 * Lists the four outcomes that a sync attempt can report.
 */
package com.zennemex.english.practice.data.remote

enum class SyncResult {
    SUCCESS,
    NO_URL,
    AUTH_ERROR,
    NETWORK_ERROR
}
