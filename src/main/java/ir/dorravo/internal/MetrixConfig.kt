package ir.dorravo.internal

import android.content.SharedPreferences

/**
 * Configuration values the server gave, kept in preferences; a value never given reads as its
 * default.
 */
internal class MetrixConfig(private val preferences: SharedPreferences) {
    /**
     * A value stored under this key with another type makes getInt throw ClassCastException.
     */
    fun getInteger(key: String, default: Int): Int = preferences.getInt(key, default)
}
