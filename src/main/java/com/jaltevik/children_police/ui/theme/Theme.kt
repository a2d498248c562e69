/*
 * Builds the app's Compose theme from the current screen configuration. It picks a Dimens and
 * typography pair by smallest width and screen area, locks the activity orientation, and chooses a
 * color scheme. The chosen dimens go to ProvideAppUtils, which wraps MaterialTheme, and the dimens
 * extension at the end reads LocalAppDimens.
 */
package com.jaltevik.children_police.ui.theme

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Build
import android.util.Log
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import com.jaltevik.children_police.MainActivity

val DarkColorScheme = darkColorScheme(
    primary = Purple80,
    secondary = PurpleGrey80,
    tertiary = Pink80
)

val LightColorScheme = lightColorScheme(
    primary = Color(0xFFFFBE3B),
    secondary = PurpleGrey40,
    tertiary = Pink40
)

@Composable
fun ChildrenPoliceTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = true,
    activity: Activity = LocalContext.current as MainActivity,
    content: @Composable () -> Unit
) {
    val config = LocalConfiguration.current
    val screenWidthDp = config.screenWidthDp
    val screenHeight = config.screenHeightDp
    // Area is in square dp: for example, 360 x 800 gives 288000.
    val screenArea = screenWidthDp * screenHeight
    val smallestScreenWidthDp = config.smallestScreenWidthDp
    Log.d("ScreenInfo", "Screen Width: ${screenWidthDp}dp, Height: ${screenHeight}dp, Area: ${screenArea}, Smallest Width: ${smallestScreenWidthDp}dp")
    val isTablet = smallestScreenWidthDp >= 600
    Log.d("ScreenInfo", "Device is ${if (isTablet) "tablet" else "phone"}")
    // Tablets are matched first, and phones fall to the first area bound they fit. So 288000 lands
    // in the 296000 branch and gets the medium set, as does any larger phone.
    val (dimens, typography) = when {
        isTablet -> ExpandedDimens to ExpandedTypography
        screenArea <= 271000 -> CompactXSmallDimens to CompactXSmallTypography
        screenArea <= 280000 -> CompactSmallDimens to CompactSmallTypography
        screenArea <= 296000 -> CompactMediumDimens to CompactMediumTypography
        else -> CompactMediumDimens to CompactMediumTypography
    }
    // Tablets are locked to landscape, phones to portrait
    LaunchedEffect(isTablet) {
        // Keyed on isTablet, so the orientation is set again only if that flag changes across
        // recompositions.
        activity.requestedOrientation = if (isTablet) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
    val colorScheme = when {
        // Wallpaper-based dynamic colors need Android 12 (API 31) or newer, and older devices fall
        // back to the fixed schemes.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    ProvideAppUtils(dimens) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = typography,
            content = content
        )
    }
}

val MaterialTheme.dimens: Dimens
    @Composable
    get() = LocalAppDimens.current
