/*
 * Builds Material 3 typography for each screen class from three base sizes, all in one bold font.
 * headlineLarge is 1.25 times the headline size and labelLarge is 1.15 times the label size, so
 * CompactMediumTypography gets 27.5sp and 14.95sp. Styles left unset keep Material's defaults and
 * do not use AppFontFamily.
 */
package com.jaltevik.children_police.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.jaltevik.children_police.R

/**
 * Only the bold weight is registered, so a request for any other weight from this family is
 * matched to this one font.
 */
val AppFontFamily = FontFamily(Font(R.font.helvetica_bold, FontWeight.Bold))

private fun appTypography(headline: TextUnit, title: TextUnit, label: TextUnit) = Typography(
    headlineLarge = TextStyle(fontFamily = AppFontFamily, fontSize = headline * 1.25f),
    headlineMedium = TextStyle(fontFamily = AppFontFamily, fontSize = headline),
    titleMedium = TextStyle(fontFamily = AppFontFamily, fontSize = title),
    labelLarge = TextStyle(fontFamily = AppFontFamily, fontSize = label * 1.15f),
    labelMedium = TextStyle(fontFamily = AppFontFamily, fontSize = label),
)

val CompactXSmallTypography = appTypography(18.sp, 14.sp, 11.sp)
val CompactSmallTypography = appTypography(20.sp, 15.sp, 12.sp)
val CompactMediumTypography = appTypography(22.sp, 16.sp, 13.sp)
val ExpandedTypography = appTypography(26.sp, 20.sp, 16.sp)
