/*
 * Defines the app's named size set and passes it to composables through a static composition
 * local. ProvideAppUtils must wrap the UI with the set chosen for the current screen; any reader
 * outside it gets CompactMediumDimens. The remember call has no key, so it keeps the first set
 * passed at that call site, and a later different dimens argument is not picked up.
 */
package com.jaltevik.children_police.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Dp

/**
 * One size set per screen class; the slots are in the order of the sets in DimensSets.kt.
 */
class Dimens(
    val extraSmall: Dp,
    val small1: Dp,
    val small2: Dp,
    val small3: Dp,
    val medium1: Dp,
    val medium2: Dp,
    val medium3: Dp,
    val medium4: Dp,
    val medium5: Dp,
    val large: Dp,
    val buttonHeight: Dp,
    val paddingBig: Dp,
    val paddingSmall: Dp,
    val offset: Dp,
    val offsetBig: Dp,
    val iconSmall: Dp,
    val large80: Dp,
    val large100: Dp,
    val large120: Dp,
    val large170: Dp,
    val large180: Dp,
    val large250: Dp,
    val large280: Dp,
    val large312: Dp,
)

/**
 * With a static local, a change of value recomposes the whole provided subtree rather than only
 * the composables that read it.
 */
val LocalAppDimens = staticCompositionLocalOf { CompactMediumDimens }

@Composable
fun ProvideAppUtils(dimens: Dimens, content: @Composable () -> Unit) {
    val appDimens = remember { dimens }
    CompositionLocalProvider(LocalAppDimens provides appDimens, content = content)
}
