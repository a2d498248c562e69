/*
 * Stores app settings in one private SharedPreferences file, shared across the whole process under
 * a fixed set of key names. init must run before any set or get, because preferences is lateinit
 * and reading it earlier throws. set picks the typed putter from the runtime type of the value and
 * queues the write. get picks the typed getter from the reified type the caller asks for, and
 * falls back to a per-type default when the key is absent or holds another type.
 */
package com.jaltevik.children_police.utils.managers

import android.content.Context
import android.content.SharedPreferences

object PrefsManager {
    lateinit var preferences:SharedPreferences
    fun init(context: Context) {
        preferences = context.getSharedPreferences(
            APP_PREFERENCES, Context.MODE_PRIVATE
        )
    }

    //each setter for implementation preferences, simple use PrefsManager.set(KEY, VALUE) from anywhere
    private const val APP_PREFERENCES = "app_preferences"
    const val SELECTED_BACKGROUND = "SELECTED_BACKGROUND"
    const val SELECTED_LANGUAGE = "SELECTED_LANGUAGE"
    const val CUSTOM_CALL_SEEN = "CUSTOM_CALL_SEEN"
    const val SUCCESS_CALLS_NUMBER = "SUCCESS_CALLS_NUMBER"
    const val SUBSCRIBED = "SUBSCRIBED"
    const val INTERSTITIAL_NUMBER = "INTERSTITIAL_NUMBER"
    const val LAST_INTERSTITIAL_TIME = "LAST_INTERSTITIAL_TIME"
    const val FIRST_LAUNCH_DATE = "FIRST_LAUNCH_DATE"
    const val LATER_REVIEW_DATE = "LATER_REVIEW_DATE"
    const val REVIEW_DONE = "REVIEW_DONE"
    const val SELECTED_CUSTOM_IMAGE = "SELECTED_CUSTOM_IMAGE"
    const val SUBSCRIBE_SHOWN_10_20 = "subscribe_shown_10_20"
    const val SUBSCRIBE_SHOWN_20_30 = "subscribe_shown_20_30"
    const val REMOVE_ADS = "REMOVE_ADS"
    const val UNIQUE = "UNIQUE"
    const val FIRST_FETCH = "FIRST_FETCH"
    const val CONSENT_FLOW_SHOWN = "CONSENT_FLOW_SHOWN"
    /**
     * The argument-less edit() call inside this helper resolves to the platform's Editor factory,
     * not to itself. apply writes to disk in the background, and later reads in memory already see
     * the new value.
     */
    private inline fun SharedPreferences.edit(
        operation: SharedPreferences.Editor.() -> Unit,
    ) {
        val editor = edit()
        editor.operation()
        editor.apply()
    }

    fun set(key: String, value: Any?) {
        // String? is checked first, so a null value of any intended type lands here. putString
        // with null removes the key. A Double or any other unlisted type throws.
        when (value) {
            is String? -> preferences.edit { putString(key, value) }
            is Int -> preferences.edit { putInt(key, value) }
            is Boolean-> preferences.edit { putBoolean(key, value) }
            is Float -> preferences.edit { putFloat(key, value) }
            is Long -> preferences.edit { putLong(key, value) }
            is Set<*> -> preferences.edit { putStringSet(key, value as Set<String>) }
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }

    /**
     * When defaultValue is null or of the wrong type, the fallback is "", -1, false, -1f, -1L or
     * an empty set. For example, get<Int>(SUCCESS_CALLS_NUMBER) returns -1 before anything is
     * stored. If a Long sits under a key read as Int, the ClassCastException is caught and the
     * default is returned.
     */
    inline fun <reified T> get(key: String, defaultValue: T? = null): T? {
        return when (T::class) {
            String::class -> {
                try {
                    preferences.getString(key, defaultValue as? String ?: "")
                } catch (e: ClassCastException) {
                    defaultValue as? String ?: ""
                }
            }

            Int::class -> {
                try {
                    preferences.getInt(key, defaultValue as? Int ?: -1)
                } catch (e: ClassCastException) {
                    defaultValue as? Int ?: -1
                }
            }

            Boolean::class -> {
                try {
                    preferences.getBoolean(key, defaultValue as? Boolean ?: false)
                } catch (e: ClassCastException) {
                    defaultValue as? Boolean ?: false
                }
            }

            Float::class -> {
                try {
                    preferences.getFloat(key, defaultValue as? Float ?: -1f)
                } catch (e: ClassCastException) {
                    defaultValue as? Float ?: -1f
                }
            }

            Long::class -> {
                try {
                    preferences.getLong(key, defaultValue as? Long ?: -1L)
                } catch (e: ClassCastException) {
                    defaultValue as? Long ?: -1L
                }
            }

            Set::class -> {
                try {
                    preferences.getStringSet(key, defaultValue as? Set<String> ?: emptySet())
                } catch (e: ClassCastException) {
                    defaultValue as? Set<*> ?: emptySet<String>()
                }
            }


            else -> throw UnsupportedOperationException("Not yet implemented")
        } as T?
    }

}
