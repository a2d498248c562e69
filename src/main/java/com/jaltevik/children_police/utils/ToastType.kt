/*
 * Three toast kinds, each carrying an explicit integer code 0–2.
 */
package com.jaltevik.children_police.utils

enum class ToastType(val value: Int) {
    SUCCESS(0),
    WARNING(1),
    FAIL(2)
}
