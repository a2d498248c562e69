/*
 * Holds six fixed Dimens sets for different screen size classes. Each set passes 24 dp values
 * positionally to the Dimens constructor, so a value's meaning depends only on its position. The
 * theme chooses among some of these sets by screen size and smallest width.
 */
package com.jaltevik.children_police.ui.theme

import androidx.compose.ui.unit.dp

/**
 * Positions must line up across all sets, because inserting or removing a value shifts every later
 * field.
 */
val CompactXSmallDimens = Dimens( 0.dp,
    4.dp, 3.dp, 6.dp, 16.dp, 23.dp,
    24.dp, 30.dp, 38.dp, 48.dp, 50.dp,
    65.dp, 35.dp, 30.dp, 40.dp, 26.dp,
    58.dp, 78.dp, 100.dp, 150.dp, 160.dp,
    230.dp, 250.dp, 260.dp
)

val CompactSmallDimens = Dimens(
    0.dp, 6.dp, 5.dp, 8.dp, 15.dp,
    26.dp, 30.dp, 35.dp, 42.dp, 55.dp,
    60.dp, 67.dp, 37.dp, 36.dp, 50.dp,
    32.dp, 65.dp, 85.dp, 110.dp, 160.dp,
    170.dp, 230.dp, 260.dp, 270.dp
)

val CompactMediumDimens = Dimens(
    0.dp, 8.dp, 13.dp, 17.dp, 25.dp,
    30.dp,35.dp, 40.dp, 56.dp, 65.dp,
    65.dp,70.dp, 40.dp, 0.dp, 0.dp,
    16.dp, 80.dp, 100.dp, 120.dp, 170.dp,
    180.dp, 250.dp, 280.dp, 312.dp
)

val CompactDimens = Dimens(
    0.dp, 10.dp, 15.dp, 20.dp, 30.dp,
    36.dp, 40.dp, 45.dp, 65.dp, 80.dp,
    0.dp, 0.dp, 0.dp, 0.dp, 0.dp,
    24.dp, 90.dp, 110.dp, 120.dp, 170.dp,
    190.dp, 260.dp, 290.dp, 360.dp
)

val MediumDimens = Dimens(
    0.dp, 10.dp, 15.dp, 20.dp, 30.dp,
    36.dp, 40.dp, 45.dp, 80.dp, 110.dp,
    0.dp, 0.dp, 0.dp, 55.dp, 0.dp,
    32.dp, 100.dp, 120.dp, 120.dp, 0.dp,
    200.dp, 270.dp, 300.dp, 360.dp
)

val ExpandedDimens = Dimens(
    0.dp, 1.dp, 2.dp, 8.dp, 12.dp,
    30.dp, 2.dp, 40.dp, 56.dp, 65.dp,
    65.dp, 50.dp, 30.dp, 0.dp, 0.dp,
    16.dp, 40.dp, 100.dp, 120.dp, 280.dp,
    180.dp, 250.dp, 280.dp, 280.dp
)
