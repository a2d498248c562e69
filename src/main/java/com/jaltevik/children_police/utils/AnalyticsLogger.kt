/*
 * Sends Firebase Analytics events for page opens, clicks, language choice and download, call
 * responses, custom call saves and dialogs. Most methods log two events. The first is a generic
 * event, such as "Click" or "Call", whose bundle carries the details. The second has no parameters
 * and a name built by joining those same details. One-time events keep a Boolean flag in
 * PrefsManager that is read before logging and set right after, so each fires only once while that
 * flag stays stored.
 */
package com.jaltevik.children_police.utils

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.jaltevik.children_police.utils.managers.PrefsManager

object AnalyticsLogger {
    /**
     * A getter rather than a stored value, so Firebase.analytics is looked up on every call
     * instead of once when the object is first used.
     */
    private val analytics: FirebaseAnalytics
        get() = Firebase.analytics

    fun logEvent(name: String, bundle: Bundle? = null) {
        analytics.logEvent(name, bundle)
    }

    private const val FIRST_TIME_OPEN_PREFIX = "FIRST_TIME_OPEN_"
    private const val OPEN_LANGUAGES_FIRST_INSTALL_SENT = "OPEN_LANGUAGES_FIRST_INSTALL_SENT"

    // --- Page Open ---
    fun logOpen(page: String, from: String? = null) {
        // The same bundle is reused below for the first-time event, so both events carry page and,
        // when given, from.
        val bundle = Bundle().apply {
            putString("page", page)
            if (from != null) putString("from", from)
        }
        analytics.logEvent("Open", bundle)
        // Дублируем в readable формате
        analytics.logEvent("open_$page", null)

        // Только open+first_time_open
        val firstTimeKey = FIRST_TIME_OPEN_PREFIX + page.uppercase()
        // A stored value of another type counts as "not opened yet"
        val firstTime = try {
            PrefsManager.preferences.getBoolean(firstTimeKey, false)
        } catch (e: ClassCastException) {
            false
        }
        // Example: logOpen("home") reads FIRST_TIME_OPEN_HOME. While it is false, this logs
        // first_time_open_home and stores true, so later opens of "home" skip this branch.
        if (!firstTime) {
            analytics.logEvent("first_time_open_$page", bundle)
            PrefsManager.set(firstTimeKey, true)
        }
    }

    // --- Click/Global Click ---
    fun logClick(name: String, extras: Bundle.() -> Unit = {}) {
        // extras runs with the new Bundle as receiver, so a caller adds parameters inline, e.g.
        // logClick("x") { putString("k", "v") }. Only the "Click" event gets them; the named event
        // is sent with none.
        val bundle = Bundle().apply { extras(this) }
        analytics.logEvent("Click", bundle)
        analytics.logEvent(name, null)
    }

    // --- Language Select (с first/returning) ---
    fun logLanguageSelect(id: String) {
        val bundle = Bundle().apply { putString("action", "language_select_$id") }
        analytics.logEvent("Click", bundle)
        analytics.logEvent("select_language_$id", null)
    }

    /**
     * Logs only when isFirstTime is false; for true this method sends nothing.
     */
    fun logLanguageOpenReadable(isFirstTime: Boolean) {
            if (!isFirstTime) {
                val bundle = Bundle().apply {
                    putString("screen", "languages")
                }
                analytics.logEvent("language_open_returning", bundle)
            }

    }

    fun logOpenLanguagesFirstInstallOnce() {
        // A stored value of another type counts as "not sent yet"
        val alreadySent = try {
            PrefsManager.preferences.getBoolean(OPEN_LANGUAGES_FIRST_INSTALL_SENT, false)
        } catch (e: ClassCastException) {
            false
        }
        // The event is logged before the flag is stored, so the flag marks an event that was
        // already handed to analytics.
        if (!alreadySent) {
            analytics.logEvent("first_time_language_open", Bundle().apply { putString("screen", "languages") })
            PrefsManager.set(OPEN_LANGUAGES_FIRST_INSTALL_SENT, true)
        }
    }

    fun logLanguageSelectReadable(id: String, isFirstTime: Boolean) {
        val bundle = Bundle().apply { putString("id", id) }
        // isFirstTime only picks the event name; the id travels in the bundle, not in the name.
        val event = if (isFirstTime) "first_time_language_select" else "language_select_returning"
        analytics.logEvent(event, bundle)
    }

    // --- Language Download (с first/returning, status, error) ---
    fun logLanguageDownload(id: String) {
        val bundle = Bundle().apply { putString("action", "language_download_$id") }
        analytics.logEvent("Click", bundle)
        analytics.logEvent("download_language_$id", null)
    }

    fun logLanguageDownloadReadable(id: String, isFirstTime: Boolean, status: String, error: String? = null) {
        val bundle = Bundle().apply {
            putString("id", id)
            putString("status", status)
            // A null error leaves the key out entirely instead of storing an empty value.
            if (error != null) putString("error", error)
        }
        val event = if (isFirstTime) "first_time_language_download" else "language_download_returning"
        analytics.logEvent(event, bundle)
    }

    // --- Call Response (всё и readable) ---
    fun logCallResponse(
        response: String,
        dialect: String,
        gender: String,
        behaviour: String,
        action: String,
        time: Int,
        background: String,
        ringtone: String
    ) {
        val bundle = Bundle().apply {
            putString("dialects", dialect)
            putString("gender", gender)
            putString("behaviour", behaviour)
            putString("action", action)
            // time is sent as a string, e.g. 30 becomes "30".
            putString("time", time.toString())
            putString("background", background)
            putString("ringtone", ringtone)
            putString("callResponse", response)
        }
        analytics.logEvent("Call", bundle)
        // Example: response "a", action "b", dialect "c", gender "d", behaviour "e", time 30,
        // background "f", ringtone "g" give call_a_b_c_d_e_30_f_g.
        val eventName = "call_${response}_${action}_${dialect}_${gender}_${behaviour}_${time}_${background}_${ringtone}"
        analytics.logEvent(eventName, null)
    }

    // --- Custom Call Save ---
    fun logCustomCallSave(background: String, audio: String) {
        val bundle = Bundle().apply {
            putString("image", background)
            putString("audio", audio)
        }
        analytics.logEvent("CustomCall", bundle)
        // Example: background "bg" and audio "au" give custom_call_save_bg_au.
        analytics.logEvent("custom_call_save_${background}_$audio", null)
    }

    // --- Dialog View/Action ---
    fun logDialogOpen(name: String) {
        val bundle = Bundle().apply { putString("dialog", name) }
        analytics.logEvent("Dialog_Open", bundle)
        analytics.logEvent("dialog_open_$name", null)
    }

    fun logDialogAction(dialog: String, action: String) {
        val bundle = Bundle().apply {
            putString("dialog", dialog)
            putString("action", action)
        }
        analytics.logEvent("Dialog_Action", bundle)
        analytics.logEvent("dialog_${dialog}_$action", null)
    }
}
