package com.jaltevik.children_police.utils

import android.net.Uri
import com.jaltevik.children_police.domain.entity.FCMNotification

/**
 * Safety checks for incoming push notifications:
 *  1. Allowed data keys — any key outside this set makes the payload untrusted.
 *  2. URL safety — only http/https with a non-blank host.
 */
object NotificationSafety {

    private val allowedSchemes = setOf("http", "https")

    /** Every key the payload is allowed to contain. */
    private val allowedDataKeys = setOf(
        "title",
        "body",
        "link",
        "linkInApp",
        "pushToApp",
        "pushToImage",
        "pushToVideo",
        "appID",
        "pushToRate",
        "RateInApp",
        "pushToPurchase",
        "pushToFeedback",
        "pushToShare",
    )

    /** True when [url] is a structurally safe external link. */
    fun isSafeExternalUrl(url: String): Boolean {
        if (url.isBlank()) return false
        // runCatching turns any exception from parsing into a rejection.
        val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return false
        // Lowercased so "HTTPS" passes; a link with no scheme is rejected.
        val scheme = uri.scheme?.lowercase() ?: return false
        if (scheme !in allowedSchemes) return false
        // A host is required, so a URL with an empty authority is rejected.
        val host = uri.host?.lowercase() ?: return false
        if (host.isBlank()) return false
        return true
    }

    /**
     * Returns true only when every non-blank URL field of the FCMNotification
     * is a safe external link, together with a reason code.
     */
    fun validateNotification(notification: FCMNotification): Pair<Boolean, String> {
        // All URL fields must be structurally safe
        val urlFields = listOf(
            notification.link,
            notification.linkInApp,
            notification.pushToApp,
            notification.pushToRate,
        ).filter { it.isNotBlank() }

        // Blank fields were filtered out, so an absent link never fails; the first unsafe field
        // ends the check.
        for (field in urlFields) {
            if (!isSafeExternalUrl(field)) return false to "unsafe_url"
        }

        return true to "ok"
    }

    /**
     * Returns false when [data] contains at least one key that is
     * NOT in [allowedDataKeys].
     */
    fun validateDataKeys(data: Map<String, String>): Pair<Boolean, String> {
        // An empty map passes; matching is case-sensitive, so "rateInApp" counts as unknown.
        val unknownKeys = data.keys.filter { it !in allowedDataKeys }
        if (unknownKeys.isNotEmpty()) return false to "unknown_keys"
        return true to "ok"
    }
}
