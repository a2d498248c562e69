/*
 * Turns an index into a key by applying key to items[index], so the key follows the item rather
 * than its position.
 */
package com.jaltevik.children_police.ui.screens

import com.jaltevik.children_police.data.model.Dialect
import kotlin.jvm.internal.Lambda

class LanguageListItemKeyAt(
    private val key: (Dialect) -> Any,
    private val items: List<Dialect>
) : Lambda<Any?>(1), Function1<Int, Any?> {
override operator fun invoke(index: Int): Any? = key(items[index])
}
