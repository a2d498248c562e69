package com.jaltevik.children_police.ui.screens

import kotlin.jvm.internal.Lambda

/**
 * Default per-item lambda; yields null for every item.
 */
object LanguageListDefaultKey : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
    /**
     * A null key or content type leaves the list's default for that item.
     */
    override fun invoke(item: Any?): Nothing? = null
}
