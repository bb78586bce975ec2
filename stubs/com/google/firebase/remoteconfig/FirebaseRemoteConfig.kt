// Replacement for Firebase Remote Config, whose server can't be had here: a fetch completes
// unsuccessfully, so the in-app defaults apply.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task

class FirebaseRemoteConfigSettings(val minimumFetchIntervalInSeconds: Long)

class FirebaseRemoteConfigInfo(val configSettings: FirebaseRemoteConfigSettings)

class FirebaseRemoteConfig private constructor() {
    private val defaults = HashMap<String, Any>()
    val info = FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings(12 * 60 * 60L))

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void?> {
        this.defaults.putAll(defaults)
        return Task(true)
    }

    /**
     * Always fails without contacting a server, unlike Firebase.
     */
    fun fetch(minimumFetchIntervalInSeconds: Long): Task<Void?> = Task(false)

    fun activate(): Task<Boolean> = Task(true)

    fun getLong(key: String): Long = defaults[key].toString().toLongOrNull() ?: 0L

    companion object {
        private val instance = FirebaseRemoteConfig()

        fun getInstance() = instance
    }
}
