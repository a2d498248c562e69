/*
 * Turns an index into a content type by applying contentType to items[index]; an index outside the
 * list throws IndexOutOfBoundsException.
 */
package com.jaltevik.children_police.ui.screens

import com.jaltevik.children_police.data.model.Dialect
import kotlin.jvm.internal.Lambda

class LanguageListItemContentTypeAt(
    private val contentType: (Dialect) -> Any,
    private val items: List<Dialect>
) : Lambda<Any?>(1), Function1<Int, Any?> {
override operator fun invoke(index: Int): Any?  {
            return contentType(items[index])
        }
}
