/*
 * Process-wide mutable flag, false until some caller sets it true.
 */
package com.jaltevik.children_police.utils

object SplashShown {
    var isShown = false
}
